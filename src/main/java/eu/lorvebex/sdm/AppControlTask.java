/*
 * Clears an app's data off the UI thread. onPreExecute puts a spinner into the static
 * SDMappcontrol.progressDialog, doInBackground hands the row position fixed at construction to the
 * adapter's clearData, and onPostExecute reports a failure and dismisses the dialog. The dialog is
 * shared through a static field, so the dismiss acts on whichever dialog was stored there last.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

/**
 * Runs adapter.clearData for one row: the third menu action, clearing all data of the app.
 */
class AppControlTask extends AsyncTask<String, Object, Boolean> {

	final SDMappcontrol owner;
	private ListActivity activity;
	private int position;

	public AppControlTask(SDMappcontrol mappcontrol, ListActivity activity, int position) {

		this.owner = mappcontrol;
		this.activity = activity;
		this.position = position;
	}

	@Override
	protected void onPreExecute() {
		// Setup Progressdialog
		SDMappcontrol.progressDialog = new SafeProgressDialog(this.activity);
		SDMappcontrol.progressDialog.setMessage(this.owner.context
				.getText(R.string.working));
		SDMappcontrol.progressDialog.setIndeterminate(true);
		SDMappcontrol.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SDMappcontrol.progressDialog.show();
	}

	protected Boolean doInBackground(final String... args) {

		return runAction(args);
	}

	@Override
	protected void onPostExecute(final Boolean success) {

		showResult(success);
	}

	// RESULTS
	protected void showResult(final Boolean success) {
		if (!success) {
			Toast.makeText(this.activity,
					this.owner.context.getText(R.string.ERROR), Toast.LENGTH_LONG)
					.show();
		}

		// Runs after success and failure alike, after any error toast.
		SDMappcontrol.progressDialog.dismiss();
	}

	// THE ACTUAL TASKS
	protected Boolean runAction(final String... args) {

		// The args are not read; the row comes from the stored position.
		return this.owner.adapter.clearData(this.position);
	}

}
