package eu.lorvebex.sdm;

import android.content.DialogInterface;

/**
 * Yes button of the "reset statistics" question: both counters go back to 0.
 */
class PrefsResetListener implements DialogInterface.OnClickListener {
	final Preferences prefs;

	PrefsResetListener(Preferences prefs) {
		this.prefs = prefs;
	}

	public void onClick(DialogInterface dialog, int which) {
		SDMmain.resetStatistics();
	}
}
