/*
 * Dialog button handler for the explorer; clicking runs no code, and it only keeps the explorer.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ExplorerDialogListener implements DialogInterface.OnClickListener {
    final SDMexplorer explorer;

    ExplorerDialogListener(final SDMexplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
