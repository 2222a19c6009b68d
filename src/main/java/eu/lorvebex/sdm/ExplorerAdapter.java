package eu.lorvebex.sdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Scanner;

/**
 * Backs the explorer list. Every filesystem action runs as a ShellScript through busybox, and each
 * successful listing replaces items with a fresh list.
 */
public class ExplorerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Static, so the context from the most recently built adapter is the one every instance uses.
	 */
	private static Context context;
	ArrayList<ExplorerItem> items = new ArrayList<ExplorerItem>();
	private boolean error = false;
	/**
	 * Temporary file that shell commands write to and this class then reads back. Listing and du
	 * both reuse it and delete it after reading.
	 */
	private final static String tmpPath = SDMmain.tempDir.getAbsolutePath()+"/explorer.tmp";
  private File tmpFile = new File(tmpPath);
  private String currentPath = "";
  public boolean dirty = false;
  private ArrayList<String> clipboard = new ArrayList<String>();
  /**
   * 1 means copy and 2 means cut. With any other value, paste only refreshes.
   */
  public int clipboardType = 0;
  protected SharedPreferences prefs;
  private final String logTag = "eu.lorvebex.sdm.explorer";
  
	/**
	 * 
	 * @param context
	 */
	public ExplorerAdapter(Context context) {
		ExplorerAdapter.context = context;
		inflater = LayoutInflater.from(context);
	    //Initialize on external storage
	    ExplorerItem item = new ExplorerItem(this);
	    item.path = Environment.getExternalStorageDirectory().toString();
	    item.type = 2;
	    item.label = "Click to load."; 
	    items.add(item);
	    currentPath = item.path;
	    prefs = PreferenceManager.getDefaultSharedPreferences(ExplorerAdapter.context);
	}
	
	/**
	 * Escapes a string for use inside double quotes in a shell command
	 * @param s
	 * @return escaped string
	 */
	private static String shellEscape(String s) {
	  if (s == null) return s;
	  // Backslashes are doubled first, so the escapes added by the later replaces are not escaped
	  // again. For example, a"$b becomes a\"\$b. Only meant for text placed inside double quotes.
	  return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
	}
	
	/**
	 * Returns true on failure. It unzips into the path minus its last four characters, so
	 * /sdcard/a.zip goes to /sdcard/a.
	 */
	protected Boolean unzip(int position) {
    error = false;
    if (SDMmain.debug) Log.d(logTag,"Unzipping "+items.get(position).name);
    try {
      ShellScript shell = new ShellScript();
      shell.setUseRoot(SDMmain.hasRoot);
      shell.addCommand(SDMmain.shellInit);
      shell.addCommand("BUSYBOX="+SDMmain.busyboxPath);
      shell.addCommand("$BUSYBOX mkdir \""+shellEscape(items.get(position).path.substring(0, items.get(position).path.length()-4))+"\"");
      shell.addCommand("$BUSYBOX unzip -qo \""+shellEscape(items.get(position).path)+"\" -d \""+shellEscape(items.get(position).path.substring(0, items.get(position).path.length()-4))+"/\"");
      shell.execute();
    } catch (Exception ex) {
      error =  true;
      ex.printStackTrace();
      Log.d(logTag,"(Explorer) Error in mkdir function "+ex.toString());
    }
    return error;
  }
	
	public void refresh() {
    changeDirectory(currentPath);
  }
	
	/**
	 * Sets a single item to current clipboard
	 * @param item
	 */
	public void setSelection(String item) {
    clipboard.clear();
    clipboard.add(item);
  }
	
	/**
	 * Paths are collected before anything is removed, because each size must be measured with du
	 * while the item still exists.
	 */
	public boolean deleteSelection() {
    error = false;
    if (SDMmain.debug) Log.d(logTag,"Deleting selection");
      ArrayList<String> selection = new ArrayList<String>();
      for (int i=0;i<items.size();i++) {
        if (items.get(i).selected) {
          selection.add(items.get(i).path);
          items.get(i).selected = false;
          reportSize(i);
        }
      }
      for (int i=0;i<selection.size();i++) {
        // Type 2 always means rm -r, which removes plain files as well as directories.
        removeFile(selection.get(i),2);
        SDMexplorer.incrementProgress();
      }
    refresh();
    return error;
  }
	
	/**
	 * Returns the number of objects stored in the clipboard
	 * @return number of items
	 */
	public int getClipboardSize() {
    return clipboard.size(); 
  }
	
	/**
	 * Set clipboard type. 1=copy, 2=cut
	 * @param type 1=copy, 2=cut
	 */
	public void setClipboardType(int type) {
	  clipboardType = type;
	}
	
	/**
	 * Sets a single item to the clipboard
	 * @param position
	 */
	public void setClipboardItem(int position) {
	  clipboard.clear();
    clipboard.add(items.get(position).path);
    if (SDMmain.debug) Log.d(logTag,"Saved: "+items.get(position).path);
	}
	
	/**
	 * Retrieve current selection to clipboard
	 * @param type copy(1) or cut(2)
	 * @return
	 */
	public boolean saveSelection(int type) {
    //First saving copy/cut objects to our clipboard array
    error = false;
    if (SDMmain.debug) Log.d(logTag,"Saving current selection for type "+type+"(1=copy,2=cut).");
      clipboard.clear();
      for (int i=0;i<items.size();i++) {
        if (items.get(i).selected) {
          SDMexplorer.increaseProgressMax();
          clipboard.add(items.get(i).path);
          SDMexplorer.incrementProgress();
        }
      }
      clipboardType = type;
    return error;
  }
	
	/**
	 * Take contents of clipboard and apply it to current path
	 * @return
	 */
	public Boolean paste() {
    //Pasting copy/cut objects into current dir
    error = false;
      if (clipboard.size() > 0) {
        SDMexplorer.setProgressMax(clipboard.size());
        // A cut empties the clipboard once the sources have moved; after a failed move it keeps
        // them. A copy keeps it, so the same items can be pasted again.
        if (clipboardType == 2) {
          for (int i=0;i<clipboard.size();i++) {
            // The trailing slash makes mv and cp put the source inside currentPath, not rename it.
            moveFile(clipboard.get(i), currentPath+"/");
            SDMexplorer.incrementProgress();
          }
          if (!error) clipboard.clear();
        } else if (clipboardType == 1) {
          for (int i=0;i<clipboard.size();i++) {
            copyFile(clipboard.get(i), currentPath+"/");
            SDMexplorer.incrementProgress();
          }
        }
        refresh();
      } else {
        if (SDMmain.debug) Log.d(logTag,"No Object copied/cut. Aborting paste.");
      }
      return error;
  }
	
	public String getCurrentPath() {
	  return currentPath;
	}
	
	/**
	 * Returns a ExplorerItem type integer for item at #position
	 * @param position
	 * @return
	 */
	public int getItemType(int position) {
	  return items.get(position).type;
	}

	/**
	 * Returns String with path of item at #position
	 * @param position
	 * @return
	 */
  public String getItemPath(int position) {
    return items.get(position).path;
  }
	
	/**
	 * False if no selection has been made, else true
	 * @return
	 */
  public boolean hasSelection() {
    boolean ret = false;
    for (int i=0; i<items.size();i++) {
      if (items.get(i).selected) {
        ret = true;
        break;
      }
    }
    return ret;
  }
  
  /**
   * Deselect all objects
   */
  public void clearSelection() {
    for (int i=0; i<items.size();i++) {
      items.get(i).selected = false;
    }
  }
  
  /**
   * Select all items, except for "." and ".."
   */
  public void selectAll() {
    // Starts at index 2 and relies on the first two entries being . and ..
    for (int i=2; i<items.size(); i++) {
      items.get(i).selected = true;
    }
  }
  	
	/**
	 * Get size of item at position #position
	 * @param position
	 * @return
	 */
  protected long getItemSize(int position) {
    if (SDMmain.debug) Log.d(logTag,"Getting size of "+items.get(position).name);
    String out;
    try {
      ShellScript shell = new ShellScript();
      shell.setUseRoot(SDMmain.hasRoot);
      shell.addCommand(SDMmain.shellInit);
      shell.addCommand("BUSYBOX="+SDMmain.busyboxPath);
        shell.addCommand("$BUSYBOX du -c \""+shellEscape(items.get(position).path)+"\" 1> "+tmpFile.getAbsolutePath());
        shell.addCommand("$BUSYBOX chmod 777 "+tmpFile.getAbsolutePath());
      shell.execute();
      Scanner s = new Scanner(new FileInputStream(tmpFile));
      out = new String();
      // Only the last line is kept. With du -c that is the total line, counted in 1024-byte
      // blocks, so "12 total" gives 12288.
      while (s.hasNextLine()) {
        out = s.nextLine();
      }
      s.close();
      tmpFile.delete();
    } catch (Exception ex) {
      ex.printStackTrace();
      Log.d(logTag,"(Explorer) Error in du function "+ex.toString());
      return 0;
    }
    
    long ret = 0;
    try {
      Scanner s2 = new Scanner(out);
      ret = s2.nextLong()*1024;
      s2.close();
    } catch (Exception ex) {
      ret = 0;
    }
    return ret;
  }
  
  /**
   * Create Directory and sets error variable (boolean returnvalue)
   * @param dirName Name for new folder
   * @return ErrorState
   */
  public boolean createDirectory(String dirName) {
    error = false;
    makeDirectory(dirName);
    refresh();
    return error;
  }
	
	/**
	 * Creates a new folder at the given path
	 * @param dirName the path of the new folder
	 */
  protected void makeDirectory(String dirName) {
    if (SDMmain.debug) Log.d(logTag,"Creating "+dirName);
    try {
      ShellScript shell = new ShellScript();
      shell.setUseRoot(SDMmain.hasRoot);
      shell.addCommand(SDMmain.shellInit);
      shell.addCommand("BUSYBOX="+SDMmain.busyboxPath);
      shell.addCommand("$BUSYBOX mkdir \""+shellEscape(dirName)+"\"");
      shell.execute();
    } catch (Exception ex) {
      error = true;
      ex.printStackTrace();
      Log.d(logTag,"(Explorer) Error in mkdir function "+ex.toString());
    }
  }
  
  /**
   * Copy a file or directory recursively
   * @param src
   * @param dst
   */
  private void copyFile(String src, String dst) {
    try {
      ShellScript shell = new ShellScript();
      shell.setUseRoot(SDMmain.hasRoot);
      shell.addCommand(SDMmain.shellInit);
      shell.addCommand("BUSYBOX="+SDMmain.busyboxPath);
      shell.addCommand("$BUSYBOX cp -R \""+shellEscape(src)+"\" \""+shellEscape(dst)+"\"");
      shell.execute();
    } catch (Exception ex) {
      ex.printStackTrace();
      Log.d(logTag,"(Explorer) Error in copy function "+ex.toString());
    }
  }
  
  /**
   * Move a file from src to dst
   * @param src
   * @param dst
   */
  private void moveFile(String src, String dst) {
    try {
      ShellScript shell = new ShellScript();
      shell.setUseRoot(SDMmain.hasRoot);
      shell.addCommand(SDMmain.shellInit);
      shell.addCommand("BUSYBOX="+SDMmain.busyboxPath);
      shell.addCommand("$BUSYBOX mv \""+shellEscape(src)+"\" \""+shellEscape(dst)+"\"");
      shell.execute();
    } catch (Exception ex) {
      error = true;
      ex.printStackTrace();
      Log.d(logTag,"(Explorer) Error in move function "+ex.toString());
    }
  }
  
  public boolean changePermissions(int position, String perm, boolean recursive) {
    error = false;
    applyChmod(position, perm, recursive);
    refresh();
    return error;
  }
	
  /**
   * Apply new permissions to item at #position
   * @param position
   * @param perm
   * @param recursive
   */
	private void applyChmod(int position, String perm, boolean recursive) {
	  try {
	    ShellScript shell = new ShellScript();
	    shell.setUseRoot(SDMmain.hasRoot);
	    shell.addCommand(SDMmain.shellInit);
	    shell.addCommand("BUSYBOX="+SDMmain.busyboxPath);
	    if (recursive) shell.addCommand("$BUSYBOX chmod -R \""+shellEscape(perm)+"\" \""+shellEscape(items.get(position).path)+"\"");
	    else shell.addCommand("$BUSYBOX chmod \""+shellEscape(perm)+"\" \""+shellEscape(items.get(position).path)+"\"");
	    shell.execute();
	  } catch (Exception ex) {
	    error = true;
	    ex.printStackTrace();
	    Log.d(logTag,"(Explorer) Error in chmod function");
	  }
	}
	
	/**
	 * Enters a directory, falls back to / if it isn't listable
	 * @param position
	 * @return ErrorState
	 */
  public boolean openItem(int position) {
    error = false;
    // Only directories (type 2) are entered. If the listing fails, it falls back to /.
    if ((items.size() > position)&&(items.get(position).type == 2)) {
      if (!changeDirectory(items.get(position).path)) changeDirectory("/");
    } else {
      if (SDMmain.debug) Log.d(logTag,"Error: Tried to cd file");
    }
    return error;
  }
  
  /**
   * Go to parent, falls back to / if the parent isn't listable
   * @param path
   * @return ErrorState
   */
  public boolean goToParent(String path) {
    error = false;
    // Cuts at the last slash, so /sdcard/DCIM goes to /sdcard.
    if (!changeDirectory(path.substring(0, path.lastIndexOf("/")) )) changeDirectory("/");
    return error;
  }
  
  /**
   * Collections.sort is stable. In Windows mode, sorting by name and then by type leaves
   * directories first, each group in name order. Date and Size sort from index 2, so . and .. stay
   * on top. Linux mode, or an unknown mode, keeps ls order.
   */
  private final void sortItems() {
    String sortMode = prefs.getString("SDMexplorer.sortMode", "Windows");
    NameComparator nameComparator = new NameComparator(this);
    TypeComparator typeComparator = new TypeComparator(this);
    DateComparator dateComparator = new DateComparator(this);
    ExplorerSizeComparator sizeComparator = new ExplorerSizeComparator(this);
    
    if (sortMode.equals("Linux")) {
      //No changes
    } else if (sortMode.equals("Windows")) {
      Collections.sort(items, nameComparator);
      Collections.sort(items, typeComparator);
    } else if (sortMode.equals("Alphabetical")) {
      Collections.sort(items, nameComparator);
    } else if (sortMode.equals("Date")) {
      Collections.sort(items.subList(2, items.size()), dateComparator);
    } else if (sortMode.equals("Size")) {
      Collections.sort(items.subList(2, items.size()), sizeComparator);
    }
  }
	
	/**
	 * Change current directory to absolute path given
	 * @param path
	 * @return If was successfully listable(looking for perm denied)
	 */
	private boolean changeDirectory(String path) {
    // A path ending in /. is the "." entry, so currentPath is not overwritten. The pwd line read
    // below still resets it.
    if ((path.length() > 1)&&(path.charAt(path.length()-1) == '.')&&(path.charAt(path.length()-2) == '/')) {
      if (SDMmain.debug) Log.d(logTag,"Staying in dir, just refreshing");
    } else {
      currentPath = path;
      if (SDMmain.debug) Log.d(logTag,"Entering "+currentPath);
    }
    
		String err;
		try {
			tmpFile = new File(tmpPath);
			ShellScript shell = new ShellScript();
			shell.setUseRoot(SDMmain.hasRoot);
	    	shell.addCommand(SDMmain.shellInit);
	    	shell.addCommand("BUSYBOX="+SDMmain.busyboxPath);
	      // cd and pwd share one command, so pwd prints the resolved directory. The single >
	      // truncates the file, and ls then appends.
	      shell.addCommand("cd \""+shellEscape(path)+"\"\n $BUSYBOX pwd 1> "+tmpFile.getAbsolutePath());
	      // -a includes . and .., -F adds / or * after names, -L follows symlinks, -h gives
	      // readable sizes.
	      shell.addCommand("$BUSYBOX ls -lhaFL \""+shellEscape(path)+"\" 1>> "+tmpFile.getAbsolutePath());
	      shell.addCommand("$BUSYBOX chmod 777 "+tmpFile.getAbsolutePath());
	    	shell.execute();
	    	//Looking for Permission denied in return
        err = new String();
        // Any "Permission denied" on stderr aborts and returns false. items are left as they were,
        // but currentPath keeps the value set above.
        Iterator<String> iterator1 = shell.getErrorOutput().iterator();
        while (iterator1.hasNext()) {
          err = iterator1.next();
          if (err.contains("Permission denied")) {
            error = true;
            tmpFile.delete();
            return false;
          }
        }
        Scanner s = new Scanner(new FileInputStream(tmpFile));
        ArrayList<ExplorerItem> ts = new ArrayList<ExplorerItem>();
        //Taking out current path
        if (s.hasNextLine()) {
          // The first line is the pwd output, which becomes currentPath.
          currentPath = s.nextLine();
        }
        while (s.hasNext()) {
          // A line with too few fields throws inside this try and is skipped.
          try {
            //Split string into pieces, skip the line if it fails
            String p = s.nextLine();
            Scanner s2 = new Scanner(p);;
            ExplorerItem item = new ExplorerItem(this);
            // Field order follows ls -l: permissions, links, owner, group, size, then three date
            // tokens such as "Jan 5 12:30".
            item.permissions = s2.next();
            item.links = s2.next();
            item.owner = s2.next();
            item.group = s2.next();
            item.sizeText = s2.next();
            item.date = s2.next()+" "+s2.next()+" "+s2.next();
            //Everything else should be the name, readd spaces
            StringBuilder sb = new StringBuilder();
            // Name tokens are rejoined with one space each, leaving a trailing space. Runs of
            // spaces inside a name collapse to one.
            while (s2.hasNext()) {
              sb.append(s2.next()+" ");
            }
            //Looking if that's a directory
            if (item.permissions.startsWith("d")) {
              // "DCIM/ " gives the name DCIM and the label DCIM/.
              item.name = sb.substring(0, sb.toString().length()-2);
              item.type = 2;
              item.label = sb.substring(0, sb.toString().length()-1);
            } else {
              item.type = 1;
              //Looking for executables
              if (sb.toString().charAt(sb.length()-2) == '*') {
                item.name = sb.substring(0, sb.toString().length()-2);
                item.label = sb.substring(0, sb.toString().length()-1);
              } else {
                item.name = sb.substring(0, sb.toString().length()-1);
                item.label = sb.substring(0, sb.toString().length());
              }
              //Getting extension
              if (item.name.contains(".")) {
                // The extension is the text after the last dot, so archive.tar.gz gives gz.
                String exts[] = item.name.split("\\.");
                item.extension = exts[exts.length-1];
              }
            }
            item.parentPath = currentPath;
            // The "." entry gets the path parent/., which is what the refresh branch above
            // detects.
            item.path = item.parentPath+"/"+item.name;
            ts.add(item);
            s2.close();
          } catch (Exception ex) {
            Log.d(logTag,"(Explorer) Exceptiong trying to get and split change dir output.");
            ex.printStackTrace();
          }
        }
        s.close();
        // Fewer than two parsed entries (not even . and ..) counts as unlistable, and items stay
        // unchanged.
        if (ts.size() > 1) {
          items = ts;
          tmpFile.delete();
        } else {
          tmpFile.delete();
          return false;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        Log.d(logTag,"(Explorer)Error during change dir "+ex.toString());
        return false;
      }
      sortItems();
      return true;
  }
	
	/**
	 * Rename item at position #position
	 * @param position in items
	 * @param newName
	 * @return ErrorState
	 */
	public boolean renameItem(int position, String newName) {
	  error = false;
	  applyRename(position, newName);
	  refresh();
    return error;
	}
	
	/**
	 * Apply actual renaming to item at #position
	 * @param position in items
	 * @param newName
	 */
	private void applyRename(int position, String newName) {
	  try {
	    //Rename Object from selected position in dir
	    String path = items.get(position).parentPath;
	    ShellScript shell = new ShellScript();
	    shell.setUseRoot(SDMmain.hasRoot);
      shell.addCommand(SDMmain.shellInit);
      shell.addCommand("BUSYBOX="+SDMmain.busyboxPath);
      shell.addCommand("cd \""+shellEscape(path)+"\"");
      // Runs mv from inside the parent, using the bare names. The item is updated in place before
      // renameItem relists anyway.
      shell.addCommand("$BUSYBOX mv \""+shellEscape(items.get(position).name)+"\" \""+shellEscape(newName)+"\"");
      shell.execute();
      items.get(position).name = newName;
      if (items.get(position).type == 2) items.get(position).label = items.get(position).name+"/";
      else if (items.get(position).type == 1) items.get(position).label = items.get(position).name+"*";
      items.get(position).path = path+"/"+newName;
    } catch (Exception ex) {
      ex.printStackTrace();
      Log.d("eu.lorvebex.sdm.explorer", "(Explorer) Error in rename function "+ex.toString());
    }
	}
	
	private void reportSize(int position) {
    long size = getItemSize(position);
    SDMmain.addFreedSpace(size);
  }
	/**
	 * Delete item #position
	 * @param position
	 * @return
	 */
	public boolean deleteItem(int position) {
    error = false;
    reportSize(position);
    removeFile(items.get(position).path,items.get(position).type);
    items.remove(position);
    refresh();
    return error;
	}
	
	/**
	 * Delete path "path"
	 * @param path
	 * @param type 1=file, 2=directory
	 */
	private void removeFile(String path, int type) {
		try {
	    	ShellScript shell = new ShellScript();
	    	shell.setUseRoot(SDMmain.hasRoot);
	    	shell.addCommand(SDMmain.shellInit);
	    	shell.addCommand("BUSYBOX="+SDMmain.busyboxPath);
	    	if (type == 2) shell.addCommand("$BUSYBOX rm -r \""+shellEscape(path)+"\"");
	    	else shell.addCommand("$BUSYBOX rm \""+shellEscape(path)+"\"");
	    	shell.execute();
	  } catch (Exception ex) {
	    error =  true;
	    ex.printStackTrace();
	    Log.d(logTag,"(Explorer) Error in clean function "+ex.toString());
	  }
    }
	
	/**
	 * Remounts /system with rw
	 * @return false if shell could not be opened (return a lookup to error variable for further info)
	 */
	public boolean remountSystem() {
    boolean ret = true;
    try {
	    ShellScript shell = new ShellScript();
	    shell.setUseRoot(SDMmain.hasRoot);
	    shell.addCommand(SDMmain.shellInit);
	    shell.addCommand("BUSYBOX="+SDMmain.busyboxPath);
	    shell.addCommand("$BUSYBOX mount -o rw,remount /system /system ");
	    shell.execute();
    } catch (Exception ex) {
      error =  true;
      ex.printStackTrace();
      Log.d(logTag,"(Explorer) When remounting system "+ex.toString());
      ret = false;
    }
    return ret;
  }
	
  public void refreshList() {
    this.notifyDataSetChanged();
  }
  
  public String getItemName(int position) {
    // Returns "" for a position past the end.
    if (position < items.size()) return items.get(position).name;
    else return "";
  }
  
  /**
   * Get number of items currently selected
   * @return
   */
  public int countSelected() {
    int ret = 0;
    for (int i=0; i<items.size();i++) {
      if (items.get(i).selected) {
        ret++;
      }
    }
    return ret;
  }
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	public Boolean isSelectable(int position) {
	  if (items.get(position).name.equals(new String("."))) return false;
	  else if (items.get(position).name.equals(new String(".."))) return false;
	  else return true; 
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position,View convertView,final ViewGroup parent) {
		ItemViewHolder holder;
		ItemClickListener icl;
		
		if (convertView == null) {
		  convertView = inflater.inflate(R.layout.explorer_line, null);
		  // Creates a ViewHolder and store references to the child views
		  holder = new ItemViewHolder();
		  holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.explorerCheckBoxCT);
		  holder.iconView = (TextView) convertView.findViewById(R.id.explorerImageIcon);
		  holder.titleView = (TextView) convertView.findViewById(R.id.explorerTextIcon);
		  holder.dateView = (TextView) convertView.findViewById(R.id.explorerLastModified);
      holder.permissionsView = (TextView) convertView.findViewById(R.id.explorerPermissions);
      holder.container = (RelativeLayout) convertView.findViewById(R.id.explorerLayout);
		  
		  convertView.setTag(holder);
		} else {
		  holder = (ItemViewHolder) convertView.getTag();
		}
		
		icl = new ItemClickListener(this, position);
		holder.checkBox.setOnClickListener(icl);
		
    if ((items.get(position).name.equals(new String(".")))||(items.get(position).name.equals(new String("..")))) {
      holder.checkBox.setVisibility(View.INVISIBLE);;
    } else {
      holder.checkBox.setVisibility(View.VISIBLE);
    }
		 
		// Bindet die Daten für diese Zeile an diesen View
		holder.checkBox.setChecked(items.get(position).selected);
		holder.iconView.setText(items.get(position).label);
		
		// The "." entry gets an expand hint.
		if (items.get(position).label.equals(new String("./"))) {
		  holder.iconView.setText("./    ["+context.getText(R.string.explorer_expand)+"]");
		}
    
		
		if (items.get(position).type == 2) holder.titleView.setText("directory");
		else holder.titleView.setText(items.get(position).sizeText);
		holder.dateView.setText(items.get(position).date);
		holder.permissionsView.setText(items.get(position).permissions);
		
  	    if (prefs.getBoolean("SDMexplorer.colorMode", true)) {
  	      // Colours are stored as decimal int strings, and Integer.valueOf throws on non-numeric
  	      // text.
  	      if (items.get(position).type == 2) holder.iconView.setTextColor(Integer.valueOf(prefs.getString("SDMexplorer.directories.color", "-16711936")));
  	      else if (items.get(position).type == 1) holder.iconView.setTextColor(Integer.valueOf(prefs.getString("SDMexplorer.files.color", "-16711681")));
  		  else holder.iconView.setTextColor(-1);
  		} else {
  		  holder.iconView.setTextColor(-1);
  		}
  	    
  	    if (items.get(position).selected) holder.container.setBackgroundColor(context.getResources().getColor(R.color.darkgrey2));
  	    else holder.container.setBackgroundColor(android.graphics.Color.TRANSPARENT);
  
		return convertView;
	}
}
