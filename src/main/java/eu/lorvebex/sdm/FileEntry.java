package eu.lorvebex.sdm;

import java.io.File;

/**
 * Holds a file together with a flag and a text.
 */
class FileEntry {
	File file;
	boolean flag;
	String text;
	final SDMmain main;
	
	FileEntry(SDMmain main) {
		this.main = main;
		// A new entry starts unflagged with empty text; file stays null until a caller sets it.
		flag = false;
		text = "";
	}
}
