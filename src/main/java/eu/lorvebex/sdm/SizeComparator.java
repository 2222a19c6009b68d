/*
 * Orders DuplicateEntry rows by size, largest first: for sizes 5 and 9, compare returns 1, so the
 * 9-byte row sorts ahead, and equal sizes tie.
 */
package eu.lorvebex.sdm;

import java.util.Comparator;

class SizeComparator implements Comparator {
  final DuplicatesAdapter owner;

  SizeComparator(DuplicatesAdapter duplicatesAdapter)
  {
    this.owner = duplicatesAdapter;
  }

  @Override
  public int compare(Object arg0, Object arg1)
  {
    return compareBySize((DuplicateEntry)arg0, (DuplicateEntry)arg1);
  }

  public int compareBySize(DuplicateEntry a1, DuplicateEntry a2)
  {
    if (a2.size > a1.size)
      return 1;
    if (a2.size < a1.size)
      return -1;
    return 0;
  }
}
