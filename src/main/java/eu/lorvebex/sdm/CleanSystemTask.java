/*
 * Runs the system clean on a worker thread while a progress dialog covers the screen. onPreExecute
 * builds the dialog and stores it in the static SDMcleanSystem.appState, doInBackground calls the
 * adapter's cleanAll, and onPostExecute shows the toasts, redraws the list, updates the size text
 * and dismisses the dialog held in appState.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * This class handles the actual cleaning.
 */
class CleanSystemTask extends AsyncTask<String, Integer, Boolean> {

    private ListActivity activity;
	final SDMcleanSystem system;

    public CleanSystemTask(SDMcleanSystem system, ListActivity tactivity) {
		this.system = system;
        activity = tactivity;
    }

    @Override
    protected void onPreExecute() {
        // appState is static, so showResult later dismisses whichever dialog this field holds when
        // the task ends.
        SDMcleanSystem.appState = new SafeProgressDialog(this.activity);
        SDMcleanSystem.appState.setMessage(system.context.getText(R.string.ui_pleasewait));
        SDMcleanSystem.appState.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        SDMcleanSystem.appState.setMax(0);
        SDMcleanSystem.appState.show();
        Toast.makeText(this.activity,(this.system.context.getText(R.string.ui_random)), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        showResult(success);
    }

    protected void showResult(final Boolean success) {
        if (success) {
            Toast.makeText(this.activity,(this.system.context.getText(R.string.ui_success)), Toast.LENGTH_LONG).show();
            
        }
        // The done toast depends on the adapter's own finished state, not on success, so both
        // toasts can appear together.
        if(SDMcleanSystem.adapter.isFinished())Toast.makeText(this.activity,(this.system.context.getText(R.string.ui_done)), Toast.LENGTH_LONG).show();
        SDMcleanSystem.adapter.notifyDataSetChanged();
        this.system.updateSizeText();
        SDMcleanSystem.appState.dismiss();
        
        
    }

    protected Boolean runCleaning(final String... args) {
    	return SDMcleanSystem.adapter.cleanAll();
    }

	@Override
	protected Boolean doInBackground(final String... args) {
		return runCleaning(args);
	}

}
