package eu.lorvebex.sdm;

import android.view.View;
import android.widget.TabHost;

/**
 * Hides the top bar on every tab change while the hideBar preference is on. It never shows the
 * bar again.
 */
class TabChangeListener implements TabHost.OnTabChangeListener
{
	final StartupTask owner;
	
	TabChangeListener(StartupTask pOwner)
	{
		owner = pOwner;
	}
	@Override
	public void onTabChanged(String tabId) 
	{
		if (SDMmain.prefs.getBoolean("SDMmain.hideBar", false))
		{
			owner.main.topBar.setVisibility(View.GONE);
		}
	}

}
