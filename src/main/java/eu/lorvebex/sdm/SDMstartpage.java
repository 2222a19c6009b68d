/*
 * Shows storage statistics. onCreate and the refresh button each start a new StartpageStatsTask.
 * Two helpers build a StartpageItem for a mount point. getDfStats runs busybox df through a
 * ShellScript, with root when SDMmain reports it, and parses the output with dfOutputPattern.
 * getStatFsStats asks StatFs for block counts. Either helper returns an empty StartpageItem when
 * it cannot read the mount point.
 */
package eu.lorvebex.sdm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDMstartpage extends Activity {
	Context context;
	final private String tag = "eu.lorvebex.sdm.SDMstartpage";
	/**
	 * Matches a single df entry: a device path, whitespace, four columns for total, used and
	 * available (whole numbers) and use% (ending in %), then the mount path. Group 6 is a repeated
	 * group, so it keeps only the last path segment; for "/mnt/sdcard" it yields "/sdcard".
	 */
	private static final Pattern dfOutputPattern = Pattern
			.compile("^(/[a-zA-Z0-9._-]+)+\\s+\n*\\s*([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+%)\\s+(/[a-zA-Z0-9_-]+)+$");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		SDMmain.prepareContext(context);
		setContentView(R.layout.startpagelayout);
		StartpageStatsTask t = new StartpageStatsTask(this, this);
		t.execute();
	}

	public void refreshStats(View v) {
		StartpageStatsTask t = new StartpageStatsTask(this, this);
		t.execute();
	}

	public void onResume() {
		super.onResume();
	}

	final StartpageItem getDfStats(String mountpoint) {
		StartpageItem item = new StartpageItem(this);
		try {
			ShellScript s = new ShellScript();
			s.setUseRoot(SDMmain.hasRoot); 
			s.addCommand("BUSYBOX=" + SDMmain.busyboxPath);
			s.addCommand("$BUSYBOX df " + mountpoint);
			s.execute();
			boolean error = false;
			// An error line containing "can't find mount point" means df did not recognise the
			// path, and an empty item is returned.
			for (String shellerror : s.getErrors()) {
				if (shellerror.contains("can't find mount point"))
					error = true;
			}
			if (error) {
				item = new StartpageItem(this);
			} else {
				StringBuilder c = new StringBuilder();
				// Index 0, the df header, is skipped. The remaining lines are joined with no
				// separator, so an entry that df wraps across two lines becomes one string for the
				// pattern.
				for (int i = 1; i < s.getOutput().size(); i++) {
					c.append(s.getOutput().get(i));
				}
				Matcher dfMatch = dfOutputPattern.matcher(c.toString());
				// When the joined text does not match, the item stays empty.
				if (dfMatch.matches()) {
					item.url = dfMatch.group(6);
					// Both values are in KiB, so they are multiplied by 1024 for formatFileSize.
					// Example: 2048 becomes 2 MB.
					item.total = Long.parseLong(dfMatch.group(2));
					item.used = Long.parseLong(dfMatch.group(3));
					item.usedText = Formatter.formatFileSize(context,
							item.used * 1024);
					item.totalText = Formatter.formatFileSize(context,
							item.total * 1024);
					// The category is the last name in the captured mount path, for example
					// "sdcard" from "/sdcard".
					item.category = new File(item.url).getName();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log
					.d(tag, "(Startpage) Error while getting " + mountpoint
							+ " partition");
		}
		return item;
	}

	final StartpageItem getStatFsStats(String mountpoint) {
		File file = new File(mountpoint);
		StatFs stat = null;
		try {
			// If StatFs cannot be created for the path, an empty item is returned.
			stat = new StatFs(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return new StartpageItem(this);
		}
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long totalBlocks = stat.getBlockCount();
		StartpageItem i = new StartpageItem(this);
		i.usedText = Formatter.formatFileSize(context, (totalBlocks * blockSize)
				- (availableBlocks * blockSize));
		i.totalText = Formatter.formatFileSize(context, totalBlocks * blockSize);
		// Here used is a percentage of total (100). The byte values are first divided by 1000 as
		// longs. Example: 8,000,000,000 bytes in total with 2,000,000,000 available gives
		// 6,000,000 / 8,000,000 × 100 = 75. For a filesystem with zero blocks, 0.0/0 is NaN, which
		// Math.round turns into 0.
		i.used = (int) Math.round((double) (((totalBlocks * blockSize) - (availableBlocks * blockSize))
				/ 1000) / (totalBlocks * blockSize / 1000) * 100);
		i.total = 100;
		i.url = file.getAbsolutePath();
		i.category = file.getName();
		return i;
	}

}
