/*
 * Dialog button handler for the explorer whose click body is empty; it holds only the explorer.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ExplorerDismissListener implements DialogInterface.OnClickListener {

    final SDMexplorer explorer;

    ExplorerDismissListener(final SDMexplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(final DialogInterface dialogInterface, final int i) {
    }
}
