/*
 * Drives the searcher and misc tabs of a fully built SDMmain under Robolectric, the way a person
 * would: each test switches the tab, fills its fields, clicks buttons and answers the latest alert
 * dialog. It then checks the files, content providers, preferences, toasts and dialogs that
 * result. Every test gets its own folder under /mnt/ named by a unique key, and removes it
 * afterwards. AsyncTask work runs inline on the caller, so after idle() the main looper has run
 * all posted work and results are in place. The usual order is setup, tab(), an action, answer(),
 * then assertions.
 */
package eu.lorvebex.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.lorvebex.sdm.host.CallLogProvider;
import eu.lorvebex.sdm.host.SmsProvider;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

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

/** Searcher tab and misc tab, driven through SDMmain's tabs. */
@RunWith(RobolectricTestRunner.class)
public class SearchMiscTest {
    private SDMmain main;
    /** The test's own folder under /mnt/, which the non-root search and the modified-files list cover. */
    private File dir;
    /**
     * The nanoTime suffix makes file names unique per test instance, so a name search for this key
     * matches only files this test wrote, not leftovers or other files under /mnt/.
     */
    private final String key = "sdmq" + System.nanoTime();

    @Before
    public void start() {
        dir = new File("/mnt/" + key);
        // mkdirs() returns false when the folder already exists, so a clash with a leftover folder
        // fails the test here.
        assertTrue(dir.mkdirs());
        // Runs every AsyncTask body on the calling thread, so a search or clean started by a click
        // has finished by the time idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // an installed app always has a signature; the start page reads it
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                "eu.lorvebex.sdm").signatures = new Signature[] {new Signature("0102")};
        // setup() takes the activity through create, start, resume and visible; the idle() after
        // it runs messages the startup posted.
        main = Robolectric.buildActivity(SDMmain.class).setup().get();
        idle();
    }

    @After
    public void removeFolders() {
        // The market and vacuumtest folders are created under the shared data directory by single
        // tests; deleting them here keeps the next test from seeing them, even after a failed
        // assertion.
        for (File f : new File[] {dir, new File(Environment.getDataDirectory(), "data/com.android.vending"),
                new File(Environment.getDataDirectory(), "data/eu.lorvebex.sdm.vacuumtest")}) {
            remove(f);
        }
    }

    private static void remove(File f) {
        // listFiles() is null for a plain or missing file, which is treated as no children, so
        // folders are emptied depth first before their own delete().
        File[] inside = f.listFiles();
        for (File g : inside == null ? new File[0] : inside) remove(g);
        f.delete();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity tab(String tag) {
        // The tab's activity is looked up in SDMmain's LocalActivityManager under the same tag
        // that selects the tab.
        SDMmain.tabHost.setCurrentTabByTag(tag);
        idle();
        return main.getLocalActivityManager().getActivity(tag);
    }

    private static File write(File f, String text) throws Exception {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void answer(int button) {
        // Acts on whichever alert dialog was shown last, so callers must open the dialog just
        // before answering; idle() then runs what the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static void answer(String input, int button) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(input);
        answer(button);
    }

    /**
     * A null contents clears the path box and its checkbox, giving a name-only search; otherwise
     * the checkbox is ticked and the text filled. Returns s for chaining.
     */
    private static SDMsearch search(SDMsearch s, String name, String contents) {
        ((EditText) s.findViewById(R.id.searcher_name_contains)).setText(name);
        ((CheckBox) s.findViewById(R.id.searcher_cb_path)).setChecked(contents != null);
        ((EditText) s.findViewById(R.id.searcher_path)).setText(contents == null ? "" : contents);
        s.findViewById(R.id.searcher_search_button).performClick();
        idle();
        return s;
    }

    /** Taps a result row and picks an item of the context menu it opens. */
    private static void choose(SDMsearch s, int row, String item) {
        ListView list = s.getListView();
        // Without a measure and layout the ListView has no child views and getChildAt() returns
        // null; 480x800 is enough for the rows these tests make.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // row is both the child index and the adapter position, which holds because the list is
        // laid out from the top with the first item visible.
        list.performItemClick(list.getChildAt(row), row, 0);
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter items = shadowOf(menu).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(item)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        // Fails with the missing title instead of silently clicking nothing.
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void searchFindsFilesByNameAndByContents() throws Exception {
        write(new File(dir, key + "_one.txt"), "apple pie");
        write(new File(dir, key.toUpperCase() + "_two.log"), "pear tart");
        // other.txt holds the key only in its contents, so a name search must skip it.
        write(new File(dir, "other.txt"), "pear " + key);
        SDMsearch s = search((SDMsearch) tab("searcher"), key, null);

        // Two names contain the key, one in upper case, so the name match is expected to ignore
        // case.
        assertEquals(2, s.adapter.getCount());
        assertEquals("2 files found", text(s.findViewById(R.id.searcher_filecount)));
        // Result order is not fixed, so the row is picked by extension: index 0 if it ends in
        // .txt, else index 1.
        View row = s.adapter.getView(s.adapter.getName(0).endsWith(".txt") ? 0 : 1, null, s.getListView());
        assertEquals(key + "_one.txt", text(row.findViewById(R.id.tv_name)));
        assertEquals(dir + "/" + key + "_one.txt", text(row.findViewById(R.id.tv_path)));
        // "apple pie" is 9 characters, so the size column shows 9.
        assertEquals("9", text(row.findViewById(R.id.tv_size)));
        assertTrue(text(row.findViewById(R.id.tv_permissions)).startsWith("-rw"));
        assertEquals(3, text(row.findViewById(R.id.tv_modified)).split(" +").length);

        // Only the upper-case .log file both has the key in its name and "pear" in its contents;
        // other.txt has "pear" but not the key in its name.
        search(s, key, "pear");
        assertEquals(1, s.adapter.getCount());
        assertEquals(key.toUpperCase() + "_two.log", s.adapter.getName(0));
    }

    @Test
    public void resultMenuRenamesDeletesAndKeepsCopyLocked() throws Exception {
        File file = write(new File(dir, key + "_a.txt"), "some longer text");
        SDMsearch s = search((SDMsearch) tab("searcher"), key, null);

        // A locked Copy must show the activation dialog and nothing else, so the toast count stays
        // unchanged.
        int toasts = ShadowToast.shownToastCount();
        choose(s, 0, "Copy");
        assertEquals("Activation needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(toasts, ShadowToast.shownToastCount());

        choose(s, 0, "Open");
        assertEquals(Uri.fromFile(file), shadowOf((Activity) main).getNextStartedActivity().getData());

        choose(s, 0, "Delete");
        // The negative button cancels the delete, so the file stays.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(file.exists());

        choose(s, 0, "Rename");
        answer(key + "_b.txt", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        File renamed = new File(dir, key + "_b.txt");
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        assertEquals(renamed.getPath(), s.adapter.getPath(0));

        choose(s, 0, "Delete"); // the dialog built for the old name now names the new one
        assertEquals("Delete " + key + "_b.txt?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(renamed.exists());
        // ls gives the 16 bytes as "16": all of it counts
        assertEquals(16, PreferenceManager.getDefaultSharedPreferences(main).getLong("statistics.total.cleaned", 0));
        assertEquals("0 files found", text(s.findViewById(R.id.searcher_filecount)));

        // Recreates the file under its first name so a fresh search has one row again for the
        // explorer jump.
        write(file, "again");
        search(s, key, null);
        choose(s, 0, "Show in explorer");
        assertEquals("explorer", SDMmain.tabHost.getCurrentTabTag());
        SDMexplorer explorer = (SDMexplorer) main.getLocalActivityManager().getActivity("explorer");
        // The explorer header is expected to show the folder that holds the file.
        assertEquals(dir.getPath(), text(explorer.findViewById(R.id.sdm_explorer_header)));
    }

    @Test
    public void callLogLosesTheNewestEntries() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Five calls dated 1000 to 5000, added in date order.
        for (int i = 1; i <= 5; i++) {
            ContentValues call = new ContentValues();
            call.put("number", "555000" + i);
            call.put("date", i * 1000L);
            resolver.insert(CallLog.Calls.CONTENT_URI, call);
        }
        SDMmisc m = (SDMmisc) tab("misc");

        m.findViewById(R.id.misc_clean_calllog_button).performClick();
        // "1x" is rejected with a toast and nothing is deleted.
        answer("1x", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please enter a whole number.", ShadowToast.getTextOfLatestToast());

        m.findViewById(R.id.misc_clean_calllog_button).performClick();
        // Removing the 2 newest calls drops dates 4000 and 5000, leaving 3; sorted by date, the
        // last remaining row is 3000.
        answer("2", AlertDialog.BUTTON_POSITIVE);
        try (Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, "date")) {
            assertEquals(3, c.getCount());
            c.moveToLast();
            assertEquals(3000L, c.getLong(c.getColumnIndex("date")));
        }
    }

    @Test
    public void smsConversationsAreAllDeleted() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri sms = Uri.parse("content://sms");
        // Three messages in two threads; the clean must remove every thread, not just one.
        for (int thread : new int[] {1, 1, 2}) {
            ContentValues message = new ContentValues();
            message.put("thread_id", thread);
            message.put("body", "hello");
            resolver.insert(sms, message);
        }
        SDMmisc m = (SDMmisc) tab("misc");

        m.findViewById(R.id.misc_clean_sms_button).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        try (Cursor c = resolver.query(sms, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void marketSearchHistoryIsRemoved() throws Exception {
        File db = new File(Environment.getDataDirectory(), "data/com.android.vending/databases/suggestions.db");
        db.getParentFile().mkdirs();
        // The file content is not a real database; only its removal is checked.
        write(db, "suggestions");
        SDMmisc m = (SDMmisc) tab("misc");

        m.findViewById(R.id.misc_clean_market_history_button).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(db.exists());
    }

    @Test
    public void modifiedFilesAreListedAndSaved() throws Exception {
        File fresh = write(new File(dir, "fresh.txt"), "new");
        File stale = write(new File(dir, "stale.txt"), "old");
        // Set one day back, so a 10 minute window includes fresh.txt and excludes stale.txt.
        stale.setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L);
        SDMmisc m = (SDMmisc) tab("misc");

        m.findViewById(R.id.misc_show_modified_button).performClick();
        answer("10", AlertDialog.BUTTON_POSITIVE);
        Dialog details = ShadowDialog.getLatestDialog();
        String listed = text(details.findViewById(R.id.details));
        // Each listed path ends with a line break.
        assertTrue(listed.contains(fresh.getPath() + "\n"));
        assertFalse(listed.contains(stale.getPath()));

        details.findViewById(R.id.print).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast ends with the saved file's path in parentheses; the path is taken from the
        // first '(' up to the last character.
        File log = new File(toast.substring(toast.indexOf('(') + 1, toast.length() - 1));
        assertTrue(log.getName().contains("_modified_last_10min_"));
        // The saved log must equal the text shown in the dialog, byte for byte.
        assertEquals(listed, new String(Files.readAllBytes(log.toPath())));
    }

    @Test
    public void vacuumShrinksAFragmentedDatabase() {
        File file = new File(Environment.getDataDirectory(), "data/eu.lorvebex.sdm.vacuumtest/databases/frag.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        db.execSQL("PRAGMA auto_vacuum = NONE"); // Android's SQLite defaults to FULL, which never fragments
        db.execSQL("CREATE TABLE t (x BLOB)");
        // 200 rows of 4096 bytes make about 800 KB of pages; after the DELETE they stay in the
        // file as free pages, so its length stays large.
        for (int i = 0; i < 200; i++) db.execSQL("INSERT INTO t VALUES (zeroblob(4096))");
        db.execSQL("DELETE FROM t");
        db.close();
        long before = file.length();
        SDMmisc m = (SDMmisc) tab("misc");

        m.findViewById(R.id.misc_vacuum_button).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The vacuum must cut the file to under a tenth of its former length.
        assertTrue(file.length() < before / 10);
        String shown = text(ShadowDialog.getLatestDialog().findViewById(R.id.details));
        assertTrue(shown, shown.contains(" reclaimed\n"));
        // The saved amount shown is the length difference formatted as the tab formats sizes,
        // followed by the path on a new line.
        assertTrue(shown, shown.contains("Saved " + android.text.format.Formatter.formatFileSize(m, before - file.length()) + "\n " + file.getPath()));
    }

    @Test
    public void errorPathsLeaveTheTabsWorking() {
        SDMsearch s = (SDMsearch) tab("searcher");
        CheckBox wholeFileSystem = s.findViewById(R.id.searcher_cb_name_only);
        // Ticking the whole-file-system box is refused while locked: it unticks itself and the
        // activation dialog opens.
        wholeFileSystem.setChecked(true); // root search needs the unlocker
        assertFalse(wholeFileSystem.isChecked());
        assertEquals("Activation needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A key with "_none" matches no file, so the empty view must show.
        search(s, key + "_none", null);
        assertEquals(0, s.adapter.getCount());
        assertEquals("0 files found", text(s.findViewById(R.id.searcher_filecount)));
        assertEquals(View.VISIBLE, s.findViewById(android.R.id.empty).getVisibility());

        SDMmisc m = (SDMmisc) tab("misc");
        m.findViewById(R.id.misc_show_modified_button).performClick();
        answer("abc", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please enter a whole number.", ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.misc_show_modified_button).performClick();
        // Seven digits exceed the 6 digit limit and are refused with their own toast.
        answer("1234567", AlertDialog.BUTTON_POSITIVE);
        assertEquals("The number is too long: at most 6 digits.", ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.misc_show_modified_button).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        answer("", AlertDialog.BUTTON_POSITIVE);
        // Empty input opens no new dialog, so the latest dialog is still the input dialog.
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }
}
