/*
 * Renames the item at one position to path on a worker thread behind a spinner dialog, then
 * redraws the list on the UI thread. The dialog is kept in the static SDMexplorer.progressDialog
 * that the other tasks also use, and handleResult dismisses it.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

class RenameTask extends AsyncTask {
	final SDMexplorer explorer;

	private ListActivity activity;
	private int position;
	private String path;

	public RenameTask(SDMexplorer explorer, ListActivity activity, int position, String path) {
		this.explorer = explorer;
		this.activity = activity;
		this.position = position;
		this.path = path;
	}

	protected void onPreExecute() {
		SDMexplorer.progressDialog = new SafeProgressDialog(activity);
		// The name is read on the UI thread before renameItem runs, so the message shows the old
		// name.
		SDMexplorer.progressDialog.setMessage(explorer.context
				.getText(R.string.operation_renaming)
				+ "("
				+ SDMexplorer.adapter.getItemName(position)
				+ ")");
		SDMexplorer.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SDMexplorer.progressDialog.setMax(1);
		SDMexplorer.progressDialog.show();
	}

	protected Boolean renameItem(String... s) {

		return SDMexplorer.adapter.renameItem(position, path);

	}

	protected void handleResult(Boolean successful) {
		// A true result shows a long toast with the exception string; the list is redrawn either
		// way.
		if (successful) {
			Toast.makeText(activity,
					explorer.context.getText(R.string.exception),
					Toast.LENGTH_LONG).show();
		}
		SDMexplorer.adapter.notifyDataSetChanged();
		SDMexplorer.progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute() passes no values; none are read.
		return renameItem();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);
	}
}
