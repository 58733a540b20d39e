/*
 * Sorts files by last-modified time with the newest first, for the save list.
 */
package com.calvarex.leadsoldier3;

import java.io.File;
import java.util.Comparator;

class FileDateComparator implements Comparator {
	final MainActivity activity;
	FileDateComparator(MainActivity mainActivity) {
		activity=mainActivity;
	}
	// newest files first
	public int compareByModified(File a, File b) {
		long am = a.lastModified(), bm = b.lastModified();
		// Compares the two times instead of subtracting them. For example, a modified at 100 and b
		// at 200 gives 1, so a sorts after b.
		return (am < bm) ? 1 : ((am > bm) ? -1 : 0);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByModified((File) lhs, (File) rhs);
	}
}
