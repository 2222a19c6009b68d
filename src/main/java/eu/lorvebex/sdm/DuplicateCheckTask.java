/*
 * Runs the adapter's duplicate scan on a worker thread behind a progress dialog kept in the static
 * SDMduplicates.appState. Afterwards showCheckResult shows the success toast when scan returned
 * true, updates the size text, refreshes the adapter and dismisses the dialog.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.Toast;

class DuplicateCheckTask extends AsyncTask<String, Integer, Boolean> {

    private ListActivity activity;
	final SDMduplicates duplicates;

    public DuplicateCheckTask(SDMduplicates duplicates, ListActivity tactivity) {
		this.duplicates = duplicates;
        activity = tactivity;
    }

    @Override
    protected void onPreExecute() {

        SDMduplicates.appState = new SafeProgressDialog(activity);
        SDMduplicates.appState.setMessage(this.duplicates.context.getText(R.string.ui_pleasewait));
        // The maximum is the adapter's item count before the scan runs.
        SDMduplicates.appState.setMax(this.duplicates.adapter.getCount());
        SDMduplicates.appState.show();
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        showCheckResult(success);
    }

    protected void showCheckResult(final Boolean success) {
        if (success) {
            Toast.makeText(activity,(this.duplicates.context.getText(R.string.ui_success)), Toast.LENGTH_LONG).show();
        }
        this.duplicates.updateSizeText();
        this.duplicates.adapter.refresh();
        SDMduplicates.appState.dismiss();

    }

    protected Boolean runCheck(final String... args) {
        // The Boolean from scan is what onPostExecute receives as success.
        return this.duplicates.adapter.scan();
    }

	@Override
	protected Boolean doInBackground(final String... args) {
		return runCheck(args);
	}
}
