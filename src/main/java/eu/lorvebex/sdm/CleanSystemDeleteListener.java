/*
 * Starts cleaning the tapped category and at once shows a toast naming it.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;
import android.widget.Toast;

class CleanSystemDeleteListener implements DialogInterface.OnClickListener {

    final SDMcleanSystem system;

    CleanSystemDeleteListener(final SDMcleanSystem system) {
        this.system = system;
    }

    /**
     * Yes of the dialog for one category: the category at selectedPosition is cleaned.
     */
    public void onClick(final DialogInterface dialog, final int which) {
        new CleanSystemDeleteTask(this.system, this.system, this.system.selectedPosition).execute();
        // The toast appears as the task starts, not when it ends; its text is the deleting label
        // followed by the category name.
        Toast.makeText(this.system.getBaseContext(), this.system.context.getText(R.string.text_selecteddeleting) + SDMcleanSystem.adapter.getCategoryName(this.system.selectedPosition), Toast.LENGTH_LONG).show();
    }
}
