/*
 * Runs the tabbed main screen and holds the state that the rest of the app reads through static
 * fields: preferences, the exclude list, the progress dialog, the wake lock, tool paths and
 * feature flags. onCreate assigns context and prefs, may switch the locale to English, inflates
 * the layout and then hands startup work to StartupTask, whose helpers here copy the bundled
 * busybox and sqlite3 binaries out of the assets, probe for external SD cards and remove leftover
 * files. Excludes live in a separate preference file as a count plus numbered string keys, and the
 * cleaning statistics are two long values in the main preferences. The static helpers use context,
 * prefs, prefsEditor, excludePrefs and progressDialog without null checks, so these must be
 * assigned before any of them is called.
 */
package eu.lorvebex.sdm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Most members are static so that tabs and listeners can reach them without holding a reference to
 * the activity; the values last until the process is killed.
 */
public class SDMmain extends TabActivity {
    // WAKELOCKS
    private static PowerManager.WakeLock wakeLock;
    /**
     * Shown in the title of the first-start dialog and written into the support mail body.
     */
    public static String version;
    public static int versionCode;
    /**
     * Path of the busybox binary; getBusyboxVersion runs it and setNonRootPermissions makes it
     * executable.
     */
    public static String busyboxPath;
    /**
     * Path of the sqlite3 binary, made executable by setNonRootPermissions next to busybox.
     */
    public static String sqlitePath;
    // PROFEATURE CHECKS
    public static boolean proVersion;
    /**
     * Read again from the "SDMmain.hidePro" preference on every onResume.
     */
    protected static boolean hidePro;
    /**
     * Set by onRootAvailable and onRootUnavailable.
     */
    public static boolean hasRoot;
    // FILE LOCATIONS
    public static File externalStorageDir;
    // VARS
    static TabHost tabHost;
    /**
     * Default preferences of the app, assigned in onCreate; all static preference helpers here
     * read from it.
     */
    static SharedPreferences prefs;
    /**
     * One shared editor for prefs; every helper that writes through it commits right away.
     */
    static SharedPreferences.Editor prefsEditor;
    /**
     * Separate preference file for the exclude list: "exclude_count" plus string keys "1" to "n".
     */
    static SharedPreferences excludePrefs;
    static SharedPreferences.Editor excludePrefsEditor;
    /**
     * The running activity; dialogs, string lookups and the PowerManager lookup all go through it.
     */
    static Context context;
    /**
     * Used from both the startup work and the tabs; showProgress and hideProgress move their calls
     * onto the main thread.
     */
    static SafeProgressDialog progressDialog;
    public static String statusText = "";
    /**
     * Shell timeout, updated by readShellDelay from the "Advanced.ShellDelay" string setting.
     */
    public static long shellDelay = 35L;
    public static boolean debug = true;
    public static boolean verboseMode = false;
    public static boolean limitedMode = false;
    public static String lastMessage = "";
    /**
     * In-memory exclude list; saveExcludes writes it in list order, so position i is stored under
     * key i+1.
     */
    public static ArrayList<String> excludes = new ArrayList<String>();
    /**
     * Filled by findExternalSdCards and handed out by getStorages as the same list object, not a
     * copy.
     */
    private static ArrayList<FileEntry> externalSdCards = new ArrayList<>();
    public static int maxLogLines = 12;
    HorizontalScrollView topBar;
    // Version number for when busybox is updated
    private final int minBusyboxVersion = 55;
    /**
     * Text of the first-start dialog; onCreateDialog reads it at the moment that dialog is built.
     */
    StringBuilder dialogText = new StringBuilder();
    /**
     * Unregistered from prefs in onDestroy.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    // Log line under the tabs: pro/lite and plugin notes from startup
    TextView logView;
    // Folder for the temp files of the tabs, set at startup; the tabs build their paths from it
    public static File tempDir = new File(Environment.getDataDirectory() + "/data/eu.lorvebex.sdm/cache/");
    // First line of busybox's banner, or "ERROR No busybox"
    public static String extraInfo = "";
    // Set only by unlocker detection; this build never finds an unlocker
    public static boolean unlocked = false;
    public static boolean hideExplorer = false;
    public static boolean installDisabled = false;
    public static String versionTag = "";
    // First line of the explorer's scripts
    public static String shellInit = "";
    // Entries of addDefaultExcludes, which always lead the saved list; user entries follow
    public static int customExcludeStart = 12;

    /**
     * Startup
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned first because every static helper, including prepareContext, depends on it.
        context = this;
        // The last argument false makes this write defaults only on the first run, so values the
        // user has already set are kept.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        // prefs must be assigned before prepareContext runs, because that method reads the static
        // field and would throw on null.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        // Begin by enforcing english first so that everything started after
        // this is grabbed in the end.
        SDMmain.prepareContext(context);

        // Start initializing the main view
        setContentView(R.layout.main);
        this.topBar = (HorizontalScrollView) findViewById(R.id.top_bar);
        this.logView = (TextView) findViewById(R.id.log_view);
        // Startup work is handed to StartupTask, which gets this activity both as its context and
        // as its owner.
        new StartupTask(this, this).execute();
        super.onCreate(savedInstanceState);
    }

    /**
     * Applies the "SDMmain.enforceEN" setting to the resources of the given context; with the
     * setting off nothing changes. prefs must already be assigned.
     */
    public static void prepareContext(Context context) {
        // Enforcing english
        final boolean enforce = prefs.getBoolean("SDMmain.enforceEN", false);
        if (enforce) {
            if (SDMmain.debug) {
                Log.d("eu.lorvebex.sdm.SDMmain", "Enforcing english.");
            }
            // Also sets the JVM default locale, so code that formats with Locale.getDefault
            // follows it as well.
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // A fresh Configuration holds only the locale, and updateConfiguration replaces the
            // resource configuration with it.
            context.getResources().updateConfiguration(config, null);
        }
    }

    public void switchTab(int tab) {
        // tabHost must be assigned before this is called; with null it throws
        // NullPointerException.
        tabHost.setCurrentTab(tab);
    }

    public static ArrayList<FileEntry> getStorages() {
        return externalSdCards;
    }

    /**
     * Runs busybox and returns the first line of its output
     */
    final String getBusyboxVersion() {
        // Stays null when the shell throws or prints nothing, which leads to the error text below.
        String return_value = null;
        try {
            ShellScript shell = new ShellScript();
            // Runs without root, because this is only a version query.
            shell.setUseRoot(false);
            // Busybox started with no arguments prints its usage banner, whose first line holds
            // the version.
            shell.addCommand(busyboxPath);
            shell.run();
            if (shell.getOutput().size() > 0) {
                return_value = (String) shell.getOutput().get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("eu.lorvebex.sdm.SDMmain", "(Startpage) Error while getting busybox version");
        }
        if (return_value != null) {
            // A line longer than 20 characters keeps its first 21 characters (indices 0 to 20): a
            // 30-character line becomes 21.
            if (return_value.length() > 20) {
                return_value = return_value.subSequence(0, 20 + 1).toString();
            }
        } else {
            // This text stands for both a shell failure and empty output.
            return_value = ("ERROR No busybox");
        }

        return return_value;
    }

    /**
     * Collects the readable external SD card locations
     */
    final void findExternalSdCards() {
        // Clearing first lets the probe run again without leaving stale or duplicate entries.
        externalSdCards.clear();

        // List of all possible external SD card paths
        ArrayList<String> possibleExternalSdCards = new ArrayList<>();
        possibleExternalSdCards.add("/mnt/sdcard-ext");
        possibleExternalSdCards.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/external_sd");
        possibleExternalSdCards.add("/mnt/emmc");
        possibleExternalSdCards.add("/mnt/extSdCard");
        possibleExternalSdCards.add("/emmc");
        possibleExternalSdCards.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/_ExternalSD");
        possibleExternalSdCards.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sd");
        possibleExternalSdCards.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sdcard2");
        possibleExternalSdCards.add("/mnt/sdcard2");
        possibleExternalSdCards.add("/mnt/external1");
        possibleExternalSdCards.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ext_sd");
        possibleExternalSdCards.add("/mnt/usb_storage");
        possibleExternalSdCards.add("/mnt/sdcard/removable_sdcard");
        possibleExternalSdCards.add("/Removable/MicroSD");

        // Paths are kept in list order; a path that does not exist or cannot be read is skipped
        // without a message.
        for (String filepath : possibleExternalSdCards) {
            File dir = new File(filepath);
            if (dir.exists() && dir.canRead()) {
                FileEntry fileE = new FileEntry(this);
                // Computed before this entry is added, so isOnExternalSd compares only against the
                // cards found earlier in this pass.
                fileE.flag = isOnExternalSd(dir);
                fileE.file = dir;
                String name = fileE.file.getName();
                // The label is only the last path segment, so "/mnt/sdcard-ext" is shown as
                // "sdcard-ext".
                fileE.text = name;
                externalSdCards.add(fileE);
            }
        }

        for (FileEntry file : getStorages()) {
            Log.d("eu.lorvebex.sdm.SDMmain", "External SD found at " + file.file.getAbsolutePath().toString());
        }
        if (getStorages().size() == 0) {
            Log.d("eu.lorvebex.sdm.SDMmain", "No external SD found");
        }
    }

    /**
     * True when the path contains the internal storage path followed by "/", or when the path of
     * an entry already in externalSdCards contains this path; false otherwise, and also when the
     * list is empty.
     */
    private boolean isOnExternalSd(File file) {

        // With storage at "/mnt/sdcard", "/mnt/sdcard/external_sd" contains "/mnt/sdcard/" and
        // returns true on this branch, while "/mnt/emmc" goes on to the loop.
        if (!file.getAbsolutePath().toString().contains(Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/")) {
            // The file doesn't contain the internal storage path, so is at
            // least on *some* external sd
            // Check if the file is on the same external sd as applied
            for (FileEntry extSD : getStorages()) {
                // The test is text containment of the whole path, so an entry path that is the
                // same string counts as a match.
                if (extSD.file.getAbsolutePath().toString().contains(file.getAbsolutePath().toString())) {
                    // If it matches the external sd path, its on it.
                    return true;
                }
            }
        } else {
            // This file is unquestionable on the internal storage
            return true;
        }
        return false;

    }

    /**
     * Callbacks for root
     */
    public void onRootAvailable() {
        Log.d("eu.lorvebex.sdm.SDMmain", "Root is avaiable.");
        // StartupTask or the root check call these two callbacks; only hasRoot changes, and
        // limitedMode is left as it is.
        hasRoot = true;
    }

    public void onRootUnavailable() {
        Log.d("eu.lorvebex.sdm.SDMmain", "Root was not available, launching in limited mode.");
        hasRoot = false;
    }

    /**
     * Resets the exclude list to the defaults
     */
    public static void resetSettings() {
        // The clean-system adapter is invalidated first, so it rebuilds from the list once the
        // list has been reset.
        SDMcleanSystem.invalidateAdapter();
        // Both the stored count and the in-memory list are reset, then the defaults are added and
        // written back with saveExcludes.
        clearExcludes();
        excludes.clear();
        addDefaultExcludes();
        saveExcludes();
    }

    // Resume of app
    @Override
    public void onResume() {
        // Read again on every resume, so a change made on the settings screen takes effect when
        // the user comes back.
        SDMmain.hidePro = prefs.getBoolean("SDMmain.hidePro", false);
        if (SDMmain.hidePro) {
            Log.d("eu.lorvebex.sdm.SDMmain", "Hiding Pro features");
        }
        // The bar is shown or hidden on each resume; onPrepareOptionsMenu can show it in between,
        // and the next resume hides it again.
        final boolean hideTopbar = prefs.getBoolean("SDMmain.hideBar", false);
        if (hideTopbar) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration of prefsListener.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onDestroy();
    }

    /**
     * Loads the users exclude paths
     */
    static void loadExcludes() {
        // A missing count reads as 0, which loads nothing.
        final int length = excludePrefs.getInt("exclude_count", 0);
        Log.d("eu.lorvebex.sdm.SDMmain", "Loading " + length + " excludes.");
        if (length > 0) {
            // Keys run from "1" to length: a count of 3 reads keys "1", "2" and "3".
            for (int i = 1; i < length + 1; i++) {
                // Entries are appended to what excludes already holds, so callers that need a
                // fresh list clear it first; a missing key adds an empty string.
                excludes.add(excludePrefs.getString(String.valueOf(i), ""));
                Log.d("eu.lorvebex.sdm.SDMmain", "Loaded exclude: " + excludePrefs.getString(String.valueOf(i), ""));
            }
        }
    }

    /**
     * Saves users exclude paths
     */
    static void saveExcludes() {
        // Only keys 1 to size are written. Higher keys from a longer earlier list stay in the
        // file, but loaders stop at the new count.
        excludePrefsEditor.putInt("exclude_count", excludes.size());
        Log.d("eu.lorvebex.sdm.SDMmain", "Saving " + excludes.size() + " excludes.");

        if (excludes.size() > 0) {
            for (int i = 1; i < excludes.size() + 1; i++) {
                // The list is 0-based and the keys are 1-based: item 0 goes under key "1".
                excludePrefsEditor.putString(String.valueOf(i), excludes.get(i - 1));
                Log.d("eu.lorvebex.sdm.SDMmain", "Saved exclude: " + String.valueOf(i) + " " + excludes.get(i - 1));
            }
        }
        // commit writes synchronously, so the list is stored before the method returns.
        excludePrefsEditor.commit();
    }

    /**
     * Clears the stored exclude list
     */
    static void clearExcludes() {
        // Setting the count to 0 is enough for loadExcludes to read nothing; the numbered strings
        // themselves stay in the file.
        excludePrefsEditor.putInt("exclude_count", 0);
        // The clearGlobalExcludes flag is reset in the main preferences as well, and each of the
        // two editors is committed.
        prefsEditor.putBoolean("clearGlobalExcludes", false);
        excludePrefsEditor.commit();
        prefsEditor.commit();
        Log.d("eu.lorvebex.sdm.SDMmain", "Cleared exclude list.");
    }

    /**
     * Removes an item from the exclude list
     */
    public static void removeExclude(String text) {
        // Removes only the first entry equal to text and then rewrites the whole stored list; if
        // no entry matches, the list is still saved unchanged.
        excludes.remove(text);
        saveExcludes();
    }

    /**
     * Shows a dialog to add an exclude path
     */
    public static void showAddExcludeDialog(String prefill) {
        // Uses the static context, so it has to be called while that activity is alive and able to
        // show a window.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.settings_addexclude_title));
        alert.setMessage(context.getString(R.string.settings_addexclude_summary));
        // Set an EditText view to get user input
        final EditText input = new EditText(context);
        // Lets a caller offer a path for editing; the menu passes "" for an empty field.
        input.setText(prefill);
        alert.setView(input);
        // ExcludeDialogListener gets the EditText itself, so it reads the text only when OK is
        // pressed.
        alert.setPositiveButton(context.getString(R.string.main_ok), new ExcludeDialogListener(input));
        alert.setNegativeButton(context.getString(R.string.main_cancel), new NoOpListener());
        alert.show();
    }

    /**
     * Default paths that are kept from being purged/quick cleaned etc.
     */
    static void addDefaultExcludes() {
        // Twelve add calls in all, one more for "/mnt/asec", which matches customExcludeStart so
        // the defaults fill keys "1" to "12".
        excludes.add("/data/data/hosts");
        excludes.add(".nomedia");
        excludes.add("/data/data/fancywidget");
        excludes.add(Environment.getExternalStorageDirectory() + "/Android/data/.nomedia");
        excludes.add(Environment.getExternalStorageDirectory() + "/Android/data/fancywidget");
        excludes.add("/cache/dalvik-cache");
        excludes.add("eu.lorvebex.sdm");
        excludes.add("/data/data/lost+found");
        excludes.add("/mnt/obb");
        excludes.add("/mnt/asec");
        excludes.add("/mnt/secure");
        excludes.add("/mnt/asec");
    }

    /**
     * Maps the codes 1 to 7 to fixed log lines; any other code logs a single space.
     */
    private void logUnlockerStatus(int unlocker_status) {
        if (unlocker_status == 1) {
            Log.d("eu.lorvebex.sdm.SDMmain", "Unlocker found");
        } else if (unlocker_status == 2) {
            Log.d("eu.lorvebex.sdm.SDMmain", "Unlocker is valid");
        } else if (unlocker_status == 3) {
            Log.d("eu.lorvebex.sdm.SDMmain", "Unlocker is invalid.");
        } else if (unlocker_status == 4) {
            Log.d("eu.lorvebex.sdm.SDMmain", "Hm, could not find Unlocker...");
        } else if (unlocker_status == 5) {
            Log.d("eu.lorvebex.sdm.SDMmain", "SD Maid Pro is installed");
        } else if (unlocker_status == 6) {
            Log.d("eu.lorvebex.sdm.SDMmain", "Thanks for buying SD Maid Pro.");
        } else if (unlocker_status == 7) {
            Log.d("eu.lorvebex.sdm.SDMmain", "Unlocker or SD Maid package error?");
        } else {
            Log.d("eu.lorvebex.sdm.SDMmain", " ");
        }
    }

    public void exitApp() {
        // The wake lock is released before the process is killed, and finish runs first so the
        // activity closes.
        endWork();
        finish();
        // Killing the process also drops every static field here, so the next launch runs the
        // whole startup again.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Gets a result from another app
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 closes this activity; any other code shows the "ANSWER" extra as a toast
        // when it is present.
        if (resultCode == 2) {
            Log.d("eu.lorvebex.sdm.SDMmain", "The unlocker wants SDMaid to restart, and so it shall be...");
            finish();
        } else {
            Log.d("eu.lorvebex.sdm.SDMmain", "No restart necessary, move along...");
            // data is null when the other activity returns without an intent, so it is checked
            // before reading the extra.
            String message = data != null ? data.getStringExtra("ANSWER") : null;
            if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    final void setNonRootPermissions() {
        try {
            ShellScript shell = new ShellScript();
            shell.setUseRoot(false);
            // BUSYBOX and SQLITE are defined as variables inside this one shell run only.
            shell.addCommand("BUSYBOX=" + busyboxPath);
            shell.addCommand("SQLITE=" + SDMmain.sqlitePath);
            // Mode 755 lets the app run both copied binaries without root.
            shell.addCommand("chmod 755 " + busyboxPath);
            shell.addCommand("chmod 755 " + SDMmain.sqlitePath);
            shell.run();
            // The success log comes from the fact that no exception was thrown; the chmod result
            // is not checked.
            Log.d(getPackageName(), "Rights for non root busybox successfully set.");
        } catch (Exception e) {
            Log.d(getPackageName(), "Error when trying to set rights for non rooted busybox.");
        }

    }

    /**
     * This method will install the needed binaries
     */
    final Boolean installBinaries() {
        // A single flag covers both copies: if the busybox copy fails, success is already false,
        // so Sqlite3Version is not stored even when sqlite3 copies fine, and both copies run again
        // on the next start.
        Boolean success = true;

        // setMessageOnUi is used because this method runs during the startup work rather than in a
        // UI callback.
        progressDialog.setMessageOnUi(context.getString(R.string.startup_setup));
        Log.d("eu.lorvebex.sdm.SDMmain", "Build.CPU_ABI:" + Build.CPU_ABI);

        // --------------------
        // START INSTALLING BUSYBOX
        // --------------------
        if (!new File(context.getFilesDir() + "/busybox").exists() || (new File(context.getFilesDir() + "/busybox").length() == 0)
            || prefs.getInt("BusyboxVersion", 1) < minBusyboxVersion) {
            AssetManager assetManager = context.getAssets();

            InputStream in = null;
            FileOutputStream out = null;
            try {
                progressDialog.setMessageOnUi(context.getString(R.string.startup_busybox));
                // Both spellings of the ABI string are checked; every other ABI gets the ARM build
                // of busybox.
                if (Build.CPU_ABI.contains("mips") || Build.CPU_ABI.contains("MIPS")) {
                    in = assetManager.open("busybox_mips");
                    Log.d("eu.lorvebex.sdm.SDMmain", "Copying MIPS(el)-I(generic) busybox");
                } else {
                    in = assetManager.open("busybox");
                    Log.d("eu.lorvebex.sdm.SDMmain", "Copying armv7(generic) busybox");
                }

                // openFileOutput replaces any existing file of the same name, so an old or partly
                // written binary is overwritten in place.
                out = context.openFileOutput("busybox", Context.MODE_PRIVATE);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the loop; 1024-byte chunks
                // mean a 2500-byte asset is written as 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                Log.d("eu.lorvebex.sdm.SDMmain", "busybox creation failed.");
            } finally {
                // Runs after a failure as well, so neither stream stays open.
                closeCopyStreams(in, out);
            }
            if (success) {
                // A stored version other than the default 1 means an earlier copy had been
                // recorded, so the log reports an update.
                if (prefs.getInt("BusyboxVersion", 1) != 1) {
                    Log.d("eu.lorvebex.sdm.SDMmain", "busybox has been successfully updated.");
                } else {
                    Log.d("eu.lorvebex.sdm.SDMmain", "busybox has been successfully created.");
                }
            }
            // The version is recorded only after a whole copy, so the next start skips the copy
            // while the file exists and is not empty, and a failed copy is tried again.
            if (success) prefsEditor.putInt("BusyboxVersion", minBusyboxVersion);
            // Commits even after a failure, which writes nothing new but does flush any other
            // pending edits of the shared editor.
            prefsEditor.commit();
        } else {
            Log.d("eu.lorvebex.sdm.SDMmain", "busybox found.");
        }

        progressDialog.setMessageOnUi(context.getString(R.string.startup_cleanup));

        // -------------------------
        // START INSTALLING SQLITE3
        // -------------------------
        if (!new File(context.getFilesDir() + "/sqlite3").exists() || prefs.getInt("Sqlite3Version", 1) < 48) {
            AssetManager assetManager = context.getAssets();

            InputStream in = null;
            FileOutputStream out = null;
            try {
                progressDialog.setMessageOnUi(context.getString(R.string.startup_busybox));
                in = assetManager.open("sqlite3");
                out = context.openFileOutput("sqlite3", Context.MODE_PRIVATE);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                Log.d("eu.lorvebex.sdm.SDMmain", "sqlite3 creation failed.");
            } finally {
                closeCopyStreams(in, out);
            }
            if (success) {
                if (prefs.getInt("Sqlite3Version", 1) != 1) {
                    Log.d("eu.lorvebex.sdm.SDMmain", "sqlite3 has been successfully updated.");
                } else {
                    Log.d("eu.lorvebex.sdm.SDMmain", "sqlite3 has been successfully created.");
                }
                prefsEditor.putInt("Sqlite3Version", 48);
            }
            prefsEditor.commit();
        } else {
            Log.d("eu.lorvebex.sdm.SDMmain", "sqlite3 found.");
        }

        // False if either copy threw an exception; binaries that were already in place count as
        // success.
        return success;
    }

    /** Closes the streams of a binary copy, also when it failed midway; a failed close is logged. */
    private static void closeCopyStreams(InputStream in, FileOutputStream out) {
        try {
            // Each stream is closed only if it was opened: a failed asset open leaves both null,
            // and a failed openFileOutput leaves out null.
            if (in != null) in.close();
            if (out != null) out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void incrementProgress() {
        // These three call the dialog directly and do not switch threads, unlike showProgress and
        // hideProgress.
        SDMmain.progressDialog.incrementProgressBy(1);
    }

    public static void setProgressValue(int i) {
        SDMmain.progressDialog.setProgress(i);
    }

    public static void setProgressMax(int i) {
        SDMmain.progressDialog.setMax(i);
    }

    /**
     * Menu Methods
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With the bar hidden in settings, opening the menu shows it until the next onResume hides
        // it again.
        final boolean hideTopbar = prefs.getBoolean("SDMmain.hideBar", false);
        if (hideTopbar) {
            this.topBar.setVisibility(View.VISIBLE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Menu dialogs
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.pref:
            Intent myIntent = new Intent(this, Preferences.class);
            startActivity(myIntent);
            break;
        case R.id.wizard:
            // Shows managed dialog 0, which onCreateDialog builds as the first-start dialog.
            showDialog(0);
            break;
        case R.id.exit:
            exitApp();
            break;
        case R.id.changelog:
            this.showChangelog();
            break;
        case R.id.helpbox:
            this.showHelpDialog();
            break;
        case R.id.stats:
            this.showStatistics();
            break;
        case R.id.addwhitelist:
            showAddExcludeDialog("");
            break;
        default:
            break;
        }
        // Returns true for every item, the unknown ones too, so the selection is treated as
        // handled.
        return true;
    }

    /**
     * Counts one removed item and adds its s bytes to the total cleaned bytes
     */
    @SuppressWarnings("deprecation")
    public static void addFreedSpace(long s) {
        // Every call is one removed item, an empty one too. A negative amount lowers the total:
        // 1000 stored plus s=-200 gives 800.
        prefsEditor.putLong("statistics.total.removed", prefs.getLong("statistics.total.removed", 0) + 1);
        // A zero amount skips reading and writing the byte total, but the item count above has
        // still been increased.
        if (s != 0) {
            if (SDMmain.debug) {
                Log.d("eu.lorvebex.sdm.SDMmain", "updating stats with s=" + s);
            }
            final long lastBytes = prefs.getLong("statistics.total.cleaned", 0);
            final long sum = lastBytes + s;
            prefsEditor.putLong("statistics.total.cleaned", sum);
        }
        prefsEditor.commit();
    }

    /**
     * Reads the shell timeout setting. It is stored as a string, so a non-numeric entry falls back
     * to 35.
     */
    static void readShellDelay(SharedPreferences settings) {
        try {
            // The setting is stored as a string, so "50" gives 50 and "abc" makes parseLong throw
            // and falls back to 35.
            shellDelay = Long.parseLong(settings.getString("Advanced.ShellDelay", "35"));
        } catch (Exception e) {
            shellDelay = 35L;
        }
    }

    /**
     * Resets the statistics
     */
    public static void resetStatistics() {
        // Both counters are set to 0 and committed together, so showStatistics then shows zero
        // bytes and zero files.
        prefsEditor.putLong("statistics.total.cleaned", 0);
        prefsEditor.putLong("statistics.total.removed", 0);
        prefsEditor.commit();
    }

    /**
     * Show statistics view
     */
    @SuppressWarnings("deprecation")
    public void showStatistics() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.statistics);
        dialog.setTitle(context.getString(R.string.main_statsbox));
        TextView text = (TextView) dialog.findViewById(R.id.mainview_fileview);
        // The byte total is shown through Formatter.formatFileSize, so 1536 bytes show as about
        // 1.5 kB; the count is shown as the raw number.
        text.setText(context.getText(R.string.statsdialog_total)
            + Formatter.formatFileSize(context, prefs.getLong("statistics.total.cleaned", 0)) + "\n"
            + context.getText(R.string.statsdialog_totalfiles) + prefs.getLong("statistics.total.removed", 0) + "\n");
        dialog.show();
    }

    /**
     * Acquires the wakelock
     */
    public static void beginWork() {
        // The lock is taken only when the preference is on, and it defaults to on. endWork
        // does not check the preference, so turning it off later still lets a held lock be
        // released.
        boolean acquireWakelock = prefs.getBoolean("SDMmain.wakelock", true);
        if (acquireWakelock) {
            // Created once and kept in the static field, so begin and end work on the same lock
            // object.
            if (wakeLock == null) { // lazy loading: first call, create
                // wakeLock via PowerManager.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // SCREEN_DIM_WAKE_LOCK keeps the CPU running and the screen on at low brightness
                // while work goes on.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SDMmain");
            }
            // Wake locks count references by default, so the isHeld check stops a second acquire,
            // which would need two releases; one endWork releases it.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
                if (debug) {
                    Log.d("eu.lorvebex.sdm.SDMmain", "wakelock aquired");
                }
            } else {
                if (debug) {
                    Log.d("eu.lorvebex.sdm.SDMmain", "wakelock was already aquired");
                }
            }
        }
    }

    /**
     * Releases the wakelock
     */
    public static void endWork() {
        // Safe to call before beginWork, or when the preference kept the lock from being created,
        // because null and not-held locks are skipped.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            if (debug) {
                Log.d("eu.lorvebex.sdm.SDMmain", "wakelock released");
            }
        }

    }

    /**
     * Sends a support email
     */
    final void sendSupportEmail() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that can send mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
        Boolean hasUnlocker = false;
        // The return value of checkSignatures is not used.
        context.getPackageManager().checkSignatures(context.getPackageName(), "eu.lorvebex.sdm.unlocker");
        Boolean result = hasUnlocker ? true : false;
        String subj;
        // The subject comes from the pro or the free string resource, depending on proVersion.
        if (SDMmain.proVersion) {
            subj = (String) context.getText(R.string.feedback_body_pro);
        } else {
            subj = (String) context.getText(R.string.feedback_body_free);
        }
        if (result) {
            CharSequence unl = subj.substring(0, 3);
            CharSequence pro = subj.substring(5, subj.length());
            subj = unl + "" + pro;
        }
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subj);

        // The body holds the app version and Build.FINGERPRINT, which identifies the device build.
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\nSend from inside the app.\n\n" + "Debug Information:\n" + "(This is anonymous and only tells me your device + firmware version.)\n" + "SD Maid Version " + SDMmain.version + "\n" + "FINGERPRINT: " + Build.FINGERPRINT + "\n");
        // createChooser makes the user pick a mail app each time; the empty string is the chooser
        // title.
        startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Shows the Help dialog
     */
    @SuppressWarnings("deprecation")
    private void showHelpDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.helpbox);
        dialog.setTitle(context.getString(R.string.main_helpboxbutton));
        Button button = (Button) dialog.findViewById(R.id.MainClose);
        // The close button and the send button both get a DialogDismissListener on this dialog;
        // the help link gets MainClickListener.
        button.setOnClickListener(new DialogDismissListener(this, dialog));
        Button link = (Button) dialog.findViewById(R.id.HelpLink);
        link.setOnClickListener(new MainClickListener(this));
        Button send = (Button) dialog.findViewById(R.id.sendEmail);
        send.setOnClickListener(new DialogDismissListener(this, dialog));
        Log.d("eu.lorvebex.sdm", Locale.getDefault().getCountry().toString());
        TextView text = (TextView) dialog.findViewById(R.id.HelpText);
        // append adds to any text the layout already put in the view; the sections are separated
        // by blank lines.
        text.append(context.getString(R.string.help_DefIntro) + "\n\n");
        text.append(context.getString(R.string.help_DefCDes) + "\n\n");
        text.append(context.getString(R.string.help_DefSdCleanerDes) + "\n\n");
        text.append(context.getString(R.string.help_DefQuickCleanerDes) + "\n\n");
        text.append(context.getString(R.string.help_DefFreeShareWarning) + "\n\n");
        text.append(context.getString(R.string.help_DefDeepCleanDes) + "\n\n");
        text.append(context.getString(R.string.help_DefTipDeepClean) + "\n\n");
        text.append(context.getString(R.string.corpsefinder_help) + "\n\n");
        text.append(context.getString(R.string.help_DefSDMSystemCleanDes) + "\n\n");
        text.append(context.getString(R.string.help_DefAppCacheCleanerDes) + "\n\n");
        text.append(context.getString(R.string.help_DefRootBoxDes) + "\n\n");
        text.append(context.getString(R.string.help_DefRootBoxDesWarning) + "\n\n");
        text.append(context.getString(R.string.help_DefTipRootBox) + "\n\n");
        text.append(context.getString(R.string.help_DefAdvancedSdmSystemSettings) + "\n\n");
        text.append(context.getString(R.string.help_DefWizard) + "\n\n");
        dialog.show();
    }

    /**
     * Shows the changelog
     */
    private void showChangelog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.changelog);
        dialog.setTitle(context.getString(R.string.main_changelogbox));
        TextView textview = (TextView) dialog.findViewById(R.id.ChangeLog);
        // Set in code at 13 sp so that a long changelog fits in the dialog.
        textview.setTextSize(13f);
        AssetManager assetManager = getAssets();
        try {
            InputStreamReader inputReader = new InputStreamReader(assetManager.open("changelog.txt"));
            BufferedReader bufferedReader = new BufferedReader(inputReader);
            String line;
            StringBuilder buffer = new StringBuilder();
            // readLine removes line endings, so each one is put back as '\n'.
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            textview.setText(buffer.toString());
            // Closing the reader also closes the asset stream it wraps; after an IOException the
            // stream is left to the garbage collector.
            inputReader.close();
        } catch (IOException e) {
            Log.d(getPackageName(), "Error while reading changelog.txt");
            e.printStackTrace();
        }
        // The dialog is shown even when reading fails, and then it shows the layout's own text.
        dialog.show();
    }

    /**
     * Creates dialogs
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder alert;
        AlertDialog dialog = null;
        // Ids 0 to 3 build dialogs; any other id returns null. The activity keeps a managed dialog
        // after building it, so dialogText is read only the first time dialog 0 is shown.
        switch (id) {
        case 0: // First start dialog
            TextView text = new TextView(context);
            text.setText(dialogText.toString());
            text.setTextSize(14.0f);
            text.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
            text.setMovementMethod(new ScrollingMovementMethod());
            dialog = new AlertDialog.Builder(this)
                .setTitle(context.getString(R.string.firsstart_title) + " " + version)
                .setCancelable(true)
                .setView(text)
                .setPositiveButton(context.getString(R.string.firstrun_getPro),
                    new OpenUnlockerRetryListener(this))
                .setNeutralButton("My new app:\nTrust", new OpenTrustListener(this))
                .setNegativeButton(context.getString(R.string.firstrun_dismiss), new SaveVersionListener(this)).create();
            break;
        case 1:
            // Not cancelable, so back cannot close it and one of the two buttons must be pressed.
            dialog = new AlertDialog.Builder(this).setTitle(context.getString(R.string.root_needed_title)).setCancelable(false) // The
                    // user
                    // has
                    // to
                    // make
                    // a
                    // decision
                    // here!
                    .setMessage(context.getString(R.string.root_needed_message))
                    .setNegativeButton(context.getString(R.string.main_exit), new SaveRootVersionListener(this))
                    .setPositiveButton(context.getString(R.string.main_restart),
                        new RestartConfirmListener(this)).create();
            break;
        case 2:
            alert = new AlertDialog.Builder(this);
            alert.setTitle(context.getText(R.string.unlocker_not_found_title));
            alert.setCancelable(true);
            alert.setMessage(context.getText(R.string.unlocker_not_found_message));
            // Dialog 2 offers to install the unlocker, and dialog 3 closes the app through
            // ExitListener.
            alert.setNegativeButton(context.getText(R.string.unlocker_not_found_cancel), new DismissMainListener(this));
            alert.setPositiveButton(context.getText(R.string.unlocker_not_found_install),
                new OpenUnlockerListener(this));
            dialog = alert.create();
            break;
        case 3:
            alert = new AlertDialog.Builder(this);
            alert.setTitle(context.getString(R.string.unlocker_invalid_title));
            alert.setCancelable(true);
            alert.setMessage(context.getString(R.string.unlocker_invalid_message));
            alert.setPositiveButton(context.getString(R.string.unlocker_invalid_ok), new ExitListener(this));
            dialog = alert.create();
            break;

        default:
            break;
        }
        return dialog;
    }

    final void enableProFeatures() {
        // Sets limitedMode as well as proVersion.
        SDMmain.proVersion = true;
        SDMmain.limitedMode = true;
    }

    /**
     * Removes what earlier starts left behind: the root check's test file and stale temp files
     */
    final void cleanOldFiles() {
        try {
            ShellScript shell = new ShellScript();
            // Runs as root; rm -f does not fail on a missing file, so a clean directory gives no
            // errors.
            shell.setUseRoot(true);
            shell.addCommand("rm -f " + Environment.getDownloadCacheDirectory() + "/temporary.txt");
            // The shell expands the wildcard, so only files ending in .tmp directly inside tempDir
            // are removed.
            shell.addCommand("rm -f " + tempDir.getAbsolutePath() + "/*.tmp");
            shell.run();
            // Errors are only logged, so a failed cleanup never stops the startup.
            for (String s : shell.getErrors()) {
                Log.d("eu.lorvebex.sdm.SDMmain", "Cleanup errors: " + s);
            }
        } catch (Exception e) {
            Log.d("eu.lorvebex.sdm.SDMmain", "Error while removing old files.");
        }
    }

    /**
     * Opens the help page in the browser
     */
    final void handleClick() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/help")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.interneterror), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds the user's own saved excludes (the entries after the defaults) that the list lacks
     */
    static void loadCustomExcludes() {
        final int length = excludePrefs.getInt("exclude_count", 0);
        // Starts after the default entries: with customExcludeStart at 12 and a count of 15, keys
        // "13", "14" and "15" are read.
        for (int i = customExcludeStart + 1; i < length + 1; i++) {
            String s = excludePrefs.getString(String.valueOf(i), "");
            // Skips entries that are already in the list, so calling this again does not add
            // duplicates.
            if (!excludes.contains(s)) {
                excludes.add(s);
            }
        }
    }

    /**
     * Shows the progress dialog again, from 0, while a tab works
     */
    public static void showProgress() {
        // Can be called from a worker thread; the dialog calls are moved to the main thread
        // because views may only be touched there.
        runOnMain(new Runnable() {
            public void run() {
                progressDialog.setMessage(context.getString(R.string.main_working));
                // The progress is reset to 0 so that a new run does not start from where the last
                // one stopped.
                progressDialog.setProgress(0);
                progressDialog.show();
            }
        });
    }

    /**
     * Hides the progress dialog
     */
    public static void hideProgress() {
        runOnMain(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the runnable runs at once and in order; from any other thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

}
