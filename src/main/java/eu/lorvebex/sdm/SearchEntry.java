/*
 * Holder for one search entry; the constructor sets the strings to empty, size to 0 and selected
 * to false, so no field starts null.
 */
package eu.lorvebex.sdm;

public class SearchEntry {
    String name;
    String path;
    String info;
    long size;
    Boolean selected;

    public SearchEntry() {
        name = "";
        path = "";
        info = "";
        size = 0;
        selected = false;
    }
}
