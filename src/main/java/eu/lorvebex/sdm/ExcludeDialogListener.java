/*
 * Reads an exclude pattern typed into a dialog and adds it to SDMmain's shared exclude list, then
 * saves the list.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

class ExcludeDialogListener implements DialogInterface.OnClickListener {
		private final EditText input;

		ExcludeDialogListener(EditText edittext) {
			this.input = edittext;
		}

		public void onClick(DialogInterface dialog, int whichButton) {

			String value = input.getText().toString();

			// Lengths up to three are rejected, e.g. "abc" shows the error and reopens an empty
			// add dialog, while "abcd" is accepted.
			if (value.length() > 3) {

				// The list is rebuilt from both loaders before the value is added, so saveExcludes
				// receives the reloaded entries plus the new one.
				SDMmain.excludes.clear();
				SDMmain.loadExcludes();
				SDMmain.loadCustomExcludes();

				SDMmain.excludes.add(value);

				Log.d("eu.lorvebex.sdm.SDMmain", "New exclude: " + value);
				SDMmain.saveExcludes();
				Toast.makeText(SDMmain.context, "'" + value + "' "
						+ SDMmain.context.getString(R.string.message_added),
						Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(SDMmain.context,
						SDMmain.context.getString(R.string.message_errorexclude),
						Toast.LENGTH_LONG).show();
				SDMmain.showAddExcludeDialog("");
			}
		}
}
