/*
 * Builds and shows a details dialog for one app row. onPreExecute shows the shared spinner and
 * inflates appcontrol_details into a Dialog titled with the row label. doInBackground only fetches
 * the PackageInfo through adapter.getPackageInfo2. showDetails then fills the already inflated
 * view and shows the dialog, or shows an error toast when no PackageInfo came back. AsyncTask's
 * call order ensures that view and dialog are set before showDetails reads them.
 */
package eu.lorvebex.sdm;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.util.ArrayList;

class AppDetailsTask extends AsyncTask<String, Object, Boolean> {

    final SDMappcontrol owner;
    private ListActivity activity;
    /**
     * Set by loadPackageInfo; null means the lookup failed, and showDetails reads it only on the
     * success path.
     */
    private PackageInfo packageInfo = null;
    /**
     * Adapter row index, used both for the dialog title and label and for the PackageInfo lookup.
     */
    private Integer appIndex;
    private View view;
    private Dialog dialog;

    public AppDetailsTask(
            SDMappcontrol owner, ListActivity activity, int appIndex){
        this.owner = owner;
        this.activity = activity;
        this.appIndex = appIndex;
    }


    @Override
    protected void onPreExecute(){
        //Setup Progressdialog
        SDMappcontrol.progressDialog = new SafeProgressDialog(this.activity);
        SDMappcontrol.progressDialog.setMessage(owner.context.getText(R.string.working));
        SDMappcontrol.progressDialog.setIndeterminate(true);
        SDMappcontrol.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SDMappcontrol.progressDialog.show();

        LayoutInflater li = LayoutInflater.from(owner.context);
        view = li.inflate(R.layout.appcontrol_details, null);

        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setTitle(owner.adapter.getLabel(appIndex));
    }

    protected Boolean doInBackground(final String... args) {

        return loadPackageInfo(args);
    }

    protected void onPostExecute(final Boolean success) {

        showDetails(success);
    }

    //RESULTS
    protected void showDetails(Boolean success){
        if(success){
            TextView userApp = (TextView) view.findViewById(R.id.appDetailUser);
            // The appDetailUser label is shown only while the application is disabled, and hidden
            // while it is enabled.
            if ((packageInfo.applicationInfo.enabled)){
                userApp.setVisibility(View.GONE);
            } else {
                userApp.setVisibility(View.VISIBLE);
            }

            TextView systemApp = (TextView) view.findViewById(R.id.appDetailsSystem);
            // Any flags value that contains the FLAG_SYSTEM bit makes the AND nonzero and shows
            // the system label; all other values hide it.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                systemApp.setVisibility(View.VISIBLE);
            } else {
                systemApp.setVisibility(View.GONE);
            }

            TextView missingApk = (TextView) view.findViewById(R.id.appDetailsMissingapk);
            // The missing-APK label appears when no file exists at sourceDir, the path recorded
            // for the package's APK.
            File missingApkF = new File(packageInfo.applicationInfo.sourceDir);
            if(missingApkF.exists()){
                missingApk.setVisibility(View.GONE);
            } else {
                missingApk.setVisibility(View.VISIBLE);
            }

            // Each following section is appended to this layout as a new TextView, in the order
            // the code adds them.
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.appDetailsLayout);

            TextView details1 = new TextView(activity);
            details1.setText("Name: " + owner.adapter.getLabel(appIndex) +
                    "\nPackagename:"+packageInfo.applicationInfo.packageName+
                    "\nVersion: "+packageInfo.versionName+"("+packageInfo.versionCode+")");
            ll.addView(details1);

            TextView details2 = new TextView(activity);
            details2.setText("\nUser ID: "+packageInfo.applicationInfo.uid+
                    "\nProcess name: "+packageInfo.applicationInfo.processName);
            ll.addView(details2);

            TextView details8 = new TextView(activity);
            // Paths block: the APK path and the internal data dir, followed by each external
            // Android/data folder for the package that exists on disk.
            details8.setText("\nAPK path:\n"+packageInfo.applicationInfo.sourceDir+"\n\n"+
                             "Datadir:\n"+packageInfo.applicationInfo.dataDir+"\n");

            // The primary external storage is checked first; for example, with root /sdcard and
            // package a.b, the path is /sdcard/Android/data/a.b.
            File datadir2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/" + packageInfo.packageName);
            if (datadir2.exists()){
                details8.append(datadir2.getAbsolutePath() + "\n");
            }

            // The same Android/data/<package> check is then repeated under every storage entry
            // SDMmain.getStorages returns, and only existing folders are appended.
            ArrayList<FileEntry> data = SDMmain.getStorages();
            for (FileEntry data1 : data) {
                File datadir = new File(data1.file + "/Android/data/" + packageInfo.packageName);
                if (datadir.exists()) {
                    details8.append(datadir.getAbsolutePath() + "\n");
                }
            }

            ll.addView(details8);

            //section title
            if(packageInfo.reqFeatures != null){
                TextView details9 = new TextView(activity);
                details9.setText("Requested features:\n");
                for (FeatureInfo feature : packageInfo.reqFeatures){
                    details9.append(feature.name+"\n");
                }
                ll.addView(details9);
            }
            if(packageInfo.requestedPermissions != null){
                TextView details3 = new TextView(activity);
                details3.setText("Requested permissions:\n");
                for (String permission : packageInfo.requestedPermissions){
                    details3.append(permission+"\n");
                }
                ll.addView(details3);
            }
            if(packageInfo.services != null){
                TextView details7 = new TextView(activity);
                details7.setText("Has services:\n");
                for (ServiceInfo service : packageInfo.services){
                    details7.append(service.name+"\n");
                }
                ll.addView(details7);
            }

            if(packageInfo.activities != null){
                TextView details4 = new TextView(activity);
                details4.setText("Has activities:\n");
                for (ActivityInfo activityInfo : packageInfo.activities){
                    details4.append(activityInfo.name+"\n");
                }
                ll.addView(details4);
            }

            if(packageInfo.gids != null){
                TextView details5 = new TextView(activity);
                details5.setText("Kernel user ids:\n");
                // Each group id is followed by ", ", so gids 1015 and 3003 render as "1015, 3003,
                // ".
                for (int gid : packageInfo.gids){
                    details5.append(gid+", ");
                }
                ll.addView(details5);
            }
            if(packageInfo.applicationInfo.sharedLibraryFiles != null){
                TextView details6 = new TextView(activity);
                details6.setText("Shared libraries:\n");
                for (String library : packageInfo.applicationInfo.sharedLibraryFiles){
                    details6.append(library+"\n");
                }
                ll.addView(details6);
            }
            if(packageInfo.providers != null){
                TextView details10 = new TextView(activity);
                details10.setText("Providers:\n");
                for (ProviderInfo provider : packageInfo.providers){
                    details10.append(provider.name + "\n");
                }
                ll.addView(details10);
            }
            if(packageInfo.receivers != null){
                TextView details11 = new TextView(activity);
                details11.setText("Receivers:\n");
                for (ActivityInfo receiver : packageInfo.receivers){
                    details11.append(receiver.name + "\n");
                }
                ll.addView(details11);
            }

            // The prepared dialog is shown only on success; on failure it is built but never
            // displayed.
            dialog.show();
        } else {
            Toast.makeText(activity,
                    owner.context.getText(R.string.ERROR), Toast.LENGTH_LONG).show();
        }

        // The spinner is dismissed on both the success and the failure path.
        SDMappcontrol.progressDialog.dismiss();


    }

    //THE ACTUAL TASKS
    protected Boolean loadPackageInfo(final String... args) {
        // Args are ignored; success means only that a non-null PackageInfo came back.
        packageInfo = owner.adapter.getPackageInfo2(appIndex);

        if(packageInfo==null){
            return false;
        }

        return true;
    }
}
