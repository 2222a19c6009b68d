package eu.lorvebex.sdm;

import java.util.Comparator;

	class DateComparator implements Comparator {
		final ExplorerAdapter adapter;
		
		DateComparator(ExplorerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int compare(Object o, Object o1) {
			return compareDates((ExplorerItem) o, (ExplorerItem) o1);
		}
		
		/**
		 * Reverse text order of the ls date, so "Mar 1" comes before "Feb 9".
		 */
		public int compareDates(ExplorerItem one, ExplorerItem two) {
		  return two.date.compareToIgnoreCase(one.date);
		}
	}
