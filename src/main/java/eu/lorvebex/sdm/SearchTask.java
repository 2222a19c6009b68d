/*
 * Hands a SearchEntry to adapter.search on the worker thread and reports the outcome on the UI
 * thread. showResult shows the done toast when the adapter reports no failure. It then refreshes
 * the count label and the list even on failure, and dismisses SDMsearch.mainHelper.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Runs the search described by a given entry object while a spinner is shown.
 */
class SearchTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Set at construction and only read by doInBackground.
     */
    SearchEntry entry = null;
    private ListActivity activity = null;
    final SDMsearch search;

    public SearchTask(SDMsearch sdmsearch, ListActivity searchActivity, SearchEntry searchEntry) {
        search = sdmsearch;
        activity = searchActivity;
        entry = searchEntry;
    }

    protected void onPreExecute() {
        SDMsearch.mainHelper = new SafeProgressDialog(activity);
        SDMsearch.mainHelper.setMessage(search.context.getText(R.string.deleting_item));
        SDMsearch.mainHelper.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SDMsearch.mainHelper.show();
    }

    protected Boolean doInBackground(String... args) {
        // The adapter reports a failure; the done toast appears when there was none.
        return !(search.adapter.search(entry));
    }

    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean result) {
        if (result) {
            Toast.makeText(activity, search.context.getText(R.string.done), Toast.LENGTH_LONG).show();
        }
        search.updateCountLabel();
        search.adapter.notifyDataSetChanged();
        SDMsearch.mainHelper.dismiss();
    }
}
