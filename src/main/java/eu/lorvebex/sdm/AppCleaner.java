package eu.lorvebex.sdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.xbsdman.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the installed apps that have cache files, with the size of their cache folders, and
 * deletes those folders. The cache folders of an app are its data dir's "cache" and
 * Android/data/<package>/cache on the external storage and on each further storage.
 */
public class AppCleaner extends BaseAdapter {
    private final String logTag = "eu.lorvebex.sdm.appcleaner";
    final SDMcleanApps owner;
    private final Context context;
    private final LayoutInflater inflater;
    private final SharedPreferences prefs;
    /**
     * The rows: one entry per app with a cache. Replaced as a whole after each scan.
     */
    ArrayList<DuplicateGroup> shownEntries = new ArrayList<DuplicateGroup>();

    AppCleaner(SDMcleanApps owner) {
        this.owner = owner;
        this.context = owner;
        inflater = LayoutInflater.from(owner);
        prefs = PreferenceManager.getDefaultSharedPreferences(owner);
    }

    /**
     * Measures the cache folders of every installed app that is not excluded (system apps only
     * when the preference asks for them) with one busybox du per folder, and returns the apps
     * whose caches hold something. Runs on a worker thread; shownEntries is left as it is.
     */
    ArrayList<DuplicateGroup> scan() {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> apps = pm.getInstalledPackages(0);
        boolean systemPackages = prefs.getBoolean("AppCleaner.getSystemPackages", false);
        ArrayList<DuplicateGroup> found = new ArrayList<DuplicateGroup>();
        HashMap<String, DuplicateGroup> byFolder = new HashMap<String, DuplicateGroup>();
        ShellScript shell = new ShellScript();
        shell.setUseRoot(SDMmain.hasRoot);
        shell.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
        for (PackageInfo p : apps) {
            if (!systemPackages && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                continue;
            if (isExcluded(p))
                continue;
            DuplicateGroup entry = new DuplicateGroup(this);
            entry.packageName = p.packageName;
            entry.title = p.applicationInfo.loadLabel(pm).toString();
            entry.subtitle = p.packageName;
            entry.icon = p.applicationInfo.loadIcon(pm);
            if (entry.icon == null) entry.icon = context.getResources().getDrawable(R.drawable.ic_launcher);
            if (SDMcleanApps.appState != null) SDMcleanApps.appState.setStatusText(entry.title);
            for (String folder : getCacheFolders(p)) {
                byFolder.put(folder, entry);
                // an empty folder still takes a block; only folders with something inside count
                shell.addCommand("[ -n \"$($BUSYBOX ls -A '" + folder + "' 2>/dev/null)\" ] && $BUSYBOX du -s -k '" + folder + "'");
            }
            found.add(entry);
        }
        shell.execute();
        // du prints "<KiB>\t<folder>" for each folder measured.
        for (String line : shell.getOutput()) {
            String[] parts = line.split("\t", 2);
            if (parts.length < 2) continue;
            DuplicateGroup entry = byFolder.get(parts[1].trim());
            if (entry == null) continue;
            try {
                entry.size += Long.parseLong(parts[0].trim()) * 1024L;
            } catch (NumberFormatException e) {
                continue;
            }
            entry.files.add(parts[1].trim());
            entry.count = entry.files.size();
        }
        ArrayList<DuplicateGroup> withCache = new ArrayList<DuplicateGroup>();
        for (DuplicateGroup entry : found) {
            if (entry.size > 0) withCache.add(entry);
        }
        if (SDMmain.debug) Log.d(logTag, withCache.size() + " apps with cache");
        return withCache;
    }

    /**
     * True when one of the app's cache folders contains an exclude, as the other scanners skip a
     * path that contains one. Each folder holds the package name, so an exclude within it counts.
     */
    private boolean isExcluded(PackageInfo p) {
        for (String folder : getCacheFolders(p)) {
            for (String exclude : SDMmain.excludes) {
                if (folder.contains(exclude)) return true;
            }
        }
        return false;
    }

    private ArrayList<String> getCacheFolders(PackageInfo p) {
        ArrayList<String> folders = new ArrayList<String>();
        if (p.applicationInfo.dataDir != null && p.applicationInfo.dataDir.length() > 3)
            folders.add(p.applicationInfo.dataDir + "/cache");
        folders.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + p.packageName + "/cache");
        // the same storages as AppControlAdapter uses for an app's Android/data folders
        for (FileEntry storage : SDMmain.getStorages()) {
            if (!storage.flag)
                folders.add(storage.file.getAbsolutePath() + "/Android/data/" + p.packageName + "/cache");
        }
        return folders;
    }

    /**
     * Deletes the cache folders of the given rows. True when every rm succeeded.
     */
    private boolean clean(ArrayList<DuplicateGroup> entries) {
        if (entries.isEmpty()) return true;
        ShellScript shell = new ShellScript();
        shell.setUseRoot(SDMmain.hasRoot);
        shell.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
        shell.addCommand("FAILED=0");
        for (DuplicateGroup entry : entries) {
            for (Object folder : entry.files) {
                shell.addCommand("$BUSYBOX rm -r '" + folder + "' || FAILED=1");
            }
        }
        shell.addCommand("exit $FAILED");
        shell.execute();
        boolean success = shell.getExitCode() == 0;
        if (success) {
            for (DuplicateGroup entry : entries) SDMmain.addFreedSpace(entry.size);
        }
        if (SDMmain.debug) Log.d(logTag, "Cleaned " + entries.size() + " apps, success: " + success);
        return success;
    }

    boolean clean(int position) {
        ArrayList<DuplicateGroup> one = new ArrayList<DuplicateGroup>();
        one.add(shownEntries.get(position));
        return clean(one);
    }

    boolean cleanSelection() {
        ArrayList<DuplicateGroup> checked = new ArrayList<DuplicateGroup>();
        for (DuplicateGroup entry : shownEntries) {
            if (entry.selected) checked.add(entry);
        }
        return clean(checked);
    }

    boolean cleanAll() {
        return clean(new ArrayList<DuplicateGroup>(shownEntries));
    }

    /**
     * Every file and folder inside the app's cache folders, one path per line (busybox find).
     */
    String getFileList(int position) {
        ShellScript shell = new ShellScript();
        shell.setUseRoot(SDMmain.hasRoot);
        shell.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
        for (Object folder : shownEntries.get(position).files) {
            shell.addCommand("$BUSYBOX find '" + folder + "'");
        }
        shell.execute();
        StringBuilder list = new StringBuilder();
        for (String line : shell.getOutput()) {
            list.append(line).append("\n");
        }
        return list.toString();
    }

    String getAppName(int position) {
        return shownEntries.get(position).title;
    }

    String getPackageName(int position) {
        return shownEntries.get(position).packageName;
    }

    long getTotalSize() {
        long total = 0;
        for (DuplicateGroup entry : shownEntries) total += entry.size;
        return total;
    }

    /**
     * Redraws the rows.
     */
    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return shownEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_cb_icon_text_text_text, null);
            holder = new ListItemHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.appcleaner_container);
            holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.appcleaner_check);
            holder.icon = (ImageView) convertView.findViewById(R.id.appcleaner_icon);
            holder.title = (TextView) convertView.findViewById(R.id.appcleaner_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.appcleaner_subtitle);
            holder.date = (TextView) convertView.findViewById(R.id.appcleaner_size);
            convertView.setTag(holder);
        } else {
            holder = (ListItemHolder) convertView.getTag();
        }
        DuplicateGroup entry = shownEntries.get(position);
        // the listener is bound to this row's position, so it is set anew on every bind
        holder.checkBox.setOnClickListener(new AppCheckClickListener(this, position));
        holder.checkBox.setChecked(entry.selected);
        holder.icon.setImageDrawable(entry.icon);
        holder.title.setText(entry.title);
        holder.subtitle.setText(entry.subtitle);
        holder.date.setText(Formatter.formatFileSize(context, entry.size));
        return convertView;
    }
}
