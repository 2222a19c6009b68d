package eu.lorvebex.sdm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Helper class for corpse finder list view -> shows the folder name of each corpse
 */

public class CorpseFinderAdapter extends BaseAdapter {

    Context context;                    //declare context

    private final String logTag = "example.sdm.corpsefinder";  //debug tag for adb logcat
    private LayoutInflater inflater;
    /**
     * Built once when the class loads, so SDMmain.tempDir must already be set before the adapter
     * is first used.
     */
    private static String tempFilePath = SDMmain.tempDir.getAbsolutePath() + "/corpsefinder.tmp";

    private ArrayList packageNames = new ArrayList(); //declare an ArrayList for installed packages
    private ArrayList directories = new ArrayList();  //declare an ArrayList for directories
    private ArrayList corpses = new ArrayList();      //declare an ArrayList for corpses

    /**
     * True only between the chmod 775 and the chmod 771 inside listDirectories.
     */
    private Boolean remounted = false;  //helper value while gathering filenames of directories
    private Boolean hadError = false;   //helper value to notify main activity of an error

    private ArrayList searchPaths = new ArrayList(); //holds paths to search directories

    /**
     * Search order: in root mode the app data and /dbdata folders first, then the primary external
     * Android/data, then Android/data on each secondary storage whose flag is set.
     */
    public CorpseFinderAdapter(Context context) {
        this.context = context;                     //initialize adapter
        inflater = LayoutInflater.from(context);    //initialize inflater
        if (SDMmain.hasRoot) {            //add directory paths to search paths
            searchPaths.add(Environment.getDataDirectory().getAbsolutePath() + "/data/");
            searchPaths.add("/dbdata/databases/");
        }
        searchPaths.add(Environment.getExternalStorageDirectory() + "/Android/data/");
        ArrayList<FileEntry> secondaryPaths = (ArrayList<FileEntry>) SDMmain.getStorages();         //add secondary directories to search paths
        for (FileEntry fe : secondaryPaths) {
            if (fe.flag) {
                String p = fe.file.getAbsolutePath() + "/Android/data/";
                searchPaths.add(p);
            }
        }
    }

    /**
     * Returns true if a shell step failed during this scan; progress is shown only while it runs.
     */
    public Boolean doScan() {
        hadError = false;   //reset the error flag for this scan
        SDMmain.showProgress();        //tell main activity to reinitialize progress bar while scan is running
        doCollectCorpses(); //get directory paths from search paths
        SDMmain.hideProgress();        //tell main activity to disable progress bar as we are done with scanning
        return hadError;
    }

    /**
     * Both lists are cleared and refilled before filtering, since filterCorpses compares every
     * collected directory against the current package list.
     */
    private void doCollectCorpses() {
        corpses.clear();                          //ArrayList of corpses is emptied to avoid double entries
        directories.clear();                      //ArrayList of directories is emptied ro avoid double entries
        loadInstalledPackages(true);      //request packageNames to be initialized
        for (int i = 0; i < searchPaths.size(); i++) {
            SDMcorpsefinder.appState.setStatus(searchPaths.get(i).toString());
            listDirectories(searchPaths.get(i).toString(), true); //initialize directory file names
        }
        filterCorpses();                          //compare the file names to the package names
    }

    public void refresh() {
        notifyDataSetChanged();                               //update list of corpses when directed by main activity
    }

    /**
     * With no corpses this only returns false; otherwise it deletes all of them, then rescans so
     * the list shows what is left.
     */
    public Boolean doCleanAllAndRescan() {
        hadError = false;
        if (getCorpseCount() != 0) {
            SDMmain.setProgressValue(0);       //sets progressbar status to 0/?
            doCleanAll();
            doCollectCorpses();                              //Rescan: compare directories to packages
        }
        return hadError;
    }

    /**
     * path is an index into corpses and must be below getCorpseCount(). Returns the accumulated
     * error flag, which only doScan and doCleanAllAndRescan reset.
     */
    public Boolean doCleanOne(int path) {
        if (corpses.size() != 0) {                                    //prevent errors by checking the ArrayList
            if (corpses.get(path) != null) {
                SDMcorpsefinder.appState.setStatus(((File) corpses.get(path)).getName());
                try {
                    // Size is taken before the delete runs, while the folder still exists for du.
                    SDMmain.addFreedSpace(getDiskUsage(((File) corpses.get(path)).getAbsolutePath()));
                    ShellScript s = new ShellScript();
                    s.setUseRoot(SDMmain.hasRoot);
                    s.addCommand("BUSYBOX=" + SDMmain.busyboxPath);      //path to busybox
                    s.addCommand("$BUSYBOX rm -r " + quote(((File) corpses.get(path)).getAbsolutePath())); //delete given folder with subdirectories
                    SDMcorpsefinder.appState.setStatus(context.getString(R.string.cleaning));
                    s.execute();                 //run the scipt
                    // Reached only if the script did not throw; on failure the entry stays listed.
                    corpses.remove(path);                     //remove corpses entry
                } catch (Exception e) {
                    hadError = true;
                    e.printStackTrace();
                    Log.d(logTag, "(Android Corpse Finder) Error in doCleanOne function");
                }
            }
        }
        return hadError;
    }

    private void doCleanAll() {
        if (corpses.size() != 0) {
            SDMmain.setProgressMax(corpses.size());      //tell progressbar that we are going to clean till there is nothing to clean
            // Cleans from the last index down, so a removal shifts no entry still to be cleaned and
            // one that failed stays listed without being tried again.
            for (int i = corpses.size() - 1; i >= 0; i--) {
                doCleanOne(i);                //Clean file i of ArrayList
                SDMmain.incrementProgress();                //tell progressbar that we did it
            }
        } else {
            return;
        }
    }

    public int getDirectoryCount() {
        return directories.size();
    }

    /**
     * An index at or past the end gives an empty string instead of throwing.
     */
    public String getCorpsePath(int i) {
        if (corpses.size() <= i) {
            return "";
        } else {
            return ((File) corpses.get(i)).getAbsolutePath().toString();
        }
    }

    public String getCorpseName(int i) {
        if (corpses.size() <= i) {
            return "";
        } else {
            return ((File) corpses.get(i)).getName().toString();
        }
    }

    public int getCount() {
        return corpses.size();      //returns the number of corpses
    }

    public Object getItem(int i) {
        return corpses.get(i);      //returns the corpse file i
    }

    public long getItemId(int i) {
        // Ids are positions, so they change when an earlier corpse is removed.
        return i;                   //the position is used as id
    }

    public View getView(int i, View v, ViewGroup vg) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        CorpseViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
        if (v == null) {
            v = inflater.inflate(R.layout.corpsefinder_line, null);

            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            holder = new CorpseViewHolder();
            holder.label = (TextView) v.findViewById(R.id.filename);
            holder.background = v.findViewById(R.id.line);

            v.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the background view.
            holder = (CorpseViewHolder) v.getTag();
        }

        holder.label.setText(((File) corpses.get(i)).getName());        //get folder name i
        holder.background.setBackgroundResource(R.color.grey); //style

        return v;
    }

    public ArrayList loadInstalledPackages(boolean all) {
        List packages = context.getPackageManager().getInstalledPackages(0);    //get list of installed packages
        packageNames.clear();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = (PackageInfo) packages.get(i);     //get single application information
            // With all false, packages whose versionName is null are left out.
            if (all || (packageInfo.versionName != null)) {
                String word;
                word = new String();
                word = packageInfo.packageName;         //get the package name
                packageNames.add(word);
            }
        }
        if (SDMmain.debug) {
            Log.d(logTag, "getInstalledApps done");
        }
        return packageNames;
    }

    public int getCorpseCount() {
        return corpses.size();
    }

    /**
     * Appends the entries of path to directories without clearing it, so calls for several search
     * paths accumulate.
     */
    public ArrayList listDirectories(String path, boolean collect) {
        // An unreadable path gets chmod 775 for listing and 771 afterwards; the int is written as
        // the digits 775, which chmod reads as octal rwxrwxr-x.
        if (!new File(path).canRead() && !remounted) {       //if we don't have root access to the directories...
            chmodPath(path, 775);
            remounted = true;                                   //...set the flag
        }
        File[] files = new File(path).listFiles();              //get list of directories
        if (files != null) {                                    //prevents errors by checking != null
            for (int i = 0; i < files.length; i++) {
                directories.add(files[i]);                      //skim directory list
                // Progress max tracks the running total, so after all paths it equals
                // directories.size(), matching one increment per directory in filterCorpses.
                SDMmain.setProgressMax(directories.size());
            }
        }
        if (remounted) {                                        //if needed, restore the permissions
            chmodPath(path, 771);
            remounted = false;
        }
        if (SDMmain.debug) {
            Log.d(logTag, "getDirectories(" + path + ") done");
        }
        return directories;
    }

    /**
     * A directory becomes a corpse when no installed package has exactly its name and its absolute
     * path contains none of the exclusion strings.
     */
    public void filterCorpses() {
        for (int i = 0; i < directories.size(); i++) {
            Boolean matched = false;
            for (int j = 0; j < packageNames.size(); j++) {
                if ((((File) directories.get(i)).getName()).equals(packageNames.get(j))) {
                    if (SDMmain.debug) {
                        Log.d(logTag, "(Corpse Finder) matched " + ((File) directories.get(i)).getName() + " and " + (String) packageNames.get(j));
                    }
                    matched = true;
                }
            }
            if (matched == false) {
                if (SDMmain.debug) {
                    Log.d(logTag, "(Corpse Finder) couldn't match " + ((File) directories.get(i)).getName());
                }
                Boolean adding = true;
                for (int h = 0; h < SDMmain.excludes.size(); h++) {
                    if ((((File) directories.get(i)).getAbsolutePath().toString()).contains(SDMmain.excludes.get(h).toString())) {
                        adding = false;
                    }
                }
                if (adding == true) {
                    corpses.add(((File) directories.get(i)));
                }
            }
            // One progress step per directory, whether or not it matched.
            SDMmain.incrementProgress();
        }
        if (SDMmain.debug) {
            Log.d(logTag, "filterCorpses done");
        }
    }

    private void chmodPath(String file, int CHMOD){
        try {
            ShellScript s = new ShellScript();
            s.setUseRoot(SDMmain.hasRoot);
            s.addCommand("BUSYBOX=" + SDMmain.busyboxPath);      //path to busybox
            s.addCommand("$BUSYBOX chmod " + CHMOD + " " + quote(file));
            s.execute();                 //run the scipt
        } catch (Exception e) {
            hadError = true;
            e.printStackTrace();
            Log.d(logTag, "(Android Corpse Finder) Error in chmod function");
        }
    }

    /**
     * Lists every path under the corpse at index with find, dropping lines that contain an
     * exclusion string; kept lines end in a newline. A shell error sets the error flag and returns
     * what was gathered.
     */
    public ArrayList getFileList(int index) {
        ArrayList Files = new ArrayList();

        try {
            ShellScript s = new ShellScript();
            s.setUseRoot(SDMmain.hasRoot);
            s.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
            s.addCommand("$BUSYBOX find " + quote(((File) corpses.get(index)).getAbsolutePath()));    //return files of folder with subdirs
            s.execute();
            Boolean excluded = false;

            for (String line : (ArrayList<String>) s.getOutput()) {
                for (int i = 0; i < SDMmain.excludes.size(); i++) {
                    if (line.contains(SDMmain.excludes.get(i).toString())) {
                        excluded = true;
                    }
                }
                if (!excluded) {
                    if (SDMmain.debug) {
                        Log.d(logTag, line);
                    }
                    Files.add(line + "\n"); //add the file to files ArrayList
                }
                excluded = false;
            }
        } catch (Exception e) {
            hadError = true;
            e.printStackTrace();
            Log.d(logTag, "(Corpse Finder) Error while creating folder file list");
        }
        return Files;
    }

    /**
     * Returns bytes from the last du -c line, the total, read as 1024-byte blocks; a last line of
     * "2048 total" gives 2048 * 1024 = 2097152. Returns 0 if any step fails or that line has no
     * leading number.
     */
    protected long getDiskUsage(String path) {
        long result = 0;
        File temp = new File(tempFilePath);

        if (SDMmain.debug) {
            Log.d(logTag, "Getting size of " + path);
        }
        try {
            ShellScript script = new ShellScript();
            script.setUseRoot(SDMmain.hasRoot);
            script.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
            // Output goes to a temp file made world-readable by the next command, so the app can
            // read it back even when the script runs as root.
            script.addCommand("$BUSYBOX du -c " + quote(path) + " 1> " + temp.getAbsolutePath());
            script.addCommand("$BUSYBOX chmod 777 " + temp.getAbsolutePath());
            script.execute();


            Scanner sc1 = new Scanner(new FileInputStream(temp));
            String dfLine = new String();
            while (sc1.hasNextLine()) {
                dfLine = sc1.nextLine();
            }
            sc1.close();
            temp.delete();
            try {
                Scanner sc2 = new Scanner(dfLine);
                result = sc2.nextLong() * 1024;
                sc2.close();
            } catch (Exception ex) {
                result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(logTag, "(Corpse Finder) Error in du function " + e.toString());
        }
        return result;
    }

    // wraps a path in single quotes so the shell takes it literally
    private static String quote(String s) {
        // For example, it's becomes 'it'\''s': close the quote, add an escaped quote, reopen.
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
