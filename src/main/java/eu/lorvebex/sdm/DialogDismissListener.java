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
		// Every view sharing this listener closes the same dialog; the e-mail button also sends.
		dialog.dismiss();
		if (v.getId() == R.id.sendEmail) {
			main.sendSupportEmail();
		}
	}
}
