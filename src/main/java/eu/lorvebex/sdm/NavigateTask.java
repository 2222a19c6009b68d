/*
 * Moves the file list to another directory on a worker thread. Then, on the UI thread, it redraws
 * the list, shows the new path in the header and saves that path to preferences. The shared static
 * progress dialog is created first and dismissed last.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

class NavigateTask extends AsyncTask {
	final SDMexplorer explorer;

	private ListActivity activity;
	private int position;
	private String path;

	public NavigateTask(SDMexplorer explorer, ListActivity activity,
			int position, String path) {
		this.explorer = explorer;
		this.activity = activity;
		this.position = position;
		this.path = path;
	}

	protected void onPreExecute() {
		SDMexplorer.progressDialog = new SafeProgressDialog(activity);
		SDMexplorer.progressDialog
				.setMessage(explorer.context.getText(R.string.message_loading));
		SDMexplorer.progressDialog.setIndeterminate(true);
		SDMexplorer.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SDMexplorer.progressDialog.setMax(1);
		SDMexplorer.progressDialog.show();
	}

	protected Boolean performOperation(String... s) {

		// A non-null path is passed to goToParent; a null path opens the item at position instead.
		if (path != null) {
			return SDMexplorer.adapter.goToParent(path);
		} else {
			return SDMexplorer.adapter.openItem(position);
		}
	}

	protected void handleResult(Boolean successful) {
		if (successful) {
			Toast.makeText(activity,
					explorer.context.getText(R.string.message_done),
					Toast.LENGTH_LONG).show();
		}
		SDMexplorer.adapter.notifyDataSetChanged();
		explorer.headerField.setText(SDMexplorer.adapter.getCurrentPath());
		// A trailing slash is added, e.g. current path "/sdcard/music" is stored as
		// "/sdcard/music/", and commit writes it synchronously on the UI thread.
		SDMexplorer.prefsEditor.putString("SDMexplorer.savedPath", SDMexplorer.adapter.getCurrentPath() + "/");
		SDMexplorer.prefsEditor.commit();
		SDMexplorer.progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute() passes no values; none are read.
		return performOperation();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);
	}
}
