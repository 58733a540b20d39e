/*
 * Records one step of a unit to end, timed by the terrain-weighted distance between the voxel
 * positions of both ends.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;

final class Trajectory {
	final CombatUnit owner;
	final Vector3 start;
	final float startTime;
	final Vector3 end;
	final float endTime;
	final float invDuration;
	final float speed;

	Trajectory(CombatUnit owner, Vector3 end) {
		this.owner = owner;
		this.start = new Vector3(owner);
		this.startTime = owner.world.getElapsedTime();
		this.end = end;
		// A floor of 0.01 keeps invDuration finite.
		float duration = MathUtils.maxFloat(0.01f, TerrainMath.weightedDistance(owner,
			MathUtils.roundToInt(start.x), MathUtils.roundToInt(start.y),
			MathUtils.roundToInt(start.z * 8f) + 8,
			MathUtils.roundToInt(this.end.x), MathUtils.roundToInt(this.end.y),
			MathUtils.roundToInt(this.end.z * 8f) + 8));
		this.endTime = startTime + duration;
		this.invDuration = 1f / duration;
		// Over a full step this adds 512 per unit of distance to animState: four 128-count phases,
		// one walk cycle.
		this.speed = 512f * invDuration * start.distanceTo(this.end);
	}
}
