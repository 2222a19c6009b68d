/*
 * Cleans and rescans app caches without blocking the UI. onPreExecute stores a spinner in the
 * static SDMcleanApps.appState, which AppCleaner.scan updates with each app's name. doInBackground
 * runs the clean chosen by mode and then rescans into a private list. onPostExecute installs that
 * list as the adapter's rows, updates the size text and dismisses the dialog, so rows change only
 * on the UI thread.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

import java.util.ArrayList;

/**
 * Scans the app caches (Refresh), or first cleans one row, the checked rows or all rows and then
 * scans again.
 */
class CleanCacheTask extends AsyncTask<String, Object, Boolean> {
    /**
     * SCAN cleans nothing; only ONE reads the position, the other modes pass -1.
     */
    static final int SCAN = 0;
    static final int ONE = 1;
    static final int SELECTION = 2;
    static final int ALL = 3;

    final SDMcleanApps owner;
    private ListActivity activity;
    private int mode;
    private int position;
    private ArrayList<DuplicateGroup> entries;

    public CleanCacheTask(SDMcleanApps owner, ListActivity activity) {
        this(owner, activity, SCAN, -1);
    }

    public CleanCacheTask(SDMcleanApps owner, ListActivity activity, int mode, int position) {
        this.owner = owner;
        this.activity = activity;
        this.mode = mode;
        this.position = position;
    }

    @Override
    protected void onPreExecute() {
        SDMcleanApps.appState = new SafeProgressDialog(this.activity);
        SDMcleanApps.appState.setMessage(owner.context.getText(R.string.working));
        SDMcleanApps.appState.setIndeterminate(true);
        SDMcleanApps.appState.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SDMcleanApps.appState.show();
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        boolean success = true;
        if (mode == ONE) {
            success = owner.adapter.clean(position);
        } else if (mode == SELECTION) {
            success = owner.adapter.cleanSelection();
        } else if (mode == ALL) {
            success = owner.adapter.cleanAll();
        }
        // Runs after any clean, even a failed one, so the rows show what is left on disk.
        entries = owner.adapter.scan();
        return success;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (!success) {
            Toast.makeText(activity, owner.context.getText(R.string.ERROR), Toast.LENGTH_LONG).show();
        }
        owner.adapter.shownEntries = entries;
        owner.adapter.refresh();
        owner.updateSizeText();
        SDMcleanApps.appState.dismiss();
    }
}
