package eu.lorvebex.sdm;

import android.content.DialogInterface;

class CleanSystemAllListener implements DialogInterface.OnClickListener {

    final SDMcleanSystem system;

    CleanSystemAllListener(final SDMcleanSystem system) {
        this.system = system;
    }

    /**
     * Yes of the clean-all dialog: every category is cleaned, then looked at again.
     */
    public void onClick(final DialogInterface dialog, final int which) {
        new CleanSystemTask(this.system, this.system).execute();
    }
}
