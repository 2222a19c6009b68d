/*
 * End-to-end Robolectric tests of the app-control and clean-apps tabs running inside a real
 * SDMmain activity. Before each test, start() removes leftover folders, runs AsyncTasks inline,
 * empties the static exclude list, installs three apps through FakeApps, launches SDMmain and
 * requires root. After each test, removeFolders() deletes the apps' data, apk and card folders and
 * packages.xml. Tests reach a tab through tab() and act through row taps, context menus and dialog
 * buttons. They then check files, packages.xml and the adapters, with idle() draining the main
 * looper after each action so posted work and dialogs have appeared.
 */
package eu.lorvebex.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import eu.lorvebex.sdm.host.FakeApps;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * App control and clean apps, driven as SDMmain hosts the tabs, on apps installed
 * in Robolectric's package manager with folders under the sandbox ANDROID_DATA; root commands run
 * through the su, busybox and pm stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * The three packages FakeApps installs; removeFolders cleans up the folders of exactly these,
     * so test files belong under them.
     */
    private static final String A = "org.apptest.alpha", B = "org.apptest.beta", C = "org.apptest.gamma";
    /**
     * The sandbox data directory; packages.xml below it is read by frozenInXml and made read-only
     * in one test.
     */
    private final File data = Environment.getDataDirectory();
    private final File xml = new File(data, "system/packages.xml");
    private SDMmain main;
    /**
     * The data folders FakeApps.install returns, which tests fill with files before cleaning.
     */
    private File dataA, dataB, dataC;

    @Before
    public void start() throws Exception {
        // Also called here, so leftovers from an aborted earlier run cannot leak into this test.
        removeFolders();
        // Background work of AsyncTasks runs on the calling thread, so scans and cleans finish
        // inside idle() rather than on an executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // excludes is static and outlives a test; one test adds to it, so it is emptied before
        // every test.
        SDMmain.excludes.clear();
        // an installed app always has a signature; the start page reads it
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("0102")};
        dataA = FakeApps.install(RuntimeEnvironment.getApplication(), A, "Alpha Notes", "1.5", true);
        dataB = FakeApps.install(RuntimeEnvironment.getApplication(), B, "Beta Browser", "2.0", false);
        dataC = FakeApps.install(RuntimeEnvironment.getApplication(), C, "Gamma Games", "3.1", true);
        // setup() drives the activity through create, start and resume; idle then lets its startup
        // work finish before root is checked.
        main = Robolectric.buildActivity(SDMmain.class).setup().get();
        idle();
        assertTrue("the su stand-in gives root", SDMmain.hasRoot);
    }

    @After
    public void removeFolders() {
        File ext = Environment.getExternalStorageDirectory();
        for (String p : new String[] {A, B, C}) {
            delete(new File(data, "data/" + p));
            delete(new File(data, "app/" + p + ".apk"));
            delete(new File(ext, "Android/data/" + p));
        }
        delete(xml);
    }

    /**
     * Recursive delete: listFiles gives null for a plain file or a missing path, which ends the
     * recursion, then f itself is removed and any failure is ignored.
     */
    private static void delete(File f) {
        File[] files = f.listFiles();
        for (File c : files == null ? new File[0] : files) delete(c);
        f.delete();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The search filter runs on a thread of its own. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, draining the looper each round so
        // filter results posted back get applied; the final assert fails on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Switching the tab makes the host create and resume the child activity, which is then
     * returned cast to whatever type the caller assigns, unchecked.
     */
    private <T> T tab(String tag) {
        SDMmain.tabHost.setCurrentTabByTag(tag);
        idle();
        return (T) main.getLocalActivityManager().getActivity(tag);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Acts on whichever alert dialog was shown last, so the order of calls decides which dialog is
     * pressed.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static Set<String> set(String... p) {
        return new HashSet<>(Arrays.asList(p));
    }

    private static Set<String> packages(SDMappcontrol ac) {
        Set<String> s = new HashSet<>();
        for (int i = 0; i < ac.adapter.getCount(); i++) s.add(ac.adapter.getPackageName(i));
        return s;
    }

    /**
     * Unlike the clean-apps lookup below, a missing package fails the test here, since app-control
     * rows are expected to exist.
     */
    private static int row(SDMappcontrol ac, String pkg) {
        for (int i = 0; i < ac.adapter.getCount(); i++) if (ac.adapter.getPackageName(i).equals(pkg)) return i;
        throw new AssertionError(pkg + " not listed");
    }

    /**
     * Returns -1 when the package has no row, which tests use to check that a cleaned or excluded
     * app dropped out.
     */
    private static int row(SDMcleanApps ca, String pkg) {
        for (int i = 0; i < ca.adapter.getCount(); i++) if (ca.adapter.getPackageName(i).equals(pkg)) return i;
        return -1;
    }

    private static void tap(ListActivity a, int pos) {
        // Clicks through the list view with a freshly built row view, so the activity's own
        // item-click handler runs.
        a.getListView().performItemClick(a.getListAdapter().getView(pos, null, a.getListView()), pos, pos);
        idle();
    }

    /** Picks an item of a row's long-press menu. */
    private static void menu(ListActivity a, int pos, int title) {
        // Builds the row's context menu as a long press would, then selects the entry whose title
        // equals the string resource.
        ContextMenuBuilder m = new ContextMenuBuilder(a);
        a.onCreateContextMenu(m, a.getListView(), new AdapterView.AdapterContextMenuInfo(null, pos, 0));
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).getTitle().toString().equals(a.getString(title))) {
                a.onContextItemSelected(m.getItem(i));
                idle();
                return;
            }
        }
        fail(a.getString(title) + " not offered");
    }

    /** Taps the row of pkg and then a button of the app menu it opens. */
    private static void appMenu(SDMappcontrol ac, String pkg, int button) {
        // The tap opens a plain dialog, not an alert, so getLatestDialog finds it; button is a
        // view id inside that dialog.
        tap(ac, row(ac, pkg));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(button).performClick();
        idle();
    }

    private boolean frozenInXml(String pkg) throws Exception {
        // The package element must carry enabled="3" in either attribute order; dots are escaped
        // so the name matches literally, and (?s) lets .* cross newlines.
        return read(xml).matches("(?s).*<package [^>]*name=\"" + pkg.replace(".", "\\.") + "\"[^>]*enabled=\"3\".*")
                || read(xml).matches("(?s).*<package [^>]*enabled=\"3\"[^>]*name=\"" + pkg.replace(".", "\\.") + "\".*");
    }

    @Test
    public void listsAppsHidesAnExcludedOneAndFilters() throws Exception {
        SDMappcontrol ac = tab("AppControl");
        // the app itself is hidden by the default exclude "eu.lorvebex.sdm"
        assertEquals(set(A, B, C), packages(ac));
        // A row built straight from the adapter shows the name and package; app_path, which later
        // serves as the frozen badge, stays hidden.
        View line = ac.adapter.getView(row(ac, A), null, ac.getListView());
        assertEquals("Alpha Notes", text(line.findViewById(R.id.app_name)));
        assertEquals(A, text(line.findViewById(R.id.app_package)));
        assertEquals(View.GONE, line.findViewById(R.id.app_path).getVisibility());

        // Ban confirms through an alert whose view shows the app's name; accepting it and
        // refreshing removes C from the list.
        menu(ac, row(ac, C), R.string.ban);
        assertEquals("Gamma Games", text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()));
        press(DialogInterface.BUTTON_POSITIVE);
        ac.refresh(null);
        idle();
        assertEquals(set(A, B), packages(ac));

        ((EditText) ac.findViewById(R.id.search_box)).setText("BROWSER");
        waitFor(() -> ac.adapter.getCount() == 1);
        assertEquals(B, ac.adapter.getPackageName(0));
        ((EditText) ac.findViewById(R.id.search_box)).setText("alpha");
        // The package is checked as well, because the count is already 1 from the previous filter.
        waitFor(() -> ac.adapter.getCount() == 1 && ac.adapter.getPackageName(0).equals(A));
    }

    @Test
    public void detailsShowPackageAndVersion() {
        SDMappcontrol ac = tab("AppControl");
        menu(ac, row(ac, A), R.string.view_app_details);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ViewGroup details = d.findViewById(R.id.appDetailsLayout);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < details.getChildCount(); i++) all.append(text(details.getChildAt(i)));
        // The detail views are joined first, so the check does not depend on how the lines are
        // split among them.
        assertTrue(all.toString(), all.toString().contains("Packagename:" + A + "\nVersion: 1.5(1)"));
        assertTrue(all.toString(), all.toString().contains("Datadir:\n" + dataA));
    }

    @Test
    public void freezeUninstallKeepDataAndClearData() throws Exception {
        // This preference is turned on before freezing; the badge check below expects the state
        // read back from packages.xml.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("Advanced.AppControl.DoubleCheckFrozen", true).commit();
        SDMappcontrol ac = tab("AppControl");
        // The toggle freezes A, which packages.xml records as enabled="3"; pressing it again
        // unfreezes.
        appMenu(ac, A, R.id.appMenuToggle);
        assertTrue(frozenInXml(A));
        ac.refresh(null);
        idle();
        View line = ac.adapter.getView(row(ac, A), null, ac.getListView());
        assertEquals("frozen badge after reading packages.xml", View.VISIBLE, line.findViewById(R.id.app_path).getVisibility());
        appMenu(ac, A, R.id.appMenuToggle);
        assertFalse(frozenInXml(A));
        assertFalse(ac.adapter.isFrozen(row(ac, A)));

        // Button3 clears data: once confirmed, the data folder is kept but left empty.
        FakeApps.writeFile(new File(dataA, "shared_prefs/p.xml"), 10);
        FakeApps.writeFile(new File(dataA, "files/notes.txt"), 100);
        appMenu(ac, A, R.id.appMenuButton3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dataA.isDirectory());
        assertEquals(0, dataA.list().length);

        FakeApps.writeFile(new File(dataB, "files/b.bin"), 100);
        // Button1 uninstalls fully, removing the data folder, the apk and the packages.xml entry;
        // the row stays, with app_home visible.
        appMenu(ac, B, R.id.appMenuButton1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dataB.exists());
        assertFalse(new File(data, "app/" + B + ".apk").exists());
        assertFalse(read(xml).contains(B));
        View gone = ac.adapter.getView(row(ac, B), null, ac.getListView());
        assertEquals("APK missing", View.VISIBLE, gone.findViewById(R.id.app_home).getVisibility());

        FakeApps.writeFile(new File(dataC, "files/c.bin"), 100);
        // Button2 uninstalls but keeps data: the file in the data folder survives while the apk
        // goes.
        appMenu(ac, C, R.id.appMenuButton2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(dataC, "files/c.bin").exists());
        assertFalse(new File(data, "app/" + C + ".apk").exists());
    }

    @Test
    public void refusedFreezePatchesPackagesXmlAndAsksForReboot() throws Exception {
        SDMappcontrol ac = tab("AppControl");
        // the system server (not root) can't write a packages.xml without the owner's write bit
        assertTrue(xml.setWritable(false, false));
        appMenu(ac, A, R.id.appMenuToggle);
        AlertDialog reboot = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reboot.isShowing());
        assertEquals(main.getString(R.string.app_permission_denied_reboot), shadowOf(reboot).getMessage().toString());
        // The freeze still lands by editing packages.xml directly, and the alert asks for a
        // reboot; its positive button closes it.
        assertTrue("forced through packages.xml", frozenInXml(A));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(reboot.isShowing());
    }

    @Test
    public void openLaunchesAppOrToastsWithoutLauncher() {
        SDMappcontrol ac = tab("AppControl");
        appMenu(ac, A, R.id.appMenuOpen);
        // The launch intent goes into the application's started-activity queue with A's package as
        // its component.
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(launch);
        assertEquals(A, launch.getComponent().getPackageName());

        ac.onResume();
        idle();
        // B yields no launch, only the open-error toast.
        appMenu(ac, B, R.id.appMenuOpen);
        assertEquals(main.getString(R.string.app_control_open_error), ShadowToast.getTextOfLatestToast());
    }

    private SDMcleanApps scanCaches() throws Exception {
        // A gets 128 KiB of cache inside its data folder plus 64 KiB on the card, B gets 256 KiB,
        // and C gets an empty cache folder; the tab shows the refresh hint until a scan runs.
        FakeApps.writeFile(new File(dataA, "cache/img/one.bin"), 128 * 1024);
        FakeApps.writeFile(new File(Environment.getExternalStorageDirectory(), "Android/data/" + A + "/cache/two.bin"), 64 * 1024);
        FakeApps.writeFile(new File(dataB, "cache/page.bin"), 256 * 1024);
        new File(dataC, "cache").mkdirs();
        SDMcleanApps ca = tab("checkapps");
        assertEquals(main.getString(R.string.refresh_hint), text(ca.findViewById(R.id.appsSizeView)));
        ca.refresh(null);
        idle();
        return ca;
    }

    private static long size(SDMcleanApps ca, String pkg) {
        // Each row item is a DuplicateGroup whose size holds the app's cache bytes.
        return ((DuplicateGroup) ca.adapter.getItem(row(ca, pkg))).size;
    }

    @Test
    public void scanListsAppCachesWithTotal() throws Exception {
        SDMcleanApps ca = scanCaches();
        assertEquals("an empty cache folder is no row", -1, row(ca, C));
        long a = size(ca, A), b = size(ca, B);
        // disk usage: the files (whole 64 KiB, as pages or blocks may be) plus a few blocks for the folders
        assertTrue(a + "", a >= 192 * 1024 && a <= 208 * 1024);
        assertTrue(b + "", b >= 256 * 1024 && b <= 272 * 1024);
        View line = ca.adapter.getView(row(ca, A), null, ca.getListView());
        assertEquals("Alpha Notes", text(line.findViewById(R.id.appcleaner_title)));
        assertEquals(Formatter.formatFileSize(ca, a), text(line.findViewById(R.id.appcleaner_size)));
        assertEquals(Formatter.formatFileSize(ca, ca.adapter.getTotalSize()) + " can be freed",
                text(ca.findViewById(R.id.appsSizeView)));
        // The header shows the formatted total followed by " can be freed", and that total is at
        // least the two rows' sizes combined.
        assertTrue(ca.adapter.getTotalSize() >= a + b);
    }

    @Test
    public void cleanOneSelectionAndLockedCleanAll() throws Exception {
        SDMcleanApps ca = scanCaches();
        tap(ca, row(ca, A));
        AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
        // The same alert object is reused: after tapping B, its message changes while one still
        // refers to it.
        assertEquals("Delete Alpha Notes?", shadowOf(one).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        tap(ca, row(ca, B));
        assertEquals("Delete Beta Browser?", shadowOf(one).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming removes B's whole cache folder, not just its files, and drops B's row; A's
        // cache is untouched.
        assertFalse(new File(dataB, "cache").exists());
        assertTrue(new File(dataA, "cache/img/one.bin").exists());
        assertEquals(-1, row(ca, B));

        // Clean all is refused: after confirming, a root-error alert appears, its positive button
        // opens the unlocker's market page, and nothing is deleted.
        ca.cleanAll(null);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_rooterror), shadowOf(unlock).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=eu.lorvebex.sdm.unlocker", market.getDataString());
        assertTrue("clean all deleted nothing", new File(dataA, "cache/img/one.bin").exists());

        // Clicking A's checkbox in a row view selects it; cleanSelection then removes both its
        // internal and card cache folders.
        ca.adapter.getView(row(ca, A), null, ca.getListView()).findViewById(R.id.appcleaner_check).performClick();
        ca.cleanSelection(null);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(dataA, "cache").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/" + A + "/cache").exists());
        assertEquals(-1, row(ca, A));
        // one removed item per cleaned app
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getLong("statistics.total.removed", 0));
    }

    @Test
    public void fileListDialogSavesAndExcludeIsOffered() throws Exception {
        SDMcleanApps ca = scanCaches();
        // The file list shows one path per line; its print button saves that text to a log named
        // after the package.
        menu(ca, row(ca, A), R.string.creatlist_button);
        Dialog list = ShadowDialog.getLatestDialog();
        String files = text(list.findViewById(R.id.details));
        assertTrue(files, files.contains(dataA + "/cache/img/one.bin\n"));
        assertTrue(files, files.contains("Android/data/" + A + "/cache/two.bin"));
        list.findViewById(R.id.print).performClick();
        // the toast names the saved log: "Saved (<path>)"
        String toast = ShadowToast.getTextOfLatestToast();
        // The path is the toast text between the first '(' and the last character.
        File log = new File(toast.substring(toast.indexOf('(') + 1, toast.length() - 1));
        assertTrue(log.getName(), log.getName().contains("app_cleaner_" + A + "_"));
        assertEquals(files, read(log));

        menu(ca, row(ca, A), R.string.appinfo_button);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        // The add-exclude alert is prefilled with the package name; accepting adds it to
        // SDMmain.excludes.
        assertEquals(A, ((EditText) shadowOf(add).getView()).getText().toString());
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(SDMmain.excludes.contains(A));
        // an exclude that names a cache folder skips its app too
        SDMmain.excludes.add(new File(dataB, "cache").getPath());
        ca.refresh(null);
        idle();
        // After a rescan both rows are gone, A through the package exclude and B through the
        // exclude on its cache path.
        assertEquals(-1, row(ca, A));
        assertEquals(-1, row(ca, B));
    }
}
