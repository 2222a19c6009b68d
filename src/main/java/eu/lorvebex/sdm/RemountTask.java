/*
 * Shows a spinner, runs the adapter's remount on a worker thread, then reports on the UI thread.
 * The progress dialog is the static one that the other tasks also use, and it is dismissed after
 * the toast.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Runs the adapter's remountSystem (/system read-write), then shows one result toast; this task
 * does not call notifyDataSetChanged.
 */
class RemountTask extends AsyncTask {
	final SDMexplorer explorer;

	private ListActivity activity;

	public RemountTask(SDMexplorer explorer, ListActivity activity) {
		this.explorer = explorer;
		this.activity = activity;
	}

	protected void onPreExecute() {
		SDMexplorer.progressDialog = new SafeProgressDialog(activity);
		SDMexplorer.progressDialog.setMessage(explorer.context
				.getText(R.string.sdmexplorer_unzipping));
		SDMexplorer.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The maximum is zero and no progress is published, so only the spinner shows.
		SDMexplorer.progressDialog.setMax(0);
		SDMexplorer.progressDialog.show();
	}

	/**
	 * Returns the adapter's result unchanged; doInBackground calls this on a worker thread.
	 */
	protected Boolean deleteAll(String... s) {

		return SDMexplorer.adapter.remountSystem();

	}

	protected void handleResult(Boolean successful) {
		// A false result picks the exception text and a true result picks the done-all text.
		if (!successful) {
			Toast.makeText(activity,
					explorer.context.getText(R.string.exception),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity,
					explorer.context.getText(R.string.message_doneall),
					Toast.LENGTH_LONG).show();
		}
		SDMexplorer.progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute() passes no values; none are read.
		return deleteAll();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);
	}
}
