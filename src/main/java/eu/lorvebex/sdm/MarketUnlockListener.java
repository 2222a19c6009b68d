/*
 * Dialog button handler that opens the market details page for the package id in the URI through
 * SDMsearch.startActivity. If no activity can handle the market scheme, it catches
 * ActivityNotFoundException and shows the no_market toast instead.
 */
package eu.lorvebex.sdm;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class MarketUnlockListener implements DialogInterface.OnClickListener {
    final SDMsearch search;

    MarketUnlockListener(SDMsearch sdmsearch) {
        search = sdmsearch;
    }

    // Open the market page of the unlocker
    public void onClick(DialogInterface dialog, int item) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=eu.lorvebex.sdm.unlocker"));
            search.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(search.context, search.context.getString(R.string.no_market), Toast.LENGTH_LONG).show();
        }
    }
}
