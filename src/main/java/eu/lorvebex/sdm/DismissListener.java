/*
 * Dialog button listener with an empty click handler; it only keeps a reference to its
 * FileSizeTask.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final FileSizeTask task;
	
	DismissListener(FileSizeTask task) {
		this.task = task;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
