/*
 * Rename dialog handler that copies the text field into SDMsearch.renameText and, when that text
 * is non-empty, starts a RenameItemTask for search.selectedPosition. Empty input starts no task.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;
import android.util.Log;

class RenameListener implements DialogInterface.OnClickListener {
    final SDMsearch search;

    RenameListener(SDMsearch sdmsearch) {
        search = sdmsearch;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Stored in the shared static SDMsearch.renameText.
        SDMsearch.renameText = search.renameInput.getText().toString();
        if (SDMmain.debug) Log.d("eu.lorvebex.sdm.SDMsearch", "newname is " + SDMsearch.renameText);
        if (!SDMsearch.renameText.isEmpty()) {
            (new RenameItemTask(search, search, search.selectedPosition, SDMsearch.renameText)).execute();
        }
    }
}
