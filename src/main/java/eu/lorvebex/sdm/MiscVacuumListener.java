/*
 * Dialog button handler that logs the start and runs a VacuumTask. It casts the SDMmisc context to
 * Activity, so a context that is not an Activity throws ClassCastException.
 */
package eu.lorvebex.sdm;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

class MiscVacuumListener implements DialogInterface.OnClickListener
{
	final SDMmisc misc;
	
	MiscVacuumListener(SDMmisc pMisc)
	{
		misc = pMisc;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Log.d("eu.lorvebex.sdm.SDMmisc", "start vacuum");
		VacuumTask workTask = new VacuumTask(misc, (Activity)misc.context);
		workTask.execute(new String[] {});
	}
}
