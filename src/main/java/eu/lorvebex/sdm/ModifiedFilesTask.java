/*
 * Lists files changed within the last N minutes by running busybox find in a shell, then shows the
 * paths in a DetailsDialog. onPreExecute shows the shared spinner, builds the dialog with the
 * minutes in its title and log name, and calls SDMmain.beginWork. doInBackground runs
 * findModifiedFiles, which has find write to a temp file, reads that file back into modifiedFiles
 * and puts the joined text into the dialog. showResult ends work, dismisses the spinner and then
 * shows the dialog, so the dialog must exist before doInBackground writes into it.
 */
package eu.lorvebex.sdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Scanner;

class ModifiedFilesTask extends AsyncTask<String, Void, Boolean> {
    private Activity activity = null;
    /**
     * Window for find -mmin; the constructor keeps it at 1 or more.
     */
    int minutes;

    final SDMmisc misc;
    private DetailsDialog dialog;
    /**
     * Output lines, one path per entry; cleared before each read.
     */
    ArrayList modifiedFiles = new ArrayList();

    public ModifiedFilesTask(SDMmisc sdmmisc, Activity mainActivity, int minutes) {
        misc = sdmmisc;
        activity = mainActivity;
        // Zero or negative input falls back to 60, so 0 gives find -mmin -60.
        if (minutes < 1)
            this.minutes = 60;
        else
            this.minutes = minutes;
    }

    protected void onPreExecute() {
        SDMmisc.mainHelper = new SafeProgressDialog(activity);
        SDMmisc.mainHelper.setMessage(misc.context.getText(R.string.working));
        SDMmisc.mainHelper.setIndeterminate(true);
        SDMmisc.mainHelper.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SDMmisc.mainHelper.show();

        dialog = new DetailsDialog(misc);
        dialog.setTitle(misc.context.getText(R.string.modifiedfiles_header).toString() + minutes + misc.context.getText(R.string.modifiedfiles_suffix).toString());
        dialog.setLogName("sdmaid_modified_last_" + minutes + "min");

        SDMmain.beginWork();
    }

    protected Boolean doInBackground(String... args) {
        findModifiedFiles(args);
        return false;
    }

    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean result) {
        if (result) {
            Toast.makeText(activity, misc.context.getText(R.string.done), Toast.LENGTH_LONG).show();
        }
        SDMmain.endWork();
        SDMmisc.mainHelper.dismiss();
        dialog.show();
    }

    protected Boolean findModifiedFiles(String... arg) {
        try {
            misc.modifiedFile = new File(SDMmisc.modifiedFilePath);
            ShellScript shell = new ShellScript();
            shell.setRoot(SDMmain.hasRoot);
            shell.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
            // Touching the file first makes it exist, so the >> appends and the final chmod have a
            // target even when the /mnt/ search is turned off.
            String touchFile = "$BUSYBOX touch '" + misc.modifiedFile.getAbsolutePath() + "'";
            shell.addCommand(touchFile);
            // Uses 1>, so this command truncates the file; only stdout is redirected, so find's
            // error messages do not enter the list.
            String command1 = "$BUSYBOX find '/mnt/' -mmin -" + minutes + " -type f 1> '" + misc.modifiedFile.getAbsolutePath() + "'";
            // These later commands append with >>, so their results follow those from /mnt/.
            // The data, system and cache folders (/data, /system, /cache on a device) come from
            // Environment, which follows ANDROID_DATA, ANDROID_ROOT and DOWNLOAD_CACHE where set.
            String command2 = "$BUSYBOX find '" + Environment.getDataDirectory().getAbsolutePath() + "/' -mmin -" + minutes + " -type f 1>> '" + misc.modifiedFile.getAbsolutePath() + "'";
            String command3 = "$BUSYBOX find '" + Environment.getRootDirectory().getAbsolutePath() + "/' -mmin -" + minutes + " -type f 1>> '" + misc.modifiedFile.getAbsolutePath() + "'";
            String command4 = "$BUSYBOX find '" + Environment.getDownloadCacheDirectory().getAbsolutePath() + "/' -mmin -" + minutes + " -type f 1>> '" + misc.modifiedFile.getAbsolutePath() + "'";
            // Each folder is searched only when its preference is set, and each preference
            // defaults to true; with all four off the file stays empty and the dialog shows no
            // paths.
            if (misc.preferences.getBoolean("misc.modified.categories.mnt", true))
                shell.addCommand(command1);

            if (misc.preferences.getBoolean("misc.modified.categories.data", true))
                shell.addCommand(command2);

            if (misc.preferences.getBoolean("misc.modified.categories.system", true))
                shell.addCommand(command3);

            if (misc.preferences.getBoolean("misc.modified.categories.cache", true))
                shell.addCommand(command4);

            // Opens the file's permissions so the app can read it back after a shell, possibly
            // running as root, has written it.
            shell.addCommand("$BUSYBOX chmod 777 '" + misc.modifiedFile.getAbsolutePath() + "' ");
            shell.run();

            // Reads the file the shell wrote, line by line; if opening it throws, the catch below
            // leaves the list as it was.
            Scanner sc = new Scanner(new FileInputStream(SDMmisc.modifiedFilePath));
            modifiedFiles.clear();
            while (sc.hasNextLine()) {
                String line = sc.nextLine();
                modifiedFiles.add(line);
            }
            sc.close();
            // The temp file is removed only after a full read; after an exception it stays in
            // place.
            misc.modifiedFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("eu.lorvebex.sdm.SDMmisc", "(Misc) Error in view modified " + e.toString());
        }
        // Runs even after an exception, so the dialog always receives text, possibly empty, with
        // each path ending in a newline.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < modifiedFiles.size(); i++) {
            sb.append((String) modifiedFiles.get(i) + "\n");
        }
        dialog.setDetailsText(sb.toString());
        return false;
    }
}
