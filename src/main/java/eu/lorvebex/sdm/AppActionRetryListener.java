/*
 * Retry handler for the permission-denied dialog that AppActionTask shows; a click asks the
 * owner's adapter to reboot and ignores the dialog and button id.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class AppActionRetryListener implements DialogInterface.OnClickListener {
	final AppActionTask parent;

    AppActionRetryListener(AppActionTask parent){
        this.parent = parent;
    }
    
	public void onClick(final DialogInterface dialog, final int id) {
	    parent.owner.adapter.reboot();
	}

}
