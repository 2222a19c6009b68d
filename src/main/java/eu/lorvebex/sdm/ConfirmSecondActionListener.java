/*
 * Handles a click on the second action button. It shows a non-cancelable confirmation titled with
 * the app label and carrying the nuke message: Yes starts AppBackgroundActionTask with keepData
 * true, and No does nothing. The menu dialog is then dismissed.
 */
package eu.lorvebex.sdm;

import android.app.AlertDialog;
import android.view.View;

import com.zaldevan.xbsdman.R;

class ConfirmSecondActionListener implements View.OnClickListener {
	final AppMenuTask parent;

    ConfirmSecondActionListener(AppMenuTask parent){
        this.parent = parent;
    }
    
	public void onClick(final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				parent.owner.context);
		builder.setTitle(parent.owner.adapter.getLabel(parent.appIndex));
		builder.setMessage(parent.owner.context.getText(R.string.app_confirm_nuke)).
		setCancelable(false).
		setPositiveButton(parent.owner.context.getText(R.string.app_yes), 
				new ConfirmSecondActionPositiveListener(this)).
		setNegativeButton(parent.owner.context.getText(R.string.app_no), 
				new ConfirmSecondActionCancelListener(this));
		builder.show();

		parent.dialog.dismiss();
	}

}
