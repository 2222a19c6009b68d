package eu.lorvebex.sdm;

import android.content.DialogInterface;

class CleanSystemNoListener implements DialogInterface.OnClickListener {

    final SDMcleanSystem system;

    CleanSystemNoListener(final SDMcleanSystem system) {
        this.system = system;
    }

    /**
     * Empty: this button starts no task.
     */
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
