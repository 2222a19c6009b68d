package eu.lorvebex.sdm;

import android.content.DialogInterface;

class CleanSystemCancelListener implements DialogInterface.OnClickListener {

    final SDMcleanSystem system;

    CleanSystemCancelListener(final SDMcleanSystem system) {
        this.system = system;
    }

    /**
     * Empty: this button starts no task.
     */
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
