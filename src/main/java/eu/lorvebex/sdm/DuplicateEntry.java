/*
 * One list row, for a file whose MD5 matched at least one other file, with the user's checked flag
 * and its set number.
 */
package eu.lorvebex.sdm;

public class DuplicateEntry {
  String name;
  long modified;
  long size;
  String hash;
  String path;
  boolean checked;
  int group;
  final DuplicatesAdapter owner;

  public DuplicateEntry(DuplicatesAdapter duplicatesAdapter)
  {
    this.owner = duplicatesAdapter;
    this.name = "";
    this.path = "";
    this.size = 0L;
    this.modified = 0L;
    this.checked = false;
    this.hash = "";
    this.group = 1;
  }
}
