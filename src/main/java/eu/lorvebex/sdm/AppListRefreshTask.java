/*
 * Reloads the app list. onPreExecute shows the shared progress dialog with its max set to the
 * adapter's current count, and doInBackground returns adapter.refresh(). onPostExecute notifies
 * the adapter, reapplies the search text as a filter, may show toasts and dismisses the dialog.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

class AppListRefreshTask extends AsyncTask<String, Object, Boolean> {

    final SDMappcontrol owner;
    private ListActivity activity;

    public AppListRefreshTask(
            SDMappcontrol owner, ListActivity activity){
        this.owner = owner;
        this.activity = activity;
    }


    @Override
    protected void onPreExecute(){
        //Setup Progressdialog
        SDMappcontrol.progressDialog = new SafeProgressDialog(this.activity);
        SDMappcontrol.progressDialog.setMessage(activity.getText(R.string.working));
        SDMappcontrol.progressDialog.setMax(owner.adapter.getCount());
        SDMappcontrol.progressDialog.show();
    }

    protected Boolean doInBackground(final String... args) {

        return refreshList(args);
    }

    protected void onPostExecute(final Boolean success) {

        showResult(success);
    }

    //RESULTS
    protected void showResult(Boolean success){
        owner.adapter.notifyChanged();

        if(success){
            Toast.makeText(activity, owner.context.getText(R.string.ERROR), 
            		Toast.LENGTH_LONG).show();
        }

        // Filtering again after notifyChanged keeps the current search box text applied to the
        // reloaded entries.
        owner.adapter.getFilter().filter(owner.searchBox.getText());

        // The preference defaults to false, so unless AppControl.getSystemPackages is set,
        // excludeSystem is true and the warning toast appears after every refresh.
        boolean excludeSystem = !owner.prefs.getBoolean("AppControl.getSystemPackages", false);
        if(excludeSystem){
            Toast.makeText(activity, activity.getText(R.string.appcontrol_warn_systemapps), 
                    Toast.LENGTH_SHORT).show();
        }


        SDMappcontrol.progressDialog.dismiss();

    }

    //THE ACTUAL TASKS
    protected Boolean refreshList(final String... args) {

        return owner.adapter.refresh();
    }
}
