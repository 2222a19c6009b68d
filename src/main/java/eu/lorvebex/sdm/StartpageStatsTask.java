/*
 * Gathers storage usage and app, root and signature details off the UI thread, then shows them on
 * the start page. The constructor looks up the target views, onPreExecute shows a progress dialog,
 * and doInBackground calls loadStats, which fills the stats and text fields. onPostExecute passes
 * that result to display, which reads those same fields on the UI thread to fill the views, add
 * one label and bar per extra partition and mount, show a toast and close the dialog. display
 * depends on loadStats having filled every field first.
 */
package eu.lorvebex.sdm;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

class StartpageStatsTask extends AsyncTask {
   private Activity activity;
   private ProgressBar dataBar;
   private TextView dataView;
   private ProgressBar rootBar;
   private TextView rootView;
   private ProgressBar sdcardBar;
   private TextView sdcardView;
   private LinearLayout pathsLayout;
   private LinearLayout mountsLayout;
   private TextView infoView;
   private String versionName;
   private String extraInfo;
   private StartpageItem dataStats;
   private StartpageItem rootStats;
   private StartpageItem sdcardStats;
   private ArrayList mountStats;
   private String signatureStatus = "";
   private String versionLine;
   private String rootStatusText;
   private StartpageItem dbStats;
   private StartpageItem dbdataStats;
   private StartpageItem sdext2Stats;
   private StartpageItem sdextStats;
   private SafeProgressDialog progressDialog;
   final SDMstartpage startpage;

   /**
    * All views come from the activity by id, so the activity's layout must already be set when the
    * task is created.
    */
   public StartpageStatsTask(SDMstartpage startpage, Activity activity) {
      this.startpage = startpage;
      this.activity = activity;
      this.mountsLayout = (LinearLayout)this.activity.findViewById(R.id.externalsds);
      this.pathsLayout = (LinearLayout)this.activity.findViewById(R.id.custompartitions);
      this.infoView = (TextView)this.activity.findViewById(R.id.versinfo);
      this.dataView = (TextView)this.activity.findViewById(R.id.internalspace);
      this.dataBar = (ProgressBar)this.activity.findViewById(R.id.internalspacebar);
      this.rootView = (TextView)this.activity.findViewById(R.id.androidosspace);
      this.rootBar = (ProgressBar)this.activity.findViewById(R.id.androidosspacebar);
      this.sdcardView = (TextView)this.activity.findViewById(R.id.sdcardspace);
      this.sdcardBar = (ProgressBar)this.activity.findViewById(R.id.sdcardspacebar);
   }

   @Override
   protected Object doInBackground(Object... params) {
      // The params are ignored, and loadStats returns true whenever it completes.
      return this.loadStats();
   }

   @Override
   protected void onPreExecute() {
      this.progressDialog = new SafeProgressDialog(this.activity);
      this.progressDialog.setMessage(this.startpage.context.getText(R.string.sdmmain_refreshing));
      // Style 0 is the spinner style of ProgressDialog.
      this.progressDialog.setProgressStyle(0);
      this.progressDialog.show();
   }

   @Override
   protected void onPostExecute(Object result) {
      this.display((Boolean)result);
   }

   protected void display(Boolean success) {
      // Joins the root status, version line, extraInfo, device build details and signature status
      // into one multi-line info text.
      this.infoView.setText("\n" + this.rootStatusText + "\n" + this.versionLine + "\n" + this.startpage.context.getString(R.string.sdmstartpage_busybox_version_pre) + this.extraInfo + "\n" + this.startpage.context.getString(R.string.sdmstartpage_device_is_a)
            + Build.DEVICE + " @ " + Build.ID + "(" + Build.VERSION.RELEASE + ")\n" + this.startpage.context.getText(R.string.translation_by) + "\n"
            + this.signatureStatus + "\n");
      this.rootView.setText(this.startpage.context.getString(R.string.sdmstartpage_android_os_label) + "\n" + this.rootStats.usedText + "/" + this.rootStats.totalText);
      // Percentage of used in total, in long arithmetic with the multiply first so values
      // below total do not truncate to 0. Example: 3,000,000,000 of 8,000,000,000 gives
      // 300,000,000,000 / 8,000,000,000 = 37, since integer division drops the .5.
      this.rootBar.setProgress(Math.round(this.rootStats.used * 100L / this.rootStats.total));
      this.rootBar.setMax(100);
      this.dataView.setText(this.startpage.context.getString(R.string.sdmstartpage_internal_data_label) + "\n" + this.dataStats.usedText + "/" + this.dataStats.totalText);
      this.dataBar.setProgress(Math.round(this.dataStats.used * 100L / this.dataStats.total));
      this.dataBar.setMax(100);
      this.sdcardView.setText(this.startpage.context.getString(R.string.sdmstartpage_sdcard_label) + "\n" + this.sdcardStats.usedText + "/" + this.sdcardStats.totalText);
      this.sdcardBar.setProgress(Math.round(this.sdcardStats.used * 100L / this.sdcardStats.total));
      this.sdcardBar.setMax(100);
      // Extra partition rows are cleared first, so repeated refreshes do not stack duplicate rows.
      this.pathsLayout.removeAllViews();
      // Shows an app data row only when a path was found (longer than one character) and it
      // differs from the data directory, which already has its own row.
      if(this.dbStats.url.length() > 1 && !Environment.getDataDirectory().getAbsolutePath().equals(this.dbStats.url)) {
         TextView label = new TextView(this.startpage.context);
         ProgressBar bar = new ProgressBar(this.startpage.context, null, android.R.attr.progressBarStyleHorizontal);
         label.setText(this.startpage.context.getString(R.string.sdmstartpage_internap_app_space_label) + "\n" + this.dbStats.usedText + "/" + this.dbStats.totalText + "\n" + "Path: [" + this.dbStats.url + "]");
         label.setGravity(17);
         bar.setProgress(Math.round(this.dbStats.used * 100L / this.dbStats.total));
         bar.setMax(100);
         this.pathsLayout.addView(label);
         this.pathsLayout.addView(bar);
      }

      // Rows for the fixed partitions appear only when getDfStats returned a path longer than one
      // character.
      if(this.dbdataStats.url.length() > 1) {
         TextView label = new TextView(this.startpage.context);
         ProgressBar bar = new ProgressBar(this.startpage.context, null, android.R.attr.progressBarStyleHorizontal);
         label.setText(this.dbdataStats.category + this.startpage.context.getText(R.string.sdmstartpage_external_sdcard_label) + "\n" + this.dbdataStats.usedText + "/" + this.dbdataStats.totalText + "\n" + "Path: [" + this.dbdataStats.url + "]");
         label.setGravity(17);
         bar.setProgress(Math.round(this.dbdataStats.used * 100L / this.dbdataStats.total));
         bar.setMax(100);
         this.pathsLayout.addView(label);
         this.pathsLayout.addView(bar);
      }

      if(this.sdext2Stats.url.length() > 1) {
         TextView label = new TextView(this.startpage.context);
         ProgressBar bar = new ProgressBar(this.startpage.context, null, android.R.attr.progressBarStyleHorizontal);
         label.setText(this.startpage.context.getString(R.string.sdmstartpage_link2sd_label) + "\n" + this.sdext2Stats.usedText + "/" + this.sdext2Stats.totalText + "\n" + "Path: [" + this.sdext2Stats.url + "]");
         label.setGravity(17);
         bar.setProgress(Math.round(this.sdext2Stats.used * 100L / this.sdext2Stats.total));
         bar.setMax(100);
         this.pathsLayout.addView(label);
         this.pathsLayout.addView(bar);
      }

      if(this.sdextStats.url.length() > 1) {
         TextView label = new TextView(this.startpage.context);
         ProgressBar bar = new ProgressBar(this.startpage.context, null, android.R.attr.progressBarStyleHorizontal);
         label.setText(this.startpage.context.getText(R.string.sdmstartpage_app2sd_label) + "\n" + this.sdextStats.usedText + "/" + this.sdextStats.totalText + "\n" + "Path: [" + this.sdextStats.url + "]");
         label.setGravity(17);
         bar.setProgress(Math.round(this.sdextStats.used * 100L / this.sdextStats.total));
         bar.setMax(100);
         this.pathsLayout.addView(label);
         this.pathsLayout.addView(bar);
      }

      // One label and bar is added for each storage that loadStats measured, in the order
      // SDMmain.getStorages returned them.
      this.mountsLayout.removeAllViews();
      for(StartpageItem mount : (ArrayList<StartpageItem>)this.mountStats) {
         TextView label = new TextView(this.startpage.context);
         ProgressBar bar = new ProgressBar(this.startpage.context, null, android.R.attr.progressBarStyleHorizontal);
         label.setText(mount.category + this.startpage.context.getText(R.string.sdmstartpage_external_sdcard_label) + "\n" + mount.usedText + "/" + mount.totalText + "\n" + "Path: [" + mount.url + "]");
         label.setGravity(17);
         bar.setProgress(Math.round(mount.used * 100L / mount.total));
         bar.setMax(100);
         this.mountsLayout.addView(label);
         this.mountsLayout.addView(bar);
      }

      // A false result shows a long reassuring toast; otherwise a short refreshed toast is shown
      // and, in debug mode, a log line is written.
      if(!success) {
         Toast.makeText(this.activity, this.startpage.context.getText(R.string.dont_worry), Toast.LENGTH_LONG).show();
      } else {
         if(SDMmain.debug) {
            Log.d("eu.lorvebex.sdm.SDMstartpage", "(Startpage) stats refreshed.");
         }

         Toast.makeText(this.startpage.context, this.startpage.context.getString(R.string.sdmstartpage_refreshed), Toast.LENGTH_SHORT).show();
      }

      // The dialog is dismissed only after all views have been filled.
      this.progressDialog.dismiss();
   }

   /**
    * Runs on the background thread and only fills fields; the UI itself is updated by display.
    */
   protected Boolean loadStats(String... params) {
      this.versionName = null;

      try {
         // If the package is not found, versionName stays null and the version line shows the text
         // null.
         this.versionName = this.activity.getPackageManager().getPackageInfo(this.startpage.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         Log.d("eu.lorvebex.sdm.SDMstartpage", "(Startpage) Error while getting sdmaid version");
         e.printStackTrace();
      }

      this.extraInfo = SDMmain.extraInfo;
      // Measures the data, external storage and system root directories, which display shows as
      // the three fixed bars.
      this.dataStats = this.startpage.getStatFsStats(Environment.getDataDirectory().getAbsolutePath());
      this.sdcardStats = this.startpage.getStatFsStats(Environment.getExternalStorageDirectory().getAbsolutePath());
      this.rootStats = this.startpage.getStatFsStats(Environment.getRootDirectory().getAbsolutePath());
      this.mountStats = new ArrayList();

      for(FileEntry storage : (ArrayList<FileEntry>)SDMmain.getStorages()) {
         this.mountStats.add(this.startpage.getStatFsStats(storage.file.getAbsolutePath()));
      }

      // Pro builds add the pro tag and SDMmain.versionTag to the version line, and free builds add
      // only the free tag.
      if(SDMmain.proVersion) {
         this.versionLine = this.startpage.context.getString(R.string.sdmstartpage_sdmaid_version_pre) + this.versionName + this.startpage.context.getString(R.string.sdmstartpage_sdmaid_pro_tag) + "[" + SDMmain.versionTag + "]";
      } else {
         this.versionLine = this.startpage.context.getString(R.string.sdmstartpage_sdmaid_version_pre) + this.versionName + this.startpage.context.getString(R.string.sdmstartpage_sdmaid_free_tag);
      }

      if(SDMmain.hasRoot) {
         this.rootStatusText = this.startpage.context.getString(R.string.sdmstartpage_status_rooted);
      } else {
         this.rootStatusText = this.startpage.context.getString(R.string.sdmstartpage_status_unrooted);
      }

      Signature[] signatures = null;

      try {
         // Flag 64 is PackageManager.GET_SIGNATURES, which asks for the signing certificates to be
         // included.
         signatures = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 64).signatures;
      } catch (PackageManager.NameNotFoundException e) {
         Log.d("eu.lorvebex.sdm.SDMstartpage", "(Startpage) Could not get signatures!");
         e.printStackTrace();
      }

      int length = signatures.length;
      // Each signature overwrites signatureStatus, so the last one checked decides the text shown.
      for(int index = 0; index < length; index++) {
         Signature signature = signatures[index];
         // The debug build checks compare constants and never match.
         signature.hashCode();
         if(1710960080 == 512768934) {
            this.signatureStatus = "Official DEBUG Version (DESKTOP_BUILD)";
            SDMmain.debug = true;
         } else {
            signature.hashCode();
            if(1710960080 == -961956302) {
               this.signatureStatus = "Official DEBUG Version (LAPTOP_BUILD)";
               SDMmain.debug = true;
            } else if(signature.hashCode() == 1710960080) {
               this.signatureStatus = "Official release version";
            } else {
               this.signatureStatus = "\nSD Maid seems to have been modified :-( ...";
            }
         }
      }

      // App data directory: the database path without its trailing "databases/db.db"
      this.dbStats = this.startpage.getDfStats(this.activity.getDatabasePath("db").getAbsolutePath().substring(0, this.activity.getDatabasePath("db.db").getAbsolutePath().length() - 15));
      // These fixed paths are checked with getDfStats rather than getStatFsStats, and display
      // shows each one only when a path comes back.
      this.dbdataStats = this.startpage.getDfStats("/dbdata/");
      this.sdext2Stats = this.startpage.getDfStats("/data/sdext2/");
      this.sdextStats = this.startpage.getDfStats("/sd-ext/");
      return true;
   }
}
