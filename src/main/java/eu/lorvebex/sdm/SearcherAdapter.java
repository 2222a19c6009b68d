/*
 * Lists files that match a search and lets the user rename or delete them through BusyBox shell
 * scripts. search builds one script that chains find, grep and ls through temp files, then parses
 * the ls -lh output into SearchResult rows that are kept in results. getView, getPath, getName,
 * rename and removeResult all address rows by their index in that list, so removing a row shifts
 * every later index down by one. Each public operation resets the shared failed flag and returns
 * it, so true means the operation hit an exception.
 */
package eu.lorvebex.sdm;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.StringTokenizer;

public class SearcherAdapter extends BaseAdapter {
    /**
     * These paths are built when the class is initialized, so SDMmain.tempDir must already be set
     * by then, and every instance shares the same three temp files.
     */
    private static String findFilePath = SDMmain.tempDir.getAbsolutePath() + "/searcherFind.tmp";
    private static String grepFilePath = SDMmain.tempDir.getAbsolutePath() + "/searcherGrep.tmp";
    private static String lsFilePath = SDMmain.tempDir.getAbsolutePath() + "/searcherLs.tmp";

    /**
     * Reset at the start of each public operation and set only in the catch blocks, so the return
     * value reflects the current call alone.
     */
    private boolean failed = false;
    private LayoutInflater inflater;
    /**
     * Holds SearchResult objects in the order ls printed them.
     */
    private ArrayList results = new ArrayList();
    private File findFile = new File(findFilePath);
    private File grepFile = new File(grepFilePath);
    private File lsFile = new File(lsFilePath);
    private Context context;
    private final String logTag = "eu.lorvebex.sdm.searcher";

    public SearcherAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    // Escapes a value placed inside double quotes of a shell command.
    private static String escapeDoubleQuoted(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quote, dollar and
        // backtick are not doubled again; a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
    }

    // Escapes a value placed inside single quotes of a shell command.
    private static String escapeSingleQuoted(String value) {
        if (value == null) {
            return null;
        }
        // Each quote closes the quoted string, adds an escaped quote and reopens it, so it's
        // becomes it'\''s.
        return value.replace("'", "'\\''");
    }

    public String getPath(int position) {
        // An index past the end gives an empty string, but a negative index still throws.
        if (position < results.size()) {
            return ((SearchResult) results.get(position)).path;
        }
        return "";
    }

    public boolean search(SearchEntry entry) {
        // Runs the search synchronously between SDMmain.beginWork and endWork, and returns true if
        // it failed.
        failed = false;
        SDMmain.beginWork();
        // Old rows are dropped before the new search, so a failed search leaves only the rows
        // parsed before the failure.
        results.clear();
        runFind(entry);
        // The temp files are deleted only after runFind has finished reading lsFile.
        findFile.delete();
        grepFile.delete();
        lsFile.delete();
        SDMmain.endWork();
        return failed;
    }

    private void runFind(SearchEntry entry) {
        try {
            findFile = new File(findFilePath);
            grepFile = new File(grepFilePath);
            lsFile = new File(lsFilePath);
            ShellScript script = new ShellScript();
            // A root shell is used only when entry.selected and SDMmain.hasRoot are both true, and
            // then the search starts at / instead of /mnt/.
            script.setRoot(SDMmain.hasRoot & entry.selected);
            script.addLine("BUSYBOX=" + SDMmain.busyboxPath);
            String findStart;
            if (entry.selected && SDMmain.hasRoot) {
                findStart = "$BUSYBOX find /";
            } else {
                findStart = "$BUSYBOX find /mnt/ ";
            }
            // Matches regular files whose names contain entry.name in any case and skips /proc and
            // /sys. For the name log the pattern is -iname "*log*".
            String findCommand = (new StringBuilder(findStart)).append(" -iname \"*").append(escapeDoubleQuoted(entry.name)).append("*\"").append(" -type f").append(" ! -path '/proc/*'").append(" ! -path '/sys/*'").append(" 1> ").append(findFile.getAbsolutePath()).toString();
            // Reads each found path as FILE, and grep -l prints that path only if the file's
            // contents match entry.path; those paths go to grepFile.
            String grepCommand = (new StringBuilder(" ; while read FILE; do ")).append("$BUSYBOX grep -l '").append(escapeSingleQuoted(entry.path)).append("' \"$FILE\";").append(" done < ").append(findFile.getAbsolutePath()).append(" 1> ").append(grepFile.getAbsolutePath()).toString();
            // Lists each grep match with ls -lh, which gives human-readable sizes such as 1.5K
            // that removeResult later converts back to bytes.
            String lsCommand = (new StringBuilder(" ; $BUSYBOX cat ")).append(grepFile.getAbsolutePath()).append(" | ").append("while read FILE; do ").append("$BUSYBOX ls -lh \"$FILE\";").append(" done 1> ").append(lsFile.getAbsolutePath()).toString();
            // The three commands are joined with semicolons into one script line, so each later
            // stage still runs after an earlier one fails.
            script.addLine(findCommand + grepCommand + lsCommand);
            script.run();
            // If the script produced no lsFile, the FileNotFoundException goes to the outer catch
            // and the search is reported as failed.
            Scanner scanner = new Scanner(new FileInputStream(lsFile));

            while (scanner.hasNext()) {
                try {
                    String line = scanner.nextLine();
                    // Skips short lines and lines with ls error text such as Permission denied or
                    // cannot access.
                    if (line.length() >= 29 && !line.contains("Permission denied") && !line.contains("cannot access")) {
                        StringTokenizer tokenizer = new StringTokenizer(line);
                        SearchResult result = new SearchResult(this);
                        // Tokens are read in ls -l column order: permissions, links, owner, group,
                        // size, then three tokens for the date.
                        result.perms = tokenizer.nextToken();
                        result.links = tokenizer.nextToken();
                        result.owner = tokenizer.nextToken();
                        result.group = tokenizer.nextToken();
                        result.size = tokenizer.nextToken();
                        result.date = new StringBuilder(String.valueOf(tokenizer.nextToken())).append(" ")
                                .append(tokenizer.nextToken()).append(" ").append(tokenizer.nextToken()).toString();
                        StringBuilder pathBuilder = new StringBuilder();

                        // Everything after the date is the path, rebuilt with a single space after
                        // each token, so a name that contains spaces survives and the trailing
                        // space is trimmed below.
                        while (tokenizer.hasMoreTokens()) {
                            pathBuilder.append(new StringBuilder(String.valueOf(tokenizer.nextToken())).append(" ").toString());
                        }

                        // The name is the last segment after a slash, so "/mnt/sdcard/a b.txt "
                        // gives "a b.txt".
                        String[] parts = pathBuilder.toString().split("/");
                        result.name = parts[parts.length - 1].trim();
                        result.path = pathBuilder.toString().trim();
                        if (entry.selected) {
                            // Only records that the search was a root search; rename and delete
                            // still combine this flag with SDMmain.hasRoot.
                            result.rootRequired = true;
                        }

                        results.add(result);
                    }
                } catch (Exception e) {
                    Log.d("eu.lorvebex.sdm.searcher", "(Searcher) Exceptiong trying to get and split output.");
                    e.printStackTrace();
                }
            }

            scanner.close();
            // After a root search the temp files are also removed from a root shell, in addition
            // to the deletes in search.
            if (entry.selected && SDMmain.hasRoot) {
                script.reset();
                script.addLine("BUSYBOX=" + SDMmain.busyboxPath);
                script.addLine("$BUSYBOX rm " + findFile.getAbsolutePath() + " " + grepFile.getAbsolutePath() + " " + lsFile.getAbsolutePath());
                script.run();
            }
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
            Log.d("eu.lorvebex.sdm.searcher", "(Searcher) Error in searcher function " + e.toString());
        }
    }

    public boolean rename(int position, String newName) {
        failed = false;
        renameInShell(position, newName);
        return failed;
    }

    private void renameInShell(int position, String newName) {
        try {
            // The directory is every segment except the last, each followed by a slash:
            // "/mnt/sdcard/a.txt" splits to "", "mnt", "sdcard", "a.txt" and gives "/mnt/sdcard/".
            StringBuilder dirBuilder = new StringBuilder();
            String[] parts = ((SearchResult) results.get(position)).path.split("/");

            for (int index = 0; index < parts.length - 1; index++) {
                dirBuilder.append(new StringBuilder(String.valueOf(parts[index])).append("/").toString());
            }

            String dir = dirBuilder.toString();
            ShellScript script = new ShellScript();
            script.setRoot(SDMmain.hasRoot & ((SearchResult) results.get(position)).rootRequired);
            script.addLine("BUSYBOX=" + SDMmain.busyboxPath);
            // Changes into the file's directory and then renames it with mv, so both the old and
            // the new name are plain names relative to that directory.
            script.addLine("cd \"" + escapeDoubleQuoted(dir) + "\"");
            script.addLine("$BUSYBOX mv \"" + escapeDoubleQuoted(((SearchResult) results.get(position)).name) + "\" \"" + escapeDoubleQuoted(newName) + "\"");
            script.run();
            ((SearchResult) results.get(position)).name = newName;
            ((SearchResult) results.get(position)).path = new StringBuilder(String.valueOf(dir)).append(newName).toString();
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
            Log.d("eu.lorvebex.sdm.searcher", "(Searcher) Error in rename function " + e.toString());
        }

    }

    public boolean removeResult(int position) {
        failed = false;
        // The row is read before it is deleted and removed, and an index out of range throws here,
        // outside any catch.
        String size = ((SearchResult) results.get(position)).size;
        // Keeps the number without its unit and scales by 1000 per unit. Example: "1.5M" gives
        // 1.5 * 1000 * 1000 = 1,500,000 bytes, "25" (no unit, no decimal) 25 bytes.
        double value = Double.parseDouble(size.replaceAll("[^0-9.]", ""));
        double bytes;
        // The unit is tested in the order K, M, G on the raw size text.
        if (((SearchResult) results.get(position)).size.contains("K")) {
            bytes = value * 1000.0;
        } else if (((SearchResult) results.get(position)).size.contains("M")) {
            bytes = value * 1000.0 * 1000.0;
        } else if (((SearchResult) results.get(position)).size.contains("G")) {
            bytes = value * 1000.0 * 1000.0 * 1000.0;
        } else {
            bytes = value;
        }

        // The cast to long drops any fraction of a byte.
        SDMmain.addFreedSpace((long) bytes);
        // The file is deleted before the row is removed, so position still refers to the same row
        // inside deleteInShell. The row is removed even when the delete failed, because
        // deleteInShell catches its own exceptions.
        deleteInShell(position);
        results.remove(position);
        return failed;
    }

    private void deleteInShell(int position) {
        try {
            ShellScript script = new ShellScript();
            script.setRoot(SDMmain.hasRoot & ((SearchResult) results.get(position)).rootRequired);
            script.addLine("BUSYBOX=" + SDMmain.busyboxPath);
            // Removes the file by its full path, which the search rebuilt from the ls output.
            script.addLine("$BUSYBOX rm \"" + escapeDoubleQuoted(((SearchResult) results.get(position)).path) + "\"");
            script.run();
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
            Log.d("eu.lorvebex.sdm.searcher", "(Searcher) Error in clean function " + e.toString());
        }
    }

    public String getName(int position) {
        if (position < results.size()) {
            return ((SearchResult) results.get(position)).name;
        }
        return "";
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SearchLineHolder holder;
        // New rows are inflated once and get a holder stored as their tag, and recycled rows reuse
        // that holder.
        if (view == null) {
            // Inflates with no parent, so the row is not attached to any parent here.
            view = inflater.inflate(R.layout.search_line, null);
            holder = new SearchLineHolder();
            holder.checkBox = (CheckedTextView) view.findViewById(R.id.cbox);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.sizeView = (TextView) view.findViewById(R.id.tv_size);
            holder.pathView = (TextView) view.findViewById(R.id.tv_path);
            holder.dateView = (TextView) view.findViewById(R.id.tv_modified);
            holder.permsView = (TextView) view.findViewById(R.id.tv_permissions);
            view.setTag(holder);
        } else {
            holder = (SearchLineHolder) view.getTag();
        }

        // Every field is set again on each call, because a recycled row still shows the values of
        // the row it was used for before.
        holder.nameView.setText(((SearchResult) results.get(position)).name);
        holder.sizeView.setText(((SearchResult) results.get(position)).size);
        holder.pathView.setText(((SearchResult) results.get(position)).path);
        holder.dateView.setText(((SearchResult) results.get(position)).date);
        holder.permsView.setText(((SearchResult) results.get(position)).perms);

        return view;
    }
}
