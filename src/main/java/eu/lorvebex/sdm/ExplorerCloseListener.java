/*
 * Dialog button handler for the explorer whose click runs no code; it stores only the explorer.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ExplorerCloseListener implements DialogInterface.OnClickListener {

    final SDMexplorer explorer;

    ExplorerCloseListener(final SDMexplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
