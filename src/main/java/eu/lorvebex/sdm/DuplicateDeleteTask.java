/*
 * Deletes the duplicates item at one index on a worker thread. onPreExecute shows a progress
 * dialog with maximum 1 in SDMduplicates.appState, plus a toast naming the item. deleteItem runs
 * in the background. showDeleteResult updates the size text, refreshes the adapter and dismisses
 * the dialog.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.Toast;

class DuplicateDeleteTask extends AsyncTask<String, Integer, Boolean> {

    private ListActivity activity;
    private int index;
	final SDMduplicates duplicates;

    public DuplicateDeleteTask(SDMduplicates duplicates, ListActivity tactivity, int i) {
		this.duplicates = duplicates;
        activity = tactivity;
        index = i;
    }

    @Override
    protected void onPreExecute() {
        SDMduplicates.appState = new SafeProgressDialog(activity);
        // The index is appended in parentheses, so index 4 gives the deleting text followed by
        // (4).
        SDMduplicates.appState.setMessage(duplicates.context.getText(R.string.text_deleting) + "(" + index + ")");
        SDMduplicates.appState.setMax(1);
        SDMduplicates.appState.show();
        // An empty name from getName2 selects the toast_no_apps_installed message; any other name
        // is appended to the selecteddeleting text.
        if (this.duplicates.adapter.getName2(index).equals("")) {
            Toast.makeText(duplicates.getBaseContext(), (duplicates.context.getText(R.string.toast_no_apps_installed)), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(duplicates.getBaseContext(), (duplicates.context.getText(R.string.text_selecteddeleting) + this.duplicates.adapter.getName2(index)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        showDeleteResult(success);
    }

    protected void showDeleteResult(final Boolean success) {
        if (success) {
            Toast.makeText(activity,(duplicates.context.getText(R.string.ui_success)), Toast.LENGTH_LONG).show();
        }
        this.duplicates.updateSizeText();
        this.duplicates.adapter.refresh();
        SDMduplicates.appState.dismiss();
    }

    protected Boolean runDelete(final String... args) {
        return this.duplicates.adapter.deleteItem(index);
    }

	@Override
	protected Boolean doInBackground(final String... args) {
		return runDelete(args);
	}
}
