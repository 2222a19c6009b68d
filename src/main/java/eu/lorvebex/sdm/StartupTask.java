/*
 * Runs the main screen's startup as an AsyncTask. onPreExecute, on the UI thread, shows a spinner
 * and reads the version and preferences; doInBackground calls runStartupChecks, which sets file
 * paths, installs the binaries, tests root through one shell script and reads the busybox version.
 * onPostExecute passes the result to setupTabs, which builds the tabs from preferences, loads the
 * excludes, dismisses the spinner and shows the version dialogs. The steps share state through
 * SDMmain's static fields, and the progress dialog created first is the one every later step
 * updates and setupTabs finally dismisses.
 */
package eu.lorvebex.sdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TabHost;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.util.ArrayList;

class StartupTask extends AsyncTask
{
	/**
	 * Owning main screen; its tab host, logView and helper methods are used throughout.
	 */
	final SDMmain main;
	private Activity activity;
    
    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground(Object... params)
    {
		// The arguments are not used: execute() with none passes a plain Object[], which no
		// String[] cast would accept.
		return runStartupChecks(); 
    }
    /**
     * Runs on the UI thread once the background checks finish; runStartupChecks only ever returns
     * true, so the cast to Boolean holds.
     */
    @Override
    protected void onPostExecute(Object result) 
    {
    	setupTabs((Boolean) result);
    }
    
    public StartupTask(SDMmain pmain, Activity parent)
    {
    	main = pmain;
    	activity = parent;
    }
    
    /**
     * Runs on the UI thread before doInBackground, so the dialog exists before runStartupChecks
     * updates its message.
     */
    @Override
    protected void onPreExecute()
    {    	
		SDMmain.progressDialog = new SafeProgressDialog(activity);
		SDMmain.progressDialog.updateMessage(SDMmain.context.getString(R.string.gathering));
		SDMmain.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SDMmain.progressDialog.show();
		
		try 
		{
			// If the package lookup throws, version and versionCode keep whatever values they
			// held before.
			SDMmain.version = SDMmain.context.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
			SDMmain.versionCode = SDMmain.context.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			Log.d("eu.lorvebex.sdm.SDMmain", "(SDMmain) Error while getting sdmaid version");		
			e.printStackTrace();
		}
		
		// Both settings are read here so they are set before the background checks start.
		SDMmain.debug = SDMmain.prefs.getBoolean("SDMmain.debug", false);
		SDMmain.readShellDelay(SDMmain.prefs);
    }
    
    /**
     * Must run on the UI thread, after runStartupChecks has set hasRoot, extraInfo and the paths
     * that the later steps rely on.
     */
    protected void setupTabs(Boolean result)
    {		
    	// extraInfo (the busybox version line) is filled at the end of runStartupChecks, so it is complete by the time
    	// this runs.
    	if(SDMmain.extraInfo.contains("ERROR"))
		{
			// Dialog 3 is requested whenever the busybox line reports an error; setup still
			// continues.
			main.showDialog(3);
		}
		if(SDMmain.proVersion)
		{			
			main.logView.append(SDMmain.context.getString(R.string.pro));
		}
		else
		{
			main.logView.append(SDMmain.context.getString(R.string.lite));
		}
		main.logView.append(SDMmain.context.getString(R.string.plugin));
		// The signature check result is not used; the unlocker is never detected
		boolean pluginFound = false;
		PackageManager pm = SDMmain.context.getPackageManager();
		pm.checkSignatures(SDMmain.context.getPackageName(), "eu.lorvebex.sdm.unlocker");
		if(pluginFound == true)
		{
			SDMmain.unlocked = true;
		}
		SDMmain.progressDialog.updateMessage(SDMmain.context.getString(R.string.settingup));
		Resources res=main.getResources();
    	// The listener is set before any tab is added.
    	SDMmain.tabHost=main.getTabHost();
    	SDMmain.tabHost.setOnTabChangedListener(new TabChangeListener(StartupTask.this));
    	
    	Intent hi;
    	TabHost.TabSpec spechome;
    	
    	// The start page is added first whatever the preferences say, so it is always tab index 0,
    	// which setCurrentTab(0) selects further down.
    	hi=new Intent().setClass(SDMmain.context, SDMstartpage.class);
		spechome=SDMmain.tabHost.newTabSpec("start").setIndicator(SDMmain.context.getString(R.string.startpage), res.getDrawable(R.drawable.ic_tab_main))
					.setContent(hi);
		SDMmain.tabHost.addTab(spechome);
		
		// hideExplorer holds the inverse of the same preference that decides below whether the
		// explorer tab is added.
		SDMmain.hideExplorer = !SDMmain.prefs.getBoolean("show_tabs.explorer", true);
		if(SDMmain.prefs.getBoolean("show_tabs.explorer", true))
		{
			Intent ia;
			TabHost.TabSpec specapps;
			ia=new Intent().setClass(SDMmain.context, SDMexplorer.class);
			specapps=SDMmain.tabHost.newTabSpec("explorer").setIndicator(SDMmain.context.getString(R.string.explorer), res.getDrawable(R.drawable.ic_tab_explore))
					.setContent(ia);
			SDMmain.tabHost.addTab(specapps);
		}
		
		if(SDMmain.prefs.getBoolean("show_tabs.searcher", true))
		{
			Intent ia;
			TabHost.TabSpec specapps;
			ia=new Intent().setClass(SDMmain.context, SDMsearch.class);
			specapps=SDMmain.tabHost.newTabSpec("searcher").setIndicator(SDMmain.context.getString(R.string.search_short), res.getDrawable(R.drawable.ic_tab_search))
		    		.setContent(ia);
			SDMmain.tabHost.addTab(specapps);
		}
		
		if(SDMmain.prefs.getBoolean("show_tabs.appcontrol", true))
		{
			Intent ia;
			TabHost.TabSpec specapps;
			ia=new Intent().setClass(SDMmain.context, SDMappcontrol.class);
			specapps=SDMmain.tabHost.newTabSpec("AppControl").setIndicator(SDMmain.context.getString(R.string.nav_ac), res.getDrawable(R.drawable.ic_tab_appcontrol))
		    		.setContent(ia);
			SDMmain.tabHost.addTab(specapps);
		}
    	
    	if(SDMmain.prefs.getBoolean("show_tabs.corpse_finder", true))
    	{
    		Intent ia;
    		TabHost.TabSpec specapps;
    		ia=new Intent().setClass(SDMmain.context, SDMcorpsefinder.class);
    		specapps=SDMmain.tabHost.newTabSpec("corpses_android").setIndicator(SDMmain.context.getString(R.string.corpses_android_short), res.getDrawable(R.drawable.ic_menu_delete))
    	    		.setContent(ia);
    		SDMmain.tabHost.addTab(specapps);
    	}
    	
    	if(SDMmain.prefs.getBoolean("show_tabs.clean_system", true))
    	{
    		Intent ia;
    		TabHost.TabSpec specapps;
    		ia=new Intent().setClass(SDMmain.context, SDMcleanSystem.class);
    		specapps=SDMmain.tabHost.newTabSpec("cleansystem").setIndicator(SDMmain.context.getString(R.string.cleansystem_short), res.getDrawable(R.drawable.ic_menu_delete_dark))
    	    		.setContent(ia);
    		SDMmain.tabHost.addTab(specapps);
    	}
    	
		// The clean-apps tab, like the duplicates tab, needs the pro version or a non-limited mode
		// in addition to its own preference.
		if (SDMmain.proVersion || !SDMmain.limitedMode)
		{
			if(SDMmain.prefs.getBoolean("show_tabs.clean_apps", true))
			{
				Intent ia;
				TabHost.TabSpec specapps;
				ia=new Intent().setClass(SDMmain.context, SDMcleanApps.class);
				specapps=SDMmain.tabHost.newTabSpec("checkapps").setIndicator(SDMmain.context.getString(R.string.appstitle_short), res.getDrawable(R.drawable.ic_tab_cleanapps))
			    		.setContent(ia);
				SDMmain.tabHost.addTab(specapps);
			}
		}
		
		if (SDMmain.proVersion || !SDMmain.limitedMode)
		{
			if(SDMmain.prefs.getBoolean("show_tabs.duplicates", true))
			{
				Intent ia;
				TabHost.TabSpec specapps;
				ia=new Intent().setClass(SDMmain.context, SDMduplicates.class);
				specapps=SDMmain.tabHost.newTabSpec("duplicates").setIndicator(SDMmain.context.getString(R.string.duplicates_short), res.getDrawable(R.drawable.ic_tab_duplicates))
				    	.setContent(ia);
				SDMmain.tabHost.addTab(specapps);
			}
		}
		
		if(SDMmain.prefs.getBoolean("show_tabs.biggest", true))
		{
			Intent ia;
			TabHost.TabSpec specapps;
			ia=new Intent().setClass(SDMmain.context, SDMbiggest.class);
			specapps=SDMmain.tabHost.newTabSpec("biggest").setIndicator(SDMmain.context.getString(R.string.biggest), res.getDrawable(R.drawable.ic_tab_biggest))
				   .setContent(ia);
			SDMmain.tabHost.addTab(specapps);
		}
			
		if(SDMmain.prefs.getBoolean("show_tabs.misc", true))
		{
			Intent ia;
			TabHost.TabSpec specapps;
			ia=new Intent().setClass(SDMmain.context, SDMmisc.class);
			specapps=SDMmain.tabHost.newTabSpec("misc").setIndicator(SDMmain.context.getString(R.string.misc), res.getDrawable(R.drawable.ic_tab_search_dark))
		    	.setContent(ia);
			SDMmain.tabHost.addTab(specapps);
		}
			
		SDMmain.tabHost.setCurrentTab(0);
			
		// Each tab gets a quarter of the display width: on a 1080 px display each tab is 270 px,
		// so more than four tabs are together wider than the screen.
		final Display display = ((WindowManager) SDMmain.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		for(int i = 0; i < SDMmain.tabHost.getTabWidget().getChildCount(); i++)
		{
			SDMmain.tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = display.getWidth() / 4;
		}
		
		// The excludes store and its editor are kept in static fields for use by the other
		// screens.
		SDMmain.excludePrefs = SDMmain.context.getSharedPreferences("excludes",Context.MODE_PRIVATE);
		SDMmain.excludePrefsEditor = SDMmain.excludePrefs.edit();
		
		//Load excludes
		SDMmain.progressDialog.updateMessage(SDMmain.context.getString(R.string.exclude_loading));
		// A count of 0, as on a first run when the key is missing, writes the default excludes and
		// saves them; any other count loads the saved list.
		int counter = SDMmain.excludePrefs.getInt("exclude_count", 0);
		if(counter == 0)
		{
			SDMmain.addDefaultExcludes();
			SDMmain.saveExcludes();
		}
		else
		{
			SDMmain.loadExcludes();
		}
		
		pm = SDMmain.context.getPackageManager();
		pm.checkSignatures(SDMmain.context.getPackageName(), "eu.lorvebex.sdm.unlocker");
		if(pluginFound)
		{
			SDMmain.proVersion = false;
		}
		
		// The spinner is closed before the version dialogs below are shown.
		SDMmain.progressDialog.dismiss();
		
		//Check versionCode
		if(SDMmain.prefs.getInt("previousVersion", 0) != SDMmain.versionCode)
		{
			// Dialog 0 appears when the stored previousVersion differs from versionCode; with
			// nothing stored the default is 0, so a first run shows it unless versionCode is 0.
			main.showDialog(0);
		}
		
		// Only with root is the stored previousVersionRoot compared, against a versionCode looked
		// up again here; if that lookup fails, the trace is printed and dialog 1 is not shown.
		if(SDMmain.hasRoot)
		{
			try 
			{
				if(SDMmain.prefs.getInt("previousVersionRoot", 0) != SDMmain.context.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode)
				{
					main.showDialog(1);
				}
			} 
			catch (PackageManager.NameNotFoundException e) 
			{	
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Runs on the worker thread; the arguments are ignored and the result is always true, while
     * the real outcome goes into SDMmain's static fields.
     */
    protected Boolean runStartupChecks(String... args)
    {
    	SDMmain.progressDialog.updateMessage(SDMmain.context.getString(R.string.environment));
		// Temporary files go under the app's cache folder in the data directory; the folder is
		// created below if it is missing.
		SDMmain.tempDir = new File(Environment.getDataDirectory() + "/data/eu.lorvebex.sdm/cache/");
		main.findExternalSdCards();
		SDMmain.progressDialog.updateMessage(SDMmain.context.getString(R.string.extracting));
		Log.d("eu.lorvebex.sdm.SDMmain", "Cache dir for temp files is " + SDMmain.tempDir.getAbsolutePath());
		if (!SDMmain.tempDir.exists())
		{
			SDMmain.tempDir.mkdirs();
		}

		SDMmain.progressDialog.updateMessage(SDMmain.context.getString(R.string.extracting));
		// Both paths are set before installBinaries and before the shell commands that use them.
		SDMmain.busyboxPath = SDMmain.context.getFilesDir() + "/busybox";
		SDMmain.sqlitePath = SDMmain.context.getFilesDir() + "/sqlite3";
		main.installBinaries();
		// Root-check
		Log.d("eu.lorvebex.sdm.SDMmain", "Starting root check...");

		SDMmain.progressDialog.updateMessage(SDMmain.context.getString(R.string.rootaccess));

		try
		{
			ShellScript rootShell;
			rootShell = new ShellScript();
			// All commands go into a single root shell, so the BUSYBOX and SQLITE variables
			// defined first can be used by later lines such as the remount.
			rootShell.setRoot(true);
			rootShell.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
			rootShell.addCommand("SQLITE=" + SDMmain.sqlitePath);
			// The test write goes to the download cache directory.
			rootShell.addCommand("echo \"Do I have root?\" >" + Environment.getDownloadCacheDirectory() + "/temporary.txt");
			// Change permissions
			rootShell.addCommand("chmod 755 " + SDMmain.busyboxPath);
			rootShell.addCommand("chmod 755 " + SDMmain.sqlitePath);
			boolean remount = false;

			remount = SDMmain.prefs.getBoolean("SDMmain.remount", false);

			// The system partition is remounted read-write only when the SDMmain.remount
			// preference is on.
			if(remount)
			{
				rootShell.addCommand("$BUSYBOX mount -o rw,remount /system /system ");
				Log.d("eu.lorvebex.sdm.SDMmain", "System was mounted RW");
			}
			// The exit code after this one run decides the first root verdict: any code except 127
			// counts as root available.
			rootShell.run();
			// 127 means the shell could not find the command
			if(rootShell.getExitCode() != 127)
			{
				main.onRootAvailable();
			}
			else
			{
				main.onRootUnavailable();
			}
			ArrayList<String> errors;
			// Error lines can override that verdict: exit code 0 with a "Permission denied" line
			// calls onRootAvailable and then onRootUnavailable. Matching "ermission denied" covers
			// both a capital and a lower-case first letter.
			errors = (ArrayList<String>) rootShell.getErrors();
			for(String s : errors)
			{
				Log.d("eu.lorvebex.sdm.SDMmain", "Rootcheck errors: " + s);
				if(s.contains("not allowed to su") || s.contains("ermission denied"))
				{
					main.onRootUnavailable();
				}
			}
		}
		catch (Exception e)
		{
			// Any exception while building or running the shell counts as no root.
			main.onRootUnavailable();
		}

		// Old files are removed only when the root checks left hasRoot set.
		if (SDMmain.hasRoot)
		{
			SDMmain.progressDialog.updateMessage(SDMmain.context.getString(R.string.deleting));
			main.cleanOldFiles();
		}
		// Runs in every case, with or without root.
		main.setNonRootPermissions();
		// Read last: the busybox version line, "ERROR No busybox" when busybox does not run.
		SDMmain.extraInfo = main.getBusyboxVersion();
    	return true;
    }
}
