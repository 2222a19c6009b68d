package eu.lorvebex.sdm;

import android.content.DialogInterface;

/**
 * Yes button of the "clear global excludes" question: the exclude list goes back to the defaults.
 */
class PrefsActionListener implements DialogInterface.OnClickListener {
	final Preferences prefs;

	PrefsActionListener(Preferences prefs) {
		this.prefs = prefs;
	}

	public void onClick(DialogInterface dialog, int which) {
		SDMmain.resetSettings();
	}
}
