package eu.lorvebex.sdm;

import android.app.ListActivity;

/**
 * Refresh of the clean system tab: looks for the files of every category. Progress dialog and
 * result are those of CleanSystemTask, which does the cleaning.
 */
class CleanSystemScanTask extends CleanSystemTask {

    public CleanSystemScanTask(SDMcleanSystem system, ListActivity tactivity) {
        super(system, tactivity);
    }

    @Override
    protected Boolean runCleaning(final String... args) {
        return SDMcleanSystem.adapter.scan();
    }
}
