package eu.lorvebex.sdm;

import android.content.DialogInterface;

/**
 * When user confirms alert dialog, activity finishes and the process is killed.
 */
class ExitListener implements DialogInterface.OnClickListener {
	final SDMmain main;
	
	ExitListener(SDMmain main) {
		this.main = main;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		main.finish();
	    // finish() only schedules the close, so killing the process right after may end it before
	    // onPause or onDestroy run. All static fields are lost.
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
}
