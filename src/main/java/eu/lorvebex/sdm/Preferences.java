/*
 * Settings screen built from the preferences XML. Several preference clicks become confirmation
 * dialogs or browser links, and changes to debug mode and shell delay are pushed into SDMmain's
 * static fields. The activity listens for preference changes from creation or resume until pause.
 * It also remembers a Clean_System click, so that leaving the screen calls
 * SDMcleanSystem.invalidateAdapter. If inflating the preferences fails, all default preferences
 * are wiped and the screen is inflated again.
 */
package eu.lorvebex.sdm;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zaldevan.xbsdman.R;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final String preferencesTag = "eu.lorvebex.sdm.preferences";

	private SharedPreferences defaultPrefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Set by a Clean_System click and checked in onPause; it is reset to false only in onCreate.
	 */
	private boolean cleanSystemPending;
	Context activityContext;
	Spinner excludeSpinner;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		cleanSystemPending = false;
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
		prefsEditor = defaultPrefs.edit();
		// Clearing and committing removes every stored default preference before the retry. The
		// second inflate has no guard, so a failure there propagates.
		try {
			addPreferencesFromResource(R.xml.preferences);
		} catch (Exception e) {
			prefsEditor.clear();
			prefsEditor.commit();
			Log.d(preferencesTag, "Settings were corrupt and have been reset!");
			addPreferencesFromResource(R.xml.preferences);
		}
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	protected void onPause() {
		super.onPause();
		// Unregistered here so no change callbacks arrive while the screen is paused.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		if (cleanSystemPending) {
			SDMcleanSystem.invalidateAdapter();
		}
	}

	/**
	 * Returns false in every branch, so the framework still performs its normal handling of the
	 * click after any dialog or intent started here.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference.getKey().equals("clearGlobalExcludes")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(activityContext.getText(R.string.settings_clearglobal_message));
			alertDialog.setPositiveButton(activityContext.getText(R.string.yes), new PrefsActionListener(this));
			alertDialog.setNegativeButton(activityContext.getText(R.string.no), new NoOpListener());
			alertDialog.show();
		} else if (preference.getKey().equals("clearCustomExcludes")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			excludeSpinner = new Spinner(this);
			ArrayAdapter<String> excludeChoices;
			try {
				// Shows only the custom part of the exclude list; with 10 entries and
				// customExcludeStart 6, entries 6 to 9 appear. A start past the end makes subList
				// throw IllegalArgumentException, which leads to the fallback adapter.
				excludeChoices = new ArrayAdapter<String>(this, R.layout.excludelist, SDMmain.excludes.subList(SDMmain.customExcludeStart, SDMmain.excludes.size()));
			} catch (IllegalArgumentException e) {
				excludeChoices = new ArrayAdapter<String>(this, R.layout.excludelist, SDMmain.excludes.size());
			}
			excludeSpinner.setAdapter(excludeChoices);
			alertDialog.setView(excludeSpinner);
			alertDialog.setMessage(activityContext.getText(R.string.settings_clearcustom_message));
			alertDialog.setPositiveButton(activityContext.getText(R.string.yes), new PrefsSelectionListener(this));
			alertDialog.setNegativeButton(activityContext.getText(R.string.no), new NoOpListener());
			alertDialog.show();
		} else if (preference.getKey().equals("Clean_System")) {
			// No dialog here; the flag only makes onPause invalidate the clean-system adapter.
			cleanSystemPending = true;
		} else if (preference.getKey().equals("reset_statistics")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(activityContext.getText(R.string.settings_reset_statistics_message));
			alertDialog.setPositiveButton(activityContext.getText(R.string.yes), new PrefsResetListener(this));
			alertDialog.setNegativeButton(activityContext.getText(R.string.no), new NoOpListener());
			alertDialog.show();
		} else if (preference.getKey().equals("Advanced.PreferenceScreen")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(activityContext.getText(R.string.best_not_change));
			alertDialog.setPositiveButton(activityContext.getText(R.string.ok), new NoOpListener());
			alertDialog.show();
		} else if (preference.getKey().equals("License.XOM")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.xom.nu/license.xhtml"));
			startActivity(browserIntent);
		} else if (preference.getKey().equals("translate.help")) {
			try {
				// If no app can view the link, ActivityNotFoundException is caught and logged, and
				// the screen stays as it is.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.getlocalization.com/SDMaid/"));
				startActivity(browserIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("SDMmain.debug")) {
			// Defaults to true when the key no longer holds a value.
			SDMmain.debug = sharedPreferences.getBoolean(key, true);
			Log.d(preferencesTag, "Debug mode is now " + SDMmain.debug);
		} else if (key.equals("Advanced.ShellDelay")) {
			// SDMmain re-reads the delay from defaultPrefs, not from the instance passed to this
			// callback.
			SDMmain.readShellDelay(defaultPrefs);
			Log.d(preferencesTag, "Shell delay is now " + SDMmain.shellDelay);
		}
	}

}
