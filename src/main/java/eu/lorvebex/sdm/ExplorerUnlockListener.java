/*
 * On a click, opens the store listing from the market URI through an ACTION_VIEW intent. If no app
 * can take the intent, the exception is caught, its trace is printed and a long toast_nomarket
 * toast appears.
 */
package eu.lorvebex.sdm;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class ExplorerUnlockListener implements DialogInterface.OnClickListener {

    final SDMexplorer explorer;

    ExplorerUnlockListener(final SDMexplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        try {
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=eu.lorvebex.sdm.unlocker"));
            explorer.startActivity(i);
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this.explorer.context, this.explorer.context.getString(R.string.toast_nomarket), Toast.LENGTH_LONG).show();
        }
    }
}
