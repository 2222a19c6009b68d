/*
 * On a click, starts deleting the corpse at the finder's selectedPosition and shows a long toast
 * with that corpse's name.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;
import android.widget.Toast;

class CorpseFinderDeleteListener implements DialogInterface.OnClickListener {

    final SDMcorpsefinder finder;

    CorpseFinderDeleteListener(final SDMcorpsefinder corpsefinder) {
        this.finder = corpsefinder;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        new CorpseDeleteTask(this.finder, this.finder, this.finder.selectedPosition).execute();
        // execute has already run onPreExecute on this thread, so this toast appears after the
        // progress dialog is shown.
        Toast.makeText(this.finder.getBaseContext(), this.finder.context.getText(R.string.text_selecteddeleting) + this.finder.adapter.getCorpseName(this.finder.selectedPosition), Toast.LENGTH_LONG).show();
    }
}
