/*
 * On a click, starts a DeleteItemTask for the explorer's selectedPosition, passing the explorer
 * for both of its first two arguments.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ExplorerDeleteListener implements DialogInterface.OnClickListener {

    final SDMexplorer explorer;

    ExplorerDeleteListener(final SDMexplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        new DeleteItemTask(this.explorer, this.explorer, this.explorer.selectedPosition).execute();

    }
}
