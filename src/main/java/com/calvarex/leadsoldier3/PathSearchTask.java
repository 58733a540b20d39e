/*
 * Plans a route for a SeekingUnit toward a target, run as a Callable on the world's executor. The
 * constructor snapshots start and goal cells, with heights in eighths shifted by 8, plus a cost
 * budget from the unit's speed and a wanted goal distance; search expands neighbours best-first
 * and returns the steps to the cell whose goal distance lies nearest that threshold. equals
 * compares start and goal only.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.collect.ShardedLongSet;
import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Point3i;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.Callable;

final class PathSearchTask implements Callable {
	final SeekingUnit seeker;
	final int startX;
	final int startY;
	final int startZ;
	final float expiryTime;
	final int goalX;
	final int goalY;
	final int jumpHeight;
	final int goalZ;
	final float heuristic;
	final float threshold;
	final float maxCost;

	PathSearchTask(final SeekingUnit seeker, final CombatUnit goal) {
		super();
		this.seeker = seeker;
		startX = MathUtils.floorToInt(seeker.x);
		startY = MathUtils.floorToInt(seeker.y);
		// Height is kept in eighths shifted by 8: z 0.5 gives ceil(4) + 8 = 12.
		startZ = MathUtils.ceilToInt(8 * seeker.z) + 8;
		expiryTime = seeker.world.getElapsedTime() + 7.50F;
		goalX = MathUtils.floorToInt(goal.x);
		goalY = MathUtils.floorToInt(goal.y);
		jumpHeight = seeker.getReach();
		goalZ = seeker.findLandingZ(goalX, goalY, MathUtils.ceilToInt(8 * goal.z) + 8 + jumpHeight);
		// Straight-line start-to-goal distance with heights divided by 8; SeekingUnit tests it
		// against threshold before any search is submitted.
		heuristic = MathUtils.sqrtToFloat((double) Point3i.distanceSquared(startX, startY, startZ >>> 3, goalX, goalY, goalZ >> 3));
		threshold = seeker.distanceCost(goal);
		maxCost = seeker.getSpeed();
	}

	// best-first search that stops at the cell whose distance to the goal is closest to the threshold
	public LinkedList search() {
		final ArrayList openList = new ArrayList();
		final ShardedLongSet closedSet = new ShardedLongSet();
		PathNode bestMatch = new PathNode(null, startX, startY, startZ, 0,
				TerrainMath.distance(startX, startY, startZ, goalX, goalY, goalZ));
		closedSet.add(TerrainMath.packKey(startX, startY, startZ));
		openList.add(bestMatch);
		while (openList.size() > 0) {
			// Taking the last element takes the lowest priority, because PathNode sorts higher
			// priorities first.
			final PathNode parent = (PathNode) openList.remove(openList.size() - 1);
			if (parent.isCloserToGoal(this, bestMatch)) {
				bestMatch = parent;
				if (seeker.isNear(parent.estimate, threshold)) {
					break;
				}
			}
			// Neighbours must land within jumpHeight of the parent, at 1 or more (0 allowed for
			// divers) and below 240.
			final int minZ = MathUtils.maxInt(seeker.canDive() ? 0 : 1, parent.z - jumpHeight);
			final int maxZ = MathUtils.minInt(parent.z + jumpHeight, 240);
			for (int dx = -1; dx <= 1; dx++) {
				final int newX = parent.x + dx;
				for (int dy = -1; dy <= 1; dy++) {
					if (dx == 0 && dy == 0) {
						continue;
					}
					final int newY = parent.y + dy;
					final int newZ = seeker.findLandingZ(newX, newY, maxZ);
					if (newZ >= minZ && newZ < 240) {
						final long newKey = TerrainMath.packKey(newX, newY, newZ);
						// A key enters the closed set when first generated, even if the budget or
						// occupancy check then rejects it, so each cell is tried once.
						if (closedSet.add(newKey)) {
							final float newCost = TerrainMath.distance(parent.x, parent.y, parent.z, newX, newY, newZ) + parent.cost;
							if (newCost > maxCost) {
								continue;
							}
							if (!seeker.world.isFree(newKey)) {
								continue;
							}
							final PathNode newNode = new PathNode(parent, newX, newY, newZ, newCost,
									TerrainMath.distance(newX, newY, newZ, goalX, goalY, goalZ));
							// Binary insertion keeps the list sorted; a negative result encodes
							// the insertion point as -(point) - 1.
							int index = Collections.binarySearch(openList, newNode);
							if (index < 0) {
								index = -index - 1;
							}
							openList.add(index, newNode);
						}
					}
				}
			}
			// An interrupted thread stops the loop early and still returns the path to the best
			// match so far; yield gives other threads a turn between expansions.
			if (Thread.interrupted()) {
				break;
			}
			Thread.yield();
		}
		final LinkedList result;
		// No cell better than the start gives null; otherwise the parent chain is walked back and
		// the start cell itself is left out.
		if (bestMatch.parent == null) {
			result = null;
		} else {
			result = new LinkedList();
			while (bestMatch != null && bestMatch.parent != null) {
				result.addFirst(new Point3i(bestMatch.x, bestMatch.y, bestMatch.z));
				bestMatch = bestMatch.parent;
			}
		}
		return result;
	}

	public Object call() {
		return search();
	}

	@Override
	public boolean equals(final Object other) {
		if (!(other instanceof PathSearchTask)) {
			return false;
		} else {
			final PathSearchTask task = (PathSearchTask) other;
			return goalX == task.goalX && goalY == task.goalY
					&& goalZ == task.goalZ && startX == task.startX
					&& startY == task.startY && startZ == task.startZ;
		}
	}
}
