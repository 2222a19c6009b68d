/*
 * Scan-time record of one file. When it heads a group, duplicates holds the other files of its
 * size, and visited keeps each file in one group.
 */
package eu.lorvebex.sdm;

import java.util.ArrayList;

public class FileCandidate {
  String path;
  long size;
  String hash;
  ArrayList duplicates;
  boolean visited;
  final DuplicatesAdapter owner;

  public FileCandidate(DuplicatesAdapter duplicatesAdapter)
  {
    this.owner = duplicatesAdapter;
    this.path = "";
    this.size = 0L;
    this.hash = "";
    this.duplicates = new ArrayList();
    this.visited = false;
  }
}
