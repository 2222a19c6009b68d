package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Deletes the adapter item at a fixed index while a spinner is shown.
 */
class DeleteResultTask extends AsyncTask<String, Void, Boolean> {
    private ListActivity activity = null;
    private int position;
    final SDMsearch search;

    /**
     * The index must still point at the intended entry when the task runs.
     */
    public DeleteResultTask(SDMsearch sdmsearch, ListActivity searchActivity, int index) {
        search = sdmsearch;
        activity = searchActivity;
        position = index;
    }

    protected void onPreExecute() {
        // Replaces the shared static SDMsearch.mainHelper, which showResult dismisses.
        SDMsearch.mainHelper = new SafeProgressDialog(activity);
        SDMsearch.mainHelper.setMessage(search.context.getText(R.string.deletingitem) + "(" + search.adapter.getName(position) + ")");
        SDMsearch.mainHelper.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SDMsearch.mainHelper.setMax(1);
        SDMsearch.mainHelper.show();
    }

    protected Boolean doInBackground(String... args) {
        // The adapter reports a failure; the done toast appears when there was none.
        return !(search.adapter.removeResult(position));
    }

    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean result) {
        if (result) {
            Toast.makeText(activity, search.context.getText(R.string.done), Toast.LENGTH_LONG).show();
        }
        // Refreshes the list and the count on failure as well, so they match the adapter's state.
        search.updateCountLabel();
        search.adapter.notifyDataSetChanged();
        SDMsearch.mainHelper.dismiss();
    }
}
