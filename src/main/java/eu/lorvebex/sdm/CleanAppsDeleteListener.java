package eu.lorvebex.sdm;

import android.content.DialogInterface;

/**
 * Yes of the single-clean dialog: cleans the cache of the tapped app, then rescans.
 */
class CleanAppsDeleteListener implements DialogInterface.OnClickListener {
    final SDMcleanApps owner;

    CleanAppsDeleteListener(SDMcleanApps owner) {
        this.owner = owner;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        new CleanCacheTask(owner, owner, CleanCacheTask.ONE, owner.selectedPosition).execute();
    }
}
