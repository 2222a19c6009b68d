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
class OpenUnlockerRetryListener implements DialogInterface.OnClickListener {
	final SDMmain main;

	OpenUnlockerRetryListener(SDMmain main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Same store link and error toast as OpenUnlockerListener.
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=eu.lorvebex.sdm.unlocker"));
			main.startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(SDMmain.context, SDMmain.context.getString(R.string.interneterror),
					Toast.LENGTH_LONG).show();
		}

	}
}
