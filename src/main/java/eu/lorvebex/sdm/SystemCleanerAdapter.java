package eu.lorvebex.sdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helper class for the clean system list view -> one row per category of files the system does
 * not need (chosen in the Clean_System settings), with the number and size of the files found.
 * Categories under the data and cache partitions are listed and deleted through a root shell and
 * are offered only with root; the SD card categories are read through java.io. Paths that contain
 * an exclude are skipped. scan, cleanAll and cleanCategory run on a worker thread and return an
 * error flag (true = a step failed); the tasks call notifyDataSetChanged afterwards.
 */
public class SystemCleanerAdapter extends BaseAdapter {

    private final String logTag = "eu.lorvebex.sdm.systemcleaner";  //debug tag for adb logcat
    Context context;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private Boolean hadError = false;   //helper value to notify the activity of an error
    private ArrayList<Category> categories = new ArrayList<Category>();

    // how a category finds its files
    private static final int ALL_FILES = 0;     // every file below a folder
    private static final int NAMED_FILES = 1;   // files on the SD card whose name fits a pattern
    private static final int EMPTY_DIRS = 2;    // empty folders on the SD card

    /**
     * One row: a setting key, what to look for, and the files found by the last scan.
     */
    static class Category {
        String key;
        int label;
        boolean root;
        int kind;
        File folder;
        String[] patterns;
        ArrayList<String> files = new ArrayList<String>();
        ArrayList<Long> sizes = new ArrayList<Long>();
        long size = 0;

        Category(String key, int label, boolean root, int kind, File folder, String... patterns) {
            this.key = key;
            this.label = label;
            this.root = root;
            this.kind = kind;
            this.folder = folder;
            this.patterns = patterns;
        }
    }

    public SystemCleanerAdapter(SDMcleanSystem activity) {
        this.context = activity;
        inflater = LayoutInflater.from(activity);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        loadCategories();
    }

    /**
     * Rebuilds the list from the Clean_System settings; results of an earlier scan are dropped.
     * The data and cache folders come from Environment, the SD card is the primary external storage.
     */
    public void loadCategories() {
        File data = Environment.getDataDirectory();
        File sd = Environment.getExternalStorageDirectory();
        ArrayList<Category> list = new ArrayList<Category>();
        if (SDMmain.hasRoot) {
            if (prefs.getBoolean("Clean_System.logfiles", true))
                list.add(new Category("logfiles", R.string.systemcleaner_logfiles, true, ALL_FILES, new File(data, "log")));
            if (prefs.getBoolean("Clean_System.tombstones", true))
                list.add(new Category("tombstones", R.string.systemcleaner_tombstones, true, ALL_FILES, new File(data, "tombstones")));
            if (prefs.getBoolean("Clean_System.dropbox", true))
                list.add(new Category("dropbox", R.string.systemcleaner_dropbox, true, ALL_FILES, new File(data, "system/dropbox")));
            if (prefs.getBoolean("Clean_System.cache", false))
                list.add(new Category("cache", R.string.systemcleaner_cache, true, ALL_FILES, Environment.getDownloadCacheDirectory()));
        }
        if (prefs.getBoolean("Clean_System.lostdir", true))
            list.add(new Category("lostdir", R.string.systemcleaner_lostdir, false, ALL_FILES, new File(sd, "LOST.DIR")));
        if (prefs.getBoolean("Clean_System.tmpfiles", true))
            list.add(new Category("tmpfiles", R.string.systemcleaner_tmpfiles, false, NAMED_FILES, sd, "*.tmp", "*.log"));
        if (prefs.getBoolean("Clean_System.desktopfiles", true))
            list.add(new Category("desktopfiles", R.string.systemcleaner_desktopfiles, false, NAMED_FILES, sd, "Thumbs.db", "desktop.ini", ".DS_Store"));
        if (prefs.getBoolean("Clean_System.macfiles", true))
            list.add(new Category("macfiles", R.string.systemcleaner_macfiles, false, NAMED_FILES, sd, "._*"));
        if (prefs.getBoolean("Clean_System.thumbnails", false))
            list.add(new Category("thumbnails", R.string.systemcleaner_thumbnails, false, ALL_FILES, new File(sd, "DCIM/.thumbnails")));
        if (prefs.getBoolean("Clean_System.emptydirs", false))
            list.add(new Category("emptydirs", R.string.systemcleaner_emptydirs, false, EMPTY_DIRS, sd));
        categories = list;
        notifyDataSetChanged();
    }

    /**
     * Looks for the files of every category; the progress dialog counts categories.
     */
    public Boolean scan() {
        hadError = false;
        SDMcleanSystem.appState.setMax(categories.size());
        for (Category c : categories) {
            SDMcleanSystem.appState.setStatus(context.getString(c.label));
            collect(c);
            SDMcleanSystem.appState.incrementProgress();
        }
        return hadError;
    }

    /**
     * Deletes the files of every category, then looks again so the rows show what is left.
     */
    public Boolean cleanAll() {
        hadError = false;
        SDMcleanSystem.appState.setMax(categories.size());
        for (Category c : categories) {
            SDMcleanSystem.appState.setStatus(context.getString(c.label));
            clean(c);
            collect(c);
            SDMcleanSystem.appState.incrementProgress();
        }
        return hadError;
    }

    /**
     * Deletes the files of the category at index i, then looks at that category again.
     */
    public Boolean cleanCategory(int i) {
        hadError = false;
        if (i < categories.size()) {
            Category c = categories.get(i);
            SDMcleanSystem.appState.setStatus(context.getString(c.label));
            clean(c);
            collect(c);
        }
        return hadError;
    }

    /**
     * The paths of the category at index i as they are now (looked up afresh).
     */
    public ArrayList<String> getFileList(int i) {
        if (i >= categories.size())
            return new ArrayList<String>();
        Category c = categories.get(i);
        Category fresh = new Category(c.key, c.label, c.root, c.kind, c.folder, c.patterns);
        collect(fresh);
        return fresh.files;
    }

    public String getCategoryName(int i) {
        if (i >= categories.size())
            return "";
        return context.getString(categories.get(i).label);
    }

    public String getCategoryKey(int i) {
        if (i >= categories.size())
            return "";
        return categories.get(i).key;
    }

    /**
     * Bytes found in all categories by the last scan.
     */
    public long getTotalSize() {
        long total = 0;
        for (Category c : categories)
            total += c.size;
        return total;
    }

    /**
     * True when the last scan or clean left nothing to delete.
     */
    public boolean isFinished() {
        for (Category c : categories)
            if (!c.files.isEmpty())
                return false;
        return true;
    }

    public int getCount() {
        return categories.size();
    }

    public Object getItem(int i) {
        return categories.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View v, ViewGroup vg) {
        if (v == null)
            v = inflater.inflate(R.layout.systemcleaner_line, null);
        Category c = categories.get(i);
        ((TextView) v.findViewById(R.id.tv_name)).setText(c.label);
        ((TextView) v.findViewById(R.id.tv_size)).setText(c.files.size()
                + context.getString(R.string.systemcleaner_files)
                + Formatter.formatFileSize(context, c.size));
        return v;
    }

    /**
     * Fills files, sizes and size of c from the file system.
     */
    private void collect(Category c) {
        ArrayList<String> files = new ArrayList<String>();
        ArrayList<Long> sizes = new ArrayList<Long>();
        if (c.root)
            collectAsRoot(c, files, sizes);
        else
            collectOnCard(c, files, sizes);
        long size = 0;
        for (Long s : sizes)
            size += s;
        c.files = files;
        c.sizes = sizes;
        c.size = size;
        if (SDMmain.debug)
            Log.d(logTag, c.key + ": " + files.size() + " files, " + size + " bytes");
    }

    /**
     * Root shell: busybox find lists the files below the folder with their sizes, one
     * "<bytes> <path>" line each. A missing folder gives no lines.
     */
    private void collectAsRoot(Category c, ArrayList<String> files, ArrayList<Long> sizes) {
        try {
            ShellScript s = new ShellScript();
            s.setUseRoot(true);
            s.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
            s.addCommand("$BUSYBOX find " + quote(c.folder.getAbsolutePath())
                    + " -type f -exec $BUSYBOX stat -c '%s %n' {} \\;");
            s.execute();
            for (String line : s.getOutput()) {
                int gap = line.indexOf(' ');
                if (gap < 1)
                    continue;
                String path = line.substring(gap + 1);
                if (isExcluded(path))
                    continue;
                try {
                    sizes.add(Long.parseLong(line.substring(0, gap)));
                    files.add(path);
                } catch (NumberFormatException e) {
                    Log.d(logTag, "Unexpected line from find: " + line);
                }
            }
        } catch (Exception e) {
            hadError = true;
            e.printStackTrace();
            Log.d(logTag, "(System Cleaner) Error while listing " + c.folder);
        }
    }

    /**
     * java.io walk below the category folder, breadth first; excluded folders are not entered.
     */
    private void collectOnCard(Category c, ArrayList<String> files, ArrayList<Long> sizes) {
        File[] top = c.folder.listFiles();
        if (top == null)
            return;
        ArrayList<File> toGo = new ArrayList<File>(Arrays.asList(top));
        while (!toGo.isEmpty()) {
            File f = toGo.remove(0);
            if (isExcluded(f.getAbsolutePath()))
                continue;
            if (f.isDirectory()) {
                File[] children = f.listFiles();
                if (children == null)
                    continue;
                if (c.kind == EMPTY_DIRS && children.length == 0) {
                    files.add(f.getAbsolutePath());
                    sizes.add(0L);
                }
                toGo.addAll(Arrays.asList(children));
            } else if (c.kind == ALL_FILES || (c.kind == NAMED_FILES && matches(f.getName(), c.patterns))) {
                files.add(f.getAbsolutePath());
                sizes.add(f.length());
            }
        }
    }

    /**
     * Deletes what the last scan found in c and counts each removed file and its bytes in the
     * statistics.
     */
    private void clean(Category c) {
        if (c.files.isEmpty())
            return;
        if (c.root) {
            ArrayList<String> failed = new ArrayList<String>();
            try {
                ShellScript s = new ShellScript();
                s.setUseRoot(true);
                s.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
                // a path that could not be removed is echoed back
                for (String path : c.files)
                    s.addCommand("$BUSYBOX rm -f " + quote(path) + " || echo " + quote(path));
                s.execute();
                failed = s.getOutput();
            } catch (Exception e) {
                hadError = true;
                e.printStackTrace();
                Log.d(logTag, "(System Cleaner) Error while cleaning " + c.folder);
                return;
            }
            for (int i = 0; i < c.files.size(); i++) {
                if (failed.contains(c.files.get(i)))
                    hadError = true;
                else
                    SDMmain.addFreedSpace(c.sizes.get(i));
            }
        } else {
            for (int i = 0; i < c.files.size(); i++) {
                if (new File(c.files.get(i)).delete())
                    SDMmain.addFreedSpace(c.sizes.get(i));
                else
                    hadError = true;
            }
        }
    }

    /**
     * "*x" matches names ending in x, "x*" names starting with x, anything else the whole name;
     * case is ignored.
     */
    private static boolean matches(String name, String[] patterns) {
        String n = name.toLowerCase();
        for (String p : patterns) {
            String q = p.toLowerCase();
            if (q.startsWith("*") ? n.endsWith(q.substring(1))
                    : q.endsWith("*") ? n.startsWith(q.substring(0, q.length() - 1))
                    : n.equals(q))
                return true;
        }
        return false;
    }

    private static boolean isExcluded(String path) {
        for (String e : SDMmain.excludes)
            if (path.contains(e))
                return true;
        return false;
    }

    // wraps a path in single quotes so the shell takes it literally
    private static String quote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
