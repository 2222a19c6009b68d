/*
 * Runs one permission change on a worker thread behind a spinner dialog, then reports back on the
 * UI thread. onPreExecute builds the dialog, doInBackground calls performCopy, and onPostExecute
 * passes its Boolean to handleResult. The dialog is kept in the static SDMexplorer.progressDialog
 * that the other tasks also use, so handleResult dismisses whichever dialog was stored there last.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Changes the permissions of the item at position to path (e.g. "755") through the shared adapter;
 * overwrite is the recursive flag, passed through unchanged.
 */
class ChmodTask extends AsyncTask {
	final SDMexplorer explorer;

	private ListActivity activity;
	private int position;
	private String path;
	private boolean overwrite;

	public ChmodTask(SDMexplorer explorer, ListActivity activity, int position,
			String path, boolean overwrite) {
		this.explorer = explorer;
		this.activity = activity;
		this.position = position;
		this.path = path;
		this.overwrite = overwrite;
	}

	/**
	 * Runs on the UI thread before the background work, so the item name at position is read from
	 * the adapter before any change is made.
	 */
	protected void onPreExecute() {
		SDMexplorer.progressDialog = new SafeProgressDialog(activity);
		SDMexplorer.progressDialog.setMessage(explorer.context
				.getText(R.string.operation_copying)
				+ "("
				+ SDMexplorer.adapter.getItemName(position)
				+ ") to "
				+ path);
		SDMexplorer.progressDialog.setIndeterminate(true);
		SDMexplorer.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SDMexplorer.progressDialog.show();
	}

	protected Boolean performCopy(String... s) {

		return SDMexplorer.adapter.changePermissions(position, path, overwrite);

	}

	/**
	 * Runs on the UI thread; a true result shows a long toast, and the list is redrawn whatever
	 * the result.
	 */
	protected void handleResult(Boolean successful) {
		if (successful) {
			Toast.makeText(activity,
					explorer.context.getText(R.string.operation_done),
					Toast.LENGTH_LONG).show();
		}
		SDMexplorer.adapter.notifyDataSetChanged();
		SDMexplorer.progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute() passes no values; none are read.
		return performCopy();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);

	}
}
