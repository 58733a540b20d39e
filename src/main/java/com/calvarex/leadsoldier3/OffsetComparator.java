/*
 * Orders int pairs by squared length x² + y², so {1, 1} (2) sorts before {2, 0} (4), and equal
 * lengths compare as equal.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.MathUtils;

import java.util.Comparator;

class OffsetComparator implements Comparator {
	public int compareOffsets(int[] first, int[] second) {
		return MathUtils.square(first[0]) + MathUtils.square(first[1])
				- (MathUtils.square(second[0]) + MathUtils.square(second[1]));
	}

	@Override
	public int compare(Object first, Object second) {
		return compareOffsets((int[]) first, (int[]) second);
	}
}
