package eu.lorvebex.sdm;

/**
 * One file found by the searcher. The fields are the columns of a busybox "ls -lh" line
 * (permissions, links, owner, group, size, date) plus the file's name and full path.
 */
class SearchResult {
    final SearcherAdapter adapter;
    String perms = "";
    String links = "";
    String owner = "";
    String group = "";
    String size = "";
    String date = "";
    String name = "";
    String path = "";
    /** True when the file was found by a root search, so changing it needs root as well. */
    boolean rootRequired = false;

    SearchResult(SearcherAdapter adapter) {
        this.adapter = adapter;
    }
}
