/*
 * Dialog button handler for the duplicates screen; its click runs no code, and it only holds that
 * screen.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class DuplicatesCancelListener implements DialogInterface.OnClickListener {

    final SDMduplicates duplicates;

    DuplicatesCancelListener(final SDMduplicates duplicates) {
        this.duplicates = duplicates;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
