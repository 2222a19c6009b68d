/*
 * Dialog button handler whose click does nothing; it only holds the SDMmisc screen it was built
 * with.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class MiscDismissListener implements DialogInterface.OnClickListener
{
	final SDMmisc misc;
	
	MiscDismissListener(SDMmisc pMisc)
	{
		misc = pMisc;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		//close
	}
}
