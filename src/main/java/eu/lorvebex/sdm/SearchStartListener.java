/*
 * Dialog click handler that starts a DeleteResultTask for search.selectedPosition, passing the
 * SDMsearch instance both as the owner and as the list activity.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class SearchStartListener implements DialogInterface.OnClickListener {
    final SDMsearch search;

    SearchStartListener(SDMsearch sdmsearch) {
        search = sdmsearch;
    }

    public void onClick(DialogInterface dialog, int which) {
        (new DeleteResultTask(search, search, search.selectedPosition)).execute();
    }
}
