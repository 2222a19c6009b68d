/*
 * Lists apps from an AppCleaner adapter and cleans their caches one app at a time, for the checked
 * rows, or for all apps, each after a confirmation dialog whose listener does the work. Layout
 * buttons call refresh, cleanAll and cleanSelection. Taps, cleanAll and cleanSelection first check
 * SDMmain.hasRoot and show the root error dialog (id 3) without it; refresh has no such check. Row
 * taps, the context menu and dialog 1 share one piece of state, selectedPosition, which must be
 * set before any of them reads it. updateSizeText turns the adapter's total size into the header
 * text.
 */
package eu.lorvebex.sdm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

public class SDMcleanApps extends ListActivity {

    private final String logTag = "eu.lorvebex.sdm.SDMcleanapps";

    protected static SafeProgressDialog appState;
    /**
     * Built in onCreate. Every row lookup used here goes through it: the app name, the package
     * name and the total size.
     */
    AppCleaner adapter;
    Context context;
    /**
     * Index of the last tapped or long-pressed row. Both paths overwrite it, so the most recent
     * gesture decides which app dialog 1 and the context menu actions refer to.
     */
    int selectedPosition;
    private TextView sizeText;

    @Override
    public void onCreate(Bundle icicle) {
        context = this;
        SDMmain.prepareContext(context);
        setContentView(R.layout.cleanappslayout);
        getListView().setEmptyView(findViewById(android.R.id.empty));
        adapter = new AppCleaner(this);
        setListAdapter(adapter);
        sizeText = (TextView) findViewById(R.id.appsSizeView);
        // The header shows the refresh hint until updateSizeText writes a size into it.
        sizeText.setText(context.getText(R.string.refresh_hint));
        ListView lv = getListView();
        lv.setItemsCanFocus(false);
        // Rows keep a checked state in multiple-choice mode. setItemsCanFocus(false) stops row
        // children from taking the taps that toggle it.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        registerForContextMenu(getListView());
        super.onCreate(icicle);
        if (SDMmain.debug)
            Log.d(logTag, "SDMcleanapps created");
    }

    @Override
    public void onResume() {
        // Redraws the rows from the adapter's current data each time the screen comes back.
        // Without root, a toast warns on every resume, not just the first.
        adapter.notifyDataSetChanged();
        if (!SDMmain.hasRoot)
            Toast.makeText(context, context.getText(R.string.toast_rootfail), Toast.LENGTH_LONG)
                    .show();
        super.onResume();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (SDMmain.hasRoot) {
            // The position is stored before showDialog(1) because onPrepareDialog builds that
            // dialog's message from it.
            selectedPosition = position;
            showDialog(1);
        } else
            showDialog(3);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu id 0 starts a SaveAppListTask for the long-pressed row. Id 1 opens the exclude
        // dialog for that row's package name. Any other id returns false so the framework goes on
        // handling it.
        if (item.getItemId() == 0)
            new SaveAppListTask(this, this, selectedPosition).execute();
        else if (item.getItemId() == 1) {
            String temp = adapter.getPackageName(selectedPosition);
            SDMmain.showAddExcludeDialog(temp);
        } else
            return false;
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row is saved here because onContextItemSelected receives only the MenuItem, not the
        // row it was opened on.
        selectedPosition = info.position;
        menu.add(0, 0, 0, context.getText(R.string.creatlist_button));
        menu.add(0, 1, 0, context.getText(R.string.appinfo_button));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public void refresh(View view) {
        // The scan runs in a CleanCacheTask, which is given this activity for both of its
        // arguments.
        new CleanCacheTask(this, this).execute();
    }

    public void cleanAll(View view) {
        if (SDMmain.hasRoot)
            showDialog(0);
        else
            showDialog(3);
    }

    public void cleanSelection(View view) {
        if (SDMmain.hasRoot)
            showDialog(2);
        else
            showDialog(3);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids: 0 confirms cleaning all, 1 confirms one app, 2 confirms the checked
        // selection, and 3 is the root error, whose yes button uses UnlockerMarketListener. Every
        // "no" button uses NoOpListener. An unknown id yields null.
        AlertDialog dialog;
        switch (id) {
            case 1:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(context.getText(R.string.title_notice))
                        .setCancelable(true)
                        .setMessage(
                                context.getText(R.string.singledelete_hint_1)
                                        + adapter.getAppName(selectedPosition)
                                        + context.getText(R.string.singledelete_hint_2))
                        .setNegativeButton(context.getText(R.string.button_no),
                                new NoOpListener())
                        .setPositiveButton(context.getText(R.string.button_yes),
                                new CleanAppsDeleteListener(this)).create();
                break;
            case 2:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(context.getText(R.string.title_notice))
                        .setCancelable(true)
                        .setMessage(context.getText(R.string.applist_hint))
                        .setNegativeButton(context.getText(R.string.button_no),
                                new NoOpListener())
                        .setPositiveButton(context.getText(R.string.button_yes),
                                new CleanAppsSelectionListener(this)).create();
                break;
            case 0:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(context.getText(R.string.title_notice))
                        .setCancelable(true)
                        .setMessage(context.getText(R.string.confirmation_clean_all))
                        .setNegativeButton(context.getText(R.string.button_no),
                                new NoOpListener())
                        .setPositiveButton(context.getText(R.string.button_yes),
                                new CleanAppsUnlockCheckListener(this)).create();
                break;
            case 3:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(context.getText(R.string.title_error))
                        .setCancelable(true)
                        .setMessage(context.getText(R.string.dialog_rooterror))
                        .setNegativeButton(context.getText(R.string.dialog_no),
                                new NoOpListener())
                        .setPositiveButton(context.getText(R.string.dialog_yes),
                                new UnlockerMarketListener(this)).create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once per id and then reused. The message is rebuilt here on
        // each show so it names the app of the tapped row, not the first one.
        switch (id) {
            case 1:
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage(context.getText(R.string.singledelete_hint_1)
                        + adapter.getAppName(selectedPosition)
                        + context.getText(R.string.singledelete_hint_2));
                break;
        }
    }


    public void updateSizeText() {
        // formatFileSize turns the byte total into a readable size with a unit. The size_hint_end
        // text is then appended to it.
        long size = adapter.getTotalSize();
        sizeText.setText(Formatter.formatFileSize(this, size)
                + context.getText(R.string.size_hint_end));
    }

}
