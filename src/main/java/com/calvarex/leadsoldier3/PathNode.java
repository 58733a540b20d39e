/*
 * Node of the path search, linking back to its parent, with priority fixed at cost so far plus
 * goal distance.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.MathUtils;

final class PathNode implements Comparable {
	final PathNode parent;
	final int x;
	final int y;
	final int z;
	final float cost;
	final float estimate;
	private final float priority;

	PathNode(final PathNode parent, final int x, final int y, final int z, final float cost, final float estimate) {
		super();
		this.parent = parent;
		this.x = x;
		this.y = y;
		this.z = z;
		this.cost = cost;
		this.estimate = estimate;
		priority = cost + estimate;
	}

	/**
	 * Measures each estimate against the task threshold rather than zero: with threshold 24,
	 * estimates 20 and 30 give gaps 4 and 6, so the first wins.
	 */
	final boolean isCloserToGoal(final PathSearchTask task, final PathNode other) {
		return MathUtils.absFloat(estimate - task.threshold) < MathUtils
				.absFloat(other.estimate - task.threshold);
	}

	// higher priority sorts first, so the open list ends with the cheapest node
	public int comparePriority(final PathNode other) {
		return other.priority > priority ? 1 : other.priority < priority ? -1 : 0;
	}

	public int compareTo(final Object other) {
		return comparePriority((PathNode) other);
	}
}
