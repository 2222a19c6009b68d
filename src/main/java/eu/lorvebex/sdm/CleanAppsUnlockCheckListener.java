package eu.lorvebex.sdm;

import android.content.DialogInterface;

/**
 * Yes of the clean-all dialog. Cleaning all apps needs the unlocker: while SDMmain.unlocked is
 * false, dialog 3 (get the unlocker) is shown instead and nothing is deleted.
 */
class CleanAppsUnlockCheckListener implements DialogInterface.OnClickListener {
    final SDMcleanApps owner;

    CleanAppsUnlockCheckListener(SDMcleanApps owner) {
        this.owner = owner;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        if (SDMmain.unlocked) {
            new CleanCacheTask(owner, owner, CleanCacheTask.ALL, -1).execute();
        } else {
            owner.showDialog(3);
        }
    }
}
