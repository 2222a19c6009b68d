/*
 * Dialog click handler that keeps an SDMsearch reference; its onClick has no body, so a click runs
 * no code here.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;

class SearchDismissListener implements DialogInterface.OnClickListener {
    final SDMsearch search;

    SearchDismissListener(SDMsearch sdmsearch) {
        search = sdmsearch;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
