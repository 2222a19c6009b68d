/*
 * Dialog button handler for the duplicates screen: once SDMmain.unlocked is set, it starts a
 * DuplicateDeleteTask, passing the screen as both owner and list activity.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class DuplicatesDeleteOneListener implements DialogInterface.OnClickListener {

    final SDMduplicates duplicates;

    DuplicatesDeleteOneListener(final SDMduplicates duplicates) {
        this.duplicates = duplicates;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        // While SDMmain.unlocked is not set, dialog 2 is shown and no task starts.
        if (!SDMmain.unlocked) {
            duplicates.showDialog(2);
        } else {
            // selectedPosition is read at click time, so it must still name the row the dialog was
            // opened for.
            new DuplicateDeleteTask(this.duplicates, this.duplicates, this.duplicates.selectedPosition).execute();
        }

    }
}
