/*
 * Tests the main activity with its AsyncTasks held on a paused executor, then drives its menus,
 * dialogs, preferences screen and shell runner, checking views, stored preferences and the
 * activity's static fields. setUp resets the statics a fresh start depends on and gives the
 * package a signature. start() swaps the AsyncTask executor and builds the activity; settle()
 * drains that executor and the main looper in turn until neither has work. The click and menu
 * helpers idle the looper after each action, so what a listener posts is visible to the next
 * assertion. SDMmain keeps the exclude list, flags and shell delay in static fields, so tests that
 * start twice reset them between starts.
 */
package eu.lorvebex.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Main window, start page and settings, driven through SDMmain as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // statics of the app outlive one test; a fresh start begins with an empty list
        SDMmain.excludes.clear();
        // the wake lock is static: an earlier test's lock would hide the one this test takes
        ReflectionHelpers.setStaticField(SDMmain.class, "wakeLock", null);
        prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // an installed app always has a signature; the start page reads it
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("0102")};
    }

    /** Starts SDMmain and lets its startup task and the start page's task finish. */
    static SDMmain start() {
        // A new executor for each start. settle() drains only this one, so tasks left in an
        // executor from an earlier start in the same test never run.
        bg = new PausedExecutorService();
        // From here on, AsyncTask execution only queues on bg, and nothing runs until settle()
        // calls runAll.
        ShadowPausedAsyncTask.overrideExecutor(bg);
        // setup() drives create, start and resume. The startup task and the page tasks are queued
        // by now but have not run.
        SDMmain main = Robolectric.buildActivity(SDMmain.class).setup().get();
        settle();
        return main;
    }

    /**
     * Shared by start() and settle(), so settle() needs start() to have run first, or bg is null.
     */
    private static PausedExecutorService bg;

    /** Runs the queued AsyncTasks (startup runs before super.onCreate, so not inline) and their results. */
    static void settle() {
        // Idling delivers task results, and a result may queue a further task. runAll returns how
        // many tasks it ran, so the loop ends on the first pass that ran none. For example,
        // startup runs (1), its result queues the start page task, which runs (1), and the next
        // pass runs 0.
        do {
            idle();
        } while (bg.runAll() > 0);
        idle();
    }

    static void idle() {
        // Under the paused looper, posted messages only run when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * AlertDialog buttons pass their listener to a Handler, so the listener's effects (dismissal,
     * toasts, started activities) appear only after idle().
     */
    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    private static Dialog menu(SDMmain main, int id) {
        // Clicks the options item through the shadow, as a user would, instead of calling
        // onOptionsItemSelected directly.
        shadowOf((Activity) main).clickMenuItem(id);
        idle();
        // Returns the latest dialog shown anywhere. For an item that opens none (such as the
        // preferences item), this is an older dialog, and callers ignore it.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startupBuildsTabsLoadsExcludesAndAsksOnce() {
        SDMmain main = start();
        assertEquals(10, main.getTabHost().getTabWidget().getTabCount());
        assertEquals("start", main.getTabHost().getCurrentTabTag());
        assertTrue(main.getLocalActivityManager().getActivity("start") instanceof SDMstartpage);
        // Startup places both busybox and sqlite3 in the files directory as executables.
        File busybox = new File(main.getFilesDir(), "busybox");
        assertTrue(busybox.canExecute());
        assertTrue(new File(main.getFilesDir(), "sqlite3").canExecute());
        // The assertion message prints extraInfo, so a failing run shows what startup recorded
        // instead of the banner.
        assertTrue(SDMmain.hasRoot);
        assertTrue(SDMmain.extraInfo, SDMmain.extraInfo.startsWith("BusyBox v"));
        assertTrue(main.logView.getText().toString().startsWith(main.getString(R.string.lite)));
        // defaults seeded and saved on the first start
        assertEquals(12, SDMmain.excludes.size());
        assertTrue(SDMmain.excludes.contains("eu.lorvebex.sdm"));
        // The seeded count is written to the separate "excludes" preferences file under
        // exclude_count, not to the default store.
        assertEquals(12, main.getSharedPreferences("excludes", 0).getInt("exclude_count", 0));
        // first start on this version: dialog 0; rooted: dialog 1
        AlertDialog first = (AlertDialog) shadowOf((Activity) main).getDialogById(0);
        assertTrue(first.isShowing());
        assertNotNull(shadowOf((Activity) main).getDialogById(1));
        // The negative button stores the current version (1) under previousVersion, which is why
        // the second start shows no dialog 0.
        click(first, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, prefs.getInt("previousVersion", 0));

        // Clearing the static list first means the 12 after the second start can only come from
        // loading the saved list.
        SDMmain.excludes.clear();
        SDMmain again = start();
        assertNull(shadowOf((Activity) again).getDialogById(0));
        // second start loads the saved list instead of seeding it again
        assertEquals(12, SDMmain.excludes.size());
    }

    @Test
    public void tabSettingsHiddenBarAndShellTimeoutAtStart() {
        // Written before start because startup reads them: two tabs are hidden, the bar is hidden
        // and the shell delay string is "7".
        prefs.edit().putBoolean("show_tabs.explorer", false).putBoolean("show_tabs.misc", false)
                .putBoolean("SDMmain.hideBar", true).putString("Advanced.ShellDelay", "7").commit();
        // shellDelay is static. Setting it to 35 first proves that the 7 comes from the preference
        // read at start, not from an earlier test.
        SDMmain.shellDelay = 35L;
        SDMmain main = start();
        assertEquals(7L, SDMmain.shellDelay);
        // The 10 default tabs minus the explorer and misc tabs hidden above gives 8.
        assertEquals(8, main.getTabHost().getTabWidget().getTabCount());
        assertTrue(SDMmain.hideExplorer);
        assertEquals(View.GONE, main.topBar.getVisibility());
        // The menu argument may be null here. Preparing the menu shows the bar again even though
        // hideBar is set.
        main.onPrepareOptionsMenu(null);
        assertEquals(View.VISIBLE, main.topBar.getVisibility());
        // as the tab host does on a tab change (without starting another area's tab)
        ReflectionHelpers.<TabHost.OnTabChangeListener>getField(main.getTabHost(), "mOnTabChangeListener")
                .onTabChanged("searcher");
        assertEquals(View.GONE, main.topBar.getVisibility());
    }

    @Test
    public void rootDialogRestartsOrStoresVersion() {
        SDMmain main = start();
        AlertDialog root = (AlertDialog) shadowOf((Activity) main).getDialogById(1);
        // The negative answer stores version 1 under previousVersionRoot and does not restart.
        click(root, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, prefs.getInt("previousVersionRoot", 0));
        // The click dismissed the dialog, so it is shown again before testing the other button.
        root.show();
        // The positive answer finishes this instance and starts SDMmain anew, which is checked
        // through the next started activity's component.
        click(root, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertEquals(SDMmain.class.getName(),
                shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wizardHelpAndExit() {
        SDMmain main = start();
        RoboMenu options = new RoboMenu(main);
        // onCreateOptionsMenu is called into a RoboMenu only to read an item's title. menu()
        // clicks items through the activity's shadow instead.
        main.onCreateOptionsMenu(options);
        assertEquals(main.getString(R.string.menu_addexclude), options.findItem(R.id.addwhitelist).getTitle());
        AlertDialog wizard = (AlertDialog) menu(main, R.id.wizard);
        // The wizard's positive button opens the unlocker's store page. The unlocked flag is still
        // false afterwards, because opening the page unlocks nothing.
        click(wizard, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=eu.lorvebex.sdm.unlocker",
                shadowOf((Activity) main).getNextStartedActivity().getDataString());
        assertFalse(SDMmain.unlocked);
        wizard.show();
        // The neutral button opens a different store page.
        click(wizard, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("market://details?id=eu.lorvebex.trust",
                shadowOf((Activity) main).getNextStartedActivity().getDataString());

        Dialog help = menu(main, R.id.helpbox);
        // The help text contains the corpse finder help string.
        assertTrue(((TextView) help.findViewById(R.id.HelpText)).getText().toString()
                .contains(main.getString(R.string.corpsefinder_help)));
        // The help link starts an ACTION_VIEW intent.
        help.findViewById(R.id.HelpLink).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf((Activity) main).getNextStartedActivity().getAction());
        // The mail button starts a chooser that wraps an ACTION_SEND intent, read back through
        // EXTRA_INTENT, and the help dialog closes.
        help.findViewById(R.id.sendEmail).performClick();
        Intent chooser = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertFalse(help.isShowing());

        // The preferences item starts the Preferences activity, and the returned dialog is not
        // used.
        menu(main, R.id.pref);
        assertEquals(Preferences.class.getName(),
                shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
        // beginWork takes the static wake lock. setUp cleared it, so the latest lock is this
        // test's.
        SDMmain.beginWork();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Exit finishes the activity and releases the lock that beginWork took.
        menu(main, R.id.exit);
        assertTrue(main.isFinishing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void busyboxThatDoesNotRunShowsItsErrorDialogWhoseOkExits() throws Exception {
        // a busybox already in place (and new enough by the settings) is not copied again
        prefs.edit().putInt("BusyboxVersion", 55).commit();
        File busybox = new File(RuntimeEnvironment.getApplication().getFilesDir(), "busybox");
        // The existing busybox is a shell script that exits with 1, so startup's run of it fails.
        java.nio.file.Files.write(busybox.toPath(), "#!/bin/sh\nexit 1\n".getBytes());
        SDMmain main = start();
        // The failure is recorded in extraInfo and dialog 3 is shown, and its OK button finishes
        // the activity.
        assertEquals("ERROR No busybox", SDMmain.extraInfo);
        AlertDialog error = (AlertDialog) shadowOf((Activity) main).getDialogById(3);
        assertTrue(error.isShowing());
        click(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void changelogShowsTheAsset() {
        SDMmain main = start();
        Dialog d = menu(main, R.id.changelog);
        // The changelog dialog shows the bundled text, which begins with "Version 1.0".
        assertTrue(((TextView) d.findViewById(R.id.ChangeLog)).getText().toString().startsWith("Version 1.0"));
    }

    @Test
    public void statisticsShowFreedSpace() {
        SDMmain main = start();
        // Two additions sum to 1536 + 1000 = 2536 bytes, and the statistics dialog shows that
        // total through Formatter.
        SDMmain.addFreedSpace(1536);
        SDMmain.addFreedSpace(1000);
        Dialog d = menu(main, R.id.stats);
        String text = ((TextView) d.findViewById(R.id.mainview_fileview)).getText().toString();
        assertTrue(text, text.contains(main.getString(R.string.statsdialog_total) + Formatter.formatFileSize(main, 2536)));
    }

    @Test
    public void addExcludeSavesFourCharactersAndRefusesThree() {
        SDMmain main = start();
        // The add-exclude dialog's view is the EditText whose text the positive button reads.
        AlertDialog d = (AlertDialog) menu(main, R.id.addwhitelist);
        ((EditText) shadowOf(d).getView()).setText("abcd");
        click(d, DialogInterface.BUTTON_POSITIVE);
        // Four characters are accepted: the toast quotes the entry, and the list grows from 12 to
        // 13.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("'abcd' "));
        assertEquals(13, SDMmain.excludes.size());
        // The new entry is stored in the "excludes" file under key "13", the list's new size.
        assertEquals("abcd", main.getSharedPreferences("excludes", 0).getString("13", ""));

        d = (AlertDialog) menu(main, R.id.addwhitelist);
        ((EditText) shadowOf(d).getView()).setText("abc");
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.message_errorexclude), ShadowToast.getTextOfLatestToast());
        assertEquals(13, SDMmain.excludes.size());
        // A refused entry reopens the input as a new dialog, so the latest dialog is a different,
        // showing instance.
        assertNotSame(d, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void preferencesResetExcludesRemoveOneAndResetStatistics() {
        start();
        // Two custom entries on top of the 12 defaults, saved so the preferences screen can read
        // them.
        SDMmain.excludes.add("/sdcard/mine");
        SDMmain.excludes.add("/sdcard/other");
        SDMmain.saveExcludes();
        SDMmain.addFreedSpace(4096);
        // Preferences is built on its own, outside SDMmain's tab host, and works on the same
        // static list.
        Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
        PreferenceScreen screen = p.getPreferenceScreen();

        // The custom-excludes item shows a spinner with just the two custom entries. The defaults
        // are not offered.
        p.onPreferenceTreeClick(screen, p.findPreference("clearCustomExcludes"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = (Spinner) shadowOf(d).getView();
        assertEquals(2, spinner.getCount());
        // Selecting position 1 and confirming removes "/sdcard/other" and keeps "/sdcard/mine".
        spinner.setSelection(1);
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(SDMmain.excludes.contains("/sdcard/other"));
        assertTrue(SDMmain.excludes.contains("/sdcard/mine"));

        p.onPreferenceTreeClick(screen, p.findPreference("clearGlobalExcludes"));
        // Resetting the global excludes leaves the 12 defaults and saves that count.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(12, SDMmain.excludes.size());
        assertEquals(12, p.getSharedPreferences("excludes", 0).getInt("exclude_count", 0));

        p.onPreferenceTreeClick(screen, p.findPreference("reset_statistics"));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // A default of -1 proves the reset wrote zero to each key instead of leaving it unset.
        assertEquals(0, prefs.getLong("statistics.total.cleaned", -1));
        assertEquals(0, prefs.getLong("statistics.total.removed", -1));

        p.onPreferenceTreeClick(screen, p.findPreference("Advanced.PreferenceScreen"));
        // The advanced screen first shows the "best not change" warning as a dialog message.
        assertEquals(p.getString(R.string.best_not_change), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        p.onPreferenceTreeClick(screen, p.findPreference("License.XOM"));
        // The license item opens its web page through a view intent.
        assertEquals("http://www.xom.nu/license.xhtml", shadowOf((Activity) p).getNextStartedActivity().getDataString());
        p.onPreferenceTreeClick(screen, p.findPreference("translate.help"));
        assertEquals(Intent.ACTION_VIEW, shadowOf((Activity) p).getNextStartedActivity().getAction());

        // A preference change updates shellDelay while the app runs, without a restart.
        prefs.edit().putString("Advanced.ShellDelay", "7").commit();
        assertEquals(7L, SDMmain.shellDelay);
        // A value that is not a number falls back to 35.
        prefs.edit().putString("Advanced.ShellDelay", "x").commit();
        assertEquals(35L, SDMmain.shellDelay);
    }

    @Test
    public void startPageShowsStorageAndVersion() {
        // StatFs numbers are total, free and available blocks. Data has 1000 blocks with 250 free,
        // so 750 are used (75%). External storage has 2000 with 1500 free (25%), and root has 400
        // with none free (100%).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1500, 1500);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 400, 0, 0);
        SDMmain main = start();
        Activity page = main.getLocalActivityManager().getActivity("start");
        String info = ((TextView) page.findViewById(R.id.versinfo)).getText().toString();
        assertTrue(info, info.contains(page.getString(R.string.sdmstartpage_status_rooted)));
        assertTrue(info, info.contains("Version 1.0 (free)"));
        assertTrue(info, info.contains("Busybox: BusyBox v"));
        // The text shows used and total sizes with 4096-byte blocks: 750 × 4096 over 1000 × 4096.
        assertEquals(page.getString(R.string.sdmstartpage_internal_data_label) + "\n"
                + Formatter.formatFileSize(page, 750 * 4096L) + "/" + Formatter.formatFileSize(page, 1000 * 4096L),
                ((TextView) page.findViewById(R.id.internalspace)).getText().toString());
        assertEquals(75, ((ProgressBar) page.findViewById(R.id.internalspacebar)).getProgress());
        assertEquals(25, ((ProgressBar) page.findViewById(R.id.sdcardspacebar)).getProgress());
        assertEquals(100, ((ProgressBar) page.findViewById(R.id.androidosspacebar)).getProgress());
        // The start page's refresh ends with a toast, checked after its task has run.
        assertEquals(page.getString(R.string.sdmstartpage_refreshed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void excludesSurviveSaveAndLoad() {
        start();
        SDMmain.excludes.clear();
        // Three entries are saved first, then a single entry is saved over them.
        SDMmain.excludes.addAll(Arrays.asList("/a/one", "/b/two", "/c/three"));
        SDMmain.saveExcludes();
        SDMmain.excludes.clear();
        SDMmain.excludes.add("/x/only");
        SDMmain.saveExcludes();
        SDMmain.excludes.clear();
        // Loading follows the saved count (1), so the old keys for entries 2 and 3 that were left
        // behind are not read.
        SDMmain.loadExcludes();
        // a shorter save hides the older, longer list
        assertEquals(Arrays.asList("/x/only"), SDMmain.excludes);
    }

    @Test
    public void shellScriptRunsOneSessionAndKeepsExitCodeAndErrors() {
        ShellScript s = new ShellScript();
        // setUseRoot(true) is set only for this test's run. The timeout test runs the same kind of
        // script without it.
        s.setUseRoot(true);
        // All four commands run in one shell session, so A set here is still 41 in the next
        // command and prints 42.
        s.addCommand("A=41");
        s.addCommand("echo $((A+1))");
        // Standard error is collected apart from standard output, so "oops" lands in getErrors
        // only.
        s.addCommand("echo oops >&2");
        s.addCommand("exit 3");
        s.execute();
        // The exit code of "exit 3" is returned as given.
        assertEquals(3, s.getExitCode());
        assertEquals(new ArrayList<String>(Arrays.asList("42")), s.getOutput());
        assertEquals(Arrays.asList("oops"), s.getErrors());
    }

    @Test
    public void shellScriptTimeoutReturnsWhileTheShellsChildRunsOn() {
        ShellScript s = new ShellScript();
        // Two seconds, against a sleep of seven.
        s.setTimeout(2);
        s.addCommand("echo started");
        s.addCommand("sleep 7");
        long begin = System.nanoTime();
        s.execute();
        // Whole seconds, truncated. The check below 4 leaves room above the 2-second timeout while
        // still ruling out waiting for the sleep.
        long seconds = (System.nanoTime() - begin) / 1000000000L;
        assertTrue(seconds + " s", seconds < 4);
        // A timeout reports -1 as the exit code. Output read before the timeout ("started") is
        // kept, and the error list gains the timeout message.
        assertEquals(-1, s.getExitCode());
        assertEquals(Arrays.asList("started"), s.getOutput());
        assertTrue(s.getErrors().contains("Timeout after 2 s"));
    }
}
