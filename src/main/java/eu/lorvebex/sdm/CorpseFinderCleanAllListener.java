/*
 * On a click, starts a CorpseCleanAllAndRescanTask, passing the finder both as the finder and as
 * the ListActivity that hosts its progress dialog.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class CorpseFinderCleanAllListener implements DialogInterface.OnClickListener {

    final SDMcorpsefinder finder;

    CorpseFinderCleanAllListener(final SDMcorpsefinder corpsefinder) {
        this.finder = corpsefinder;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        new CorpseCleanAllAndRescanTask(this.finder, this.finder).execute();

    }
}
