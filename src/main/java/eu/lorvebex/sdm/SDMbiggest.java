/*
 * List screen backed by BiggestAdapter. A row click passes the clicked file's path to another tab
 * through shared preferences, and refresh starts a BiggestScanTask to fill the list.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.zaldevan.xbsdman.R;

public class SDMbiggest extends ListActivity {
	private final String logTag = "eu.lorvebex.sdm.SDMbiggest";
	BiggestAdapter listAdapter;
	SharedPreferences prefs;
	private Context context;
	private SharedPreferences.Editor prefsEditor;
	static SafeProgressDialog progressDialog;

	/** called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		SDMmain.prepareContext(context);
		setContentView(R.layout.biggest);
		getListView().setEmptyView(findViewById(android.R.id.empty));
		listAdapter = new BiggestAdapter(this, context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		setListAdapter(listAdapter);
		if (SDMmain.debug)
			Log.d(logTag, "SDMbiggest created");

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The path is stored and committed before the switch, so tab 1 can read
		// "explorer_extra_path" once it opens. The cast requires this activity to be hosted inside
		// SDMmain.
		prefsEditor.putString("explorer_extra_path", listAdapter.getFilePath(position));
		prefsEditor.commit();
		((SDMmain) getParent()).switchTab(1);
	}

	public void refresh(View view) {
		new BiggestScanTask(this, this).execute();
	}

}
