/*
 * Deletes the databases/suggestions.db file under the com.android.vending data folder through a
 * root shell, as a background task. It uses the same spinner and SDMmain.beginWork/endWork pairing
 * as the other misc cleaners. doInBackground calls clearMarketHistory and returns false, so
 * showResult skips the done toast and only logs, ends work and dismisses the dialog.
 */
package eu.lorvebex.sdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

class MarketHistoryCleaner extends AsyncTask<String, Void, Boolean> {
    final SDMmisc misc;
    private Activity activity = null;

    public MarketHistoryCleaner(SDMmisc sdmmisc, Activity mainActivity) {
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
        clearMarketHistory(args);
        return false;
    }

    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean result) {
        if (result) {
            Toast.makeText(activity, misc.context.getText(R.string.done), Toast.LENGTH_LONG).show();
        }
        if (SDMmain.debug) Log.d("eu.lorvebex.sdm.SDMmisc", "Cleaned Market Search History");
        SDMmain.endWork();
        SDMmisc.mainHelper.dismiss();
    }

    /**
     * Builds a root script that sets BUSYBOX to SDMmain.busyboxPath and runs its rm on the quoted
     * path. Any exception is printed and logged rather than thrown, and the result is always
     * false.
     */
    protected Boolean clearMarketHistory(String... args) {
        try {
            // The data folder is /data on a device; Environment follows ANDROID_DATA where it is set.
            final String filePath = Environment.getDataDirectory().getAbsolutePath() + "/data/com.android.vending/databases/suggestions.db";
            ShellScript shell = new ShellScript();
            shell.setRoot(true);
            // The rm command refers to $BUSYBOX, so this assignment has to be added first.
            shell.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
            shell.addCommand("$BUSYBOX rm \"" + filePath + "\"");
            shell.run();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("eu.lorvebex.sdm.SDMmisc", "(Misc) Error in clean market history function " + e.toString());
        }
        return false;
    }
}
