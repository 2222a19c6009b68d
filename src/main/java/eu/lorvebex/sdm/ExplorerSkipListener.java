/*
 * Dialog button handler for the explorer whose click runs no code; it keeps only the explorer.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ExplorerSkipListener implements DialogInterface.OnClickListener {

    final SDMexplorer explorer;

    ExplorerSkipListener(final SDMexplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
