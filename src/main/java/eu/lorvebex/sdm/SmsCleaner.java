package eu.lorvebex.sdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

class SmsCleaner extends AsyncTask<String, Void, Boolean> {
    final SDMmisc misc;
    private Activity activity = null;

    public SmsCleaner(SDMmisc sdmmisc, Activity mainActivity) {
        misc = sdmmisc;
        activity = mainActivity;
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
        deleteSms(args);
        return false;
    }

    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean result) {
        if (result) {
            Toast.makeText(activity, misc.context.getText(R.string.done), Toast.LENGTH_LONG).show();
        }
        if (SDMmain.debug) Log.d("eu.lorvebex.sdm.SDMmisc", "Cleaned sms.");
        SDMmain.endWork();
        SDMmisc.mainHelper.dismiss();
    }

    protected Boolean deleteSms(String... arg) {
        Uri uri = Uri.parse("content://sms");
        // Uses misc.getContentResolver rather than misc.context, and passes no projection, so
        // every column of the provider is returned.
        Cursor c = misc.getContentResolver().query(uri, null, null, null, null);
        if (SDMmain.debug) Log.d("eu.lorvebex.sdm.SDMmisc", "cursor:" + c.toString());
        if (SDMmain.debug) Log.d("eu.lorvebex.sdm.SDMmisc", "column count:" + c.getColumnCount());
        // moveToNext from the starting position visits each row once; an empty cursor runs no
        // deletes.
        while (c.moveToNext()) {
            long id = c.getLong(1);
            if (SDMmain.debug) Log.d("eu.lorvebex.sdm.SDMmisc", "Thread ID:" + id);
            Uri deleteUri = Uri.parse("content://sms/conversations/" + id);
            misc.getContentResolver().delete(deleteUri, null, null);
        }
        c.close();
        return false;
    }
}
