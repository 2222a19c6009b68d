/*
 * Changes one app's frozen state and reports the outcome. onPreExecute puts a spinner in the
 * static SDMappcontrol.progressDialog. doInBackground calls doAction, which stores the adapter's
 * reply string in result. onPostExecute hands the boolean to showResult, which reads result again
 * to choose between a reboot prompt and a generic error toast, so doAction must run before
 * showResult. The row is redrawn only when it is visible.
 */
package eu.lorvebex.sdm;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

/**
 * Runs one freeze or unfreeze on a background thread for the row at position. freeze is true when
 * ToggleAppClickListener read the row as not frozen.
 */
class AppActionTask extends AsyncTask<String, Object, Boolean> {

    final SDMappcontrol owner;
    private ListActivity activity;
    private int position;
    private boolean freeze;
    /**
     * Reply from setFrozenState; only "OK" counts as success, and "REBOOT" picks the retry prompt
     * instead of the toast.
     */
    private String result = "";

    public AppActionTask(
            SDMappcontrol owner, ListActivity activity, int position, boolean freeze){
        this.owner = owner;
        this.activity = activity;
        this.position = position;
        this.freeze = freeze;
    }


    @Override
    protected void onPreExecute(){
        //Setup Progressdialog
        SDMappcontrol.progressDialog = new SafeProgressDialog(this.activity);
        SDMappcontrol.progressDialog.setMessage(owner.context.getText(R.string.working));
        SDMappcontrol.progressDialog.setIndeterminate(true);
        SDMappcontrol.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SDMappcontrol.progressDialog.show();
    }

    protected Boolean doInBackground(final String... args) {

        return doAction(args);
    }

    protected void onPostExecute(final Boolean success) {

        showResult(success);
    }

    //RESULTS
    protected void showResult(Boolean success){
        if(!success){
            // A "REBOOT" reply gets a non-cancelable dialog: Retry calls adapter.reboot through
            // AppActionRetryListener, and Cancel does nothing. Any other failure gets a long error
            // toast.
            if(result.equals("REBOOT")){
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
                builder.setTitle(owner.context.getString(R.string.permission_denied));
                builder.setMessage(owner.context.getString(
                        R.string.app_permission_denied_reboot))
                        .setCancelable(false)
                                .setPositiveButton(owner.context.getText(R.string.retry), 
                                		new AppActionRetryListener(this))
                                .setNegativeButton(owner.context.getText(R.string.cancel), 
                                		new RebootCancelListener(this));
                builder.show();
            } else {
                Toast.makeText(activity,
                        owner.context.getText(R.string.ERROR), Toast.LENGTH_LONG).show();
            }
        }

        // The spinner is dismissed on every path, after any dialog or toast has been queued.
        SDMappcontrol.progressDialog.dismiss();

        // Only redraw the list if the changed row is on screen
        if(position >= activity.getListView().getFirstVisiblePosition() && 
        		position <= activity.getListView().getLastVisiblePosition()) {
            // For example, with rows 10 to 20 on screen, position 15 triggers invalidateViews,
            // while position 25 skips the redraw.
            activity.getListView().invalidateViews();
        }
    }

    //THE ACTUAL TASKS
    protected Boolean doAction(final String... args) {
        // Any reply other than "OK", including "REBOOT", returns false; the args passed to execute
        // are not used.
        result = owner.adapter.setFrozenState(position, freeze);
        if (result.equals("OK")){
            return true;
        } else {
            return false;
        }
    }
}
