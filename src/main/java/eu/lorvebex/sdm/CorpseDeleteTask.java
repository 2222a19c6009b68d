/*
 * Deletes one corpse, chosen by its list index, on a worker thread. The index is fixed in the
 * constructor, and the progress dialog in SDMcorpsefinder.appState has a maximum of 1. doCleanOne
 * runs in the background, and showDeleteResult refreshes the adapter, rewrites sizeText and
 * dismisses the dialog.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.Toast;

class CorpseDeleteTask extends AsyncTask<String, Integer, Boolean> {

    private ListActivity activity;
    /**
     * Position in the adapter's corpse list, fixed at construction, so a later change of the
     * finder's selectedPosition does not move this task.
     */
    private int index;
	final SDMcorpsefinder finder;

    public CorpseDeleteTask(SDMcorpsefinder finder, ListActivity activity, int i) {
		this.finder = finder;
        this.activity = activity;
        this.index = i;
    }

    @Override
    protected void onPreExecute() {
        SDMcorpsefinder.appState = new SafeProgressDialog(this.activity);
        SDMcorpsefinder.appState.setMessage(this.finder.context.getText(R.string.ui_pleasewait));
        SDMcorpsefinder.appState.setMax(1);
        SDMcorpsefinder.appState.show();
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        showDeleteResult(success);
    }

    protected void showDeleteResult(final Boolean success) {
        if (success) {
            Toast.makeText(this.activity,(this.finder.context.getText(R.string.ui_success)), Toast.LENGTH_LONG).show();
        }
        this.finder.adapter.refresh();
        this.finder.sizeText.setText((String) (this.finder.context.getText(R.string.text_selected)) + this.finder.adapter.getCorpseCount() + (CharSequence) (this.finder.context.getText(R.string.text_apps)));
        SDMcorpsefinder.appState.dismiss();
    }

    protected Boolean runDelete(final String... args) {

        return this.finder.adapter.doCleanOne(this.index);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        return runDelete(args);
    }
}
