/*
 * Dialog click handler that holds an SDMsearch reference; its onClick has no body, so a click runs
 * no code here.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class SearchCancelListener implements DialogInterface.OnClickListener {
    final SDMsearch search;

    SearchCancelListener(SDMsearch sdmsearch) {
        search = sdmsearch;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
