/*
 * Renames one search result in the background while a spinner showing the item's name is
 * displayed. The item is addressed by its adapter position, given at construction, and the new
 * name comes from RenameListener. showResult shows the done toast only when adapter.rename reports
 * no failure, then refreshes the list and dismisses SDMsearch.mainHelper.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

class RenameItemTask extends AsyncTask<String, Void, Boolean> {
    private ListActivity activity = null;
    private int position;
    private String newName;
    final SDMsearch search;

    public RenameItemTask(SDMsearch sdmsearch, ListActivity searchActivity, int index, String newname) {
        search = sdmsearch;
        activity = searchActivity;
        position = index;
        newName = newname;
    }

    protected void onPreExecute() {
        SDMsearch.mainHelper = new SafeProgressDialog(activity);
        // The name at position is read before the rename runs, so the message shows the old name.
        SDMsearch.mainHelper.setMessage(search.context.getText(R.string.renamingitem) + "(" + search.adapter.getName(position) + ")");
        SDMsearch.mainHelper.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SDMsearch.mainHelper.setMax(1);
        SDMsearch.mainHelper.show();
    }

    protected Boolean doInBackground(String... args) {
        // The adapter reports a failure; the done toast appears when there was none.
        return !(search.adapter.rename(position, newName));
    }

    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean result) {
        if (result) {
            Toast.makeText(activity, search.context.getText(R.string.done), Toast.LENGTH_LONG).show();
        }
        // The list is refreshed whether or not the rename failed; unlike DeleteResultTask, this
        // does not update the count label.
        search.adapter.notifyDataSetChanged();
        SDMsearch.mainHelper.dismiss();
    }
}
