/*
 * Shows the file list of one corpse in a DetailsDialog. onPreExecute shows a spinner in
 * SDMcorpsefinder.appState and builds the details dialog, with a title and log name taken from the
 * corpse at index. doInBackground copies the file list into that dialog as text. showScriptResult
 * dismisses the spinner and shows the details dialog, or a short toast when the list is empty.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

class CorpseScriptTask extends AsyncTask<String, Integer, Boolean> {
    private ListActivity activity;
    private int index;
    private DetailsDialog dialog;
	final SDMcorpsefinder finder;

    public CorpseScriptTask(SDMcorpsefinder finder, ListActivity tactivity, int index) {
		this.finder = finder;
        activity = tactivity;
        this.index = index;
    }

    @Override
    protected void onPreExecute() {
        SDMcorpsefinder.appState = new SafeProgressDialog(this.activity);
        SDMcorpsefinder.appState.setMessage(this.finder.context.getText(R.string.ui_copy));
        SDMcorpsefinder.appState.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SDMcorpsefinder.appState.show();

        // The dialog must exist before doInBackground runs, because runScript writes its text into
        // it.
        dialog = new DetailsDialog(this.finder);
        dialog.setTitle(this.finder.context.getText(R.string.ui_script)+this.finder.adapter.getCorpseName(index));
        dialog.setLogName("sdmaid_corpse_cleaner_"+this.finder.adapter.getCorpseName(index));
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        showScriptResult(success);
    }

    protected void showScriptResult(final Boolean success) {
        if (success) {
            Toast.makeText(this.activity,(this.finder.context.getText(R.string.ui_success)), Toast.LENGTH_LONG).show();
        }
        this.finder.adapter.refresh();
        SDMcorpsefinder.appState.dismiss();

        if(!this.finder.adapter.getFileList(index).isEmpty())dialog.show();
        else Toast.makeText(this.activity,this.finder.context.getText(R.string.toast_no_apps_installed), Toast.LENGTH_SHORT).show();
    }

    protected Boolean runScript(final String... args) {
        dialog.setDetailsText(this.finder.adapter.getFileList(index).toString());
        // Always true, so the success toast shows on every run, even when the list is empty.
        return true;
    }

	@Override
	protected Boolean doInBackground(final String... args) {
		return runScript(args);
	}
}
