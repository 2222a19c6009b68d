package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ConfirmSecondActionPositiveListener implements DialogInterface.OnClickListener {
	final ConfirmSecondActionListener parent;

    ConfirmSecondActionPositiveListener(ConfirmSecondActionListener parent){
        this.parent = parent;
    }
    
	public void onClick(final DialogInterface dialog, final int id) {
		// This starts the same task as the first action, but with keepData set to true.
		new AppBackgroundActionTask(parent.parent.owner, parent.parent.activity,
				parent.parent.appIndex, true).execute();
	}

}
