package eu.lorvebex.sdm;

import android.app.ListActivity;

/**
 * Cleans one category of the clean system tab. The index is fixed here, so later selection
 * changes do not change which category gets cleaned.
 */
class CleanSystemDeleteTask extends CleanSystemTask {

    private int index;

    public CleanSystemDeleteTask(SDMcleanSystem system, ListActivity tactivity, int i) {
        super(system, tactivity);
        this.index = i;
    }

    @Override
    protected Boolean runCleaning(final String... args) {
        return SDMcleanSystem.adapter.cleanCategory(index);
    }
}
