/*
 * Creates a folder with the given name inside the adapter's current directory on a worker thread
 * while a spinner dialog shows, then redraws the list on the UI thread. The dialog is kept in the
 * static SDMexplorer.progressDialog that the other tasks also use, and handleResult dismisses it.
 */
package eu.lorvebex.sdm;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

class CreateFolderTask extends AsyncTask {
	final SDMexplorer explorer;

	private ListActivity activity;
	private String name;

	public CreateFolderTask(SDMexplorer explorer, ListActivity activity,
			String name) {
		this.explorer = explorer;
		this.activity = activity;
		this.name = name;
	}

	protected void onPreExecute() {
		SDMexplorer.progressDialog = new SafeProgressDialog(activity);
		SDMexplorer.progressDialog.setMessage(explorer.context
				.getText(R.string.operation_creatingfolder) + " \"" + name + "\"");
		SDMexplorer.progressDialog.setIndeterminate(true);
		SDMexplorer.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SDMexplorer.progressDialog.show();
	}

	protected Boolean createFolder(String... s) {

		// The new path joins the current path and name with one slash, e.g. current "/sdcard" and
		// name "docs" give "/sdcard/docs".
		String path = SDMexplorer.adapter.getCurrentPath() + "/" + name;
		SDMexplorer.adapter.createDirectory(path);

		// Always true whatever createDirectory does, so handleResult never shows the toast.
		return true;

	}

	protected void handleResult(Boolean successful) {
		if (!successful) {
			Toast.makeText(activity,
					explorer.context.getText(R.string.possible_rootissue),
					Toast.LENGTH_LONG).show();
		}
		// The list is redrawn whatever createDirectory did.
		SDMexplorer.adapter.notifyDataSetChanged();

		SDMexplorer.progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute() passes no values; none are read.
		return createFolder();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);
	}
}
