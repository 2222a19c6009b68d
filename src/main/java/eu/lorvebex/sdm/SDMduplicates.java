/*
 * Lists duplicate files from a DuplicatesAdapter and deletes one on tap or the checked selection
 * through confirmation dialogs. Deleting needs both SDMmain.hasRoot and SDMmain.unlocked. Without
 * root, dialog 2 offers to unlock; with root but not unlocked, hasRoot is cleared, so later
 * attempts end at dialog 2. A long press can open the file's path in the explorer tab, which
 * requires this activity to be hosted by SDMmain, and can also show the file's hash or open the
 * exclude dialog. refresh runs a DuplicateCheckTask, and updateSizeText reports its scanned,
 * hashed and duplicate counts.
 */
package eu.lorvebex.sdm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

public class SDMduplicates extends ListActivity {

    private final String logTag = "eu.lorvebex.sdm.SDMduplicates";
    public static SafeProgressDialog appState;
    /**
     * Created in onCreate. Every name, path, hash and count shown here comes from it.
     */
    DuplicatesAdapter adapter;
    Context context;
    /**
     * Last tapped or long-pressed row. Dialog 0 and every context menu action read it.
     */
    int selectedPosition;
    /**
     * Context menu ids; onContextItemSelected dispatches on these three values.
     */
    private final int openMenuId = 1;
    private final int detailsMenuId = 2;
    private final int deleteMenuId = 3;
    private TextView sizeText;

    private SharedPreferences prefs;
    /**
     * The editor is created once in onCreate and reused by the open-in-explorer action.
     */
    private SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle icicle) {
        context = this;
        SDMmain.prepareContext(context);

        setContentView(R.layout.duplicateslayout);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        getListView().setEmptyView(findViewById(android.R.id.empty));
        adapter = new DuplicatesAdapter(this);
        setListAdapter(adapter);
        sizeText = (TextView) findViewById(R.id.appsSizeView);
        sizeText.setText(context.getText(R.string.refresh_hint));
        registerForContextMenu(getListView());
        super.onCreate(icicle);
        if (SDMmain.debug)
            Log.d(logTag, "SDMduplicates created");

    }

    @Override
    public void onResume() {
        // Unlike the other screens, resuming calls the adapter's refresh rather than only
        // redrawing. Without root, a toast warns on every resume.
        adapter.refresh();
        if (!SDMmain.hasRoot)
            Toast.makeText(context, context.getText(R.string.toast_rootfail), Toast.LENGTH_LONG)
                    .show();
        super.onResume();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        selectedPosition = info.position;
        // The open item is left out when SDMmain.hideExplorer is set; the other two items are
        // always added.
        if (!SDMmain.hideExplorer)
            menu.add(0, openMenuId, 0, context.getText(R.string.explorer_menu));
        menu.add(0, detailsMenuId, 0, context.getText(R.string.creatlist_button));
        menu.add(0, deleteMenuId, 0, context.getText(R.string.appinfo_button));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == openMenuId) {
            if (SDMmain.hasRoot) {
                // The path is stored under explorer_extra_path and committed synchronously before
                // the tab switch.
                prefsEditor.putString("explorer_extra_path", adapter.getFilePath(selectedPosition));
                prefsEditor.commit();
                ((SDMmain) getParent()).switchTab(1);
            } else
                showDialog(2);
        } else if (item.getItemId() == detailsMenuId) {
            // Shows the file's name as the title, and the hash and full path as the body.
            DetailsDialog details = new DetailsDialog(this);
            details.setTitle(context.getText(R.string.duplicates_details_title)
                    + adapter.getName2(selectedPosition));
            details.setDetailsText(context.getText(R.string.duplicates_hash)
                    + adapter.getHash(selectedPosition) + "\n\n"
                    + adapter.getFilePath(selectedPosition));
            details.show();
        } else if (item.getItemId() == deleteMenuId) {
            // The exclude dialog gets the full file path of the row.
            String temp = adapter.getFilePath(selectedPosition);
            SDMmain.showAddExcludeDialog(temp);
        } else
            return false;
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // There are three cases. Without root, the unlock dialog appears. With root and unlocked,
        // the row is kept and dialog 0 confirms deleting it. With root but not unlocked, nothing
        // is shown and only hasRoot is cleared.
        if (!SDMmain.hasRoot)
            showDialog(2);
        else if (SDMmain.unlocked) {
            selectedPosition = position;
            showDialog(0);
        } else
            // not unlocked: root-dependent actions get disabled
            SDMmain.hasRoot = false;
        super.onListItemClick(l, v, position, id);
    }

    public void refresh(View view) {
        // The scan runs in a DuplicateCheckTask, which is given this activity for both of its
        // arguments.
        new DuplicateCheckTask(this, this).execute();
    }

    public void cleanSelection(View view) {
        // Follows the same three cases as a row tap, but confirms with dialog 1 for the checked
        // rows.
        if (!SDMmain.hasRoot)
            showDialog(2);
        else if (SDMmain.unlocked)
            showDialog(1);
        else
            SDMmain.hasRoot = false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids: 0 confirms one file, 1 confirms the selection, 2 is the root error with
        // dismiss and unlock buttons. Each button has its own duplicates listener, and an unknown
        // id yields null.
        AlertDialog dialog;
        switch (id) {
            case 0:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(context.getText(R.string.title_notice))
                        .setCancelable(true)
                        .setMessage(
                                context.getText(R.string.singledelete_hint_1)
                                        + adapter.getName2(selectedPosition) + "?\n"
                                        + context.getText(R.string.singledelete_hint_2))
                        .setNegativeButton(context.getText(R.string.button_no),
                                new DuplicatesIgnoreListener(this))
                        .setPositiveButton(context.getText(R.string.button_yes),
                                new DuplicatesDeleteOneListener(this)).create();
                break;
            case 1:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(context.getText(R.string.title_notice))
                        .setCancelable(true)
                        .setMessage(context.getText(R.string.applist_hint))
                        .setNegativeButton(context.getText(R.string.button_no),
                                new DuplicatesCancelListener(this))
                        .setPositiveButton(context.getText(R.string.button_yes),
                                new DuplicatesDeleteListener(this)).create();
                break;
            case 2:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(context.getText(R.string.title_error))
                        .setCancelable(true)
                        .setMessage(context.getText(R.string.dialog_rooterror))
                        .setNegativeButton(context.getText(R.string.dialog_no),
                                new DuplicatesDismissListener(this))
                        .setPositiveButton(context.getText(R.string.dialog_yes),
                                new DuplicatesUnlockListener(this)).create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 0 is reused after its first creation, so the file name is rebuilt here on each
        // show.
        switch (id) {
            case 0:
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage(context.getText(R.string.singledelete_hint_1)
                        + adapter.getName2(selectedPosition)
                        + context.getText(R.string.singledelete_hint_2));
                break;
        }
    }

    public void updateSizeText() {
        // Joins three counts between four texts. For example, 120 files scanned, 30 hashed and 6
        // adapter entries give end_result_duplicates, then "120", then _2, then "30", then _3,
        // then "6", then _4.
        sizeText.setText((String) context.getText(R.string.end_result_duplicates)
                + adapter.getScannedCount() + context.getText(R.string.end_result_duplicates_2)
                + adapter.getHashedCount() + context.getText(R.string.end_result_duplicates_3)
                + adapter.size() + context.getText(R.string.end_result_duplicates_4));
    }

}
