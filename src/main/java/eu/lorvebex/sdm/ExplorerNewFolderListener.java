/*
 * Reads the new folder name from newNameField into the static SDMexplorer.renameText. If the name
 * passes the check below, it starts a CreateFolderTask with that name; otherwise it shows a short
 * invalid-name toast.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class ExplorerNewFolderListener implements DialogInterface.OnClickListener {

    final SDMexplorer explorer;

    ExplorerNewFolderListener(final SDMexplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        SDMexplorer.renameText = explorer.newNameField.getText().toString();
        if (SDMmain.debug) Log.d("eu.lorvebex.sdm.SDMexplorer","new folder name is " + SDMexplorer.renameText);
        // Rejects empty names, any slash or backslash, exactly "." and any "..", so "logs" passes
        // while "a/b" and "x..y" fail.
        if ((SDMexplorer.renameText.length() > 0) && !SDMexplorer.renameText.contains("/") && !SDMexplorer.renameText.contains("\\") && !SDMexplorer.renameText.equals(new String(".")) && !SDMexplorer.renameText.contains("..")) {
            new CreateFolderTask(explorer, explorer, SDMexplorer.renameText).execute();
        } else
            Toast.makeText(explorer.context, explorer.context.getText(R.string.toast_notvalidfilename), Toast.LENGTH_SHORT).show();

    }
}
