/*
 * Dialog button listener whose click handler does nothing.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class NoOpListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
