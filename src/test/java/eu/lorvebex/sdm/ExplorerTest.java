/*
 * Drives the explorer and biggest-files tabs of SDMmain through their list views, context menus
 * and dialogs, then checks both the rows shown and the real files on disk. setUp builds a fresh
 * folder tree under external storage, starts SDMmain and switches to the explorer tab, so each
 * test starts on a listing where the folder "et" is visible and must tap into it first. The
 * helpers find rows by name, so every action depends on names() reading the adapter's current
 * contents. Each helper that acts ends by idling the main looper, so queued work finishes before
 * the next assertion.
 */
package eu.lorvebex.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zaldevan.xbsdman.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * The explorer and biggest-files tabs, driven as SDMmain hosts them, on folders under the
 * external storage Robolectric gives the test; every file action runs through the busybox
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {
    /**
     * Host activity: its local activity manager holds the tab activities, and showStatistics is
     * called on it directly.
     */
    private SDMmain main;
    /**
     * Explorer tab activity, fetched once after its tab is first shown; all helpers act on its
     * list and dialogs.
     */
    private SDMexplorer ex;
    /**
     * Resolved through getCanonicalFile, so string compares against the header and row paths use
     * the resolved form.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Runs every AsyncTask body inline on the calling thread, so work started by a tap is done
        // by the time idle() has run the queued post-execute steps.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // an installed app always has a signature; the start page reads it
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("0102")};
        dir = new File(Environment.getExternalStorageDirectory(), "et").getCanonicalFile();
        // Clears anything left from an earlier run, so the folder starts with exactly sub, a.txt
        // and b.bin.
        rm(dir);
        assertTrue(new File(dir, "sub").mkdirs());
        write(new File(dir, "a.txt"), 5);
        // At 2048 bytes the size column shows "2.0K", while the 5-byte a.txt stays a plain "5".
        write(new File(dir, "b.bin"), 2048);
        write(new File(dir, "sub/c.txt"), 3);
        // setup() runs create, start and resume; idling afterwards lets the start page's queued
        // work finish.
        main = Robolectric.buildActivity(SDMmain.class).setup().get();
        idle();
        SDMmain.tabHost.setCurrentTabByTag("explorer");
        idle();
        // The lookup comes after the tab switch and idle, so the explorer activity has already
        // been created.
        ex = (SDMexplorer) main.getLocalActivityManager().getActivity("explorer");
    }

    @Test
    public void listsFolderEntersAndGoesUp() {
        assertTrue(names().contains("et"));
        tap("et");
        // Default order: ".", "..", then folders, then files, with a.txt before b.bin.
        assertEquals(Arrays.asList(".", "..", "sub", "a.txt", "b.bin"), names());
        assertEquals(dir.getAbsolutePath(), ex.headerField.getText().toString());
        View a = row("a.txt");
        // The icon text carries the name, and trim() allows whitespace around it.
        assertEquals("a.txt", text(a, R.id.explorerImageIcon).trim());
        assertEquals("5", text(a, R.id.explorerTextIcon));
        // An ls-style string: a type character, then nine mode characters, of which only the owner
        // read and write bits are fixed.
        assertTrue(text(a, R.id.explorerPermissions).matches("-rw.{7}"));
        // Three word characters, a day number, then digits and colons.
        assertTrue(text(a, R.id.explorerLastModified).matches("\\w{3} \\d+ [\\d:]+"));
        assertEquals("2.0K", text(row("b.bin"), R.id.explorerTextIcon));
        // Folders get a trailing slash in the icon text and the word "directory" in place of a
        // size.
        assertEquals("sub/", text(row("sub"), R.id.explorerImageIcon));
        assertEquals("directory", text(row("sub"), R.id.explorerTextIcon));
        // Entering a folder stores its path, with a trailing slash, under SDMexplorer.savedPath.
        assertEquals(dir.getAbsolutePath() + "/",
                PreferenceManager.getDefaultSharedPreferences(ex).getString("SDMexplorer.savedPath", ""));

        tap("sub");
        assertEquals(Arrays.asList(".", "..", "c.txt"), names());
        // dir is canonical, so its toString matches the absolute path shown in the header.
        assertEquals(dir + "/sub", ex.headerField.getText().toString());
        tap("..");
        assertEquals(dir.getAbsolutePath(), ex.headerField.getText().toString());
        tap("sub");
        // Back from sub ends in dir, the same place tapping ".." reaches.
        ex.onBackPressed();
        idle();
        assertEquals(dir.getAbsolutePath(), ex.headerField.getText().toString());
    }

    @Test
    public void opensAndSendsAFile() {
        tap("et");
        // Tapping a file shows an "Opening:" toast and starts ACTION_VIEW with a file Uri, typed
        // text/plain for this .txt name.
        tap("a.txt");
        assertEquals("Opening: a.txt", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf((Activity) ex).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(dir, "a.txt")), view.getData());
        assertEquals("text/plain", view.getType());

        menu("a.txt", R.string.explorer_install);
        Intent send = shadowOf((Activity) ex).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("file://" + dir + "/a.txt", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void copiesOneAndCutsASelectionIntoAnotherFolder() {
        tap("et");
        // Marks a.txt; pasting on the "." row of sub copies it there, and the source stays in
        // place.
        menu("a.txt", R.string.explorer_move_to_cache_single);
        tap("sub");
        menu(".", R.string.explorer_paste);
        assertEquals(Arrays.asList(".", "..", "a.txt", "c.txt"), names());
        assertTrue(new File(dir, "a.txt").exists());
        assertEquals(5, new File(dir, "sub/a.txt").length());

        tap("..");
        check("b.bin");
        // A ticked row is drawn with the darkgrey2 background.
        assertEquals(ex.getResources().getColor(R.color.darkgrey2),
                ((ColorDrawable) row("b.bin").findViewById(R.id.explorerLayout).getBackground()).getColor());
        // With a row ticked, the action covers the selection; after the paste in sub, b.bin is
        // listed there and the original is gone.
        menu("b.bin", R.string.explorer_copy_multi);
        tap("sub");
        menu(".", R.string.explorer_paste);
        assertEquals(Arrays.asList(".", "..", "a.txt", "b.bin", "c.txt"), names());
        assertFalse(new File(dir, "b.bin").exists());
    }

    @Test
    public void deletesOneAndASelection() {
        tap("et");
        menu("a.txt", R.string.explorer_rename_single);
        // The confirm dialog names the item, followed by "?" and a newline.
        assertTrue(message().contains("a.txt?\n"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(dir, "a.txt").exists());
        assertEquals(Arrays.asList(".", "..", "sub", "b.bin"), names());

        // Ticking a folder and a file, then confirming, removes both, including c.txt inside sub.
        check("sub");
        check("b.bin");
        menu("b.bin", R.string.explorer_properties);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(".", ".."), names());
        assertEquals(0, dir.list().length);
        // each removed item counts, whatever it held
        main.showStatistics();
        String stats = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mainview_fileview)).getText().toString();
        // a.txt, sub and b.bin make 3; c.txt inside sub adds nothing.
        assertTrue(stats, stats.contains(main.getString(R.string.statsdialog_totalfiles) + "3\n"));
    }

    @Test
    public void renamesAndRefusesBadNames() {
        tap("et");
        menu("a.txt", R.string.explorer_delete);
        // The dialog is prefilled with the current name.
        assertEquals("a.txt", ex.renameField.getText().toString());
        // A slash makes the name invalid: a toast appears, and the menu is opened again for the
        // next attempt.
        ex.renameField.setText("x/y");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ex.getString(R.string.toast_notvalidfilename), ShadowToast.getTextOfLatestToast());
        menu("a.txt", R.string.explorer_delete);
        // Spaces are accepted, and the renamed file sorts after b.bin.
        ex.renameField.setText("new name.txt");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(dir, "new name.txt").exists());
        assertFalse(new File(dir, "a.txt").exists());
        assertEquals(Arrays.asList(".", "..", "sub", "b.bin", "new name.txt"), names());
    }

    @Test
    public void createsAFolder() {
        tap("et");
        menu(".", R.string.explorer_mkdir);
        // ".." is refused with the same invalid-name toast.
        ex.newNameField.setText("..");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ex.getString(R.string.toast_notvalidfilename), ShadowToast.getTextOfLatestToast());
        menu(".", R.string.explorer_mkdir);
        ex.newNameField.setText("neu");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(dir, "neu").isDirectory());
        // The new folder is listed among the folders, "neu" before "sub".
        assertEquals(Arrays.asList(".", "..", "neu", "sub", "a.txt", "b.bin"), names());
    }

    @Test
    public void changesPermissionsPlainAndRecursive() throws Exception {
        tap("et");
        menu("a.txt", R.string.explorer_send);
        // "75" is refused with the permissions toast and nothing changes.
        ex.permissionsField.setText("75");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ex.getString(R.string.toast_permissions), ShadowToast.getTextOfLatestToast());
        menu("a.txt", R.string.explorer_send);
        // 700 gives the owner rwx and no one else anything, so the row reads -rwx------.
        ex.permissionsField.setText("700");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("-rwx------", text(row("a.txt"), R.id.explorerPermissions));

        menu("sub", R.string.explorer_send);
        ex.permissionsField.setText("750");
        // The neutral button applies 750 recursively: the folder and the c.txt inside it both
        // become rwxr-x---.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("drwxr-x---", text(row("sub"), R.id.explorerPermissions));
        assertEquals("rwxr-x---", PosixFilePermissions.toString(
                Files.getPosixFilePermissions(new File(dir, "sub/c.txt").toPath())));
    }

    @Test
    public void showsFolderSize() throws Exception {
        // du counts 1K blocks: 2 MiB of data plus the few blocks of the folder itself
        assertTrue(new File(dir, "big").mkdir());
        // Two files of 1 << 20 = 1048576 bytes each; the expected text is the formatted 2 << 20 =
        // 2097152 bytes.
        write(new File(dir, "big/one.bin"), 1 << 20);
        write(new File(dir, "big/two.bin"), 1 << 20);
        tap("et");
        menu("big", R.string.explorer_size);
        assertEquals(ex.getString(R.string.message_directorysize) + " " + Formatter.formatFileSize(ex, 2 << 20),
                message());
    }

    @Test
    public void remountsSystemAndAddsAnExclude() {
        // The remount button ends with the message_doneall toast.
        ex.findViewById(R.id.remount).performClick();
        idle();
        assertEquals(ex.getString(R.string.message_doneall), ShadowToast.getTextOfLatestToast());

        tap("et");
        // The exclude dialog opens with the row's full path already in its edit field.
        menu("b.bin", R.string.uninstaller_add_favs);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dir + "/b.bin", ((EditText) shadowOf(d).getView()).getText().toString());
    }

    @Test
    public void listsLargestFirstAndOpensItsFolderInTheExplorer() throws Exception {
        // 300000, 200000 and 100000 bytes rank these above b.bin (2048), a.txt (5) and c.txt (3).
        write(new File(dir, "sub/l.bin"), 300000);
        write(new File(dir, "m.bin"), 200000);
        write(new File(dir, "s.bin"), 100000);
        SDMmain.tabHost.setCurrentTabByTag("biggest");
        idle();
        SDMbiggest big = (SDMbiggest) main.getLocalActivityManager().getActivity("biggest");
        // Refresh fills the list; idle lets the scan and its result reach the adapter.
        big.findViewById(R.id.biggest_refresh).performClick();
        idle();
        // only this test's files: the storage may hold others
        List<String> rows = new ArrayList<String>();
        int first = -1;
        for (int i = 0; i < big.getListAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row to read its fields.
            View v = big.getListAdapter().getView(i, null, big.getListView());
            if (!text(v, R.id.tv_path).startsWith(dir + "/")) continue;
            // The list runs largest first, so the first matching index is l.bin, the largest file
            // here.
            if (first < 0) first = i;
            rows.add(text(v, R.id.tv_name) + " " + text(v, R.id.tv_size) + " " + text(v, R.id.tv_path));
        }
        assertEquals(Arrays.asList(
                "l.bin " + Formatter.formatFileSize(big, 300000) + " " + dir + "/sub/l.bin",
                "m.bin " + Formatter.formatFileSize(big, 200000) + " " + dir + "/m.bin",
                "s.bin " + Formatter.formatFileSize(big, 100000) + " " + dir + "/s.bin",
                "b.bin " + Formatter.formatFileSize(big, 2048) + " " + dir + "/b.bin",
                "a.txt " + Formatter.formatFileSize(big, 5) + " " + dir + "/a.txt",
                "c.txt " + Formatter.formatFileSize(big, 3) + " " + dir + "/sub/c.txt"), rows);

        // Clicking that row switches to the explorer tab, opened on the file's folder.
        big.getListView().performItemClick(null, first, 0);
        idle();
        assertEquals("explorer", SDMmain.tabHost.getCurrentTabTag());
        assertEquals(dir + "/sub", ex.headerField.getText().toString());
        // l.bin now sits after c.txt in sub's listing.
        assertEquals(Arrays.asList(".", "..", "c.txt", "l.bin"), names());
    }

    @Test
    public void sortModes() throws Exception {
        // Ab is changed today; the others keep older dates (noon UTC): ls writes those with their year
        assertTrue(new File(dir, "Ab").mkdir());
        write(new File(dir, "x.log"), 100000);
        write(new File(dir, "y.old"), 1);
        new File(dir, "a.txt").setLastModified(1583755200000L);   // Mar 9 2020
        new File(dir, "b.bin").setLastModified(1583928000000L);   // Mar 11 2020
        new File(dir, "x.log").setLastModified(1582200000000L);   // Feb 20 2020
        new File(dir, "sub").setLastModified(1562068800000L);     // Jul 2 2019
        new File(dir, "y.old").setLastModified(1515758400000L);   // Jan 12 2018
        tap("et");
        // Windows: folders first (Ab, sub), then files by name.
        assertEquals(Arrays.asList(".", "..", "Ab", "sub", "a.txt", "b.bin", "x.log", "y.old"), sorted("Windows"));
        // Alphabetical mixes folders and files and ignores case, so "a.txt" comes before "Ab".
        assertEquals(Arrays.asList(".", "..", "a.txt", "Ab", "b.bin", "sub", "x.log", "y.old"), sorted("Alphabetical"));
        // Size: folders first, then files largest first: x.log 100000, b.bin 2048, a.txt 5, y.old
        // 1.
        assertEquals(Arrays.asList(".", "..", "Ab", "sub", "x.log", "b.bin", "a.txt", "y.old"), sorted("Size"));
        // Date: newest first, folders mixed in, so Ab (changed today) leads and y.old, the oldest,
        // ends the list.
        assertEquals(Arrays.asList(".", "..", "Ab", "b.bin", "a.txt", "x.log", "sub", "y.old"), sorted("Date"));
        List<String> linux = sorted("Linux");
        // Only the relative order of b.bin, sub and x.log is checked for this mode.
        assertTrue(linux.indexOf("b.bin") < linux.indexOf("sub") && linux.indexOf("sub") < linux.indexOf("x.log"));
    }

    @Test
    public void failingCommandShowsTheFailureAndKeepsTheList() {
        tap("et");
        File busybox = new File(SDMmain.busyboxPath);
        // Clears the execute bits for all users, so the next listing command cannot run.
        assertTrue(busybox.setExecutable(false, false));
        try {
            tap("sub");
        } finally {
            // Restored in finally even if the tap throws, so later listings can run the binary
            // again.
            busybox.setExecutable(true, false);
        }
        // The failure is reported with the message_done toast, and the old listing stays as it
        // was.
        assertEquals(ex.getString(R.string.message_done), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(".", "..", "sub", "a.txt", "b.bin"), names());
        // Tapping "." reloads the current folder, which works again now that the binary is
        // runnable.
        tap(".");
        assertEquals(dir.getAbsolutePath(), ex.headerField.getText().toString());
    }

    // ---- helpers

    private List<String> sorted(String mode) {
        // commit() writes synchronously, so the reload that follows already sees the new mode.
        PreferenceManager.getDefaultSharedPreferences(ex).edit().putString("SDMexplorer.sortMode", mode).commit();
        // Tapping "." reloads the current folder, which applies the sort mode.
        tap(".");
        return names();
    }

    private List<String> names() {
        List<String> r = new ArrayList<String>();
        // Reads the names straight from the adapter's ExplorerItem objects, in display order.
        for (int i = 0; i < ex.getListAdapter().getCount(); i++) r.add(((ExplorerItem) ex.getListAdapter().getItem(i)).name);
        return r;
    }

    private int index(String name) {
        int i = names().indexOf(name);
        // Fails with the whole current listing, so a missing row shows what was there instead.
        if (i < 0) fail(name + " not in " + names());
        return i;
    }

    private View row(String name) {
        // Builds a fresh row view for the item's current position.
        return ex.getListAdapter().getView(index(name), null, ex.getListView());
    }

    private void tap(String name) {
        // A null view is enough: the explorer acts on the position.
        ex.getListView().performItemClick(null, index(name), 0);
        idle();
    }

    /** Ticks the row's check box. */
    private void check(String name) {
        row(name).findViewById(R.id.explorerCheckBoxCT).performClick();
        idle();
    }

    /** The long-press menu of a row: picks the item with that title. */
    private void menu(String name, int title) {
        ContextMenuBuilder m = new ContextMenuBuilder(ex);
        // Builds the menu as a long press on the row's position would, then picks the item whose
        // title text matches; the test fails if that title isn't offered.
        ex.onCreateContextMenu(m, ex.getListView(), new AdapterView.AdapterContextMenuInfo(null, index(name), 0));
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).getTitle().toString().equals(ex.getString(title))) {
                ex.onContextItemSelected(m.getItem(i));
                idle();
                return;
            }
        }
        fail(ex.getString(title) + " not offered for " + name);
    }

    private void press(int button) {
        // Acts on the latest dialog, so it must come right after the action that opened it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including callbacks posted by the work it
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(File f, int bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        // Zero-filled, so the file's length equals the byte count.
        out.write(new byte[bytes]);
        out.close();
    }

    private static void rm(File f) {
        File[] children = f.listFiles();
        // Children are removed first, because deleting a folder that still has entries fails;
        // failures are ignored, and a missing path is a no-op.
        if (children != null) for (File c : children) rm(c);
        f.delete();
    }
}
