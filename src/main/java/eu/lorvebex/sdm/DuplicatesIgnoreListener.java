/*
 * Dialog button handler for the duplicates screen; clicking runs no code, and it stores only that
 * screen.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class DuplicatesIgnoreListener implements DialogInterface.OnClickListener {

    final SDMduplicates duplicates;

    DuplicatesIgnoreListener(final SDMduplicates duplicates) {
        this.duplicates = duplicates;
    }

    public void onClick(final DialogInterface dialog, final int which) {

    }
}
