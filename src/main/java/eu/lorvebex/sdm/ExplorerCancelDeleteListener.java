/*
 * Dialog button handler for the explorer whose click runs no code; it only keeps the explorer it
 * was given.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ExplorerCancelDeleteListener implements DialogInterface.OnClickListener {

    final SDMexplorer explorer;

    ExplorerCancelDeleteListener(final SDMexplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
