/*
 * Orders items by descending type, so directories (type 2) come before files (type 1).
 */
package eu.lorvebex.sdm;

import java.util.Comparator;

	class TypeComparator implements Comparator {
		final ExplorerAdapter adapter;
		
		TypeComparator(ExplorerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int compare(Object o, Object o1) {
			return compareTypes((ExplorerItem) o, (ExplorerItem) o1);
		}
		
		public int compareTypes(ExplorerItem one, ExplorerItem two) {
			// Equal types give 0, so a stable sort keeps the name order that was applied before
			// it.
			if (one.type == two.type) return 0;
			else if (one.type < two.type) return 1;
			else return -1;
		}
	}
