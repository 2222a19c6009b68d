/*
 * Lists installed packages as rows of a list adapter and runs shell commands, optionally as root,
 * to freeze, unfreeze, uninstall, clear data and reboot. loadInstalledPackages fills items from
 * PackageManager and copies it into snapshot, and it can then mark apps disabled according to
 * packages.xml. The public position-based methods all index into items, so a position is only
 * meaningful for the list built by the most recent load. When pm reports that a freeze or unfreeze
 * did not take, forceFrost edits packages.xml itself: it writes a temp copy in the cache directory
 * and moves it into place with busybox, and removeFromPackagesXml does the same after an
 * uninstall. Loading reports progress through SDMappcontrol.progressDialog, which must already
 * exist before refresh is called.
 */
package eu.lorvebex.sdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nu.xom.converters.DOMConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Adapter over AppItem2 rows that also works as a Filterable source, with the filter created
 * lazily in getFilter.
 */
public class AppControlAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private Context context;
	private boolean changed = false;
	/**
	 * Rows that getView, getCount and every pos-based method read; rebuilt from scratch on each
	 * load.
	 */
	ArrayList items = new ArrayList();
	/**
	 * Shallow copy of items taken at the end of each load, so both lists share the same AppItem2
	 * objects.
	 */
	ArrayList snapshot = new ArrayList();
	private SharedPreferences prefs;
	private Filter filter;
	
	/**
	 * Prefixed to every pm command so the pm binary runs with the vendor and system library paths.
	 */
	private final String shellEnv = "LD_LIBRARY_PATH=/vendor/lib:/system/lib";
	private final String logTag = "eu.lorvebex.sdm.AppControl";
	/**
	 * These labels are what queryPackageState returns and what setFrozenState compares against.
	 */
	private final String STATE_DISABLED_USER="DISABLED_USER";
	private final String STATE_DISABLED="DISABLED";
	private final String STATE_ENABLED="ENABLED";
	private final String STATE_DEFAULT="DEFAULT";
	private final String STATE_UNKNOWN="UNKNOWN_STATE";
	
	public AppControlAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    	prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }
	
	/**
	 * Returns null when PackageManager no longer knows the package at this position, for example
	 * after an uninstall.
	 */
	public PackageInfo getPackageInfo2(int pos) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(((AppItem2) items.get(pos)).packageName, 4495);
		} catch (PackageManager.NameNotFoundException ex) {}
		return pi;
	}

    /**
     * Loading is bracketed by SDMmain.beginWork and endWork, and changed is reset before the load.
     */
    public boolean refresh() {
    	changed = false;
    	SDMmain.beginWork();
    	loadInstalledPackages();
    	SDMmain.endWork();
    	return changed;
    }

	/**
	 * The plain reboot runs first; exit code 127 triggers a second attempt through busybox with
	 * the same ShellScript after its commands are cleared.
	 */
	public void reboot() {
		ShellScript rs2 = new ShellScript();
		rs2.setUseRoot(true);
		rs2.addCommand("reboot");
		rs2.execute();
		int returnCode = rs2.getExitCode();
		if (returnCode==127) {
			//busybox reboot instead
			rs2.clearCommands();
			rs2.addCommand("BUSYBOX="+SDMmain.busyboxPath);
			rs2.addCommand("$BUSYBOX reboot -f");
			rs2.execute();
		}
	}
	
    /**
     * Runs on each refresh; items is emptied first so entries from an earlier load never linger.
     */
    private void loadInstalledPackages(){ 
        if (items != null) items.clear(); else items = new ArrayList();
        List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(0);
        // The maximum counts every installed package, so each one must either skipItem or
        // incrementProgress for the dialog to reach its end.
        SDMappcontrol.progressDialog.setMax(apps.size());
        // When this preference is false, which is the default, system packages never reach items.
        boolean systemPackages = prefs.getBoolean("AppControl.getSystemPackages", false);
        for (int i = 0; i < apps.size(); i++) {
        	PackageInfo p = apps.get(i);
        	AppItem2 newInfo = new AppItem2(this);
        	// flag 1 marks a system package
        	if ((p.applicationInfo.flags & 1) != 0)
        			newInfo.systemApp = true;
        	Boolean nogo = false;
        	if (!(systemPackages) && ((p.applicationInfo.flags & 1) != 0)) {
        		//system package is skipped
        		SDMappcontrol.progressDialog.skipItem();
        	} else {
        		//blacklist marker
         		for (int b=0;b<SDMmain.excludes.size();b++) {
        			// An exclude matches as a substring of either the package name or the visible
        			// label, so an exclude "foo" skips "com.foo.bar". The first match stops the
        			// scan.
        			if (p.packageName.toString().contains(SDMmain.excludes.get(b).toString()) || p.applicationInfo.loadLabel(context.getPackageManager()).toString().contains(SDMmain.excludes.get(b).toString())) {
        				 nogo = true;
        				 break;
        			}
    			}
    			if (nogo==true) {
					SDMappcontrol.progressDialog.skipItem();
    			} else {
    				newInfo.packageName = p.packageName;
    				newInfo.label = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
    				SDMappcontrol.progressDialog.setStatusText(newInfo.label);
    				newInfo.icon = p.applicationInfo.loadIcon(context.getPackageManager());
    				if (newInfo.icon == null) newInfo.icon = context.getResources().getDrawable(R.drawable.ic_launcher);
    				newInfo.enabled = p.applicationInfo.enabled;
    				newInfo.apkPath = p.applicationInfo.sourceDir;
    				// A dataDir of 3 characters or fewer is left out, so uninstall never issues rm
    				// -r on such a short path.
    				if (p.applicationInfo.dataDir.length() > 3) newInfo.extras.add(p.applicationInfo.dataDir);
    				newInfo.extras.add(Environment.getExternalStorageDirectory()+"/Android/data/"+newInfo.packageName+"/");
    				// Only storages whose flag is false receive an Android/data/<package>/ entry,
    				// added after the primary external storage path.
    				for (FileEntry searchRoot: (ArrayList<FileEntry>) SDMmain.getStorages()) {
    					if (!searchRoot.flag) newInfo.extras.add(searchRoot.file.getAbsolutePath()+"/Android/data/"+newInfo.packageName+"/");
    				}
    				// An APK path that no longer exists clears apkExists. getView then shows
    				// countView for this row.
    				if (!(new File(newInfo.apkPath).exists())) {
    					newInfo.apkExists = false;
    				}
    				items.add(newInfo);
    				SDMappcontrol.progressDialog.incrementProgress();
    			}
        	}
        }
        if (snapshot != null) snapshot.clear();
    	// Taken before the double-check pass, so the frozen marks below still reach items through
    	// the shared objects.
    	snapshot = (ArrayList) items.clone();
        if (SDMmain.debug) Log.d(logTag, "App array populated.");
        
        //Double Check Frozen
        if (prefs.getBoolean("Advanced.AppControl.DoubleCheckFrozen", false)){
        	SDMappcontrol.progressDialog.setStatusText(context.getString(R.string.dialog_progress_double_checking_packages));
	    	if (SDMmain.debug) Log.d(logTag, "Double checking for frozen apps");
	    	ArrayList frozenPackages = new ArrayList();
	    	// Any parse or IO failure leaves frozenPackages empty, so the load completes with the
	    	// enabled flags from PackageManager unchanged.
	    	try {
	    		frozenPackages = getFrozenPackages();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		Log.d(logTag, "Error during doubleCheckFrozenApps()");
	    	}
	    	// Progress is reset here because getFrozenPackages reuses the dialog, with a maximum
	    	// set to snapshot.size().
	    	SDMappcontrol.progressDialog.setProgress(0);
	    	for (String frozenPkg:(ArrayList<String>) frozenPackages) {
	    		// snapshot is a shallow ArrayList clone, so setting enabled on its entries changes
	    		// the same AppItem2 objects held in items. The break stops at the first package
	    		// with that name.
	    		for (AppItem2 item:(ArrayList<AppItem2>) snapshot) {
	    			if (item.packageName.equals(frozenPkg)) {
	    				item.enabled = false;
	    				break;
	    			}
	    		}
	    		SDMappcontrol.progressDialog.incrementProgress();
	    	}
	    	if (SDMmain.debug) Log.d(logTag, "Done doublechecking, AppControl should be all set now :-)");
        }
    }
    
    /**
     * Reads the package list from the /dbdata location when it exists and otherwise from the
     * system directory under the data directory. Returns the name of every package element whose
     * enabled attribute is "false", "2" or "3".
     */
    private ArrayList getFrozenPackages()	throws ParserConfigurationException, SAXException, IOException {
    	ArrayList frozenPackages = new ArrayList();
    	File packageFile = null;
    	if (new File("/dbdata/system/packages.xml").exists()) {
    		packageFile = new File("/dbdata/system/packages.xml");
		} else {
			packageFile = new File(Environment.getDataDirectory() + "/system/packages.xml");
		}
		if (packageFile.exists()) {
			NodeList nodeList = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(packageFile).getDocumentElement().getChildNodes();
			SDMappcontrol.progressDialog.setProgress(0);
			SDMappcontrol.progressDialog.setMax(snapshot.size());
			int i=0;
			// The loop walks the root's children in order; non-package nodes such as whitespace
			// text are skipped but still advance i.
			while (true) {
				if (i < nodeList.getLength()) {
					// A null child aborts the scan and discards any names already collected.
					if (nodeList.item(i)==null) return new ArrayList();
		    			if (nodeList.item(i).getNodeName().equals("package")) {
		    				SDMappcontrol.progressDialog.incrementProgress();
		    				Element pkgElement = (Element) nodeList.item(i);
		    				String enabledValue = pkgElement.getAttribute("enabled");
			    			// Only these three literal attribute values count as frozen; a missing
			    			// attribute gives "", which is not collected.
			    			if (enabledValue.equals("false") || enabledValue.equals("2") || enabledValue.equals("3")) {
			    				frozenPackages.add(pkgElement.getAttribute("name"));
			    			}
		    			}
					i++;
					continue;
				}
				if (SDMmain.debug) for (String pkg: (ArrayList<String>) frozenPackages) {Log.d(logTag, pkg+" was frozen!");};
				return frozenPackages;
			}
		} else {
			return new ArrayList();
		}
    }
    
	/**
	 * Returns "OK" when pm reports the requested state. Returns "REBOOT" when pm reports the
	 * opposite state and forceFrost did not throw. Returns "ERROR" on an exception, or when the
	 * state is DEFAULT or UNKNOWN_STATE. enabled follows what pm reported, not what was requested.
	 */
	public String setFrozenState(int pos, boolean frooze) {
		String pkg = ((AppItem2) items.get(pos)).packageName;
		// queryPackageState both sends the pm change and reports the resulting state, so one shell
		// call performs the action and gets the answer.
		String currentFrozenState = queryPackageState(pkg, frooze);
		String returnValue = "";
		// Example: freezing (frooze true) when pm prints a line containing "disabled-user" gives
		// STATE_DISABLED_USER, so this branch marks the row frozen and returns "OK".
		if ((currentFrozenState.equals(STATE_DISABLED) || currentFrozenState.equals(STATE_DISABLED_USER)) && frooze) {
			((AppItem2) items.get(pos)).enabled = false;
			if (SDMmain.debug) Log.d(logTag, "Successfully frozen "+((AppItem2) items.get(pos)).label);
			returnValue = "OK";
		} else if (currentFrozenState.equals(STATE_ENABLED) && frooze) {
			((AppItem2) items.get(pos)).enabled = true;
			if (SDMmain.debug) Log.d(logTag, "Could not freeze "+((AppItem2) items.get(pos)).label);
			try {
				forceFrost(pkg, frooze);
				if (SDMmain.debug) Log.d(logTag, "Tried forcing freeze, please reboot");
				returnValue = "REBOOT";
			} catch (Exception e) {
				e.printStackTrace();
				returnValue = "ERROR";
			}
		} else if ((currentFrozenState.equals(STATE_DISABLED) || currentFrozenState.equals(STATE_DISABLED_USER)) && !frooze) {
			((AppItem2) items.get(pos)).enabled = false;
			if (SDMmain.debug) Log.d(logTag, "Could not DEfreeze "+((AppItem2) items.get(pos)).label);
			try {
				forceFrost(pkg, frooze);
				if (SDMmain.debug) Log.d(logTag, "Tried forcing DEfreeze, please reboot");
				returnValue = "REBOOT";
			} catch (Exception e) {
				e.printStackTrace();
				returnValue = "ERROR";
			}
		} else if (currentFrozenState.equals(STATE_ENABLED) && !frooze) {
			((AppItem2) items.get(pos)).enabled = true;
			if (SDMmain.debug) Log.d(logTag, "Successfully DEfrosted "+((AppItem2) items.get(pos)).label);
			returnValue = "OK";
		} else {
			returnValue = "ERROR";
		}
		return returnValue;
	}
	
	/**
	 * Actual method that disables or enables app via "pm disable"/"pm enable" call
	 * @param pkg package to change
	 * @param setEnabled true disables the package, false enables it
	 * @return the state reported by pm
	 */
	private String queryPackageState(String pkg, boolean setEnabled) {
		ShellScript rs = new ShellScript();
		rs.setUseRoot(SDMmain.hasRoot);
		if (setEnabled) {
			// API level 14 and above use pm disable-user; older levels use pm disable.
			if (android.os.Build.VERSION.SDK_INT >= 14) {
				rs.addCommand(shellEnv+" pm disable-user "+pkg);
				if (SDMmain.debug) Log.d(logTag, "Trying to freeze "+pkg+" , ICS-Style");
			} else {
				rs.addCommand(shellEnv+" pm disable "+pkg);
				if (SDMmain.debug) Log.d(logTag, "Trying to freeze "+pkg);
			}
		} else {
			rs.addCommand(shellEnv+" pm enable "+pkg);
           	if (SDMmain.debug) Log.d(logTag, "Trying to unfreeze "+pkg);
		}
		// The timeout preference is stored as a string; a non-numeric value makes Integer.parseInt
		// throw NumberFormatException here.
		rs.setTimeout(Integer.parseInt(prefs.getString("Advanced.PackageManager.Timeout","0")));
		rs.execute();
		ArrayList outputReturned = rs.getOutput();
		String returnValue = null;
		// The first line that mentions a state wins. "disabled" is tested before "enabled" and
		// "default", so "disabled-user" maps to STATE_DISABLED_USER and never to STATE_ENABLED.
		for (String line : (ArrayList<String>) outputReturned) {
			if(SDMmain.debug)Log.d(logTag, line);
			if (line.contains("disabled")) {
				if (line.contains("disabled-user")) {
					returnValue = STATE_DISABLED_USER;
				} else {
					returnValue = STATE_DISABLED;
				}
				break;
			} else if (line.contains("enabled")) {
				returnValue = STATE_ENABLED;
				break;
			} else if (line.contains("default")) {
				returnValue = STATE_DEFAULT;
				break;
			}
		}
		// default
		if (returnValue == null) returnValue = STATE_UNKNOWN;
		return returnValue;
	}
	
	/**
	 * Returns true only when the package was found, its enabled attribute was set, and the busybox
	 * mv, chmod and chown script exited with 0. A missing file, package or null node returns
	 * false.
	 */
	private boolean forceFrost(String pkg, boolean freeze) throws IOException, SAXException, ParserConfigurationException {
		if(SDMmain.debug)Log.d(logTag, "Trying forceFrost");
		File packageFile = null;
		//check for Samsung specific stuff
		if (new File("/dbdata/system/packages.xml").exists()) {
    		packageFile = new File("/dbdata/system/packages.xml");
    		if (SDMmain.debug) Log.d(logTag, "Package file found in Samsung /dbdata/ location");
		} else {
			packageFile = new File(Environment.getDataDirectory() + "/system/packages.xml");
			if (SDMmain.debug) Log.d(logTag, "Package file found in usual /data/ location");
		}
		if (packageFile.exists()) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(packageFile);
			NodeList nodeList = doc.getDocumentElement().getChildNodes();
	    	Element pkgElement = null;
			// pkgElement is reset to null on every pass that does not break, so after the loop it
			// is non-null only when a package with exactly this name was found.
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (nodeList.item(i)==null) return false;
				if (nodeList.item(i).getNodeName().equals("package")) {
					pkgElement = (Element) nodeList.item(i);
					if (pkgElement.getAttribute("name").equals(pkg)) {
						if (SDMmain.debug) Log.d(logTag, "Found pkg: "+pkg);
						break;
					}
				}
				pkgElement = null;
			}
			if (pkgElement!=null) {
				String enabledValue = pkgElement.getAttribute("enabled");
				if (SDMmain.debug) Log.d(logTag, "Current enabled state: "+enabledValue);
				//change enabled state
				if(android.os.Build.VERSION.SDK_INT>=14) {
					if (freeze) {
						pkgElement.setAttribute("enabled", "3");
					} else {
						pkgElement.setAttribute("enabled", "1");
					}
				} else {
					if (freeze) {
						pkgElement.setAttribute("enabled", "false");
					} else {
						pkgElement.setAttribute("enabled", "true");
					}
				}
				enabledValue = pkgElement.getAttribute("enabled");
				if (SDMmain.debug) Log.d(logTag, "New enabled state: "+enabledValue);
				// The DOM is converted to a XOM document for serialisation. The default XML
				// declaration is then replaced so the written file starts with the utf-8,
				// standalone declaration.
				nu.xom.Document tempPackages = DOMConverter.convert(doc);
				String pkgFilePath = this.context.getCacheDir().getAbsolutePath()+"/packages.xml.temp";
				FileWriter fw = new FileWriter(pkgFilePath);
				fw.write(tempPackages.toXML().replace("<?xml version=\"1.0\"?>", "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>"));
				fw.close();
				if (SDMmain.debug) Log.d(logTag, "New packages.xml written, exchanging now...");
				//run cmd to overwrite packages.xml
				ShellScript rs2 = new ShellScript();
				rs2.setUseRoot(SDMmain.hasRoot);
				rs2.addCommand("BUSYBOX="+SDMmain.busyboxPath);
				// The temp file is written in the app cache dir and then moved over the package
				// list by the shell, which may run as root, after which the file's mode and owner
				// are set.
				rs2.addCommand("$BUSYBOX mv \""+pkgFilePath+"\" \""+packageFile.getAbsolutePath()+"\"");
				rs2.addCommand("$BUSYBOX chmod 664 \""+packageFile.getAbsolutePath()+"\"");
				rs2.addCommand("$BUSYBOX chown 1000.1000 \""+packageFile.getAbsolutePath()+"\"");
				rs2.execute();
				int returnCode = rs2.getExitCode();
				if (returnCode==0) {
					if (SDMmain.debug) Log.d(logTag, "Exchange succesfull");
				} else {
					if (SDMmain.debug) Log.d(logTag, "Error during packages.xml exchange");
					return false;
				}
				return true;
			} else {
				if (SDMmain.debug) Log.d(logTag, "Package to forceFrost not found");
				return false;
			}
		} else {
			if (SDMmain.debug) Log.d(logTag, "ABORT, packagefile not found");
			return false;
		}
	}
	
	/**
	 * Always returns true; neither the shell exit code nor the packages.xml result changes the
	 * outcome.
	 */
	public boolean uninstall(int pos, boolean backup) {
		ShellScript rs = new ShellScript();
		rs.setUseRoot(SDMmain.hasRoot);
		rs.setTimeout(Integer.parseInt(prefs.getString("Advanced.PackageManager.Timeout","0")));
		rs.addCommand("BUSYBOX="+SDMmain.busyboxPath);
		// systemApp is set in loadInstalledPackages. System packages are removed by
		// deleting the APK from a remounted /system instead of by pm uninstall.
		if (!((AppItem2) items.get(pos)).systemApp) {
			// With backup, pm uninstall -k is used, which keeps the app's data and cache
			// directories.
			if (backup) {
				rs.addCommand(shellEnv+" pm uninstall -k "+((AppItem2) items.get(pos)).packageName);
			} else rs.addCommand(shellEnv+" pm uninstall "+((AppItem2) items.get(pos)).packageName);
		} else {
			// Paths of 3 characters or fewer issue no rm. /system is
			// remounted read-only again after the delete.
			if (((AppItem2) items.get(pos)).apkPath.length() > 3) {
				rs.addCommand("$BUSYBOX mount -o rw,remount /system /system ");
				rs.addCommand("$BUSYBOX rm '"+((AppItem2) items.get(pos)).apkPath+"'");
				rs.addCommand("$BUSYBOX mount -o ro,remount /system /system ");
			} 
		}
		// The extras collected at load time, meaning dataDir and each Android/data path, are
		// deleted recursively only when backup is false.
		if (!backup) {
			Iterator iterator = ((AppItem2) items.get(pos)).extras.iterator();
			while (iterator.hasNext()) rs.addCommand("$BUSYBOX rm -r '"+(String) iterator.next()+"'");
		}
		rs.execute();
		// packages.xml is edited after the shell script runs, whether or not the script succeeded;
		// failures are only logged.
		try {
			removeFromPackagesXml(((AppItem2) items.get(pos)).packageName);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(logTag, "Failed to remove "+((AppItem2) items.get(pos)).packageName+" from packages.xml");
		}
		return true;
	}
	
	/**
	 * Uses the same lookup and file exchange as forceFrost but removes the package element instead
	 * of changing its attribute. Returns false when the file or the package is missing or the
	 * exchange exits non-zero.
	 */
	private boolean removeFromPackagesXml(String pkg)	throws ParserConfigurationException, SAXException, IOException {
		File packageFile = null;
    	if (new File("/dbdata/system/packages.xml").exists()) {
    		packageFile = new File("/dbdata/system/packages.xml");
		} else {
			packageFile = new File(Environment.getDataDirectory() + "/system/packages.xml");
		}
    	if (packageFile.exists()) {
    		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(packageFile);
			Element docElement = doc.getDocumentElement();
    		NodeList nodeList = docElement.getChildNodes();
	    	Element pkgElement = null;
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (nodeList.item(i)==null) return false;
				if (nodeList.item(i).getNodeName().equals("package")) {
					pkgElement = (Element) nodeList.item(i);
					if (pkgElement.getAttribute("name").equals(pkg)) {
						Log.d(logTag, "Found pkg: "+pkg);
						break;
					}
				}
				pkgElement = null;
			}
			if (pkgElement!=null) {
				docElement.removeChild(pkgElement);
				nu.xom.Document tempPackages = DOMConverter.convert(doc);
				String pkgFilePath = this.context.getCacheDir().getAbsolutePath()+"/packages.xml.temp";
				FileWriter fw = new FileWriter(pkgFilePath);
				fw.write(tempPackages.toXML().replace("<?xml version=\"1.0\"?>", "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>"));
				fw.close();
				//run cmd to overwrite packages.xml
				ShellScript rs2 = new ShellScript();
				rs2.setUseRoot(SDMmain.hasRoot);
				rs2.addCommand("BUSYBOX="+SDMmain.busyboxPath);
				rs2.addCommand("$BUSYBOX mv \""+pkgFilePath+"\" \""+packageFile.getAbsolutePath()+"\"");
				rs2.addCommand("$BUSYBOX chmod 664 \""+packageFile.getAbsolutePath()+"\"");
				rs2.addCommand("$BUSYBOX chown 1000.1000 \""+packageFile.getAbsolutePath()+"\"");
				rs2.execute();
				int returnCode = rs2.getExitCode();
				if (returnCode==0) {
					if (SDMmain.debug) Log.d(logTag, "Exchange succesfull");
				} else {
					if (SDMmain.debug) Log.d(logTag, "Error during packages.xml exchange");
					return false;
				}
				return true;
			} else {
				if (SDMmain.debug) Log.d(logTag, "package to delete was not found");
			}
    	}
		return false;
	}

	/**
	 * Success depends only on text: stdout and stderr are merged, and any line containing
	 * "Success" gives true. Empty output gives false.
	 */
	public boolean clearData(int pos) {
		boolean returnValue = false;
		ShellScript rs = new ShellScript();
		rs.setUseRoot(SDMmain.hasRoot);
		rs.addCommand(shellEnv+" pm clear " +((AppItem2) items.get(pos)).packageName);
		rs.setTimeout(Integer.parseInt(prefs.getString("Advanced.PackageManager.Timeout","0")));
		rs.execute();
		ArrayList outputReturned = new ArrayList();
		outputReturned.addAll(rs.getOutput());
		outputReturned.addAll(rs.getErrors());
		for (String s : (ArrayList<String>) outputReturned) {
			if (s.toString().contains("Success")) {
				returnValue = true;
				if (SDMmain.debug) Log.d(logTag, "Successfully cleared "+((AppItem2) items.get(pos)).label);
				break;
			} else {
				returnValue = false;
			}
		}
		if (!returnValue && SDMmain.debug) {Log.d(logTag, "Failed to clear "+((AppItem2) items.get(pos)).label);}
		return returnValue;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Recycled rows keep their AppViewHolder in the view tag, so findViewById runs only when a
		// row is first inflated.
		AppViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.appcontrol_line, null);
            // Creates a ViewHolder and stores references to the child views we bind data to.
            holder = new AppViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.packageView = (TextView) convertView.findViewById(R.id.app_package);
            holder.sizeView = (TextView) convertView.findViewById(R.id.app_passwd);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.app_path);
            holder.countView = (TextView) convertView.findViewById(R.id.app_home);
            holder.container = (LinearLayout) convertView.findViewById(R.id.app_container);
            convertView.setTag(holder);
        } else {
            // Reuse the stored ViewHolder.
            holder = (AppViewHolder) convertView.getTag();
        }
        holder.icon.setImageDrawable(((AppItem2) items.get(pos)).icon);
        holder.nameView.setText(((AppItem2) items.get(pos)).label);
        holder.packageView.setText(((AppItem2) items.get(pos)).packageName);
        // The badge fields are reused under different meanings: sizeView marks a system app and
        // descriptionView marks a frozen (not enabled) app.
        if (((AppItem2) items.get(pos)).systemApp) {
        	holder.sizeView.setVisibility(View.VISIBLE);
        } else {
        	holder.sizeView.setVisibility(View.GONE);
        }
        // Every visibility is set in both directions because a recycled row may still carry the
        // state of a different package.
        if (((AppItem2) items.get(pos)).enabled) {
        	holder.descriptionView.setVisibility(View.GONE);
        } else {
        	holder.descriptionView.setVisibility(View.VISIBLE);
        }
        if (!(((AppItem2) items.get(pos)).apkExists)) {
        	holder.countView.setVisibility(View.VISIBLE);
        } else {
        	holder.countView.setVisibility(View.GONE);
        }
        return convertView;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Returns 0 rather than throwing when items is null.
		if (items==null) return 0;
		return items.size();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}
	
	public AppItem2 getEntry(int position) {
		return (AppItem2) items.get(position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int id) {
		// The position doubles as the row id, so ids are not stable across reloads or filtering.
		return id;
	}

	public String getLabel(int pos) {
		return ((AppItem2) items.get(pos)).label;
	}

	public String getPackageName(int pos) {
		return ((AppItem2) items.get(pos)).packageName;
	}

	/**
	 * Frozen is read from the cached enabled flag, which load, the double-check pass and
	 * setFrozenState keep up to date.
	 */
	public boolean isFrozen(int pos) {
		return !((AppItem2) items.get(pos)).enabled;
	}

	public void notifyChanged() {
		notifyDataSetChanged();
	}

	/**
	 * Both lists are emptied in place, so the shared AppItem2 references are dropped from each.
	 */
	public void clearItems() {
		items.clear();
		snapshot.clear();
	}
	
    @Override
	public Filter getFilter() {
	   Filter f = null;
	   // Created once and reused, so any state the filter holds carries over between calls.
	   if (filter == null) {
	        filter = (Filter) new AppFilter(this);
	   }
	   f = filter;
        return f;
    }
}
