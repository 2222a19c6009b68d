/*
 * Dialog button handler that starts a MarketHistoryCleaner task with no arguments, passing the
 * SDMmisc screen as both of its constructor arguments.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class MiscMarketHistoryListener implements DialogInterface.OnClickListener
{
	final SDMmisc misc;
	
	MiscMarketHistoryListener(SDMmisc pMisc)
	{
		misc = pMisc;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		MarketHistoryCleaner check = new MarketHistoryCleaner(misc, misc);
		check.execute(new String[] {});
	}
}
