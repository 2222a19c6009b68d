/*
 * Takes a permission value from permissionsField. When it is exactly three digits, the value is
 * stored in the static SDMexplorer.lastPath and a ChmodTask starts for the item at
 * selectedPosition; otherwise a short toast is shown.
 */
package eu.lorvebex.sdm;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class ExplorerPermissionsListener implements DialogInterface.OnClickListener {

    final SDMexplorer explorer;

    ExplorerPermissionsListener(final SDMexplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        // Cleared first so that a value left from an earlier dialog cannot start a ChmodTask after
        // invalid input.
        SDMexplorer.lastPath = "";
        // matches needs the whole text to be three digits: 644 passes, while 0644 and 64x do not.
        if (explorer.permissionsField.getText().toString().matches("\\d{3}"))
            SDMexplorer.lastPath = explorer.permissionsField.getText().toString();
        else
            Toast.makeText(explorer.context, explorer.context.getText(R.string.toast_permissions), Toast.LENGTH_SHORT).show();
        if (SDMexplorer.lastPath != "") {
            if (SDMmain.debug) Log.d("eu.lorvebex.sdm.SDMexplorer","New permissions are " + SDMexplorer.lastPath);
            // The last ChmodTask argument is false here and true in
            // ExplorerRecursivePermissionsListener.
            new ChmodTask(explorer, explorer, explorer.selectedPosition, SDMexplorer.lastPath, false).execute();
        }
    }
}
