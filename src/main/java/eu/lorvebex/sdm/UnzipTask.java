package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Unzips the item at position through the adapter, then reloads the entries before the list is
 * redrawn.
 */
class UnzipTask extends AsyncTask {
	final SDMexplorer explorer;

	private ListActivity activity;
	private int position;

	public UnzipTask(SDMexplorer explorer, ListActivity activity, int position) {
		this.explorer = explorer;
		this.activity = activity;
		this.position = position;
	}

	protected void onPreExecute() {
		SDMexplorer.progressDialog = new SafeProgressDialog(activity);
		SDMexplorer.progressDialog.setMessage(explorer.context
				.getText(R.string.sdmexplorer_unzipping));
		SDMexplorer.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SDMexplorer.progressDialog.setMax(0);
		SDMexplorer.progressDialog.show();
	}

	protected Boolean archiveItem(String... s) {

		return SDMexplorer.adapter.unzip(position);

	}

	protected void handleResult(Boolean successful) {
		if (successful) {
			Toast.makeText(activity,
					explorer.context.getText(R.string.exception),
					Toast.LENGTH_LONG).show();
		}
		// refresh must run before notifyDataSetChanged so the list redraws from the
		// refreshed entries.
		SDMexplorer.adapter.refresh();
		SDMexplorer.adapter.notifyDataSetChanged();
		SDMexplorer.progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute() passes no values; none are read.
		return archiveItem();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);
	}
}
