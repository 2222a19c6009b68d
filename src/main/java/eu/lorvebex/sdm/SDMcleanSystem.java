/*
 * Shows system cleaning categories from a SystemCleanerAdapter and deletes one category on tap, or
 * all of them after a confirmation. Unlike the app cleaner, no action here checks for root. The
 * adapter sits in a static field, so invalidateAdapter can reload categories without an activity
 * instance; that field holds whichever adapter onCreate built last. A long press opens no menu of
 * choices and instead starts a SaveSystemListTask for the pressed row.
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

import com.zaldevan.xbsdman.R;

public class SDMcleanSystem extends ListActivity {

    private final String logTag = "eu.lorvebex.sdm.SDMcleansystem";
    protected static SafeProgressDialog appState;
    Context context;
    /**
     * Starts at 0. A row tap sets it before dialog 1, whose message names that category.
     */
    int selectedPosition = 0;
    private TextView sizeText;
    /**
     * Static so that invalidateAdapter and updateSizeText can reach it. Each onCreate replaces it.
     */
    static SystemCleanerAdapter adapter;

    @Override
    public void onCreate(Bundle icicle) {
        context = this;
        SDMmain.prepareContext(context);
        setContentView(R.layout.cleansystemlayout);
        getListView().setEmptyView(findViewById(android.R.id.empty));
        adapter = new SystemCleanerAdapter(this);
        setListAdapter(adapter);
        // Left with its layout text until updateSizeText fills it.
        sizeText = (TextView) findViewById(R.id.appsSizeView);
        registerForContextMenu(getListView());
        super.onCreate(icicle);
        if (SDMmain.debug)
            Log.d(logTag, "SDMcleansystems created");
    }

    @Override
    public void onResume() {
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        selectedPosition = position;
        showDialog(1);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // No menu items are ever added, so this just reports every selection as handled.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The save task starts as soon as the menu is built, for the long-pressed row. The menu
        // itself stays empty.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        new SaveSystemListTask(this, this, position).execute();
    }

    public static void invalidateAdapter() {
        // The null check covers calls made before any onCreate has built an adapter.
        if (adapter != null)
            adapter.loadCategories();
    }

    public void refresh(View view) {
        // The category scan runs in a CleanSystemScanTask.
        new CleanSystemScanTask(this, this).execute();
    }

    public void cleanAll(View view) {
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids: 0 confirms cleaning every category, 1 confirms the tapped category. Both
        // "no" buttons use NoOpListener, and an unknown id yields null.
        AlertDialog dialog;
        switch (id) {
            case 1:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(context.getText(R.string.title_notice))
                        .setCancelable(true)
                        .setMessage(
                                context.getText(R.string.singledelete_hint_1)
                                        + adapter.getCategoryName(selectedPosition)
                                        + context.getString(R.string.singledelete_hint_2))
                        .setNegativeButton(context.getText(R.string.button_no),
                                new NoOpListener())
                        .setPositiveButton(context.getText(R.string.button_yes),
                                new CleanSystemDeleteListener(this)).create();
                break;
            case 0:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(context.getText(R.string.title_notice))
                        .setCancelable(true)
                        .setMessage(context.getText(R.string.confirmation_clean_all))
                        .setNegativeButton(context.getText(R.string.button_no),
                                new NoOpListener())
                        .setPositiveButton(context.getText(R.string.button_yes),
                                new CleanSystemAllListener(this)).create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 1 is created once and then reused, so its message is rebuilt here on each show to
        // name the tapped category.
        switch (id) {
            case 1:
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage(context.getText(R.string.singledelete_hint_1)
                        + adapter.getCategoryName(selectedPosition)
                        + context.getText(R.string.singledelete_hint_2));
                break;
        }
    }

    public void updateSizeText() {
        // Reads the static adapter, so the total comes from the most recently created instance.
        long size = SDMcleanSystem.adapter.getTotalSize();
        sizeText.setText(Formatter.formatFileSize(this, size)
                + context.getText(R.string.size_hint_end));
    }

}
