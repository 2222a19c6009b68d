package eu.lorvebex.sdm;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the given dialog.
 */
class DialogDismissListener implements View.OnClickListener {
	private final Dialog	dialog;
	final SDMmain main;

	DialogDismissListener(SDMmain main, Dialog dialog) {
		this.main = main;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored; every view sharing this listener closes the same dialog.
		dialog.dismiss();
	}
}
