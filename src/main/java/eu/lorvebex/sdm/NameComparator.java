/*
 * Orders explorer items by name with case ignored, so "apple" comes before "Banana".
 */
package eu.lorvebex.sdm;

import java.util.Comparator;

	class NameComparator implements Comparator {
		final ExplorerAdapter adapter;
		
		NameComparator(ExplorerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int compare(Object o, Object o1) {
			return compareNames((ExplorerItem) o, (ExplorerItem) o1);
		}
		
		public int compareNames(ExplorerItem one, ExplorerItem two) {
			// Names differing only in case compare as 0, so a stable sort leaves them in their
			// existing order.
			return one.name.compareToIgnoreCase(two.name);
		}
	}
