/*
 * No-button handler for the first action's confirmation. It does nothing, so the dialog closes
 * only through the builder's own button dismissal.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ConfirmFirstActionCancelListener implements DialogInterface.OnClickListener {
	final ConfirmFirstActionListener parent;

    ConfirmFirstActionCancelListener(ConfirmFirstActionListener parent){
        this.parent = parent;
    }
    
	public void onClick(final DialogInterface dialog, final int which) {
	}

}
