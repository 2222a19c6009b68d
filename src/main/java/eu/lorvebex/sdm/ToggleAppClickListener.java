/*
 * Toggle-button handler. It starts AppActionTask with freeze set to the opposite of the row's
 * current isFrozen value, then dismisses the menu dialog.
 */
package eu.lorvebex.sdm;

import android.view.View;

class ToggleAppClickListener implements View.OnClickListener {
	final AppMenuTask parent;

	ToggleAppClickListener(AppMenuTask parent) {
		this.parent = parent;
	}

	public void onClick(final View view) {
		new AppActionTask(parent.owner, parent.activity, parent.appIndex,
				!parent.owner.adapter.isFrozen(parent.appIndex)).execute();
		parent.dialog.dismiss();
	}

}
