package eu.lorvebex.sdm;

import android.content.DialogInterface;

/**
 * Yes of the clean-selection dialog: cleans the caches of the checked apps, then rescans.
 */
class CleanAppsSelectionListener implements DialogInterface.OnClickListener {
    final SDMcleanApps owner;

    CleanAppsSelectionListener(SDMcleanApps owner) {
        this.owner = owner;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        new CleanCacheTask(owner, owner, CleanCacheTask.SELECTION, -1).execute();
    }
}
