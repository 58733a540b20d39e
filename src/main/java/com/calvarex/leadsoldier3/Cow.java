/*
 * A unit that never shoots and seeks the nearest enemy, soldier or player within 16 units. It moos
 * at most once per 5 seconds when that target is a diving officer or the player is within 32
 * units. hit only plays a sound, so a cow takes no damage. It refuses every pickup and starts with
 * health 1 and no ammo.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.MathUtils;

public final class Cow extends SeekingUnit {
	private float lastSoundTime;

	Cow(Battlefield world, int unitId, float x, float y, float z, float angle) {
		super(world, unitId, UnitType.COW, x, y, z, angle, 1f, 0);
	}

	@Override
	protected String getFrameName(int frame) {
		switch (frame) {
			case 0:
				return "cow0.png";
			case 1:
				return "cow1.png";
			case 2:
				return "cow2.png";
			// Frames 3 (alerted) and 4 (dead) fall back to the standing frame.
			default:
				return "cow0.png";
		}
	}

	@Override
	void hit(CombatUnit other, float damage) {
		this.world.sound.play("cow.wav");
	}

	@Override
	protected boolean isNear(float distance, float threshold) {
		return false;
	}

	@Override
	boolean wantsPickup(ObjectSprite sprite) {
		return false;
	}

	@Override
	protected boolean isValidTarget(CombatUnit other) {
		return other.kind == UnitType.ENNEMY || other.kind == UnitType.SOLDIER || other.kind == UnitType.MYSELF;
	}

	@Override
	protected float distanceCost(CombatUnit unit) {
		// A constant cost that depends neither on the unit nor on the cow's state.
		return 32767;
	}

	@Override
	boolean canShoot() {
		return false;
	}

	@Override
	protected float getSpeed() {
		return 8f;
	}

	protected float getTargetRange() {
		return 16f;
	}

	@Override
	protected int getReach() {
		return 6;
	}

	@Override
	protected CombatUnit findTarget() {
		float minDistanceSq = MathUtils.squareFloat(getTargetRange());
		CombatUnit best = null;
		// The nearest unit strictly inside the range wins. CowTargetFilter checks only
		// isValidTarget.
		for (CombatUnit unit : (CombatUnit[]) this.world.entities.findAll(CombatUnit.class, new CowTargetFilter(this))) {
			float dist = unit.squaredDistanceFrom(this);
			if (dist < minDistanceSq) {
				minDistanceSq = dist;
				best = unit;
			}
		}
		if (best != null) {
			if (this.world.getElapsedTime() - lastSoundTime > 5
				&& (best instanceof DivingOfficer
					|| (this.world.player != null && this.world.player.squaredDistanceFrom(this) < 32f * 32f))) {
				lastSoundTime = this.world.getElapsedTime();
				this.world.sound.play("cow.wav");
			}
		}
		return best;
	}

	@Override
	int getDamage() {
		return 100;
	}
}
