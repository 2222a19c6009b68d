/*
 * Dialog button handler that opens the unlocker's store page through a market: link. The
 * SDMcleanApps activity it holds both starts the view intent and supplies the context for the
 * fallback toast.
 */
package eu.lorvebex.sdm;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

/**
 * Opens the unlocker's market page.
 */
class UnlockerMarketListener implements DialogInterface.OnClickListener {

    final SDMcleanApps owner;

    UnlockerMarketListener(final SDMcleanApps owner) {
        this.owner = owner;
    }

    /**
     * Neither dialog nor which is read, so any button given this listener opens the same page.
     */
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            // Without an app for market: links, startActivity throws and a toast says so.
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=eu.lorvebex.sdm.unlocker"));
            owner.startActivity(i);
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(owner.context, owner.context.getString(R.string.toast_nomarket), Toast.LENGTH_LONG).show();
        }
    }
}
