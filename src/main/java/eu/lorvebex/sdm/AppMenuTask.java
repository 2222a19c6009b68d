/*
 * Prepares the per-app menu dialog. onPreExecute shows the shared spinner and inflates
 * appcontrol_menu into a Dialog titled with the row label. doInBackground calls setupButtons to
 * wire the open button, the freeze toggle and three action buttons, and onPostExecute shows the
 * dialog and dismisses the spinner. Each listener keeps this task and reads owner, activity,
 * appIndex and dialog from it, and each one dismisses dialog once it acts.
 */
package eu.lorvebex.sdm;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

class AppMenuTask extends AsyncTask<String, Object, Boolean> {

	final SDMappcontrol owner;
	ListActivity activity;
	Integer appIndex;
	private Button toggleButton;
	private Button actionButton1;
	private Button actionButton2;
	private Button actionButton3;
	private Button openButton;
	private View view;
	/**
	 * Menu dialog; every listener wired in setupButtons dismisses it after starting its own
	 * dialog, task or launch.
	 */
	Dialog dialog;

	public AppMenuTask(SDMappcontrol owner, ListActivity activity, int appIndex) {
		this.owner = owner;
		this.activity = activity;
		this.appIndex = appIndex;
	}

	@Override
	protected void onPreExecute() {
		// Setup Progressdialog
		SDMappcontrol.progressDialog = new SafeProgressDialog(this.activity);
		SDMappcontrol.progressDialog.setMessage(owner.context
				.getText(R.string.working));
		SDMappcontrol.progressDialog.setIndeterminate(true);
		SDMappcontrol.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SDMappcontrol.progressDialog.show();

		LayoutInflater li = LayoutInflater.from(owner.context);
		view = li.inflate(R.layout.appcontrol_menu, null);

		dialog = new Dialog(activity);
		dialog.setContentView(view);

		dialog.setTitle(owner.adapter.getLabel(appIndex));
	}

	@Override
	protected Boolean doInBackground(final String... args) {

		return setupButtons(args);
	}

	@Override
	protected void onPostExecute(final Boolean success) {

		showResult(success);
	}

	// RESULTS
	protected void showResult(Boolean success) {

		if (!success) {
			Toast.makeText(activity, owner.context.getText(R.string.ERROR),
					Toast.LENGTH_LONG).show();
		}

		// setupButtons returns true on every path, so the menu dialog is shown after each run.
		dialog.show();

		SDMappcontrol.progressDialog.dismiss();

	}

	// THE ACTUAL TASKS
	protected Boolean setupButtons(final String... args) {
		// Open button
		openButton = (Button) view.findViewById(R.id.appMenuOpen);
		openButton.setOnClickListener(new LaunchAppClickListener(this));

		// TOGGLE BUTTON
		toggleButton = (Button) view.findViewById(R.id.appMenuToggle);
		// Without root, the toggle and all three action buttons are disabled and relabelled
		// root_required with no listener attached, leaving only the open button active.
		if (!SDMmain.hasRoot) {
			toggleButton.setEnabled(false);
			toggleButton.setText(activity.getText(R.string.root_required));
		} else {
			toggleButton
					.setOnClickListener(new ToggleAppClickListener(this));
			// The label reflects the state at setup time: a frozen app shows unfreeze, any other
			// app shows freeze. ToggleAppClickListener reads isFrozen again at click time.
			if (!owner.adapter.isFrozen(appIndex)) {
				toggleButton.setText(owner.context
						.getText(R.string.app_control_freeze));
			} else {
				toggleButton.setText(owner.context
						.getText(R.string.app_control_unfreeze));
			}
		}

		// BUTTON 1
		actionButton1 = (Button) view.findViewById(R.id.appMenuButton1);
		// Actions one and two confirm and then start AppBackgroundActionTask with keepData false
		// and true; action three's confirmation starts AppControlTask.
		if (!SDMmain.hasRoot) {
			actionButton1.setEnabled(false);
			actionButton1.setText(activity.getText(R.string.root_required));
		} else {
			actionButton1
					.setOnClickListener(new ConfirmFirstActionListener(this));
		}

		// BUTTON 2
		actionButton2 = (Button) view.findViewById(R.id.appMenuButton2);
		if (!SDMmain.hasRoot) {
			actionButton2.setEnabled(false);
			actionButton2.setText(activity.getText(R.string.root_required));
		} else {
			actionButton2
					.setOnClickListener(new ConfirmSecondActionListener(this));
		}

		// BUTTON3
		actionButton3 = (Button) view.findViewById(R.id.appMenuButton3);
		if (!SDMmain.hasRoot) {
			actionButton3.setEnabled(false);
			actionButton3.setText(activity.getText(R.string.root_required));
		} else {
			actionButton3
					.setOnClickListener(new ConfirmThirdActionListener(this));
		}

		return true;
	}
}
