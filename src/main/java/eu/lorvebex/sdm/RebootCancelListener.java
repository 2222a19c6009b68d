/*
 * Cancel handler of AppActionTask's reboot prompt; it does nothing beyond the dialog's own
 * dismissal on click.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class RebootCancelListener implements DialogInterface.OnClickListener {
	final AppActionTask parent;

    RebootCancelListener(AppActionTask parent){
        this.parent = parent;
    }
    
	public void onClick(final DialogInterface dialog, final int which) {
	}

}
