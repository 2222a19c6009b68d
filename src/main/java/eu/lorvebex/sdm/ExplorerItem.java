package eu.lorvebex.sdm;

/**
 * One row of the explorer list, filled from a line of "ls -lhaFL". Every text starts empty, so
 * the first "Click to load." row, which sets only path, type and label, can be drawn and compared.
 */
class ExplorerItem {
	final ExplorerAdapter adapter;
	String path = "";
	String parentPath = "";
	String name = "";
	String label = "";
	String extension = "";
	String permissions = "";
	String links = "";
	String owner = "";
	String group = "";
	String sizeText = "";
	String date = "";
	/**
	 * 1 = file, 2 = directory.
	 */
	int type = 0;
	boolean selected = false;

	ExplorerItem(ExplorerAdapter adapter) {
		this.adapter = adapter;
	}
}
