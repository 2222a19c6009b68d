/*
 * Reads a new name from renameField into the static SDMexplorer.renameText. If the name is valid,
 * it starts a RenameTask for the item at selectedPosition; otherwise it shows a short invalid-name
 * toast.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class ExplorerRenameListener implements DialogInterface.OnClickListener {

    final SDMexplorer explorer;

    ExplorerRenameListener(final SDMexplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        SDMexplorer.renameText = explorer.renameField.getText().toString();
        if (SDMmain.debug) Log.d("eu.lorvebex.sdm.SDMexplorer","newname is " + SDMexplorer.renameText);
        // Same checks as for new folders: no empty text, no / or \, not "." alone and no "..". The
        // "." case needs its own test because it contains no "..".
        if ((SDMexplorer.renameText.length() > 0) && !SDMexplorer.renameText.contains("/") && !SDMexplorer.renameText.contains("\\") && !SDMexplorer.renameText.equals(new String(".")) && !SDMexplorer.renameText.contains("..")) {
            new RenameTask(explorer, explorer, explorer.selectedPosition,
                    SDMexplorer.renameText).execute();
        } else
            Toast.makeText(explorer.context, explorer.context.getText(R.string.toast_notvalidfilename), Toast.LENGTH_SHORT).show();

    }
}
