package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Deletes the selected items in the background, then refreshes the list and the header path.
 */
class DeleteSelectionTask extends AsyncTask {
	final SDMexplorer explorer;

	private ListActivity activity;

	public DeleteSelectionTask(SDMexplorer explorer, ListActivity activity) {
		this.explorer = explorer;
		this.activity = activity;
	}

	protected void onPreExecute() {
		SDMexplorer.progressDialog = new SafeProgressDialog(activity);
		SDMexplorer.progressDialog.setMessage(explorer.context
				.getText(R.string.message_scanning));
		// The maximum is the number of selected items when the task starts; nothing in this task
		// advances the progress.
		SDMexplorer.progressDialog.setMax(SDMexplorer.adapter.countSelected());
		SDMexplorer.progressDialog.show();
	}

	protected Boolean scanItems(String... s) {

		return SDMexplorer.adapter.deleteSelection();

	}

	protected void handleResult(Boolean successful) {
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
		return scanItems();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);
	}
}
