package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Shows the files of one clean system category in a DetailsDialog, whose Save button writes them
 * to a log file. The position is fixed at construction.
 */
class SaveSystemListTask extends AsyncTask<String, Integer, String> {
    private ListActivity activity;
    private int position;
    private DetailsDialog dialog;
    final SDMcleanSystem system;

    public SaveSystemListTask(SDMcleanSystem system, ListActivity tactivity, int position) {
        this.system = system;
        activity = tactivity;
        this.position = position;
    }

    @Override
    protected void onPreExecute() {
        SDMcleanSystem.appState = new SafeProgressDialog(this.activity);
        SDMcleanSystem.appState.setMessage(this.system.context.getText(R.string.ui_copy));
        SDMcleanSystem.appState.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SDMcleanSystem.appState.show();

        dialog = new DetailsDialog(this.system);
        dialog.setTitle(this.system.context.getText(R.string.ui_script) + SDMcleanSystem.adapter.getCategoryName(position));
        // For example the temporary files give "sdm_systemcleaner_tmpfiles".
        dialog.setLogName("sdm_systemcleaner_" + SDMcleanSystem.adapter.getCategoryKey(position));
    }

    /**
     * Runs on a worker thread: one path per line.
     */
    @Override
    protected String doInBackground(final String... args) {
        StringBuilder list = new StringBuilder();
        for (String path : SDMcleanSystem.adapter.getFileList(position))
            list.append(path).append("\n");
        return list.toString();
    }

    @Override
    protected void onPostExecute(final String list) {
        SDMcleanSystem.appState.dismiss();
        // An empty category shows a toast instead of the dialog.
        if (list.length() > 0) {
            dialog.setDetailsText(list);
            dialog.show();
        } else
            Toast.makeText(this.activity, this.system.context.getText(R.string.toast_no_apps_installed), Toast.LENGTH_SHORT).show();
    }
}
