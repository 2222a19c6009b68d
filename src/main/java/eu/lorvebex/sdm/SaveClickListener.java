/*
 * Saves the dialog's shown text through DetailsDialog.writeLog when the button is clicked, then
 * shows a toast with either the saved path or an error.
 */
package eu.lorvebex.sdm;

import android.view.View;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

class SaveClickListener implements View.OnClickListener {

    final DetailsDialog dialog;

    SaveClickListener(DetailsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String savedLogName = DetailsDialog.writeLog(dialog.detailsText.getText().toString(), dialog.logName);
        // A null result means writeLog hit an IOException, so no file path exists to show.
        if (savedLogName != null) {
            Toast.makeText(dialog.activity, dialog.activity.getText(R.string.saved_results) + " (" + savedLogName + ")", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(dialog.activity, "Error saving file", Toast.LENGTH_LONG).show();
        }
    }
}
