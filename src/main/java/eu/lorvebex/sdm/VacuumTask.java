/*
 * Runs VacuumManager's scan and then its vacuum in the background, and reports the savings per
 * path in a DetailsDialog. onPreExecute shows the spinner, calls SDMmain.beginWork and creates the
 * manager that doInBackground then uses. showResult builds the report from getReclaimableSize and
 * getSortedEntries, then ends work and dismisses the spinner.
 */
package eu.lorvebex.sdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.widget.Toast;

import java.util.ArrayList;

class VacuumTask extends AsyncTask<String, Void, Boolean> {
    private Activity activity = null;
    final SDMmisc misc;
    private DetailsDialog dialog;
    private VacuumManager vacuumScanner = null;

    public VacuumTask(SDMmisc sdmmisc, Activity mainActivity) {
        misc = sdmmisc;
        activity = mainActivity;
    }

    protected void onPreExecute() {
        SDMmisc.mainHelper = new SafeProgressDialog(activity);
        SDMmisc.mainHelper.setMessage(misc.context.getText(R.string.vacuum_working));
        SDMmisc.mainHelper.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SDMmisc.mainHelper.show();

        SDMmain.beginWork();

        // Created on the UI thread before doInBackground runs, which depends on this field being
        // set.
        vacuumScanner = new VacuumManager(activity);
    }

    protected Boolean doInBackground(String... args) {
        runVacuum(args);
        // Returns true here, so showResult takes the report branch; the vacuum_noneselected toast
        // appears only for a false result.
        return true;
    }

    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean result) {
        if (result) {
            dialog = new DetailsDialog(misc);
            dialog.setTitle(misc.context.getText(R.string.vacuum_detailstitle).toString());
            StringBuilder sb = new StringBuilder();
            // The first line is the total reclaimable size, formatted as for example 1.2 MB,
            // followed by the reclaimed suffix text.
            sb.append(Formatter.formatFileSize(misc.context, vacuumScanner.getReclaimableSize()) + misc.context.getText(R.string.vacuum_detailsreclaimed));
            sb.append("\n");
            for (VacuumEntry entry : (ArrayList<VacuumEntry>) vacuumScanner.getSortedEntries()) {
                // Only entries marked changed are listed. Each shows the before text plus the
                // bytes saved, computed as originalSize minus vacuumedSize (for example 5000 minus
                // 3000 gives 2000 bytes, shown formatted), with its path on the next line.
                if (entry.changed) {
                    sb.append(misc.context.getText(R.string.vacuum_detailsbefore) + Formatter.formatFileSize(misc.context, (entry.originalSize - entry.vacuumedSize)) + "\n "
                            + entry.path + "\n");
                }
            }
            dialog.setDetailsText(sb.toString());
            dialog.setLogName("sdmaid_vacuum_results");
            dialog.show();
        } else {
            Toast.makeText(misc.context, misc.context.getText(R.string.vacuum_noneselected), Toast.LENGTH_LONG).show();
        }
        SDMmain.endWork();
        SDMmisc.mainHelper.dismiss();
    }

    protected Boolean runVacuum(String... arg) {
        vacuumScanner.scan();
        vacuumScanner.vacuum();
        return true;
    }
}
