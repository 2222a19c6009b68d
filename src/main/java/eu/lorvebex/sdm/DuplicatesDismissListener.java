/*
 * Dialog button handler for the duplicates screen whose click body is empty; it keeps only the
 * screen given to it.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class DuplicatesDismissListener implements DialogInterface.OnClickListener {

    final SDMduplicates duplicates;

    DuplicatesDismissListener(final SDMduplicates duplicates) {
        this.duplicates = duplicates;
    }

    public void onClick(final DialogInterface dialogInterface, final int i) {
    }
}
