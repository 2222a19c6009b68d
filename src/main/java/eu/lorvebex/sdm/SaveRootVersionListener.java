/*
 * On a dialog click, stores the app's current version code under the previousVersionRoot
 * preference key.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * After user confirms dialog, the preferences editor saves the current version code.
 */
class SaveRootVersionListener implements DialogInterface.OnClickListener {
	final SDMmain main;
	
	SaveRootVersionListener(SDMmain main) {
		this.main = main;
	}

	public void onClick(DialogInterface dialog, int which) {

		try {
			// Looks up this app's own package; if that throws NameNotFoundException nothing is
			// put, but commit still runs.
			PackageInfo packInfo = SDMmain.context.getPackageManager().getPackageInfo(main.getPackageName()
			, 0);
			SDMmain.prefsEditor.putInt("previousVersionRoot", packInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SDMmain.prefsEditor.commit();

	}
}
