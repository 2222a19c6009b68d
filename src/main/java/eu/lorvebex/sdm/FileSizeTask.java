/*
 * Works out the size of the item at one position on a worker thread behind a spinner, then shows
 * it in an alert that cannot be cancelled. computeSize stores the result in the size field, and
 * showSizeResult reads it later; AsyncTask runs doInBackground before onPostExecute, so the field
 * is set before it is formatted.
 */
package eu.lorvebex.sdm;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.widget.Toast;

class FileSizeTask extends AsyncTask {
	final SDMexplorer explorer;
	private ListActivity activity;
	private int position;
	long size = 0;

	public FileSizeTask(SDMexplorer explorer, ListActivity activity,
			int position) {
		this.explorer = explorer;
		this.activity = activity;
		this.position = position;
	}

	protected void onPreExecute() {
		SDMexplorer.progressDialog = new SafeProgressDialog(activity);
		SDMexplorer.progressDialog.setMessage(explorer.context
				.getText(R.string.message_computing)
				+ " " + SDMexplorer.adapter.getItemName(position));
		SDMexplorer.progressDialog.setIndeterminate(true);
		SDMexplorer.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SDMexplorer.progressDialog.show();
	}

	/**
	 * Returns false in every case, so showSizeResult skips its toast; the size reaches the UI only
	 * through the field.
	 */
	protected Boolean computeSize(String... s) {
		size = SDMexplorer.adapter.getItemSize(position);
		return false;

	}

	protected void showSizeResult(Boolean successful) {
		if (successful) {
			Toast.makeText(activity,
					explorer.context.getText(R.string.error_getting_size),
					Toast.LENGTH_LONG).show();
		}
		SDMexplorer.adapter.notifyDataSetChanged();
		AlertDialog.Builder alertbox = new AlertDialog.Builder(
				explorer.context);
		// formatFileSize turns the byte count into readable text, e.g. 2048 bytes becomes a
		// kilobyte figure.
		alertbox.setMessage(explorer.context.getText(R.string.message_directorysize)
						+ " " + Formatter.formatFileSize(activity, size))
				.setCancelable(false)
				.setPositiveButton(explorer.context.getText(R.string.operation_ok),
						new DismissListener(this));
		// The alert is shown before the progress dialog is dismissed.
		alertbox.show();
		SDMexplorer.progressDialog.dismiss();

	}
	

	@Override
	protected Object doInBackground(Object... params) {
		// execute() passes no values; none are read.
		return computeSize();
	}

	@Override
	protected void onPostExecute(Object result) {
		showSizeResult((Boolean) result);

	}
}
