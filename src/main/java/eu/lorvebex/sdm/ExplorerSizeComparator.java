package eu.lorvebex.sdm;

import java.util.Comparator;

	/**
	 * The "Size" sort: directories first by name (the size ls gives a directory is not its
	 * content), then files largest first; equal sizes by name. Sizes are the "ls -h" texts,
	 * e.g. "512", "4.0K", "2.0M", "1.1G", counted in steps of 1024.
	 */
	class ExplorerSizeComparator implements Comparator {
		final ExplorerAdapter adapter;

		ExplorerSizeComparator(ExplorerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int compare(Object o, Object o1) {
			return compareSizes((ExplorerItem) o, (ExplorerItem) o1);
		}

		public int compareSizes(ExplorerItem one, ExplorerItem two) {
			if (one.type != two.type) return one.type == 2 ? -1 : 1;
			if (one.type == 1) {
				int bySize = Double.compare(bytes(two.sizeText), bytes(one.sizeText));
				if (bySize != 0) return bySize;
			}
			return one.name.compareToIgnoreCase(two.name);
		}

		static double bytes(String sizeText) {
			if (sizeText.length() == 0) return 0;
			String units = "KMGTPE";
			int unit = units.indexOf(Character.toUpperCase(sizeText.charAt(sizeText.length() - 1)));
			try {
				if (unit < 0) return Double.parseDouble(sizeText);
				return Double.parseDouble(sizeText.substring(0, sizeText.length() - 1)) * Math.pow(1024, unit + 1);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
