/*
 * On a dialog click, looks up the app's own version code and stores it under the previousVersion
 * preference key.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class SaveVersionListener implements DialogInterface.OnClickListener {
	final SDMmain main;

	SaveVersionListener(SDMmain main) {
		this.main = main;
	}

	@Override public void onClick(DialogInterface dialog, int which) {	
		try {
			PackageInfo packInfo = SDMmain.context.getPackageManager().getPackageInfo(main.getPackageName()
			, 0);
			SDMmain.prefsEditor.putInt("previousVersion", packInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Commit runs even when the lookup failed, committing whatever the editor holds.
		SDMmain.prefsEditor.commit();
	}

}
