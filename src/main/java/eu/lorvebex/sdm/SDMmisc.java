/*
 * Hosts five maintenance actions, each started by a button handler that calls showDialog with an
 * id from 0 to 4. onCreateDialog builds the matching AlertDialog, and each dialog's buttons are
 * listener objects built with this activity. The two EditTexts created in onCreate are the input
 * views for dialogs 0 and 3, so onCreate must run before either dialog is shown. The vacuum button
 * is hidden when SDMmain reports no root.
 */
package eu.lorvebex.sdm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaldevan.xbsdman.R;

import java.io.File;

public class SDMmisc extends Activity {
	Context context;
	final private String tag = "eu.lorvebex.sdm.SDMmisc";
	protected static SafeProgressDialog mainHelper;
	SharedPreferences preferences;
	EditText inputModified, inputCallLog;
	/**
	 * Built once, when the class is first loaded, from SDMmain.tempDir, so that directory must
	 * already be set by then or class initialisation fails with a NullPointerException.
	 */
	static String modifiedFilePath = SDMmain.tempDir.getAbsolutePath() + "/miscmodified.tmp";
	File modifiedFile = new File(modifiedFilePath);
	
	private Button vacuumButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		SDMmain.prepareContext(context);
		setContentView(R.layout.misclayout);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		vacuumButton = (Button) findViewById(R.id.misc_vacuum_button);
		if (!SDMmain.hasRoot)
			vacuumButton.setVisibility(View.GONE);
		// Each field is created once and passed to setView; dialogs made through showDialog are
		// cached per id, so the same field and any text typed into it are shown again on later
		// openings. The phone input type brings up the phone keypad.
		inputCallLog = new EditText(context);
		inputCallLog.setInputType(InputType.TYPE_CLASS_PHONE);	
		inputModified = new EditText(context);
		inputModified.setInputType(InputType.TYPE_CLASS_PHONE);
		
	}

	public void button_clean_calllog(View v) {
		showDialog(0);
	}

	public void button_clean_sms(View v) {
		showDialog(1);
	}

	public void button_clean_market_history(View v) {
		showDialog(2);
	}

	public void button_show_modified(View v) {
		showDialog(3);
	}

	public void vacuum(View v) {
		showDialog(4);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
					.setTitle(context.getText(R.string.misc_title_clean_call_history))
					.setView(inputCallLog)
					.setMessage(context.getText(R.string.misc_call_log))
					.setNegativeButton(context.getText(R.string.button_cancel), new MiscCancelListener(this))
					.setPositiveButton(context.getText(R.string.button_ok), new MiscCountListener(this))
					.create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(context.getText(R.string.misc_title_clean_call_history))
					.setCancelable(true)
					.setMessage(context.getText(R.string.dialog_delete_sms))
					.setNegativeButton(context.getText(R.string.button_no),	new MiscDismissListener(this))
					.setPositiveButton(context.getText(R.string.button_delete), new MiscSmsListener(this))
					.create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle(context.getText(R.string.misc_title_clean_call_history))
					.setCancelable(true)
					.setMessage(context.getText(R.string.dialog_delete_market_history))
					.setNegativeButton(context.getText(R.string.button_no),	new MiscNeutralListener(this))
					.setPositiveButton(context.getText(R.string.button_delete), new MiscMarketHistoryListener(this))
					.create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
					.setView(inputModified)
					.setMessage(context.getText(R.string.misc_find_newest))
					.setNegativeButton(context.getText(R.string.button_cancel), new MiscIgnoreListener(this))
					.setPositiveButton(context.getText(R.string.button_ok), new MiscModifiedFilesListener(this))
					.create();
			break;
		case 4:
			dialog = new AlertDialog.Builder(this)
			.setMessage(context.getText(R.string.misc_vacuum))
			.setNegativeButton(context.getText(R.string.button_cancel), new MiscCloseListener(this))
			.setPositiveButton(context.getText(R.string.button_ok), new MiscVacuumListener(this))
			.create();
		}
		return dialog;
	}

}
