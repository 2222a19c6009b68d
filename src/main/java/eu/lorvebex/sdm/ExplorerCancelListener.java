/*
 * Dialog button handler for the explorer; its click body is empty, and it holds only the explorer.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ExplorerCancelListener implements DialogInterface.OnClickListener {

    final SDMexplorer explorer;

    ExplorerCancelListener(final SDMexplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
