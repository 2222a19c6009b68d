/*
 * Handles a click on the first action button. It shows a non-cancelable confirmation titled with
 * the app label and carrying the backgroundclean message: Yes starts AppBackgroundActionTask with
 * keepData false, and No does nothing. It then dismisses the menu dialog.
 */
package eu.lorvebex.sdm;

import android.app.AlertDialog;
import android.view.View;

import com.zaldevan.xbsdman.R;

class ConfirmFirstActionListener implements View.OnClickListener {
	final AppMenuTask parent;

    ConfirmFirstActionListener(AppMenuTask parent){
        this.parent = parent;
    }
    
	public void onClick(final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				parent.owner.context);
		builder.setTitle(parent.owner.adapter.getLabel(parent.appIndex));
		builder.setMessage(
				parent.owner.context.getText(R.string.app_confirm_backgroundclean)).
		setCancelable(false).
		setPositiveButton(parent.owner.context.getText(R.string.app_yes), 
				new ConfirmFirstActionPositiveListener(this)).
		setNegativeButton(parent.owner.context.getText(R.string.app_no), 
				new ConfirmFirstActionCancelListener(this));
		builder.show();

		parent.dialog.dismiss();
	}
}
