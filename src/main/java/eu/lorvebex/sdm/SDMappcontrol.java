/*
 * List screen backed by AppControlAdapter, with a search box filter, multiple-choice rows and a
 * context menu. The list reloads in a background task on every resume and on refresh. A row click
 * starts an AppMenuTask for that position. The context menu either starts an AppDetailsTask or
 * asks SDMmain to add the row's label as an exclude.
 */
package eu.lorvebex.sdm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

public class SDMappcontrol extends ListActivity {
    private final String logTag = "eu.lorvebex.sdm.SDMappcontrol";
    protected static SafeProgressDialog progressDialog;
    SharedPreferences prefs;
    EditText searchBox;
    AppControlAdapter adapter;
    Context context;
    private final int defaultDialogId = 0;
    /**
     * Written when the context menu is built and read when one of its items is chosen, so the
     * chosen action applies to the long-pressed row.
     */
    private int selectedPosition;
    private TextWatcher searchWatcher;

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
		context = this;
		// Called first, before any view or adapter setup.
		SDMmain.prepareContext(context);
		setContentView(R.layout.appcontrol);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		getListView().setEmptyView(findViewById(android.R.id.empty));
		adapter = new AppControlAdapter(this);
		setListAdapter(adapter);

		ListView listView = getListView();
		// Rows cannot take focus, so taps reach onListItemClick.
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		registerForContextMenu(getListView());

		searchWatcher = new SearchWatcher(this);
		searchBox = ((EditText) findViewById(R.id.search_box));
		searchBox.addTextChangedListener(searchWatcher);

		super.onCreate(savedInstanceState);
		if (SDMmain.debug)
			Log.d(logTag, "SDMappcontrol created");

    }

    public void onResume() {
		super.onResume();
		searchBox.addTextChangedListener(searchWatcher);
		// Runs on every resume, including the first one right after onCreate.
		new AppListRefreshTask(this, this).execute();
    }

    public void onPause() {
		super.onPause();
		searchBox.removeTextChangedListener(searchWatcher);
    }

    protected void onListItemClick(ListView parent, View view, int position, long id) {
		new AppMenuTask(this, this, position).execute();
		super.onListItemClick(parent, view, position, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		selectedPosition = info.position;
		menu.add(0, 0, 0, context.getText(R.string.view_app_details));
		menu.add(0, 1, 0, context.getText(R.string.ban));
		super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
		// Item ids 0 and 1 match the ids given to menu.add in onCreateContextMenu.
		if (item.getItemId() == 0) {
			new AppDetailsTask(this, this, selectedPosition).execute();
		} else if (item.getItemId() == 1) {
			Toast toast = Toast.makeText(context, "Adding exclude", Toast.LENGTH_SHORT);
			toast.show();
			SDMmain.showAddExcludeDialog(adapter.getLabel(selectedPosition));
		} else {
			// False for any other item, so other handlers may process it.
			return false;
		}
		return true;
    }

    public void refresh(View view) {
		new AppListRefreshTask(this, this).execute();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// defaultDialogId is a final field with a constant initializer, so it can serve as a
			// case label.
			case defaultDialogId:
				// Both buttons use NoOpListener, so the dialog only shows its message and closes.
				dialog = new AlertDialog.Builder(this).setTitle(context.getText(R.string.sdm_non_market_title)).setCancelable(true).setMessage(
						context.getText(R.string.sdm_non_market_message)).setNegativeButton(context.getText(R.string.cancel),
						new NoOpListener()).setPositiveButton(context.getText(R.string.yes),
						new NoOpListener()).create();
				break;

			default:
				break;
		}
		// Any other id returns null.
		return dialog;
    }

}
