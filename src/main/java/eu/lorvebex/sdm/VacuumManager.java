package eu.lorvebex.sdm;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Finds the SQLite databases (*.db) under the data folder (/data on a device) and VACUUMs each
 * one with the app's sqlite3, through a root shell. The size of every database is taken before and
 * after, so the bytes saved can be listed.
 */
class VacuumManager {
    private final String logTag = "eu.lorvebex.sdm.vacuum";
    /** A VACUUM rewrites the whole file, so the shell may take much longer than usual. */
    private static final int vacuumTimeout = 600;
    private Context context;
    private ArrayList<VacuumEntry> entries = new ArrayList<VacuumEntry>();

    VacuumManager(Context context) {
        this.context = context;
    }

    // Escapes a value placed inside double quotes of a shell command.
    private static String escapeDoubleQuoted(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
    }

    /**
     * Parses a "stat -c '%s %n'" line: the size in bytes, one space, then the path (which may
     * itself hold spaces). Returns null for any other line.
     */
    private static VacuumEntry parseStatLine(String line) {
        int space = line.indexOf(' ');
        if (space < 1) {
            return null;
        }
        try {
            VacuumEntry entry = new VacuumEntry();
            entry.originalSize = Long.parseLong(line.substring(0, space));
            entry.vacuumedSize = entry.originalSize;
            entry.path = line.substring(space + 1);
            return entry;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Lists every *.db file below the data folder with its size; nothing is changed yet.
     */
    public void scan() {
        entries.clear();
        try {
            String dataDir = Environment.getDataDirectory().getAbsolutePath();
            ShellScript shell = new ShellScript();
            shell.setRoot(true);
            shell.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
            shell.addCommand("$BUSYBOX find \"" + escapeDoubleQuoted(dataDir) + "/\" -type f -iname \"*.db\" -exec $BUSYBOX stat -c '%s %n' {} \\;");
            shell.run();
            for (String line : shell.getOutput()) {
                VacuumEntry entry = parseStatLine(line);
                if (entry != null) {
                    entries.add(entry);
                }
            }
            if (SDMmain.debug)
                Log.d(logTag, "Found " + entries.size() + " databases below " + dataDir);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(logTag, "(Vacuum) Error while searching databases " + e.toString());
        }
    }

    /**
     * VACUUMs every database found by scan() in one root shell, then reads each size again. A
     * database that could not be vacuumed keeps its size and stays unchanged.
     */
    public void vacuum() {
        if (entries.isEmpty()) {
            return;
        }
        try {
            ShellScript shell = new ShellScript();
            shell.setRoot(true);
            shell.setTimeout(vacuumTimeout);
            shell.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
            shell.addCommand("SQLITE=" + SDMmain.sqlitePath);
            for (VacuumEntry entry : entries) {
                String path = escapeDoubleQuoted(entry.path);
                shell.addCommand("$SQLITE \"" + path + "\" \"VACUUM;\"");
                shell.addCommand("$BUSYBOX stat -c '%s %n' \"" + path + "\"");
            }
            shell.run();
            for (String line : shell.getOutput()) {
                VacuumEntry after = parseStatLine(line);
                if (after == null) {
                    continue;
                }
                for (VacuumEntry entry : entries) {
                    if (entry.path.equals(after.path)) {
                        entry.vacuumedSize = after.originalSize;
                        entry.changed = entry.vacuumedSize < entry.originalSize;
                    }
                }
            }
            for (String error : shell.getErrors()) {
                Log.d(logTag, "(Vacuum) " + error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(logTag, "(Vacuum) Error while vacuuming " + e.toString());
        }
    }

    /**
     * Bytes saved over all databases that shrank.
     */
    public long getReclaimableSize() {
        long total = 0;
        for (VacuumEntry entry : entries) {
            if (entry.changed) {
                total += entry.originalSize - entry.vacuumedSize;
            }
        }
        return total;
    }

    /**
     * All databases found, the largest saving first.
     */
    public ArrayList<VacuumEntry> getSortedEntries() {
        ArrayList<VacuumEntry> sorted = new ArrayList<VacuumEntry>(entries);
        Collections.sort(sorted, new Comparator<VacuumEntry>() {
            @Override
            public int compare(VacuumEntry a, VacuumEntry b) {
                long savedA = a.originalSize - a.vacuumedSize;
                long savedB = b.originalSize - b.vacuumedSize;
                return savedA < savedB ? 1 : (savedA > savedB ? -1 : 0);
            }
        });
        return sorted;
    }
}
