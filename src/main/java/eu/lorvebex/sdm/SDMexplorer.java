/*
 * Shows a directory listing in a list screen backed by a shared static ExplorerAdapter. Navigation
 * runs through NavigateTask on resume, on the back key and when a row of type 2 is tapped; other
 * rows open through an ACTION_VIEW intent. A long press builds a context menu whose entries depend
 * on whether the adapter holds a selection and whether the pressed row is selectable. Each chosen
 * entry edits the adapter's clipboard or selection, starts a background task, or shows a managed
 * dialog. Those dialogs are built once per id and refreshed before each showing, and both steps
 * read selectedPosition, which the click or menu handler must set first.
 */
package eu.lorvebex.sdm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.net.URLConnection;

public class SDMexplorer extends ListActivity {
    private final String logTag = "eu.lorvebex.sdm.SDMexplorer";
    /**
     * Static so the static helpers below can reach it; it is replaced on each onCreate and is null
     * before the first one, which addFile and addDirectory check for.
     */
    static ExplorerAdapter adapter;
    /**
     * Reset to empty just before the rename-style dialog is shown from the context menu.
     */
    static String renameText = "";
    /**
     * Never assigned in this class; the progress helpers dereference it without a null check, so
     * it must be assigned before any of them runs.
     */
    static SafeProgressDialog progressDialog;
    static String lastPath = "";
    /**
     * Assigned in onCreate; onResume and the warning check rely on it being set by then.
     */
    private static SharedPreferences prefs;
    /**
     * Shared editor; every write in this class is followed by commit so the value is stored at
     * once.
     */
    static SharedPreferences.Editor prefsEditor;
    EditText headerField;
    /**
     * Given a phone input type in onCreate so the keyboard favors digits; it is the text view of
     * the dialogSetOwner dialog.
     */
    EditText permissionsField;
    /**
     * Context menu IDs
     */
    private final int menuRemountWritable = Menu.FIRST;
    /**
     * The context menu uses menuRefresh-2 and menuRefresh-1 as the deselect-all and select-all
     * IDs, which evaluate to the same numbers as menuRemountWritable and this constant.
     */
    private final int menuRemountReadOnly = Menu.FIRST + 1;
    private final int menuRefresh = Menu.FIRST + 2;
    private final int menuZip = Menu.FIRST + 3;
    private final int menuCreateFolder = Menu.FIRST + 4;
    private final int menuMoveToCache = Menu.FIRST + 5;
    private final int menuDeleteCache = Menu.FIRST + 6;
    private final int menuCopy = Menu.FIRST + 7;
    private final int menuMove = Menu.FIRST + 8;
    private final int menuDelete = Menu.FIRST + 9;
    private final int menuRename = Menu.FIRST + 10;
    private final int menuProperties = Menu.FIRST + 11;
    private final int menuSend = Menu.FIRST + 12;
    private final int menuInstall = Menu.FIRST + 13;
    private final int menuSize = Menu.FIRST + 14;
    private final int menuAddFavorite = Menu.FIRST + 15;
    /**
     * Dialog IDs form a separate number space passed to showDialog and matched in onCreateDialog
     * and onPrepareDialog; id 0 is also handled there.
     */
    private final int dialogRename = 6;
    private final int dialogDelete = 7;
    private final int dialogChmod = 8;
    private final int dialogSetOwner = 9;

    private final int dialogNewFolder = 14;
    private final int dialogWarning = 99;
    /**
     * Set by a list tap or by opening the context menu, then read later by menu actions and
     * dialogs, so they always act on the last pressed row.
     */
    int selectedPosition;
    Context context;
    EditText renameField;
    EditText newNameField;

    /**
     * normal onCreate for creating views
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        SDMmain.prepareContext(context);
       /** Configure Layout */
        setContentView(R.layout.explorerlayout);
        // The view with id android.R.id.empty is displayed instead of the list whenever the
        // adapter has no rows.
        this.getListView().setEmptyView(this.findViewById(android.R.id.empty));
        adapter = new ExplorerAdapter(this);
        setListAdapter(adapter);
        // These fields are created once and reused as dialog content; because managed dialogs are
        // cached, the same EditText appears on every later showing.
        renameField = new EditText(context);
        newNameField = new EditText(context);
        permissionsField = new EditText(context);
        permissionsField.setInputType(InputType.TYPE_CLASS_PHONE);
        headerField = (EditText) findViewById(R.id.sdm_explorer_header);
        // Without this registration a long press would not call onCreateContextMenu.
        registerForContextMenu(getListView());
        // The flag is written and committed right after showDialog, so the warning appears on the
        // first launch only, whether or not the user reads it.
        if (!prefs.getBoolean("explorer.hidewarning", false)) {
            this.showDialog(dialogWarning);
            prefsEditor.putBoolean("explorer.hidewarning", true);
            prefsEditor.commit();
        }

    }

    /**
     * onResume loads a pending extra path, the last path if rememberPath is enabled, or the default one
     */
    @Override
    public void onResume() {
        // Redraws rows from the adapter's current state before navigation is started below.
        adapter.notifyDataSetChanged();
        super.onResume();
        // Priority: a pending extra path wins, then the saved path if rememberPath is true,
        // otherwise NavigateTask gets no path.
        String extraPath = prefs.getString("explorer_extra_path", "");
        if (extraPath.length() > 0) {
            // Cleared and committed before navigating so the request is consumed once; the next
            // resume falls back to the saved path or none.
            prefsEditor.putString("explorer_extra_path", "");
            prefsEditor.commit();
            new NavigateTask(this, this, 0, extraPath).execute();
        } else {
            String path = prefs.getString("SDMexplorer.savedPath", "");
            // Both conditions are needed: a saved path of "" or a false rememberPath leads to the
            // no-path branch.
            if (path.length() > 0 && prefs.getBoolean("SDMexplorer.rememberPath", false)) {
                new NavigateTask(this, this, 0, path).execute();
            } else {
                new NavigateTask(this, this, 0, null).execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (SDMmain.debug) {
            Log.d(logTag, "Leaving current directory on back button press");
        }
        // super.onBackPressed is not called, so the back key never finishes the activity here;
        // NavigateTask receives 1 and no path instead.
        new NavigateTask(this, this, 1, null).execute();
    }

    /**
     * Puts a single entry into the adapter's selection and marks the clipboard type as 1; does
     * nothing while adapter is null.
     */
    public static void addFile(String file) {
        if (adapter != null) {
            adapter.setSelection(file);
            adapter.setClipboardType(1);
        }
    }

    /**
     * Same as addFile but marks the clipboard type as 2.
     */
    public static void addDirectory(String directory) {
        if (adapter != null) {
            adapter.setSelection(directory);
            adapter.setClipboardType(2);
        }
    }

    public static void incrementProgress() {
        progressDialog.incrementProgressBy(1);
    }

    public static void setProgressMax(int max) {
        progressDialog.setMax(max);
    }

    /**
     * Grows the bar's maximum by one, so a count of 5 becomes 6, letting the total rise while work
     * is still being found.
     */
    public static void increaseProgressMax() {
        progressDialog.setMax(progressDialog.getMax() + 1);
    }

    // LISTENER METHODS
    // /////////////////////////////////////////////////////////////////////////

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Stored for reuse, like the context-menu position.
        selectedPosition = position;
        // Rows of type 2 are handed to NavigateTask with their position; every other type is
        // opened with an external viewer.
        if (adapter.getItemType(selectedPosition) == 2) {
            new NavigateTask(this, this, selectedPosition, null).execute();
        } else {
            try {
                Toast.makeText(SDMexplorer.this, "Opening: " + adapter.getItemName(selectedPosition), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String path = adapter.getItemPath(selectedPosition);
                File file = new File(path);
                // The MIME type is guessed only from the file name's extension and can be null for
                // unknown extensions; if no activity accepts the intent, startActivity throws and
                // the catch block shows the failure toast.
                String mime = URLConnection.guessContentTypeFromName(path);
                intent.setDataAndType(Uri.fromFile(file), mime);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(logTag, "(Explorer) During open function " + e.toString());
                Toast.makeText(SDMexplorer.this, context.getText(R.string.explorer_open_fail), Toast.LENGTH_SHORT).show();
            }
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * creates Context-Menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The position comes from the list's context-menu info and is stored so
        // onContextItemSelected and the dialogs act on this row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        selectedPosition = info.position;
        // The selection state is read once here; the later direct calls to hasSelection return the
        // same value because nothing changes it while the menu is built.
        Boolean hasSelection = adapter.hasSelection();
        Boolean selectable = adapter.isSelectable(selectedPosition);
        // Exactly one of deselect-all and select-all is offered, depending on whether a selection
        // exists.
        if(adapter.hasSelection()) {
            menu.add(0, menuRefresh-2, Menu.NONE, context.getText(R.string.explorer_deselectall));
        }
        if (!adapter.hasSelection()) {
            menu.add(0, menuRefresh-1, Menu.NONE, context.getText(R.string.explorer_selectall));
        }
        // Paste appears only when the clipboard is non-empty; it uses the menuRefresh ID, which
        // onContextItemSelected routes to PasteTask.
        if (adapter.getClipboardSize() > 0) {
            menu.add(0, menuRefresh, Menu.NONE, context.getText(R.string.explorer_paste));
        }
        menu.add(0, menuCreateFolder, Menu.NONE, context.getText(R.string.explorer_mkdir));

        // Without a selection on a selectable row, the single-item entries appear (move to cache,
        // copy, delete, rename, favorite, send, size); with a selection, only the multi-item
        // entries appear (move to cache, copy, properties) besides paste and mkdir.
        if (!hasSelection && selectable) {
            menu.add(0, menuMoveToCache, Menu.NONE, context.getText(R.string.explorer_move_to_cache_single));
        }
        if (hasSelection) {
            menu.add(0, menuDeleteCache, Menu.NONE, context.getText(R.string.explorer_move_to_cache_multi));
        }
        if (!hasSelection && selectable) {
            menu.add(0, menuCopy, Menu.NONE, context.getText(R.string.explorer_copy_single));
        }
        if (hasSelection) {
            menu.add(0, menuMove, Menu.NONE, context.getText(R.string.explorer_copy_multi));
        }
        if (selectable && !adapter.hasSelection()) {
            menu.add(0, menuDelete, Menu.NONE, context.getText(R.string.explorer_delete));
        }
        if (!hasSelection && selectable) {
            menu.add(0, menuRename, Menu.NONE, context.getText(R.string.explorer_rename_single));
        }
        if (hasSelection) {
            menu.add(0, menuProperties, Menu.NONE, context.getText(R.string.explorer_properties));
        }
        if(selectable && !adapter.hasSelection()) {
            menu.add(0, menuAddFavorite, Menu.NONE, context.getText(R.string.uninstaller_add_favs));
        }
        if(selectable && !adapter.hasSelection()) {
            menu.add(0, menuSend, Menu.NONE, context.getText(R.string.explorer_send));
        }
        // Install depends on the row being type 1, no selection and install not disabled; it does
        // not check isSelectable.
        if (adapter.getItemType(selectedPosition) == 1 && !adapter.hasSelection() && !SDMmain.installDisabled) {
            menu.add(0, menuInstall, Menu.NONE, context.getText(R.string.explorer_install));
        }
        if(selectable && !adapter.hasSelection()) {
            menu.add(0, menuSize, Menu.NONE, context.getText(R.string.explorer_size));
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * contextMenu Actions
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning true marks the item as handled; any unmatched ID returns false so the
        // framework can keep dispatching it.
        boolean returnValue = false;
        if (item.getItemId() == menuRefresh-1) {
            // notifyDataSetChanged is needed so the rows redraw with their new selection state.
            adapter.selectAll();
            adapter.notifyDataSetChanged();
        } else if (item.getItemId() == menuRefresh-2) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        } else if (item.getItemId() == menuMoveToCache) {
            // Single-row entries put the pressed row into the clipboard with type 1 (here) or 2
            // (copy); the multi entries hand the whole selection to SaveSelectionTask with the
            // same codes 1 and 2.
            adapter.setClipboardItem(selectedPosition);
            adapter.setClipboardType(1);
        } else if (item.getItemId() == menuDeleteCache) {
            new SaveSelectionTask(this, this, 1).execute();
        } else if (item.getItemId() == menuCopy) {
            adapter.setClipboardItem(selectedPosition);
            adapter.setClipboardType(2);
        } else if (item.getItemId() == menuMove) {
            new SaveSelectionTask(this, this, 2).execute();
        } else if (item.getItemId() == menuDelete) {
            renameText = "";
            this.showDialog(dialogRename);
        } else if (item.getItemId() == menuRename) {
            this.showDialog(dialogDelete);
        } else if (item.getItemId() == menuProperties) {
            this.showDialog(dialogChmod);
        } else if (item.getItemId() == menuSend) {
            this.showDialog(dialogSetOwner);
        } else if (item.getItemId() == menuRefresh) {
            new PasteTask(this, this).execute();
        } else if (item.getItemId() == menuSize) {
            // Runs FileSizeTask for the pressed row only.
            new FileSizeTask(this, this, selectedPosition).execute();
        } else if (item.getItemId() == menuZip) {
            new UnzipTask(this, this, selectedPosition).execute();
        } else if (item.getItemId() == menuCreateFolder) {
            this.showDialog(dialogNewFolder);
        } else if (item.getItemId() == menuInstall) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("audio/3gpp");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + adapter.getItemPath(selectedPosition)));
            startActivity(Intent.createChooser(intent, "Send file"));
        } else if(item.getItemId() == menuAddFavorite) {
            // Passes the pressed row's full path, not its display name.
            SDMmain.showAddExcludeDialog(adapter.getItemPath(selectedPosition));
        }else {
            return returnValue;
        }
        return true;
    }

    /**
     * The public void method taking a View has the signature required for a layout onClick
     * handler.
     */
    public void remount(View v) {
        new RemountTask(this, this).execute();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Each dialog is built once per id and then cached by the activity, so the messages set
        // here go stale unless onPrepareDialog rewrites them.
        switch (id) {
            case 0:
                dialog = new AlertDialog.Builder(this).setTitle(context.getText(R.string.not_available)).setCancelable(true)
                        .setMessage(context.getText(R.string.buy_pro_question))
                        .setNegativeButton(context.getText(R.string.button_no_thanks), new ExplorerIgnoreListener(this))
                        .setPositiveButton(context.getText(R.string.button_visit_market), new ExplorerUnlockListener(this)).create();
                break;
            case dialogRename:
                // The message includes the row name at build time; onPrepareDialog replaces it on
                // each later showing.
                dialog = new AlertDialog.Builder(this).setTitle(context.getText(R.string.explorer_delete)).setView(renameField).setMessage(context.getText(R.string.explorer_rename_text1) + adapter.getItemName(selectedPosition))
                        .setNegativeButton(context.getText(R.string.global_button_cancel), new ExplorerDialogListener(this))
                        .setPositiveButton(context.getText(R.string.button_ok), new ExplorerRenameListener(this)).create();
                break;
            case dialogDelete:
                dialog = new AlertDialog.Builder(this).setTitle(context.getText(R.string.explorer_delete_header)).setCancelable(true)
                        .setMessage(context.getText(R.string.explorer_deletion_question) + adapter.getItemName(selectedPosition) + "?\n" + context.getText(R.string.explorer_deletion_relink_check))
                        .setNegativeButton(context.getText(R.string.global_button_no), new ExplorerCloseListener(this))
                        .setPositiveButton(context.getText(R.string.global_button_yes), new ExplorerDeleteListener(this)).create();
                break;
            case dialogChmod:
                dialog = new AlertDialog.Builder(this).setTitle(context.getText(R.string.explorer_properties)).setMessage(context.getText(R.string.explorer_confirmation))
                        .setNegativeButton(context.getText(R.string.global_button_no), new ExplorerCancelDeleteListener(this))
                        .setPositiveButton(context.getText(R.string.global_button_yes), new ExplorerStartListener(this)).create();
                break;
            case dialogNewFolder:
                dialog = new AlertDialog.Builder(this).setTitle(context.getText(R.string.explorer_mkdir)).setView(newNameField).setMessage(context.getText(R.string.explorer_mkdirprompt))
                        .setNegativeButton(context.getText(R.string.global_button_cancel), new ExplorerSkipListener(this))
                        .setPositiveButton(context.getText(R.string.button_create), new ExplorerNewFolderListener(this)).create();
                break;
            case dialogSetOwner:
                // Three buttons: cancel, a neutral recursive choice, and set, each with its own
                // listener.
                dialog = new AlertDialog.Builder(this).setTitle(context.getText(R.string.explorer_send)).setView(permissionsField).setMessage("\"" + adapter.getItemName(selectedPosition) + "\"\n" + context.getText(R.string.explorer_confirmation_2))
                        .setNegativeButton(context.getText(R.string.global_button_cancel), new ExplorerCancelListener(this))
                        .setNeutralButton(context.getText(R.string.explorer_button_recursive), new ExplorerRecursivePermissionsListener(this))
                        .setPositiveButton(context.getText(R.string.button_set), new ExplorerPermissionsListener(this)).create();
                break;
            case dialogWarning:
                // Has a single OK button and no title.
                dialog = new AlertDialog.Builder(this).setMessage(context.getText(R.string.explorer_warning))
                        .setPositiveButton(context.getText(R.string.button_ok), new ExplorerDismissListener(this)).create();
                break;
        }

        return dialog;
    }

    /**
     * Runs before every showing, including reuse of a cached dialog, so messages name the current
     * row; dialogChmod, dialogNewFolder and dialogWarning have fixed text and are not touched.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {

            case dialogRename:
                ((AlertDialog) dialog).setMessage(context.getText(R.string.explorer_rename_text1) + adapter.getItemName(selectedPosition));
                // Prefills the field with the current name, so for a row named notes.txt the field
                // shows notes.txt, replacing any text typed during an earlier showing.
                renameField.setText(adapter.getItemName(selectedPosition));
                break;
            case dialogDelete:
                ((AlertDialog) dialog).setMessage(context.getText(R.string.explorer_deletion_question) + adapter.getItemName(selectedPosition) + "?\n" + context.getText(R.string.explorer_deletion_relink_check));
                break;
            case dialogSetOwner:
                ((AlertDialog) dialog).setMessage("\"" + adapter.getItemName(selectedPosition) + "\"\n" + context.getText(R.string.explorer_confirmation_2));
                break;
        }
    }
}
