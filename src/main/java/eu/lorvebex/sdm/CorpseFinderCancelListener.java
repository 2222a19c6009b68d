/*
 * Dialog button handler for the corpse finder whose click runs no code; it only keeps the finder
 * it was given.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class CorpseFinderCancelListener implements DialogInterface.OnClickListener {

    final SDMcorpsefinder finder;

    CorpseFinderCancelListener(final SDMcorpsefinder corpsefinder) {
        this.finder = corpsefinder;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
