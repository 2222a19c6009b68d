/*
 * Runs the adapter's deleteChecked on a worker thread. onPreExecute shows a progress dialog in
 * SDMduplicates.appState, sized to the adapter count. deleteChecked runs in the background, and
 * showScanResult updates the size text, refreshes the list and dismisses the dialog.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.Toast;

class DuplicateDeleteCheckedTask extends AsyncTask<String, Integer, Boolean> {

    private ListActivity activity;
	final SDMduplicates duplicates;

    public DuplicateDeleteCheckedTask(SDMduplicates duplicates, ListActivity tactivity) {
		this.duplicates = duplicates;
        activity = tactivity;
    }

    @Override
    protected void onPreExecute() {
        SDMduplicates.appState = new SafeProgressDialog(activity);
        SDMduplicates.appState.setMessage(duplicates.context.getText(R.string.ui_pleasewait));
        SDMduplicates.appState.setMax(this.duplicates.adapter.getCount());
        SDMduplicates.appState.show();
        // With no checked items, a toast_no_apps_installed toast is shown, but the task still goes
        // on and calls deleteChecked.
        if (this.duplicates.adapter.countChecked() == 0) {
            Toast.makeText(this.duplicates.getBaseContext(), (this.duplicates.context.getText(R.string.toast_no_apps_installed)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        showScanResult(success);
    }

    protected void showScanResult(final Boolean success) {
        if (success) {
            Toast.makeText(activity,(duplicates.context.getText(R.string.ui_success)), Toast.LENGTH_LONG).show();
        }
        this.duplicates.updateSizeText();
        this.duplicates.adapter.refresh();

        SDMduplicates.appState.dismiss();
    }

    protected Boolean runScan(final String... args) {
        // Its result decides whether the success toast appears.
        return this.duplicates.adapter.deleteChecked();
    }

	@Override
	protected Boolean doInBackground(final String... args) {
		return runScan(args);
	}
}
