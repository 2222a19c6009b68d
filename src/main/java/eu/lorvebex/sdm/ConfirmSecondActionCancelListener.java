/*
 * No-button handler for the second action's confirmation. It does nothing, so the dialog closes
 * only through the builder's own dismissal on click.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ConfirmSecondActionCancelListener implements DialogInterface.OnClickListener {
	final ConfirmSecondActionListener parent;

    ConfirmSecondActionCancelListener(ConfirmSecondActionListener parent){
        this.parent = parent;
    }
    
	public void onClick(final DialogInterface dialog, final int which) {
	}

}
