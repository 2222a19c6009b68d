/*
 * Runs the adapter's saveSelection on a worker thread behind the shared static progress dialog,
 * then redraws the list and header on the UI thread.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Saves the selection to the clipboard for copy (position 1) or cut (2), then refreshes the list and
 * the header path.
 */
class SaveSelectionTask extends AsyncTask {
	final SDMexplorer explorer;

	private ListActivity activity;
	private int position;

	public SaveSelectionTask(SDMexplorer explorer, ListActivity activity,
			int position) {
		this.explorer = explorer;
		this.activity = activity;
		this.position = position;
	}

	protected void onPreExecute() {
		SDMexplorer.progressDialog = new SafeProgressDialog(activity);
		SDMexplorer.progressDialog.setMessage(explorer.context
				.getText(R.string.message_removing));
		// The maximum is zero and nothing advances progress.
		SDMexplorer.progressDialog.setMax(0);
		SDMexplorer.progressDialog.show();
	}

	/**
	 * Passes position through to saveSelection unchanged and returns its result for onPostExecute.
	 */
	protected Boolean removeItem(String... s) {

		boolean bool = SDMexplorer.adapter.saveSelection(position);
		return bool;

	}

	protected void handleResult(Boolean successful) {
		// A true result shows a long toast with the exception string; the redraw, the header
		// update and the dismiss run either way.
		if (successful) {
			Toast.makeText(activity,
					explorer.context.getText(R.string.exception),
					Toast.LENGTH_LONG).show();
		}
		SDMexplorer.adapter.notifyDataSetChanged();
		explorer.headerField.setText(SDMexplorer.adapter.getCurrentPath());
		SDMexplorer.progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute() passes no values; none are read.
		return removeItem();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);
	}
}
