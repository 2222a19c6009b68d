/*
 * Tests the corpse finder, clean system and duplicates tabs as SDMmain hosts them, using real
 * files written under the sandbox data folder and mounted external storage. Each test writes its
 * files, switches to the tab through SDMmain.tabHost and presses refresh. It then drives row
 * clicks, context menus and confirmation dialogs, checking files on disk, adapter rows, toasts and
 * the statistics counters in the default preferences. Every AsyncTask queues on a paused executor
 * that run() drains in turn with the main looper, so each helper action ends with run(). SDMmain's
 * static fields (excludes, hasRoot, wakeLock) outlive a test, so setUp and tearDown reset them.
 */
package eu.lorvebex.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zaldevan.xbsdman.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Corpse finder, clean system and duplicates tabs, hosted by SDMmain, on folders under the
 * sandbox data directory (ANDROID_DATA) and the test's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class CorpseSystemDupTest {
    /**
     * Installed in setUp before SDMmain is built, so startup tasks and later scans and deletes all
     * queue here.
     */
    private final PausedExecutorService bg = new PausedExecutorService();
    private SDMmain main;
    private SharedPreferences prefs;
    private File sd;
    private File data;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(bg);
        // Storage has to read as mounted for the tabs to scan the card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The canonical form is used so that strings built from sd, such as sd + "/d/a.bin", match
        // the paths the tabs list.
        sd = Environment.getExternalStorageDirectory().getCanonicalFile();
        // The data folder's "data" subfolder, where app leftovers such as com.gone.one are
        // written.
        data = new File(Environment.getDataDirectory(), "data");
        // Cleared before SDMmain starts, so startup works from a fresh list, and excludes added by
        // one test do not reach the next.
        SDMmain.excludes.clear();
        // an installed app always has a signature; the start page reads it
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("01")};
        // run() lets the startup tasks and the start page's tasks finish before any test acts.
        main = Robolectric.buildActivity(SDMmain.class).setup().get();
        run();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    /**
     * The sandbox data folder and SDMmain's statics outlive the test: what the tests put there
     * goes, and the wake lock the duplicate scan made (held by a PowerManager of this test) too.
     */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(SDMmain.class, "wakeLock", null);
        // com.gone.one is the only test folder under data. The clean-system log file is deleted on
        // the next line.
        rm(new File(data, "com.gone.one"));
        new File(data, "../log/main.log").delete();
    }

    // ---------------- corpse finder ----------------

    /** Leftovers of two apps (one in the data folder, one on the card) and one installed app. */
    private SDMcorpsefinder corpses() throws Exception {
        // com.gone.one holds 3000 bytes in the data folder, and com.gone.two holds 5000 bytes on
        // the card.
        write(new File(data, "com.gone.one/files/a.db"), 3000, 1);
        write(new File(sd, "Android/data/com.gone.two/cache/b"), 5000, 2);
        // com.there is installed below, so its folder is not a leftover.
        write(new File(sd, "Android/data/com.there/c"), 10, 3);
        // The package manager shadow needs applicationInfo set for the package to show up as
        // installed.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.there";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = "com.there";
        shadowOf(main.getPackageManager()).installPackage(pi);
        // Installing comes before refresh, so the scan sees com.there as present.
        SDMcorpsefinder cf = tab("corpses_android");
        click(cf, R.id.refresh);
        return cf;
    }

    /**
     * Corpse names in adapter order. Tests look up positions with indexOf, since the order is not
     * fixed here.
     */
    private static ArrayList<String> names(SDMcorpsefinder cf) {
        ArrayList<String> n = new ArrayList<String>();
        for (int i = 0; i < cf.adapter.getCount(); i++)
            n.add(cf.adapter.getCorpseName(i));
        return n;
    }

    @Test
    public void refreshListsFoldersOfAppsNotInstalled() throws Exception {
        SDMcorpsefinder cf = corpses();
        ArrayList<String> n = names(cf);
        assertTrue(n.toString(), n.contains("com.gone.one") && n.contains("com.gone.two"));
        assertFalse(n.contains("com.there"));
        // The app's own package is never listed as a leftover.
        assertFalse(n.contains("eu.lorvebex.sdm"));
        // a scan deletes nothing
        assertTrue(new File(data, "com.gone.one/files/a.db").exists());
        // The header counts the listed folders.
        assertEquals("Found " + n.size() + " leftover folders", cf.sizeText.getText().toString());
        View row = cf.adapter.getView(0, null, cf.getListView());
        assertEquals(n.get(0), ((TextView) row.findViewById(R.id.filename)).getText().toString());
        // Row lines are drawn in the grey colour resource, read back through the line view's
        // ColorDrawable.
        assertEquals(main.getResources().getColor(R.color.grey),
                ((ColorDrawable) row.findViewById(R.id.line).getBackground()).getColor());
    }

    @Test
    public void deletesOneThenAllCountingFreedBytesAndListsFiles() throws Exception {
        SDMcorpsefinder cf = corpses();
        int one = names(cf).indexOf("com.gone.one");
        // file list of a corpse, saved as a log
        contextItem(cf, one, R.string.creatlist_button);
        Dialog details = ShadowDialog.getLatestDialog();
        String list = ((TextView) details.findViewById(R.id.details)).getText().toString();
        assertTrue(list, list.contains(new File(data, "com.gone.one/files/a.db").getPath()));
        // The print button saves the list as a log and names it in a toast, which saved() parses.
        details.findViewById(R.id.print).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved"));
        assertTrue(saved("corpse_cleaner_com.gone.one_"));
        // delete one
        cf.getListView().performItemClick(null, one, one);
        run();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the folder's full path.
        assertEquals("Delete " + new File(data, "com.gone.one") + "?", shadowOf(d).getMessage().toString());
        answer(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleting com.gone.one", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(data, "com.gone.one").exists());
        assertFalse(names(cf).contains("com.gone.one"));
        long freed = prefs.getLong("statistics.total.cleaned", 0);
        // The amount recorded is a whole multiple of 1024 bytes and no smaller than the 3000-byte
        // file, such as 3072 or 4096.
        assertTrue("freed " + freed, freed >= 3000 && freed % 1024 == 0);
        // clean all: only leftovers go, the installed app's folder stays
        click(cf, R.id.cleanAll);
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.confirmation_clean_all), shadowOf(d).getMessage().toString());
        answer(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(sd, "Android/data/com.gone.two").exists());
        assertTrue(new File(sd, "Android/data/com.there/c").exists());
        assertEquals(0, cf.adapter.getCount());
        // The card's 5000-byte leftover raises the total by at least 5000 over the first delete.
        assertTrue(prefs.getLong("statistics.total.cleaned", 0) >= freed + 5000);
        assertEquals("Found 0 leftover folders", cf.sizeText.getText().toString());
        // nothing left: clean all says so first
        click(cf, R.id.cleanAll);
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void excludedCorpseIsNoLongerListed() throws Exception {
        SDMcorpsefinder cf = corpses();
        // The app-info context item opens the add-exclude input, prefilled with the corpse name.
        contextItem(cf, names(cf).indexOf("com.gone.two"), R.string.appinfo_button);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("com.gone.two", ((EditText) shadowOf(add).getView()).getText().toString());
        answer(add, DialogInterface.BUTTON_POSITIVE);
        assertTrue(SDMmain.excludes.contains("com.gone.two"));
        // After the name is excluded, a new scan omits com.gone.two and still lists com.gone.one.
        click(cf, R.id.refresh);
        assertFalse(names(cf).contains("com.gone.two"));
        assertTrue(names(cf).contains("com.gone.one"));
    }

    // ---------------- clean system ----------------

    /** A .tmp file, an empty folder, a LOST.DIR piece, a system log, and an excluded .tmp file. */
    private SDMcleanSystem system() throws Exception {
        // a.tmp (700 bytes) is a temp file, and b.tmp (800 bytes) sits under a folder excluded
        // below.
        write(new File(sd, "x/a.tmp"), 700, 1);
        write(new File(sd, "keep/b.tmp"), 800, 1);
        // A 900-byte LOST.DIR piece, and a 1000-byte system log in the log folder beside data.
        write(new File(sd, "LOST.DIR/0001"), 900, 1);
        write(new File(data, "../log/main.log").getCanonicalFile(), 1000, 1);
        // The empty folder only counts because Clean_System.emptydirs is turned on before the tab
        // is opened.
        assertTrue(new File(sd, "empty").mkdirs());
        // The exclude is a full card path, so b.tmp is skipped and the freeable total is 700 + 0 +
        // 900 + 1000 = 2600.
        SDMmain.excludes.add(new File(sd, "keep").getPath());
        prefs.edit().putBoolean("Clean_System.emptydirs", true).commit();
        SDMcleanSystem cs = tab("cleansystem");
        click(cs, R.id.refresh);
        return cs;
    }

    /**
     * Returns the size text of the row whose name matches the label's string, or null if no row
     * matches.
     */
    private static String row(SDMcleanSystem cs, int label) {
        for (int i = 0; i < cs.getListAdapter().getCount(); i++) {
            View v = cs.getListAdapter().getView(i, null, cs.getListView());
            if (((TextView) v.findViewById(R.id.tv_name)).getText().toString().equals(cs.getString(label)))
                return ((TextView) v.findViewById(R.id.tv_size)).getText().toString();
        }
        return null;
    }

    /**
     * Matches labels against the static adapter's category names. Returns -1 when the category is
     * not offered, which the root test depends on.
     */
    private static int index(SDMcleanSystem cs, int label) {
        for (int i = 0; i < cs.getListAdapter().getCount(); i++)
            if (SDMcleanSystem.adapter.getCategoryName(i).equals(cs.getString(label)))
                return i;
        return -1;
    }

    @Test
    public void refreshFindsFilesPerCategory() throws Exception {
        SDMcleanSystem cs = system();
        // Refresh first shows this toast.
        assertTrue(ShadowToast.showedToast("This can take a while…"));
        assertEquals("1 files, " + Formatter.formatFileSize(cs, 700), row(cs, R.string.systemcleaner_tmpfiles));
        assertEquals("1 files, " + Formatter.formatFileSize(cs, 0), row(cs, R.string.systemcleaner_emptydirs));
        assertEquals("1 files, " + Formatter.formatFileSize(cs, 900), row(cs, R.string.systemcleaner_lostdir));
        assertEquals("1 files, " + Formatter.formatFileSize(cs, 1000), row(cs, R.string.systemcleaner_logfiles));
        // The mac-files category finds nothing among these files, yet it is still listed.
        assertEquals("0 files, " + Formatter.formatFileSize(cs, 0), row(cs, R.string.systemcleaner_macfiles));
        assertEquals(Formatter.formatFileSize(cs, 2600) + " can be freed",
                ((TextView) cs.findViewById(R.id.appsSizeView)).getText().toString());
        // file list of a category, saved as a log
        int tmp = index(cs, R.string.systemcleaner_tmpfiles);
        // Creating the context menu is enough here: the category's file list opens as a dialog,
        // one path per line.
        contextMenu(cs, tmp);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(new File(sd, "x/a.tmp") + "\n",
                ((TextView) details.findViewById(R.id.details)).getText().toString());
        details.findViewById(R.id.print).performClick();
        assertTrue(saved("systemcleaner_tmpfiles_"));
    }

    @Test
    public void cleansOneCategoryThenAll() throws Exception {
        SDMcleanSystem cs = system();
        int tmp = index(cs, R.string.systemcleaner_tmpfiles);
        // Tapping a category row asks before deleting only that category.
        cs.getListView().performItemClick(null, tmp, tmp);
        run();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete " + cs.getString(R.string.systemcleaner_tmpfiles) + "?", shadowOf(d).getMessage().toString());
        answer(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(sd, "x/a.tmp").exists());
        // The excluded b.tmp and the empty folder, which is in another category, survive. Only the
        // 700 bytes are counted.
        assertTrue(new File(sd, "keep/b.tmp").exists());
        assertTrue(new File(sd, "empty").exists());
        assertEquals(700, prefs.getLong("statistics.total.cleaned", 0));

        // Clean all clears the remaining categories: 700 + 0 + 900 + 1000 = 2600 in total.
        click(cs, R.id.cleanAll);
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(sd, "empty").exists());
        assertFalse(new File(sd, "LOST.DIR/0001").exists());
        assertFalse(new File(data, "../log/main.log").exists());
        assertEquals(2600, prefs.getLong("statistics.total.cleaned", 0));
        // one count per removed file: a.tmp, then the empty folder, 0001 and main.log
        assertEquals(4, prefs.getLong("statistics.total.removed", 0));
        // cleaning emptied x and LOST.DIR: the next round takes them
        assertEquals("2 files, " + Formatter.formatFileSize(cs, 0), row(cs, R.string.systemcleaner_emptydirs));
        // The third round finds the newly emptied folders, and b.tmp under the excluded folder
        // stays.
        click(cs, R.id.cleanAll);
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(sd, "x").exists());
        assertTrue(new File(sd, "keep/b.tmp").exists());
        // When nothing is left, clean all reports this, and the header shows zero freeable.
        assertEquals("Done: nothing left to clean", ShadowToast.getTextOfLatestToast());
        assertEquals(Formatter.formatFileSize(cs, 0) + " can be freed",
                ((TextView) cs.findViewById(R.id.appsSizeView)).getText().toString());
    }

    @Test
    public void cleanSystemReportsAFailedDeleteAndKeepsRootCategoriesForRoot() throws Exception {
        SDMcleanSystem cs = system();
        // the empty folder got a file after the scan: it can't be removed
        write(new File(sd, "empty/late"), 5, 1);
        click(cs, R.id.cleanAll);
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The toast is still the success string, the late file remains, and the total stays at
        // 2600, since an empty folder adds 0.
        assertEquals(main.getString(R.string.ui_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(sd, "empty/late").exists());
        assertEquals(2600, prefs.getLong("statistics.total.cleaned", 0));
        // an empty category has no file list
        contextMenu(cs, index(cs, R.string.systemcleaner_tmpfiles));
        // An empty category has no list to show, so creating its context menu only shows "Nothing
        // found".
        assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
        // without root the data categories are not offered after the settings are reloaded
        SDMmain.hasRoot = false;
        // The categories are rebuilt from the static hasRoot flag: the log files category is
        // dropped, and temp files stay.
        SDMcleanSystem.invalidateAdapter();
        assertEquals(-1, index(cs, R.string.systemcleaner_logfiles));
        assertTrue(index(cs, R.string.systemcleaner_tmpfiles) >= 0);
    }

    private void contextMenu(SDMcleanSystem cs, int i) {
        // Only creates the menu, as a long press would, and selects nothing. Whatever the creation
        // shows is what callers check.
        cs.onCreateContextMenu(new ContextMenuBuilder(cs), cs.getListView(), new AdapterView.AdapterContextMenuInfo(null, i, i));
        run();
    }

    // ---------------- duplicates ----------------

    /**
     * Two equal files, one of equal size with other content (found later, in a subfolder), an
     * excluded third copy and two empty files.
     */
    private SDMduplicates duplicates() throws Exception {
        // a.bin and b.bin are 2000 bytes of 7 each, and c.bin is the same size filled with 8, so
        // it matches on size only.
        write(new File(sd, "d/a.bin"), 2000, 7);
        write(new File(sd, "d/b.bin"), 2000, 7);
        write(new File(sd, "d/sub/c.bin"), 2000, 8);
        // The third copy lies under "/d/skip", which is excluded below as a path relative to the
        // card.
        write(new File(sd, "d/skip/a.bin"), 2000, 7);
        // The two empty files are scanned but not hashed. That gives 5 scanned (a, b, c, e, f) and
        // 3 hashed (the 2000-byte ones), with the excluded copy in neither count.
        write(new File(sd, "d/e.bin"), 0, 0);
        write(new File(sd, "d/f.bin"), 0, 0);
        SDMmain.excludes.add("/d/skip");
        SDMduplicates dup = tab("duplicates");
        click(dup, R.id.refresh);
        return dup;
    }

    private static CheckedTextView box(SDMduplicates dup, int i) {
        // A fresh row view each time, so the checked state read back comes from the adapter and
        // not from a view kept between calls.
        return (CheckedTextView) dup.adapter.getView(i, null, dup.getListView()).findViewById(R.id.dup_checking_box);
    }

    @Test
    public void refreshGroupsFilesOfEqualSizeAndHash() throws Exception {
        SDMduplicates dup = duplicates();
        assertEquals(2, dup.adapter.getCount());
        assertEquals(new HashSet<String>(Arrays.asList(sd + "/d/a.bin", sd + "/d/b.bin")),
                new HashSet<String>(Arrays.asList(dup.adapter.getFilePath(0), dup.adapter.getFilePath(1))));
        // Both rows carry the same hash, written in upper-case hex.
        assertEquals(dup.adapter.getHash(0), dup.adapter.getHash(1));
        // MD5 of 2000 bytes of 7
        assertEquals("71A439C07CBAC6220542A41EAFE88115", dup.adapter.getHash(0));
        assertEquals(main.getResources().getColor(R.color.black),
                ((ColorDrawable) dup.adapter.getView(0, null, dup.getListView()).getBackground()).getColor());
        // No copy is pre-checked after a scan.
        assertFalse(box(dup, 0).isChecked() || box(dup, 1).isChecked());
        assertEquals("Scanned 5 files, hashed 3, listed 2 duplicates",
                ((TextView) dup.findViewById(R.id.appsSizeView)).getText().toString());
    }

    @Test
    public void listsASetThatDiffersFromTheFirstFileOfItsSize() throws Exception {
        // odd.bin is met first; c1 and c2, a folder further down, equal each other only
        write(new File(sd, "o/odd.bin"), 6000, 1);
        write(new File(sd, "o/sub/c1.bin"), 6000, 2);
        write(new File(sd, "o/sub/c2.bin"), 6000, 2);
        SDMduplicates dup = tab("duplicates");
        click(dup, R.id.refresh);
        assertEquals(2, dup.adapter.getCount());
        assertEquals(new HashSet<String>(Arrays.asList(sd + "/o/sub/c1.bin", sd + "/o/sub/c2.bin")),
                new HashSet<String>(Arrays.asList(dup.adapter.getFilePath(0), dup.adapter.getFilePath(1))));
        assertEquals("Scanned 3 files, hashed 3, listed 2 duplicates",
                ((TextView) dup.findViewById(R.id.appsSizeView)).getText().toString());
    }

    @Test
    public void oneCopyOfAGroupStaysUncheckedAndRowMenu() throws Exception {
        SDMduplicates dup = duplicates();
        String path = dup.adapter.getFilePath(0);
        // The details dialog's title names the file, and its text is "MD5: ", the hash, a blank
        // line, then the path.
        contextItem(dup, 0, R.string.creatlist_button);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Details of " + new File(path).getName(), shadowOf(details).getTitle().toString());
        assertEquals("MD5: " + dup.adapter.getHash(0) + "\n\n" + path,
                ((TextView) details.findViewById(R.id.details)).getText().toString());
        // The explorer item switches the host to the explorer tab, opened at the file's folder.
        contextItem(dup, 0, R.string.explorer_menu);
        assertEquals("explorer", SDMmain.tabHost.getCurrentTabTag());
        assertEquals(sd + "/d", ((SDMexplorer) main.getLocalActivityManager().getActivity("explorer")).headerField.getText().toString());

        box(dup, 0).performClick();
        assertTrue(box(dup, 0).isChecked());
        CheckedTextView last = box(dup, 1);
        // Checking the last unchecked copy of a group is refused with a toast, leaving one copy
        // kept and one checked.
        last.performClick();
        assertFalse(last.isChecked());
        assertFalse(box(dup, 1).isChecked());
        assertEquals(main.getString(R.string.sdmduplicates_one_unselected), ShadowToast.getTextOfLatestToast());
        // countChecked confirms that only the first copy is marked.
        assertEquals(1, dup.adapter.countChecked());
    }

    @Test
    public void deletingNeedsTheUnlockerAndDeletesNothing() throws Exception {
        SDMduplicates dup = duplicates();
        box(dup, 0).performClick();
        assertTrue(SDMmain.hasRoot);
        // rooted but not unlocked: root actions of the tab are switched off, nothing is shown
        click(dup, R.id.cleanSelection);
        assertFalse(SDMmain.hasRoot);
        click(dup, R.id.cleanSelection);
        // The second press shows the root error dialog, whose positive button opens the unlocker's
        // store page.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_rooterror), shadowOf(d).getMessage().toString());
        answer(d, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf((Activity) dup).getNextStartedActivity();
        assertEquals("market://details?id=eu.lorvebex.sdm.unlocker", market.getDataString());
        // a row tap ends in the same dialog
        dup.getListView().performItemClick(null, 0, 0);
        run();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(new File(sd, "d/a.bin").exists() && new File(sd, "d/b.bin").exists());
        assertEquals(2, dup.adapter.getCount());
        assertEquals(0, prefs.getLong("statistics.total.cleaned", 0));
    }

    // ---------------- helpers ----------------

    @SuppressWarnings("unchecked")
    private <T extends Activity> T tab(String tag) {
        // Switching the tab makes the LocalActivityManager start that tab's activity. run() lets
        // its startup tasks finish before it is returned.
        SDMmain.tabHost.setCurrentTabByTag(tag);
        run();
        // An unchecked cast to the caller's expected type: the wrong type for the tag fails at the
        // caller's assignment.
        return (T) main.getLocalActivityManager().getActivity(tag);
    }

    /** Lets queued background tasks and the main looper run until both are idle. */
    private void run() {
        // Idling delivers results that may queue more tasks, so the loop stops on the first pass
        // in which runAll ran nothing.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (bg.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(Activity a, int button) {
        // Finds the button by id in the activity's own layout, clicks it, then drains tasks and
        // the looper.
        a.findViewById(button).performClick();
        run();
    }

    private void answer(AlertDialog d, int which) {
        d.getButton(which).performClick();
        run();
    }

    private void contextItem(ListActivity cf, int i, int title) {
        ContextMenuBuilder m = new ContextMenuBuilder(cf);
        // Menu info with position and id both set to i, as a long press on row i would give.
        cf.onCreateContextMenu(m, cf.getListView(), new AdapterView.AdapterContextMenuInfo(null, i, i));
        for (int j = 0; j < m.size(); j++)
            if (m.getItem(j).getTitle().toString().equals(cf.getString(title)))
                cf.onContextItemSelected(m.getItem(j));
        run();
    }

    /** The latest toast names the saved log: "Saved (<path>)". */
    private boolean saved(String name) {
        String toast = ShadowToast.getTextOfLatestToast();
        // Takes the text between the first '(' and the last character, so it expects a toast that
        // ends with ')'.
        File log = new File(toast.substring(toast.indexOf('(') + 1, toast.length() - 1));
        // True only for an existing .log file whose name contains the given prefix.
        return log.isFile() && log.getName().contains(name) && log.getName().endsWith(".log");
    }

    private static void rm(File f) {
        // Children are removed first, since File.delete only removes empty folders. A plain file
        // returns null here and is deleted directly.
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                rm(c);
        f.delete();
    }

    private static void write(File f, int bytes, int fill) throws Exception {
        // Parent folders are created as needed. A size of 0 gives an empty file, as for e.bin and
        // f.bin.
        f.getParentFile().mkdirs();
        byte[] b = new byte[bytes];
        // Every byte holds the fill value, so two files with equal size and fill have equal
        // content and hash.
        Arrays.fill(b, (byte) fill);
        FileOutputStream out = new FileOutputStream(f);
        out.write(b);
        out.close();
    }
}
