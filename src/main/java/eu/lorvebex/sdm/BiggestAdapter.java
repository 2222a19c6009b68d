package eu.lorvebex.sdm;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the largest files of the external storage, largest first. scan() walks the storage on a
 * worker thread into a list of its own; showScanned() puts that list on screen.
 */
public class BiggestAdapter extends BaseAdapter {
	/**
	 * How many files are kept.
	 */
	static final int COUNT = 20;
	private final SDMbiggest owner;
	private final Context context;
	private final LayoutInflater inflater;
	private ArrayList<File> files = new ArrayList<File>();
	private ArrayList<File> scanned = new ArrayList<File>();
	private final String logTag = "eu.lorvebex.sdm.biggest";

	public BiggestAdapter(SDMbiggest owner, Context context) {
		this.owner = owner;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Walks the external storage and keeps the COUNT largest files.
	 * @return true if the storage could not be listed
	 */
	public boolean scan() {
		File root = Environment.getExternalStorageDirectory();
		if (SDMmain.debug) Log.d(logTag, "Looking for the biggest files in " + root);
		ArrayList<File> found = new ArrayList<File>();
		ArrayList<File> toGo = new ArrayList<File>();
		File[] rootFiles = root.listFiles();
		if (rootFiles == null) {
			scanned = found;
			return true;
		}
		for (File f : rootFiles) toGo.add(f);
		while (!toGo.isEmpty()) {
			File current = toGo.remove(toGo.size() - 1);
			if (current.isDirectory()) {
				// A linked folder is not followed, so a link back up cannot loop.
				if (isLink(current)) continue;
				File[] children = current.listFiles();
				if (children != null) for (File f : children) toGo.add(f);
			} else if (current.isFile()) {
				insert(found, current);
			}
		}
		scanned = found;
		return false;
	}

	/**
	 * Keeps found sorted largest first and at most COUNT long.
	 */
	private static void insert(ArrayList<File> found, File file) {
		long size = file.length();
		int i = found.size();
		while (i > 0 && found.get(i - 1).length() < size) i--;
		if (i >= COUNT) return;
		found.add(i, file);
		if (found.size() > COUNT) found.remove(COUNT);
	}

	private static boolean isLink(File dir) {
		try {
			return !dir.getCanonicalFile().equals(dir.getAbsoluteFile());
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Shows the result of the last scan. Called on the UI thread.
	 */
	public void showScanned() {
		files = scanned;
		notifyDataSetChanged();
	}

	public String getFilePath(int position) {
		return files.get(position).getAbsolutePath();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchLineHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.biggest_line, null);
			holder = new SearchLineHolder();
			holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.pathView = (TextView) convertView.findViewById(R.id.tv_path);
			convertView.setTag(holder);
		} else {
			holder = (SearchLineHolder) convertView.getTag();
		}
		File file = files.get(position);
		holder.sizeView.setText(Formatter.formatFileSize(context, file.length()));
		holder.nameView.setText(file.getName());
		holder.pathView.setText(file.getAbsolutePath());
		return convertView;
	}
}
