/*
 * Work is split across AsyncTask's threads: the spinner, dialog title and log name are prepared on
 * the UI thread, only the adapter's file list is read on the worker, and it is handed back through
 * the fileList field before the dialog is shown.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zaldevan.xbsdman.R;

/**
 * Shows the files in the cache folders of one app in a DetailsDialog, whose Save button writes
 * them to a log file.
 */
class SaveAppListTask extends AsyncTask<String, Object, Boolean> {
    final SDMcleanApps owner;
    private ListActivity activity;
    private int index;
    private DetailsDialog dialog;
    private String fileList = "";

    public SaveAppListTask(SDMcleanApps owner, ListActivity activity, int index) {
        this.owner = owner;
        this.activity = activity;
        this.index = index;
    }

    @Override
    protected void onPreExecute() {
        // Replaces the static SDMcleanApps.appState shared with other tasks; onPostExecute
        // dismisses whichever dialog that field holds at that time.
        SDMcleanApps.appState = new SafeProgressDialog(this.activity);
        SDMcleanApps.appState.setMessage(owner.context.getText(R.string.working));
        SDMcleanApps.appState.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SDMcleanApps.appState.show();

        dialog = new DetailsDialog(activity);
        dialog.setTitle(owner.adapter.getAppName(index));
        dialog.setLogName("sdm_app_cleaner_" + owner.adapter.getPackageName(index));
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        fileList = owner.adapter.getFileList(index);
        // The result is always true, and onPostExecute does not read it.
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        dialog.setDetailsText(fileList);
        SDMcleanApps.appState.dismiss();
        dialog.show();
    }
}
