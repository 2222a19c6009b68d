package eu.lorvebex.sdm;

import android.content.DialogInterface;

/**
 * Does nothing when clicked; the dialog just closes.
 */
class DismissMainListener implements DialogInterface.OnClickListener {
	final SDMmain main;
	
	DismissMainListener(SDMmain main) {
		this.main = main;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
