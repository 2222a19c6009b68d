/*
 * Yes handler for the third action's confirmation. It starts an AppControlTask with the owner,
 * activity and row index, read through the confirm listener's AppMenuTask.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ConfirmThirdActionPositiveListener implements DialogInterface.OnClickListener {
	final ConfirmThirdActionListener parent;

    ConfirmThirdActionPositiveListener(ConfirmThirdActionListener parent){
        this.parent = parent;
    }
    
	public void onClick(final DialogInterface dialog, final int id) {
		new AppControlTask(parent.parent.owner, parent.parent.activity, parent.parent.appIndex).execute();
	}

}
