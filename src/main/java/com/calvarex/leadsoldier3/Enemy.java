/*
 * A shooting unit that seeks only the player, and only within 36 units. Compared with a cow, it
 * walks faster and climbs higher per step. It takes health or ammo pickups only when running low.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.MathUtils;

public final class Enemy extends SeekingUnit {

	Enemy(Battlefield world, int unitId, float x, float y, float z, float angle, float health, int ammo) {
		super(world, unitId, UnitType.ENNEMY, x, y, z, angle, health, ammo);
	}

	@Override
	protected String getFrameName(int frame) {
		switch (frame) {
			case 0:
				return "ennemy0.png";
			case 1:
				return "ennemy1.png";
			case 2:
				return "ennemy2.png";
			case 3:
				return "ennemy3.png";
			case 4:
				return "ennemy4.png";
			default:
				return "ennemy0.png";
		}
	}

	@Override
	protected boolean isNear(float distance, float threshold) {
		// Near means within 2 units either side: 34 and 38 both count for a threshold of 36.
		return MathUtils.absFloat(distance - threshold) <= 2;
	}

	@Override
	boolean wantsPickup(ObjectSprite pickup) {
		boolean wants = true;
		if (pickup instanceof HealthRestore) {
			// Health below 0.67 or ammo below 67 makes a pickup wanted; any other pickup is
			// refused.
			wants = this.health < 0.67f;
		}
		else if (pickup instanceof AmmoPickup) {
			wants = this.ammo < 67;
		}
		else {
			wants = false;
		}
		return wants;
	}

	@Override
	protected boolean isValidTarget(CombatUnit other) {
		return other.kind == UnitType.MYSELF;
	}

	@Override
	protected float distanceCost(CombatUnit unit) {
		float value;
		if (unit.isDead()) {
			value = 0f;
		}
		else {
			// The better of this enemy's health and ammo fraction sets the cost, from 23 at 0 to
			// 10 at 1. Health 0.5 with ammo 80 gives 0.8 and 0.2 × 23 + 8 = 12.6. A dead unit
			// costs 0.
			float health = MathUtils.maxFloat(this.health, this.ammo * 0.01f);
			value = (1 - health) * 23 + 10 * health;
		}
		return value;
	}

	@Override
	boolean canShoot() {
		return true;
	}

	@Override
	protected float getSpeed() {
		return 14f;
	}

	protected float getTargetRange() {
		return 36f;
	}

	@Override
	protected int getReach() {
		return 12;
	}

	@Override
	protected CombatUnit findTarget() {
		if (this.world.player == null
			|| this.world.player.squaredDistanceFrom(this) > MathUtils.squareFloat(getTargetRange())) {
			return null;
		}
		return this.world.player;
	}

	@Override
	int getDamage() {
		return 75;
	}
}
