package eu.lorvebex.sdm;

import android.content.DialogInterface;

/**
 * Starts CallLogCleaner with the typed number. Empty input starts nothing.
 */
class MiscCountListener implements DialogInterface.OnClickListener
{
	final SDMmisc misc;
	
	MiscCountListener(SDMmisc pMisc)
	{
		misc = pMisc;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(! misc.inputCallLog.getText().toString().equalsIgnoreCase(""))
		{
			new CallLogCleaner(misc, misc, Integer.parseInt(misc.inputCallLog.getText().toString())).execute(new String[] {});
		}
	}
}
