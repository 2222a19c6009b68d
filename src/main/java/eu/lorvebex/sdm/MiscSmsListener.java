/*
 * Dialog button handler that starts an SmsCleaner task with no arguments, passing the SDMmisc
 * screen as both constructor arguments.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class MiscSmsListener implements DialogInterface.OnClickListener
{
	final SDMmisc misc;
	
	MiscSmsListener(SDMmisc pMisc)
	{
		misc = pMisc;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		SmsCleaner check = new SmsCleaner(misc, misc);
		check.execute(new String[] {});
	}
}
