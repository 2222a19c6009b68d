/*
 * Dialog button handler for the corpse finder whose click runs no code; it holds only the finder
 * passed in.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class CorpseFinderIgnoreListener implements DialogInterface.OnClickListener {

    final SDMcorpsefinder finder;

    CorpseFinderIgnoreListener(final SDMcorpsefinder corpsefinder) {
        this.finder = corpsefinder;
    }

    public void onClick(final DialogInterface dialog, final int which) {

    }
}
