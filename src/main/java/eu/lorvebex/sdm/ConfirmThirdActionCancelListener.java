/*
 * No-button handler for the third action's confirmation. It does nothing, leaving the closing to
 * the builder's own button dismissal.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ConfirmThirdActionCancelListener implements DialogInterface.OnClickListener {
	final ConfirmThirdActionListener parent;

    ConfirmThirdActionCancelListener(ConfirmThirdActionListener parent){
        this.parent = parent;
    }
    
	public void onClick(final DialogInterface dialog, final int which) {
	}

}
