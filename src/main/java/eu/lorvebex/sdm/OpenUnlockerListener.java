package eu.lorvebex.sdm;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * When user confirms the alert dialog, opens the unlocker's Market listing.
 * Shows an error toast if no app can handle the Market link.
 */
class OpenUnlockerListener implements DialogInterface.OnClickListener {
	final SDMmain main;

	OpenUnlockerListener(SDMmain main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no app to handle market: links, startActivity throws; the catch keeps the click
		// from crashing the activity.
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=eu.lorvebex.sdm.unlocker"));
			main.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// The only feedback is a logged stack trace and the network error toast.
			e.printStackTrace();
			Toast.makeText(SDMmain.context, SDMmain.context.getString(R.string.interneterror),
					Toast.LENGTH_LONG).show();
		}
	}
}
