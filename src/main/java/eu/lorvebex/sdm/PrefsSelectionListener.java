package eu.lorvebex.sdm;

import android.content.DialogInterface;

/**
 * Yes button of the "clear custom exclude" dialog: removes the exclude chosen in the spinner.
 */
class PrefsSelectionListener implements DialogInterface.OnClickListener {
	final Preferences prefs;

	PrefsSelectionListener(Preferences prefs) {
		this.prefs = prefs;
	}

	public void onClick(DialogInterface dialog, int which) {
		// An empty spinner has nothing selected; nothing is removed then.
		Object selected = prefs.excludeSpinner.getSelectedItem();
		if (selected != null) {
			SDMmain.removeExclude((String) selected);
		}
	}
}
