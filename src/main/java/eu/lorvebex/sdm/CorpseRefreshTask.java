/*
 * Runs the adapter's doScan in the background behind a progress dialog, then refreshes the list
 * and sets sizeText to the corpse count. The dialog goes into the static SDMcorpsefinder.appState,
 * and showCleanResult dismisses it from there.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.Toast;

class CorpseRefreshTask extends AsyncTask<String, Integer, Boolean> {

    private ListActivity activity;
	final SDMcorpsefinder finder;

    public CorpseRefreshTask(SDMcorpsefinder finder, ListActivity activity) {
		this.finder = finder;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        SDMcorpsefinder.appState = new SafeProgressDialog(this.activity);
        SDMcorpsefinder.appState.setMessage(this.finder.context.getText(R.string.ui_pleasewait));
        // The maximum is the corpse count from before the scan, since doScan has not run yet.
        SDMcorpsefinder.appState.setMax(this.finder.adapter.getCorpseCount());
        SDMcorpsefinder.appState.show();
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        showCleanResult(success);
    }

    protected void showCleanResult(final Boolean success) {
        if (success) {
            Toast.makeText(this.activity,(this.finder.context.getText(R.string.ui_success)), Toast.LENGTH_LONG).show();
        }
        this.finder.adapter.refresh();
        this.finder.sizeText.setText((String) (this.finder.context.getText(R.string.text_selected)) + this.finder.adapter.getCorpseCount() + (CharSequence) (this.finder.context.getText(R.string.text_apps)));
        SDMcorpsefinder.appState.dismiss();
    }

    protected Boolean runCleanAll(final String... args) {
        // This step calls doScan; its Boolean result decides whether showCleanResult shows the
        // success toast.
        return this.finder.adapter.doScan();
    }

	@Override
	protected Boolean doInBackground(final String... args) {
		return runCleanAll(args);
	}
}
