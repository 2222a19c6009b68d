package eu.lorvebex.sdm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

	class DateComparator implements Comparator {
		final ExplorerAdapter adapter;
		// one comparator serves one sort: the formats and "now" are made once for all its comparisons
		private final SimpleDateFormat withYear = new SimpleDateFormat("MMM d yyyy", Locale.US);
		private final SimpleDateFormat withTime = new SimpleDateFormat("MMM d HH:mm yyyy", Locale.US);
		private final Calendar now = Calendar.getInstance();
		
		DateComparator(ExplorerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int compare(Object o, Object o1) {
			return compareDates((ExplorerItem) o, (ExplorerItem) o1);
		}
		
		/**
		 * Newest first, by the time the ls date stands for.
		 */
		public int compareDates(ExplorerItem one, ExplorerItem two) {
		  return Long.compare(time(two.date), time(one.date));
		}

		/**
		 * ls gives "Mar 9 2020" for older entries and "Dec 16 12:46" for those of the last six
		 * months: this year, or last year where this year's date would lie ahead. 0 if unreadable.
		 */
		private long time(String date) {
		  try {
		    if (!date.contains(":"))
		      return withYear.parse(date).getTime();
		    long time = withTime.parse(date + " " + now.get(Calendar.YEAR)).getTime();
		    if (time > now.getTimeInMillis() + 24L * 60 * 60 * 1000)
		      time = withTime.parse(date + " " + (now.get(Calendar.YEAR) - 1)).getTime();
		    return time;
		  } catch (ParseException e) {
		    return 0;
		  }
		}
	}
