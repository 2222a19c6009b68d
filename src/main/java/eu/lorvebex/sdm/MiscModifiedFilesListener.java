/*
 * Dialog button handler that starts a ModifiedFilesTask with the number typed into inputModified.
 * Empty text starts nothing, while text longer than six characters or text that is not an int
 * shows a toast instead.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

class MiscModifiedFilesListener implements DialogInterface.OnClickListener
{
	final SDMmisc misc;
	
	MiscModifiedFilesListener(SDMmisc pMisc)
	{
		misc = pMisc;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(! misc.inputModified.getText().toString().equalsIgnoreCase(""))
		{
			// Example: "1234567" has 7 characters and is refused here, while "999999" goes on to
			// parseInt.
			if(misc.inputModified.getText().toString().length() > 6)
			{
				Toast.makeText(misc.context, misc.context.getText(R.string.input_over_hundenth), Toast.LENGTH_LONG).show();
			}
			else
			{
				try
				{
					ModifiedFilesTask workTask = new ModifiedFilesTask(misc, misc, Integer.parseInt(misc.inputModified.getText().toString()));
					workTask.execute(new String[] {});
				}
				catch(NumberFormatException nfe)
				{
					Toast.makeText(misc.context, misc.context.getText(R.string.nan), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
