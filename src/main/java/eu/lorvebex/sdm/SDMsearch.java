/*
 * A search screen that lists results in a SearcherAdapter and lets the user act on one of them.
 * search() copies the query, the name-only option and an optional path into a SearchEntry and
 * starts a SearchTask with it. A tap or long press on a row stores the row in selectedPosition and
 * opens the context menu. onContextItemSelected, onCreateDialog and onPrepareDialog all read the
 * file's name or path from the adapter at that position, so it must be set before any of them run.
 * Copy and cut depend on SDMmain.limitedMode and SDMmain.unlocked.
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
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.net.URLConnection;

public class SDMsearch extends ListActivity {
	Context context;
	/** Preference things */
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;

	/** Logger / Debugger tags */
	private final String tag = "eu.lorvebex.sdm.SDMsearch";
	public static SafeProgressDialog mainHelper;

	/** Input/Output */
	private TextView countView;
	private EditText queryInput;
	CheckBox optionCheckBox;
	private CheckBox pathCheckBox;
	EditText pathInput, renameInput;

	/** Other */
	int selectedPosition;
	/**
	 * Cleared each time the rename action is picked from the context menu.
	 */
	static String renameText = "";
	SearcherAdapter adapter;

	/** ContextMenu Item Names */
	private final int menuOpen = 1;
	private final int menuCopy = 2;
	private final int menuCut = 3;
	private final int menuRename = 4;
	private final int menuDelete = 5;
	private final int menuMainAction = 6;
	private final int menuExplore = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();		
		SDMmain.prepareContext(context);
		setContentView(R.layout.searcherlayout);
		// The view with android.R.id.empty is shown in place of the list while the adapter has no
		// rows.
		getListView().setEmptyView(findViewById(android.R.id.empty));
		adapter = new SearcherAdapter(this);
		setListAdapter(adapter);
		countView = (TextView) findViewById(R.id.searcher_filecount);
		queryInput = (EditText) findViewById(R.id.searcher_name_contains);
		optionCheckBox = (CheckBox) findViewById(R.id.searcher_cb_name_only);
		optionCheckBox.setOnCheckedChangeListener(new SearchToggleListener(this));
		pathCheckBox = (CheckBox) findViewById(R.id.searcher_cb_path);
		pathInput = (EditText) findViewById(R.id.searcher_path);
		pathInput.setVisibility(View.GONE);
		pathCheckBox.setOnCheckedChangeListener(new SearchVisibilityListener(this));
		renameInput = new EditText(context);
		// The name-only option is hidden in limited mode or without root. search() still reads its
		// checked state.
		if (SDMmain.limitedMode || !SDMmain.hasRoot)
			optionCheckBox.setVisibility(View.GONE);
		registerForContextMenu(getListView());
		// The flag is written right after showDialog(99), so the warning appears only on the first
		// run, however that dialog is closed.
		if (!preferences.getBoolean("searcher.hidewarning", false)) {
			showDialog(99);
			editor.putBoolean("searcher.hidewarning", true);
			editor.commit();
		}

	}
	

	@Override
	public void onResume() {
		// Asks the list to redraw from the adapter's current data whenever the screen comes back
		// to the front.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	/** *** ListMenu ** */

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A plain tap opens the same context menu as a long press. The position is stored first
		// because the menu handlers read it.
		selectedPosition = position;
		v.showContextMenu();
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// This cast holds because the menu is registered only for the list view, whose menus carry
		// adapter position info.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		selectedPosition = info.position;
		menu.add(0, menuOpen, 0,
				context.getText(R.string.searcher_menu_open_in_android));	
		menu.add(0, menuExplore, 0, context.getText(R.string.searcher_menu_go_to));
		// Copy and cut are offered only outside limited mode. They also need SDMmain.unlocked,
		// which is checked when an item is chosen.
		if (!SDMmain.limitedMode) {
			menu.add(0, menuCopy, 0,
					context.getText(R.string.searcher_menu_copy));
			menu.add(0, menuCut, 0, context.getText(R.string.searcher_menu_cut));
		}
		menu.add(0, menuRename, 0,
				context.getText(R.string.searcher_menu_rename));
		menu.add(0, menuDelete, 0, context.getText(R.string.searcher_menu_delete));
		menu.add(0, menuMainAction, 0, context.getText(R.string.ed_open));

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == menuOpen) {
			try {
				Toast.makeText(
						this,
						context.getText(R.string.opening)
								+ adapter.getName(selectedPosition),
						Toast.LENGTH_SHORT).show();
				// The MIME type is guessed from the file name's extension. If no app can handle
				// the intent, startActivity throws, and the catch shows the error toast.
				Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				String path = adapter.getPath(selectedPosition);
				i.setDataAndType(Uri.fromFile(new File(path)), URLConnection
						.guessContentTypeFromName(path));
				startActivity(i);
			} catch (final Exception e) {
				e.printStackTrace();
				Log
						.d(tag,
								"(Searcher) During opening function "
										+ e.toString());
				Toast.makeText(this, context.getText(R.string.searcher_error),
						Toast.LENGTH_SHORT).show();
			}
		} else if (item.getItemId() == menuExplore) {
			// The path is passed through shared preferences under "explorer_extra_path" before
			// switching tabs. The parent activity must be an SDMmain, or the cast throws
			// ClassCastException.
			editor.putString("explorer_extra_path", adapter
					.getPath(selectedPosition));
			editor.commit();
			((SDMmain) getParent()).switchTab(1);
		} else if (item.getItemId() == menuCopy) {
			// When not unlocked, dialog 0 (activation needed) is shown and nothing is added. Cut
			// follows the same rule.
			if (SDMmain.unlocked) {
				if (SDMmain.debug)
					Log.d(tag, "(Searcher) Cross copying "
							+ adapter.getPath(selectedPosition));
				Toast.makeText(
						this,
						context
								.getText(R.string.searcher_menu_added_to_copylist)
								+ adapter.getPath(selectedPosition),
						Toast.LENGTH_SHORT).show();
				SDMexplorer.addFile(adapter.getPath(selectedPosition));
			} else {
				showDialog(0);
			}
		} else if (item.getItemId() == menuCut) {
			if (SDMmain.unlocked) {
				if (SDMmain.debug)
					Log.d(tag, "(Searcher) Cross cuting "
							+ adapter.getPath(selectedPosition));
				Toast.makeText(
						this,
						context.getText(R.string.searcher_menu_added_to_cutlist)
								+ adapter.getPath(selectedPosition),
						Toast.LENGTH_SHORT).show();
				SDMexplorer.addDirectory(adapter.getPath(selectedPosition));
			} else {
				showDialog(0);
			}
		} else if (item.getItemId() == menuRename) {
			// Dialog 2's text and the prefilled name are set in onPrepareDialog, not here.
			renameText = "";
			showDialog(2);
		} else if (item.getItemId() == menuDelete) {
			showDialog(1);
		} else if (item.getItemId() == menuMainAction) {
			SDMmain.showAddExcludeDialog(adapter.getPath(selectedPosition));
		} else
			return false;
		return true;
	}

	/** **************** Search INPUTS ********** */

	public void search(View v) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
		// The path is set only when the path box is checked. info and size are not set here, so
		// the log line shows whatever SearchEntry starts with.
		SearchEntry e = new SearchEntry();
		e.name = queryInput.getText().toString();
		e.selected = optionCheckBox.isChecked();
		if (pathCheckBox.isChecked()) {
			e.path = pathInput.getText().toString();
		}
		if (SDMmain.debug)
			Log.d(tag, "Search starting with parameters " + e.name + " "
					+ e.path + " " + e.info + " " + e.size + " " + e.selected);
		// The activity is passed in both constructor parameters.
		SearchTask t = new SearchTask(this, this, e);
		t.execute();
	}

	/** **************** Simple Dialogs ********* */

	@Override
	protected Dialog onCreateDialog(int id) {
		// Messages built here include the name at selectedPosition when the dialog is first
		// created. Because dialogs are cached per id, onPrepareDialog sets them again on every
		// later showing.
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
					.setTitle(context.getText(R.string.dialog_activation_needed_title))
					.setCancelable(true)
					.setMessage(context.getText(R.string.dialog_activation_needed))
					.setNegativeButton(context.getText(R.string.dialog_activation_needed_negative_text), new SearchCancelListener(this))
					.setPositiveButton(context.getText(R.string.dialog_activation_needed_positive_text), new MarketUnlockListener(this))
					.create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(context.getText(R.string.misc_title_clean_call_history))
					.setCancelable(true)
					.setMessage(	context.getText(R.string.searcher_db_1) + adapter.getName(selectedPosition) + context.getText(R.string.searcher_db_2))
					.setNegativeButton(context.getText(R.string.button_no), new SearchDismissListener(this))
					.setPositiveButton(context.getText(R.string.button_delete), new SearchStartListener(this))
					.create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle(context.getText(R.string.searcher_ds_rename_header))
					.setView(renameInput)
					.setMessage(context.getText(R.string.searcher_ds_rename_body)	+ adapter.getName(selectedPosition)	)
					.setNegativeButton(context.getText(R.string.button_cancel), new SearchNoopListener(this))
					.setPositiveButton(context.getText(R.string.button_ok), new RenameListener(this))
					.create();
			break;
		// First-run notice shown from onCreate; its only button is OK.
		case 99:
			dialog = new AlertDialog
					.Builder(this)
					.setMessage(
							context.getText(R.string.searcher_why_root))
					.setPositiveButton(
							context.getText(R.string.button_ok),
							new SearchKeepListener(this)).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			// The dialog is built once; its message is set again so that it names the file chosen now.
			((AlertDialog) dialog).setMessage(context.getText(R.string.searcher_db_1)
					+ adapter.getName(selectedPosition) + context.getText(R.string.searcher_db_2));
			break;
		case 2:
			((AlertDialog) dialog).setMessage(context
					.getText(R.string.searcher_ds_rename_body)
					+ adapter.getName(selectedPosition));
			// Puts the current name in the rename field so the user edits it instead of typing it
			// again.
			renameInput.setText(adapter.getName(selectedPosition));
			break;
		}
	}
	
	/**
	 * The count is joined straight to the suffix string; for example, 12 rows give "12" followed
	 * by the searcher_filecount_end text.
	 */
	public void updateCountLabel() {
		countView.setText(adapter.getCount() + (String) context.getText(R.string.searcher_filecount_end));
	}

}
