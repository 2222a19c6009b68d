/*
 * Runs the adapter's paste on a worker thread behind the static progress dialog that the other
 * tasks also use, and refreshes the UI when it finishes.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Pastes the adapter's clipboard in the background, then refreshes the list and the header path.
 */
class PasteTask extends AsyncTask {
	final SDMexplorer explorer;

	private ListActivity activity;

	public PasteTask(SDMexplorer explorer, ListActivity activity) {
		this.explorer = explorer;
		this.activity = activity;
	}

	protected void onPreExecute() {
		SDMexplorer.progressDialog = new SafeProgressDialog(activity);
		SDMexplorer.progressDialog.setMessage(explorer.context
				.getText(R.string.message_reloading));
		// The maximum is zero and nothing here advances progress, so the dialog only shows its
		// message.
		SDMexplorer.progressDialog.setMax(0);
		SDMexplorer.progressDialog.show();
	}

	protected Boolean reloadList(String... s) {

		return SDMexplorer.adapter.paste();

	}

	protected void handleResult(Boolean successful) {
		// A true result from paste shows the done toast.
		if (successful) {
			Toast.makeText(activity,
					explorer.context.getText(R.string.message_done),
					Toast.LENGTH_LONG).show();
		}
		// The header is set from the adapter's current path after the list is redrawn.
		SDMexplorer.adapter.notifyDataSetChanged();
		explorer.headerField.setText(SDMexplorer.adapter.getCurrentPath());
		SDMexplorer.progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute() passes no values; none are read.
		return reloadList();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);
	}
}
