/*
 * Cleans every listed corpse and rescans, off the UI thread. onPreExecute stores a new progress
 * dialog in the static SDMcorpsefinder.appState, sized to the current corpse count. doInBackground
 * calls doCleanAllAndRescan. showScanResult then refreshes the adapter, writes the new count into
 * sizeText and dismisses the dialog.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.Toast;

class CorpseCleanAllAndRescanTask extends AsyncTask<String, Integer, Boolean> {

    private ListActivity activity;
	final SDMcorpsefinder finder;

    public CorpseCleanAllAndRescanTask(SDMcorpsefinder finder, ListActivity activity) {
		this.finder = finder;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        SDMcorpsefinder.appState = new SafeProgressDialog(this.activity);
        SDMcorpsefinder.appState.setMessage(this.finder.context.getText(R.string.ui_pleasewait));
        SDMcorpsefinder.appState.setMax(this.finder.adapter.getCorpseCount());
        SDMcorpsefinder.appState.show();
        // This check runs before the cleaning, so it sees the corpses of the last scan.
        if (this.finder.adapter.getCorpseCount() == 0) {
            // The task does not stop here; with zero corpses it still runs the clean and rescan.
            Toast.makeText(this.finder.getBaseContext(), (this.finder.context.getText(R.string.toast_no_apps_installed)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        showScanResult(success);
    }

    protected void showScanResult(final Boolean success) {
        if (success) {
            Toast.makeText(this.activity,(this.finder.context.getText(R.string.ui_success)), Toast.LENGTH_LONG).show();
        }
        // refresh runs before getCorpseCount, so the label shows the count after the rescan: for
        // example, the selected text, then 2, then the apps text.
        this.finder.adapter.refresh();
        this.finder.sizeText.setText((String) (this.finder.context.getText(R.string.text_selected)) + this.finder.adapter.getCorpseCount() + (CharSequence) (this.finder.context.getText(R.string.text_apps)));
        SDMcorpsefinder.appState.dismiss();
    }

    protected Boolean runScan(final String... args) {
        return this.finder.adapter.doCleanAllAndRescan();
    }

	@Override
	protected Boolean doInBackground(final String... args) {
		return runScan(args);
	}
}
