/*
 * Uninstalls one row's app and then reloads the list. onPreExecute replaces the shared
 * SDMappcontrol.progressDialog with a spinner, and doInBackground returns
 * adapter.uninstall(position, keepData). onPostExecute shows an error toast on false, dismisses
 * the spinner and starts an AppListRefreshTask for the same owner and activity.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

/**
 * Runs adapter.uninstall for one row. keepData picks the variant: false for the first menu action,
 * true for the second.
 */
class AppBackgroundActionTask extends AsyncTask<String, Object, Boolean> {

	final SDMappcontrol owner;
	private ListActivity activity;
	private int position;
	private boolean keepData = false;

	public AppBackgroundActionTask(SDMappcontrol mappcontrol,
			ListActivity activity, int position, boolean keepData) {

		this.owner = mappcontrol;
		this.activity = activity;
		this.position = position;
		this.keepData = keepData;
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

		// Dismiss must come first, because execute on the refresh task runs its onPreExecute at
		// once and overwrites the static dialog field. Dismissing afterwards would close the new
		// spinner and leave this one showing.
		SDMappcontrol.progressDialog.dismiss();

		new AppListRefreshTask(this.owner, this.activity).execute();
	}

	// THE ACTUAL TASKS
	protected Boolean runAction(final String... args) {

		// The varargs from execute are ignored; only the stored position and keepData reach the
		// adapter.
		return this.owner.adapter.uninstall(this.position, this.keepData);
	}

}
