package eu.lorvebex.sdm;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Starts CallLogCleaner with the typed number. Empty input starts nothing, and bad input shows a
 * toast instead.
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
			// The phone keyboard also allows characters such as + * # ( ) and longer numbers than
			// an int holds; those end in the catch below, as in MiscModifiedFilesListener.
			try
			{
			new CallLogCleaner(misc, misc, Integer.parseInt(misc.inputCallLog.getText().toString())).execute(new String[] {});
			}
			catch(NumberFormatException nfe)
			{
				Toast.makeText(misc.context, misc.context.getText(R.string.nan), Toast.LENGTH_LONG).show();
			}
		}
	}
}
