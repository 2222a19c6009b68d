/*
 * Open-button handler. It asks the package manager for the row package's launch intent, clears and
 * invalidates the adapter, tries to start the intent, and closes the menu dialog.
 */
package eu.lorvebex.sdm;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zaldevan.xbsdman.R;

class LaunchAppClickListener implements View.OnClickListener {
	final AppMenuTask parent;

    LaunchAppClickListener(AppMenuTask parent){
        this.parent = parent;
    }
    
	public void onClick(final View view) {
		Intent intent = parent.owner.getPackageManager()
				.getLaunchIntentForPackage(
						parent.owner.adapter.getPackageName(parent.appIndex));
		// The items are cleared before the launch attempt, so the list is emptied even when
		// starting the activity fails.
		parent.owner.adapter.clearItems();
		parent.owner.adapter.notifyDataSetInvalidated();
		try {
			parent.owner.startActivity(intent);
		} catch (Exception e) {
			// Any exception thrown by startActivity becomes a short open-error toast, and the menu
			// is still dismissed afterwards.
			Toast.makeText(
					parent.activity,
					parent.owner.context.getText(R.string.app_control_open_error),
					Toast.LENGTH_SHORT).show();
		}
		parent.dialog.dismiss();
	}
}
