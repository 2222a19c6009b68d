/*
 * Finds the largest files off the UI thread. onPreExecute shows a spinner in the static
 * SDMbiggest.progressDialog, doInBackground runs the adapter's scan, and onPostExecute reports the
 * result, shows the scanned list and dismisses the dialog.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

/**
 * Looks for the largest files in the background, then shows them.
 */
class BiggestScanTask extends AsyncTask<String, Integer, Boolean> {
	final SDMbiggest owner;
	private ListActivity activity;

	public BiggestScanTask(SDMbiggest owner, ListActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		SDMbiggest.progressDialog = new SafeProgressDialog(activity);
		SDMbiggest.progressDialog.setMessage(activity.getText(R.string.biggest_scanning));
		SDMbiggest.progressDialog.setIndeterminate(true);
		SDMbiggest.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SDMbiggest.progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return owner.listAdapter.scan();
	}

	@Override
	protected void onPostExecute(Boolean failed) {
		// scan() returns true on failure, so true here means the storage could not be listed.
		if (failed) {
			Toast.makeText(activity, activity.getText(R.string.biggest_error), Toast.LENGTH_LONG).show();
		}
		// Called after a failure too, so the empty result replaces the old rows.
		owner.listAdapter.showScanned();
		SDMbiggest.progressDialog.dismiss();
	}
}
