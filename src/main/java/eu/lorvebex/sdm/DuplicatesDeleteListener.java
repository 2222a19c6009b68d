package eu.lorvebex.sdm;

import android.content.DialogInterface;

class DuplicatesDeleteListener implements DialogInterface.OnClickListener {

    final SDMduplicates duplicates;

    DuplicatesDeleteListener(final SDMduplicates duplicates) {
        this.duplicates = duplicates;
    }

    public void onClick(final DialogInterface dialog, final int which) {

        // The task starts only while SDMmain.unlocked is set. Otherwise dialog 2 is shown.
        if (SDMmain.unlocked) {
            new DuplicateDeleteCheckedTask(this.duplicates, this.duplicates).execute();
        } else {
            duplicates.showDialog(2);
        }

    }
}
