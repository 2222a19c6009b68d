package eu.lorvebex.sdm;

import android.content.DialogInterface;

class ConfirmFirstActionPositiveListener implements DialogInterface.OnClickListener {
	final ConfirmFirstActionListener parent;

    ConfirmFirstActionPositiveListener(ConfirmFirstActionListener parent){
        this.parent = parent;
    }
    
	public void onClick(final DialogInterface dialog, final int id) {
		// keepData is false here. The second menu action starts the same task with true.
		new AppBackgroundActionTask(parent.parent.owner, parent.parent.activity,
				parent.parent.appIndex, false).execute();
	}

}
