/*
 * On a dialog click, opens a store details page for another package through a view intent.
 */
package eu.lorvebex.sdm;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class OpenTrustListener implements DialogInterface.OnClickListener {
	final SDMmain main;

	OpenTrustListener(SDMmain main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Intent i = new Intent (Intent.ACTION_VIEW, Uri
					.parse("market://details?id=eu.lorvebex.trust"));
			main.startActivity(i);
		} catch (ActivityNotFoundException e) {

			// If no installed app handles the store link, startActivity throws
			// ActivityNotFoundException and a long error toast is shown instead.
			e.printStackTrace();
			Toast.makeText(SDMmain.context, SDMmain.context.getString(R.string.interneterror),
					Toast.LENGTH_LONG).show();
		}
	}
}
