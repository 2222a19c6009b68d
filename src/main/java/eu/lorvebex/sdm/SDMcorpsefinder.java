/*
 * Lists entries from a CorpseFinderAdapter, each with a path, a name and a count of entries, and
 * deletes one on tap or all after a confirmation. refresh starts a CorpseRefreshTask to rebuild
 * the list. A long press offers a CorpseScriptTask for the row or the exclude dialog for its name.
 * No action here checks for root. selectedPosition links the tap or long press to the dialog and
 * menu handlers that read it afterwards.
 */
package eu.lorvebex.sdm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.xbsdman.R;

public class SDMcorpsefinder extends ListActivity {

    private final String logTag = "eu.lorvebex.sdm.SDMcorpsefinder";
    public static SafeProgressDialog appState;
    Context context;
    /**
     * Last tapped or long-pressed row. Dialog 1 and both context menu actions use it.
     */
    int selectedPosition = 0;
    CorpseFinderAdapter adapter;
    TextView sizeText;

    @Override
    public void onCreate(Bundle icicle) {

        context = this;
        SDMmain.prepareContext(context);
        setContentView(R.layout.corpsetablayout);
        getListView().setEmptyView(findViewById(android.R.id.empty));
        adapter = new CorpseFinderAdapter(this);
        setListAdapter(adapter);
        // The header starts with its layout text and is rewritten on each row tap.
        sizeText = (TextView) findViewById(R.id.appsSizeView);
        registerForContextMenu(getListView());
        super.onCreate(icicle);
        if (SDMmain.debug)
            Log.d(logTag, "SDMcorpsefinder created");
    }

    @Override
    public void onResume() {
        // Redraws the rows from the adapter whenever the screen returns.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row is saved here because onContextItemSelected receives only the MenuItem.
        selectedPosition = info.position;
        menu.add(0, 0, 0, context.getText(R.string.creatlist_button));
        menu.add(0, 1, 0, context.getText(R.string.appinfo_button));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu id 0 runs a CorpseScriptTask for the row, and id 1 opens the exclude dialog with
        // the entry's name. Other ids return false.
        if (item.getItemId() == 0) {
            new CorpseScriptTask(this, this, selectedPosition).execute();
        } else if (item.getItemId() == 1) {
            String temp = adapter.getCorpseName(selectedPosition);
            SDMmain.showAddExcludeDialog(temp);
        } else
            return false;
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        selectedPosition = position;
        showDialog(1);
        // A tap also rewrites the header with the adapter's current count. For example, a count of
        // 4 gives the end_result_corpses text, then "4", then the end_result_corpses_2 text.
        sizeText.setText((String) context.getText(R.string.end_result_corpses) + adapter.getCorpseCount()
                + context.getText(R.string.end_result_corpses_2));

        super.onListItemClick(l, v, position, id);
    }

    public void refresh(View view) {
        // The list is rebuilt by a CorpseRefreshTask.
        new CorpseRefreshTask(this, this).execute();
    }

    public void cleanAll(View view) {
        // Always asks for confirmation, with no root check.
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids: 1 asks to delete the tapped entry's path, 0 asks to clean all. Unlike the
        // other screens, the "no" buttons use corpse-specific listeners instead of a no-op. An
        // unknown id yields null.
        AlertDialog dialog;
        switch (id) {
            case 1:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(context.getText(R.string.title_notice))
                        .setCancelable(true)
                        .setMessage(
                                context.getText(R.string.singledelete_hint_1)
                                        + adapter.getCorpsePath(selectedPosition)
                                        + context.getText(R.string.singledelete_hint_2))
                        .setNegativeButton(context.getText(R.string.button_no),
                                new CorpseFinderCancelListener(this))
                        .setPositiveButton(context.getText(R.string.button_yes),
                                new CorpseFinderDeleteListener(this)).create();
                break;
            case 0:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(context.getText(R.string.title_notice))
                        .setCancelable(true)
                        .setMessage(context.getString(R.string.confirmation_clean_all))
                        .setNegativeButton(context.getText(R.string.button_no),
                                new CorpseFinderIgnoreListener(this))
                        .setPositiveButton(context.getText(R.string.button_yes),
                                new CorpseFinderCleanAllListener(this)).create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The path is rebuilt on each show because dialog 1 is created once and reused.
        switch (id) {
            case 1:
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage(context.getText(R.string.singledelete_hint_1)
                        + adapter.getCorpsePath(selectedPosition)
                        + context.getText(R.string.singledelete_hint_2));
                break;
        }
    }
}
