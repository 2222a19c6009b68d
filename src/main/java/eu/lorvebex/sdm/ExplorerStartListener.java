/*
 * On a click, starts a DeleteSelectionTask, passing the explorer for both of its arguments.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ExplorerStartListener implements DialogInterface.OnClickListener {

    final SDMexplorer explorer;

    ExplorerStartListener(final SDMexplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        new DeleteSelectionTask(this.explorer, this.explorer).execute();
    }
}
