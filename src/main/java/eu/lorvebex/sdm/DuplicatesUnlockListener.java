/*
 * On a click, asks Android to open the store listing given by the market URI. When no installed
 * app can handle that intent, the ActivityNotFoundException is caught, its stack trace is printed
 * and a long toast_nomarket toast is shown instead.
 */
package eu.lorvebex.sdm;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class DuplicatesUnlockListener implements DialogInterface.OnClickListener {

    final SDMduplicates duplicates;

    DuplicatesUnlockListener(final SDMduplicates duplicates) {
        this.duplicates = duplicates;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        try {
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=eu.lorvebex.sdm.unlocker"));
            duplicates.startActivity(i);
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this.duplicates.context, this.duplicates.context.getString(R.string.toast_nomarket), Toast.LENGTH_LONG).show();
        }
    }
}
