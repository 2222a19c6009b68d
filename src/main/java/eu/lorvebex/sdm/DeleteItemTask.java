/*
 * Deletes the item at one list position on a worker thread while a spinner dialog shows, then
 * redraws the list and dismisses the dialog on the UI thread. onPostExecute casts the background
 * result to Boolean for handleResult.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

class DeleteItemTask extends AsyncTask {
	final SDMexplorer explorer;

	private ListActivity activity;
	private int position;

	public DeleteItemTask(SDMexplorer explorer, ListActivity activity,
			int position) {
		this.explorer = explorer;
		this.activity = activity;
		this.position = position;
	}

	/**
	 * The name is read here, on the UI thread and before deleteItem runs, so the dialog still
	 * names the item being removed.
	 */
	protected void onPreExecute() {
		SDMexplorer.progressDialog = new SafeProgressDialog(activity);
		SDMexplorer.progressDialog.setMessage(explorer.context
				.getText(R.string.deleting_item_pre)
				+ "("
				+ SDMexplorer.adapter.getItemName(position)
				+ ")");
		SDMexplorer.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SDMexplorer.progressDialog.show();
	}

	protected Boolean deleteItem(String... s) {

		return SDMexplorer.adapter.deleteItem(position);

	}

	protected void handleResult(Boolean successful) {
		// Only a true result from the adapter shows the done toast.
		if (successful) {
			Toast.makeText(activity,
					explorer.context.getText(R.string.message_done),
					Toast.LENGTH_LONG).show();
		}
		SDMexplorer.adapter.notifyDataSetChanged();
		SDMexplorer.progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute() passes no values; none are read.
		return deleteItem();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);
	}
}
