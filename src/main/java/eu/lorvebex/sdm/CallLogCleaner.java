/*
 * Deletes the most recent call log entries as a background task, showing a spinner on the shared
 * SDMmisc.mainHelper dialog while it runs. onPreExecute creates and shows the dialog and calls
 * SDMmain.beginWork. doInBackground collects every call's _id, newest first, and deletes up to
 * limit of them. showResult, reached through onPostExecute, shows the done toast, calls
 * SDMmain.endWork and dismisses the dialog, so begin and end work are paired across the two
 * UI-thread callbacks.
 */
package eu.lorvebex.sdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

class CallLogCleaner extends AsyncTask<String, Void, Boolean> {
    final SDMmisc misc;
    private Activity activity = null;
    /**
     * Most entries to delete; a value below 1 deletes nothing.
     */
    private int limit;

    public CallLogCleaner(SDMmisc sdmmisc, Activity mainActivity, int limit) {
        misc = sdmmisc;
        activity = mainActivity;
        this.limit = limit;
    }

    protected void onPreExecute() {
        SDMmisc.mainHelper = new SafeProgressDialog(activity);
        SDMmisc.mainHelper.setMessage(misc.context.getText(R.string.working));
        SDMmisc.mainHelper.setIndeterminate(true);
        SDMmisc.mainHelper.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SDMmisc.mainHelper.show();

        SDMmain.beginWork();
    }

    protected Boolean doInBackground(String... args) {
        Uri deleteUri;
        Cursor c;
        // With a limit of 0 or less nothing is queried or deleted, yet true is still returned, so
        // the done toast shows.
        if (limit >= 1) {
            deleteUri = Uri.parse("content://call_log/calls");
            // Sorting by date DESC puts the newest call first in the id list, which is why the
            // loop below removes the most recent entries.
            c = misc.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
            ArrayList<String> fields = new ArrayList<String>();
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // The _id column is looked up by name on each row, so its index need not be
                    // known in advance.
                    String[] columnNames = c.getColumnNames();
                    for (int i = 0; i < columnNames.length; i++) {
                        if ("_id".compareTo(columnNames[i]) == 0) {
                            fields.add(c.getString(i));
                        }
                    }
                    c.moveToNext();
                }
            }
            c.close();
            // Delete the newest entries, up to the limit
            int cleaned = 0;
            for (int i = 0; i < fields.size(); i++) {
                // The counter is raised before the delete and tested after it. With limit 3 and 10
                // ids, indexes 0, 1 and 2 are deleted and the loop breaks; with only 2 ids, both
                // are deleted and the loop ends by itself.
                cleaned++;
                misc.context.getContentResolver().delete(deleteUri, "_ID=" + fields.get(i), null);
                if (cleaned >= limit) {
                    break;
                }
            }
        }
        return true;
    }

    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean result) {
        if (result) {
            Toast.makeText(activity, misc.context.getText(R.string.done), Toast.LENGTH_LONG).show();
        }
        if (SDMmain.debug) Log.d("eu.lorvebex.sdm.SDMmisc", "Cleaned " + limit + " recent CallLog entries.");
        SDMmain.endWork();
        SDMmisc.mainHelper.dismiss();
    }
}
