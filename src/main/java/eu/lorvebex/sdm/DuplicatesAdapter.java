/*
 * Finds files with identical content on external storages and serves them as checkable list rows.
 * scan runs the stages in a fixed order. loadFilters picks the extensions, and scanPath with
 * collectFiles walks each storage into candidates. groupBySize then gathers files of equal
 * non-zero length into groups, and groupByHash compares MD5s and turns matching sets into items.
 * sortItems and renumberGroups give each set a number. getView binds items to rows, while
 * deleteItem and deleteChecked remove files, dropping their rows and any set left with a single
 * file; progress and messages go to SDMduplicates.appState.
 */
package eu.lorvebex.sdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class DuplicatesAdapter extends BaseAdapter {
	/**
	 * Static, so CheckClickListener reads it as DuplicatesAdapter.context; each new adapter
	 * overwrites it.
	 */
	static Context context;
	/**
	 * Extension strings from loadFilters; "*.*" stands for any file and " " for a name with no
	 * dot.
	 */
	private ArrayList filters = new ArrayList();
	/**
	 * Set by scanPath from the filters and read by collectFiles to skip the extension check.
	 */
	boolean matchAll;
	private LayoutInflater inflater;
	private SharedPreferences preferences;
	private boolean hasError = false;
	/**
	 * Every file kept by collectFiles; groupBySize empties it once the groups are built.
	 */
	private ArrayList candidates = new ArrayList();
	/**
	 * Group heads, each a FileCandidate whose duplicates list holds the other files; groupByHash
	 * may append new heads while iterating.
	 */
	private ArrayList groups = new ArrayList();
	/**
	 * Rows shown by the list, package-visible so CheckClickListener can read and flip their flags.
	 */
	ArrayList items = new ArrayList();
	/**
	 * Number of candidates, also used as the progress maximum; groupBySize lowers it for each file
	 * left without a partner.
	 */
	private int candidateCount = 0;
	private int scannedCount = 0;
	private int hashedCount = 0;

	private final String logTag = "eu.lorvebex.sdm.duplicates";

	public DuplicatesAdapter(Context aContext) {
		matchAll = false;
		context = aContext;
		inflater = LayoutInflater.from(aContext);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private void scanPath(String path) {
		if (SDMmain.debug)
			Log.d(logTag, "Getting all files for " + path);

		// With no filters nothing is scanned. loadFilters adds "*.*" first, so checking index 0 is
		// enough to detect it.
		if (filters.size() != 0) {
			matchAll = false;
			if (((String) this.filters.get(0)).equals("*.*"))
				matchAll = true;
			collectFiles(new File(path));
			if (SDMmain.debug)
				Log.d(logTag, "Done, after checking " + path
						+ " we now have " + this.candidates.size()
						+ "files.");
		}
	}

	/**
	 * Walks the tree without recursion: filesToGo works as a queue, taking entries from the front
	 * and appending directory contents at the back, so storage is visited level by level.
	 */
	private void collectFiles(File rootPath) {
		ArrayList filesToGo = new ArrayList();
		File[] rootFiles = rootPath.listFiles();
		// An unreadable root yields no listing
		if (rootFiles == null)
			return;
		filesToGo.addAll(Arrays.asList(rootFiles));

		while (!filesToGo.isEmpty()) {
			File currentFile = (File) filesToGo.get(0);
			filesToGo.remove(0);
			// Unreadable entries and anything on an /Android/data/ path are skipped, folders
			// included, so their subtrees are never listed.
			if ((currentFile.canRead())
					&& (!currentFile.getAbsolutePath().contains(
							"/Android/data/"))) {
				Boolean skip = false;
				// A path containing any string from SDMmain.excludes is skipped as well, together
				// with its whole subtree.
				for (int i = 0; i < SDMmain.excludes.size(); i++) {
					if (!currentFile.getAbsolutePath().contains(
							((String) SDMmain.excludes.get(i)).toString()))
						continue;
					skip = true;
					break;
				}

				if (!skip) {
					if (currentFile.isFile()) {
						if (!this.matchAll) {
							if (currentFile.getName().toString() == "")
								continue;
							// The extension is the text after the last dot: "a.tar.gz" gives "gz"
							// and ".nomedia" gives "nomedia". A name without a dot gets " ", which
							// matches the findNoExt filter. Matching is case-sensitive, so "X.MP3"
							// does not match "mp3".
							int loc = currentFile.getName().toString().lastIndexOf(".");
							String ext;
							if (loc == -1)
								ext = " ";
							else
								ext = currentFile.getName().substring(loc + 1, currentFile.getName().length());
							if (!this.filters.contains(ext))
								continue;
						}
						FileCandidate fc = new FileCandidate(this);
						fc.path = currentFile.getAbsolutePath();
						fc.size = currentFile.length();
						this.candidates.add(fc);
						this.candidateCount += 1;
						// Raises the progress maximum as each file is found.
						SDMduplicates.appState.setMax(this.candidateCount);
					} else if (currentFile.listFiles() != null) {
						filesToGo.addAll(Arrays.asList(currentFile.listFiles()));
					}
				}
			}
		}
	}

	/**
	 * Gathers files of equal length in O(n²). Each unvisited file heads a group and claims every
	 * later unvisited file of the same size, marking it visited so it joins no other group. For
	 * sizes [10, 0, 10, 30], index 0 heads a group holding index 2, while the empty file and the
	 * 30-byte file end up in no group.
	 */
	private void groupBySize() {
		if (this.candidates.size() == 0)
			return;

		SDMduplicates.appState.setWorkingMessage(context.getString(R.string.working_findingsamesize));
		SDMduplicates.appState.setMax(this.candidateCount);
		for (int i = 0; i < this.candidates.size(); i++) {
			if (!((FileCandidate) this.candidates.get(i)).visited) {
				// Empty files are never grouped, so they are never reported as duplicates.
				if (((FileCandidate) this.candidates.get(i)).size == 0L) {
					((FileCandidate) this.candidates
							.get(i)).visited = true;
					continue;
				}

				((FileCandidate) this.candidates.get(i)).visited = true;
				SDMduplicates.appState.incrementProgress();
				for (int j = i + 1; j < this.candidates.size(); j++) {

					if ((((FileCandidate) this.candidates
							.get(i)).size == ((FileCandidate) this.candidates
							.get(j)).size)
							&& (!((FileCandidate) this.candidates
									.get(j)).visited)) {
						((FileCandidate) this.candidates
								.get(i)).duplicates.add(this.candidates
								.get(j));
						((FileCandidate) this.candidates
								.get(j)).visited = true;
					}
				}
				SDMduplicates.appState.incrementProgress();
			}
		}
		// This second pass keeps only heads that claimed at least one file. Each loner lowers
		// candidateCount and the progress maximum, while remaining counts the progress value down.
		int remaining = this.candidateCount - 1;
		for (int i = 0; i < this.candidates.size(); i++) {
			if (((FileCandidate) this.candidates.get(i)).duplicates
					.size() > 0)
				this.groups.add((FileCandidate) this.candidates.get(i));
			else {
				this.candidateCount -= 1;
				SDMduplicates.appState.setMax(this.candidateCount);
			}
			remaining--;
			SDMduplicates.appState.setProgressValue(remaining);
		}
		if (SDMmain.debug)
			Log.d(logTag, "Got " + this.groups.size()
					+ " file groups of the same size.");
		// Stores the number of files found before candidates is emptied.
		this.scannedCount = this.candidates.size();
		this.candidates.clear();
	}

	/**
	 * Hashes each group head, then each member. Members whose MD5 equals the head's become rows;
	 * the members that differ form a new group of that size, appended and hashed in turn, so every
	 * set of equal files is listed.
	 */
	private void groupByHash() {
		// Counts each head that hashes plus each member matching its head; a differing member is
		// counted later, under the group it moves to.
		this.hashedCount = 0;
		if (this.groups.size() <= 0)
			return;

		SDMduplicates.appState.setWorkingMessage(context.getString(R.string.working_findingclones));
		int label = 0;

		// groups.size() is reread on every pass, so groups appended inside the loop are processed
		// too. For example, take head A with B, C and D, where A and B hash alike and C and D
		// alike. A and B become rows, C is appended as a new head holding D, and a later pass
		// lists C and D.
		for (int i = 0; i < this.groups.size(); i++) {
			File file1 = new File(((FileCandidate) this.groups
					.get(i)).path);
			// A head that is no longer a regular file, or whose hash fails, is skipped along with
			// all its members.
			if (file1.isFile()) {
				String hash = null;
				try {
					hash = HashUtils.md5OfFile(((FileCandidate) this.groups
							.get(i)).path);
				} catch (Exception e) {
					if (SDMmain.debug)
						Log.d(logTag, "MD5 failed for "
								+ ((FileCandidate) this.groups.get(i)).path);
					e.printStackTrace();
				}
				if (hash != null) {
					((FileCandidate) this.groups.get(i)).hash = hash;
					this.hashedCount += 1;
					Boolean firstRun = true;
					FileCandidate rest = null;
					for (int j = 0; j < ((FileCandidate) this.groups
							.get(i)).duplicates.size(); j++) {
						String cloneHash = null;
						try {
							cloneHash = HashUtils
									.md5OfFile(((FileCandidate) ((FileCandidate) this.groups
											.get(i)).duplicates
											.get(j)).path);
						} catch (Exception e) {
							if (SDMmain.debug)
								Log.d(logTag, "MD5 failed for "
										+ ((FileCandidate) ((FileCandidate) this.groups
												.get(i)).duplicates
												.get(j)).path);
							e.printStackTrace();
						}
						// A member that cannot be hashed is left out entirely, in neither rows nor
						// a new group.
						if (cloneHash == null)
							continue;
						if (!hash.equals(cloneHash)) {
							// counted when its own group is hashed
							FileCandidate member = (FileCandidate) ((FileCandidate) this.groups.get(i)).duplicates.get(j);
							// The first differing member becomes the head of the new group; later
							// differing ones join its duplicates list.
							if (rest == null)
								this.groups.add(rest = member);
							else
								rest.duplicates.add(member);
							continue;
						}
						this.hashedCount += 1;
						// The head gets a row only once some member matches, so a head with no
						// match yields no rows. label numbers each matching set in turn.
						if (firstRun) {
							label++;
							DuplicateEntry entry = new DuplicateEntry(this);
							entry.group = label;
							entry.name = new File(
									((FileCandidate) this.groups
											.get(i)).path).getName();
							entry.modified = new File(
									((FileCandidate) this.groups
											.get(i)).path)
									.lastModified();
							entry.hash = ((FileCandidate) this.groups
									.get(i)).hash;
							entry.path = ((FileCandidate) this.groups
									.get(i)).path;
							entry.size = ((FileCandidate) this.groups
									.get(i)).size;
							this.items.add(entry);
							firstRun = false;
						}
						DuplicateEntry entry = new DuplicateEntry(this);
						entry.hash = cloneHash;
						entry.group = label;
						entry.name = new File(
								((FileCandidate) ((FileCandidate) this.groups
										.get(i)).duplicates
										.get(j)).path).getName();
						entry.modified = new File(
								((FileCandidate) ((FileCandidate) this.groups
										.get(i)).duplicates
										.get(j)).path).lastModified();
						entry.path = ((FileCandidate) ((FileCandidate) this.groups
								.get(i)).duplicates.get(j)).path;
						entry.size = ((FileCandidate) ((FileCandidate) this.groups
								.get(i)).duplicates.get(j))
								.size;
						this.items.add(entry);
					}
					SDMduplicates.appState.incrementProgress();
				}
			}
		}
		if (SDMmain.debug)
			Log.d(logTag, "There are " + this.items.size()
					+ " file clones.");
		// Every row is built at this point; items holds all sets in discovery order.
		this.groups.clear();
	}

	/**
	 * Collections.sort is stable, so rows of one set, which all share one size, stay adjacent;
	 * renumberGroups relies on this to tell sets apart.
	 */
	private void sortItems() {
		if (SDMmain.debug)
			Log.d(logTag, "Sorting...");
		SDMduplicates.appState.setWorkingMessage(context.getString(R.string.sorting));
		SizeComparator sizeComparator = new SizeComparator(this);
		Collections.sort(this.items, sizeComparator);
	}

	/**
	 * True when every row sharing this row's hash is checked, the row itself included; sets are
	 * matched by hash, not by group number.
	 */
	final boolean isGroupFullyChecked(int item) {
		String group = ((DuplicateEntry) items.get(item)).hash;

		for (int i = 0; i < items.size(); i++) {
			if (((DuplicateEntry) items.get(i)).hash.equals(group)) {
				if (!((DuplicateEntry) items.get(i)).checked)
					return false;
			}
		}
		return true;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// Does this view already exist?
		DuplicateViewHolder holder;
		// Only a new row is inflated and has its child views looked up; a recycled row brings its
		// holder back through the tag.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.list_item_duplicates, null);
			holder = new DuplicateViewHolder();
			holder.layout = ((LinearLayout) rowView
					.findViewById(R.id.duplicates_layout));
			holder.checkBox = ((CheckedTextView) rowView
					.findViewById(R.id.dup_checking_box));
			holder.sizeView = ((TextView) rowView
					.findViewById(R.id.dup_size));
			holder.pathView = ((TextView) rowView
					.findViewById(R.id.dup_path));
			holder.dateView = ((TextView) rowView
					.findViewById(R.id.dup_date));
			rowView.setTag(holder);
		}
		// Get the holder back.
		// Since we had a view to reuse we've got our holder back.
		else {
			holder = (DuplicateViewHolder) rowView.getTag();
		}

		// The CheckBox has it's own onClickListener that we will run a method
		// on that deals with the value of the checkbox.
		holder.checkBox.setOnClickListener(new CheckClickListener(this, position,
				parent));
		// Full lines dynamically coloring
		if (preferences.getBoolean("Duplicates.highlightsets", true)) {
			// With highlighting on, which is the default, odd set numbers get black and even ones
			// darkgrey2, so neighbouring sets alternate.
			if (((DuplicateEntry) items.get(position)).group % 2 == 0)
				holder.layout.setBackgroundResource(R.color.darkgrey2);
			else
				holder.layout.setBackgroundResource(R.color.black);
		} else {
			holder.layout.setBackgroundResource(R.color.black);
		}

		// Set the value of the TextViews of the listitem
		holder.checkBox.setChecked(((DuplicateEntry) items.get(position)).checked);
		// All fields are rewritten on every bind, since a recycled row still shows the previous
		// entry's values.
		long size = ((DuplicateEntry) items.get(position)).size;
		holder.sizeView.setText(context.getText(R.string.size) + "\n"
				+ Formatter.formatFileSize(context, size));
		holder.pathView.setText(((DuplicateEntry) items.get(position)).path);
		Calendar dateCur = Calendar.getInstance();
		dateCur.setTimeInMillis(((DuplicateEntry) items.get(position)).modified);
		Date dateCurDate = dateCur.getTime();
		String dateString = DateFormat.getDateFormat(context).format(
				dateCurDate);
		String timeString = DateFormat.getTimeFormat(context).format(
				dateCurDate);
		holder.dateView.setText(context.getText(R.string.date) + "\n"
				+ dateString + " " + timeString);

		return rowView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position itself, not the entry; entry fields are reached through getName2,
	 * getHash and getFilePath.
	 */
	@Override
	public Object getItem(int row) {
		return row;
	}

	@Override
	public long getItemId(int row) {
		return row;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Runs a full scan synchronously. The stages must keep this order because each one consumes
	 * the list the previous one filled: candidates, then groups, then items.
	 */
	public boolean scan() {
		hasError = false;
		SDMmain.beginWork();
		// Drops what a previous scan left before refilling.
		this.clearLists();
		loadFilters();
		this.candidateCount = 0;
		for (int i = 0; i < filters.size(); i++) {
			if (SDMmain.debug)
				Log.d(logTag, "(Duplicates) Active filters:" + (String) filters.get(i));
		}

		// The primary external storage is scanned only when it is mounted.
		if (Environment.getExternalStorageState().equals("mounted")) {
			SDMduplicates.appState.setWorkingMessage(context.getString(R.string.working) + context.getString(R.string.scanning_sd));
			scanPath(Environment.getExternalStorageDirectory()
					.getAbsolutePath().toString() + "/");
		}
		SDMduplicates.appState.setWorkingMessage(context.getString(R.string.working) + context.getString(R.string.scanning_secondary_sd));
		// Every storage from SDMmain.getStorages is scanned next, except those whose flag is true.
		for (Iterator iterator = ((ArrayList) SDMmain.getStorages()).iterator(); iterator.hasNext();) {
			FileEntry file = (FileEntry) iterator.next();
			if (file.flag)
				continue;
			scanPath(file.file.getAbsolutePath() + "/");
		}
		this.groupBySize();
		this.groupByHash();
		this.sortItems();
		// Renumbers the sets 1, 2, 3 in their sorted order, replacing the discovery labels.
		renumberGroups();
		SDMmain.endWork();
		return hasError;
	}

	/**
	 * Clears all possible remains of previous collection processes
	 */
	private void clearLists() {
		this.candidates.clear();
		this.groups.clear();
		this.items.clear();
	}

	public String getName2(int entry) {
		return ((DuplicateEntry) items.get(entry)).name;
	}

	/**
	 * Deletes one file, then drops its row and any partner left alone if the file is gone; returns
	 * true when the delete failed.
	 */
	public boolean deleteItem(int entry) {
		hasError = false;
		if (!((DuplicateEntry) items.get(entry)).path.equals("")) {
			this.deleteFile(entry);
			this.removeMissing(entry);
		}
		return hasError;
	}

	/**
	 * Deletes every checked file before pruning any rows.
	 */
	public boolean deleteChecked() {
		hasError = false;
		if (this.items.size() != 0) {
			this.deleteAllChecked();
			this.pruneSingles();

		}
		return hasError;
	}

	public int countChecked() {
		int found = 0;
		for (int i = 0; i < items.size(); i++) {
			if (((DuplicateEntry) items.get(i)).checked) {
				found++;
			}
		}
		return found;

	}

	/**
	 * No rows are removed here, so index i keeps pointing at the same entry for the whole loop;
	 * paths of one character or fewer are skipped.
	 */
	private void deleteAllChecked() {
		for (int i = 0; i < items.size(); i++) {
			if ((((DuplicateEntry) items.get(i)).checked)
					&& (((DuplicateEntry) items.get(i)).path
							.length() > 1)) {
				this.deleteFile(i);
			}
		}
	}

	public String getHash(int entry) {
		return ((DuplicateEntry) items.get(entry)).hash;
	}

	public int getScannedCount() {
		return this.scannedCount;
	}

	public int getHashedCount() {
		return this.hashedCount;
	}

	public int size() {
		return items.size();
	}

	public String getFilePath(int entry) {
		return ((DuplicateEntry) items.get(entry)).path;
	}

	/**
	 * Remove lonely entries
	 */
	private void pruneSingles() {
		// Drops each checked row whose file is gone, then removes a set's last row if only one
		// remains for a hash it dropped. For example, in a set of three, deleting two leaves one
		// row, which is removed too; deleting one leaves two rows, which stay.
		ArrayList tempList = new ArrayList();
		ArrayList visitedItems = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			// A checked file that could not be deleted stays listed, like an unchecked one.
			if (((DuplicateEntry) items.get(i)).checked == false || new File(((DuplicateEntry) items.get(i)).path).exists()) {
				tempList.add((DuplicateEntry) items.get(i));
				continue;
			} else {
				// A hash recorded twice does no harm, because the repeat finds either zero rows or
				// the same count above one, and removes nothing.
				visitedItems.add(((DuplicateEntry) items.get(i)).hash);
			}
		}

		this.items = tempList;
		ArrayList c = new ArrayList();
		for (int i = 0; i < visitedItems.size(); i++) {
			c.clear();
			for (int j = 0; j < items.size(); j++) {
				if (((String) visitedItems.get(i))
						.equals(((DuplicateEntry) items.get(j)).hash)) {
					c.add((DuplicateEntry) items.get(j));
				}
			}
			if (c.size() == 1)
				items.remove(c.get(0));
		}
		renumberGroups();
	}

	/**
	 * Delete a single file
	 */
	private void deleteFile(int position) {
		File file = new File(((DuplicateEntry) items.get(position)).path);
		// The length is read before deleting, since File.length returns 0 once the file is gone.
		long length = file.length();
		// A failed delete counts nothing and sets hasError, which stays set for the later ones.
		if (file.delete()) SDMmain.addFreedSpace(length);
		else hasError = true;
		if (SDMmain.debug)
			Log.d(logTag, "doCleanOne: "
					+ ((DuplicateEntry) items.get(position)).name + "("
					+ position + ")");
	}

	/**
	 * removes a file entry that does not exist anymore from the ListView
	 * collection
	 */
	private void removeMissing(int entry) {
		File file = new File(((DuplicateEntry) items.get(entry)).path);
		// Acts only when the file is really gone, so a failed delete keeps its row.
		if (file.exists() == false) {
			String hash = ((DuplicateEntry) items.get(entry)).hash;
			items.remove(entry);
			ArrayList c = new ArrayList();
			// Gathers the rows still holding this hash, and clears the checked flag of every
			// remaining row in the list, not just this set's.
			for (int i = 0; i < items.size(); i++) {
				if (((DuplicateEntry) items.get(i)).hash.equals(hash)) {
					c.add((DuplicateEntry) items.get(i));
				}
				((DuplicateEntry) items.get(i)).checked = false;
			}
			// c.size == 1 means the removal has excluded 1 entry from a set of
			// entries
			// meaning that this remaining entry is alone, and needs to be
			// removed
			// as well
			Log.d(logTag, "c size:" + c.size());
			if (c.size() == 1)
				items.remove(c.get(0));
		}
		renumberGroups();
	}

	/**
	 * Renumber items after entry removal
	 */
	private void renumberGroups() {
		// Gives consecutive rows with equal hashes one number and starts the next number at each
		// change, so hashes h1, h1, h2, h2, h3 get 1, 1, 2, 2, 3. This needs each set's rows to be
		// adjacent.
		String hash = new String();
		if (items.isEmpty()) {
			hash = "";
		} else
			hash = ((DuplicateEntry) items.get(0)).hash;
		int counter = 1;
		for (int i = 0; i < items.size(); i++) {
			if (hash.equals(((DuplicateEntry) items.get(i)).hash))
				((DuplicateEntry) items.get(i)).group = counter;
			else {
				hash = ((DuplicateEntry) items.get(i)).hash;
				counter += 1;
				((DuplicateEntry) items.get(i)).group = counter;
			}
		}
	}

	/**
	 * Sets the list of extensions to search for
	 */
	private void loadFilters() {
		// Cleared first so changed preferences take effect on the next scan. Only "*.*" is on by
		// default; each other preference adds one lowercase extension.
		this.filters.clear();
		if (preferences.getBoolean("Duplicates.findAll", true))
			this.filters.add("*.*");
		if (preferences.getBoolean("Duplicates.findPdf", false))
			this.filters.add("pdf");
		if (preferences.getBoolean("Duplicates.findapk", false))
			this.filters.add("apk");
		if (preferences.getBoolean("Duplicates.findMp3", false))
			this.filters.add("mp3");
		if (preferences.getBoolean("Duplicates.findOgg", false))
			this.filters.add("ogg");
		if (preferences.getBoolean("Duplicates.findWav", false))
			this.filters.add("wav");
		if (preferences.getBoolean("Duplicates.findMp4", false))
			this.filters.add("mp4");
		if (preferences.getBoolean("Duplicates.findFlac", false))
			this.filters.add("flac");
		if (preferences.getBoolean("Duplicates.findAvi", false))
			this.filters.add("avi");
		if (preferences.getBoolean("Duplicates.findWmv", false))
			this.filters.add("wmv");
		if (preferences.getBoolean("Duplicates.findJpg", false))
			this.filters.add("jpg");
		if (preferences.getBoolean("Duplicates.findJpeg", false))
			this.filters.add("jpeg");
		if (preferences.getBoolean("Duplicates.findPng", false))
			this.filters.add("png");
		if (preferences.getBoolean("Duplicates.findBmp", false))
			this.filters.add("bmp");
		if (preferences.getBoolean("Duplicates.findGif", false))
			this.filters.add("gif");
		if (preferences.getBoolean("Duplicates.findTxt", false))
			this.filters.add("txt");
		if (preferences.getBoolean("Duplicates.findLog", false))
			this.filters.add("log");
		if (preferences.getBoolean("Duplicates.findZip", false))
			this.filters.add("zip");
		if (preferences.getBoolean("Duplicates.findRar", false))
			this.filters.add("rar");
		if (preferences.getBoolean("Duplicates.findTar", false))
			this.filters.add("tar");
		if (preferences.getBoolean("Duplicates.findGz", false))
			this.filters.add("gz");
		if (preferences.getBoolean("Duplicates.findImg", false))
			this.filters.add("img");
		if (preferences.getBoolean("Duplicates.findNoExt", false))
			this.filters.add(" ");
		if (preferences.getBoolean("Duplicates.findExe", false))
			this.filters.add("exe");

		if (SDMmain.debug)
			Log.d(logTag, "Filetype list set, containing now " + this.filters.size()
					+ " items.");
	}
}
