package eu.lorvebex.sdm;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Restart button of the root-needed dialog: finishes SDMmain and starts it again, so the startup
 * and root checks run once more.
 */
class RestartConfirmListener implements DialogInterface.OnClickListener {
	final SDMmain main;

	RestartConfirmListener(SDMmain main) {
		this.main = main;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent restart = new Intent(main, SDMmain.class);
		main.finish();
		main.startActivity(restart);
	}
}
