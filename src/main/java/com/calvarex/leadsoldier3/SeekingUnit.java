/*
 * Base for computer-controlled units that chase a target along paths planned on another thread.
 * drawTargetLine follows any current path one cell per call, then collects a finished search, and
 * only every 64 cycles, with a zone and a target, either shoots when already near or submits a new
 * PathSearchTask unless an equal, still valid one is pending.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.Point3i;

import java.util.LinkedList;
import java.util.concurrent.Future;

public abstract class SeekingUnit extends CombatUnit {
	private PathSearchTask pendingGoal;
	private Future pathFuture;
	private LinkedList path;
	/**
	 * Frame of the last failed shot, so a miss is not retried within the same frame;
	 * Long.MIN_VALUE means none.
	 */
	private long failedShotFrame = Long.MIN_VALUE;

	SeekingUnit(final Battlefield world, final int id, final UnitType kind, final float x, final float y, final float z, final float angle,
			final float health, final int ammo) {
		super(world, id, kind, null, x, y, z, angle, health, ammo);
	}

	protected abstract boolean isNear(float distance, float threshold);

	protected abstract float distanceCost(CombatUnit goal);

	@Override
	protected void drawTargetLine(final int cycle) {
		super.drawTargetLine(cycle);
		if (path != null) {
			if (!path.isEmpty()) {
				final Point3i next = (Point3i) path.removeFirst();
				// A step that tryStep refuses drops the whole remaining path.
				if (tryStep(
						next.coordX + .5F - x,
						next.coordY + .5F - y, false)) {
					return;
				}
			}
			path = null;
		}
		if (pathFuture != null) {
			if (pathFuture.isDone()) {
				try {
					path = (LinkedList) pathFuture.get();
				} catch (final Exception ex) {
					ex.printStackTrace();
				} finally {
					pathFuture = null;
				}
			}
			return;
		} else if (((this.cycle ^ cycle) & 0x3F) != 0) {
			// only plan a new path once every 64 cycles
			return;
		} else if (zone == null) {
			return;
		}
		final CombatUnit target = findTarget();
		if (target == null) {
			return;
		}
		final PathSearchTask newTask = new PathSearchTask(this, target);
		if (isNear(newTask.heuristic, newTask.threshold)) {
			// Shoots only when the straight-line heuristic is under 3 * 8 = 24.
			if (canShoot() && newTask.heuristic < 3 * 8) {
				final long now = world.getFrameCount();
				if (now == failedShotFrame) {
					return;
				} else if (shootNearest(true)) {
					failedShotFrame = Long.MIN_VALUE;
					return;
				} else {
					failedShotFrame = now;
					return;
				}
			} else  {
				failedShotFrame = Long.MIN_VALUE;
				return;
			}
		} else if (pendingGoal != null
				&& (world.getElapsedTime() > pendingGoal.expiryTime
						|| pendingGoal.startX != newTask.startX
						|| pendingGoal.startY != newTask.startY || pendingGoal.startZ != newTask.startZ)) {
			pendingGoal = null;
		}
		if (!newTask.equals(pendingGoal)) {
			pathFuture = world.executor.submit(newTask);
			pendingGoal = newTask;
		}
	}

	protected abstract float getSpeed();

	protected abstract CombatUnit findTarget();
}
