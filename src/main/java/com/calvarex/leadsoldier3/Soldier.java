/*
 * Enemy soldier that targets only the player within 40 units and chases it through SeekingUnit's
 * path search. Its own health and ammo set how far from the player it tries to stop, and isNear
 * accepts any distance within 2 of that.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.MathUtils;

public final class Soldier extends SeekingUnit {
	Soldier(final Battlefield world, final int id, final float x, final float y, final float z, final float angle, final float health, final int ammo) {
		super(world, id, UnitType.SOLDIER, x, y, z, angle, health, ammo);
	}

	@Override
	protected String getFrameName(final int frame) {
		String frameName;
		switch (frame) {
		case 0:
			frameName = "soldier0.png";
			break;
		case 1:
			frameName = "soldier1.png";
			break;
		case 2:
			frameName = "soldier2.png";
			break;
		case 3:
			frameName = "soldier3.png";
			break;
		case 4:
			frameName = "soldier4.png";
			break;
		default:
			frameName = "soldier0.png";
			break;
		}
		return frameName;
	}

	@Override
	protected boolean isNear(final float finalRadius, final float threshold) {
		return MathUtils.absFloat(finalRadius - threshold) <= 2;
	}

	@Override
	boolean wantsPickup(final ObjectSprite sprite) {
		if (sprite instanceof HealthRestore) {
			return health < 0.67F;
		} else if (sprite instanceof AmmoPickup) {
			return ammo < 67;
		} else {
			return false;
		}
	}

	@Override
	protected boolean isValidTarget(final CombatUnit unit) {
		return unit.kind == UnitType.MYSELF;
	}

	@Override
	protected float distanceCost(final CombatUnit goal) {
		if (goal.isDead()) {
			return 0F;
		} else {
			final float lowHealth = MathUtils
					.minFloat(health, ammo * .01f);
			final float healthyFactor = 1 - lowHealth;
			return healthyFactor * 24 + lowHealth * 8;
		}
	}

	@Override
	boolean canShoot() {
		return true;
	}

	@Override
	protected float getSpeed() {
		return 16F;
	}

	protected float getSightRange() {
		return 40F;
	}

	@Override
	protected int getReach() {
		return 12;
	}

	@Override
	protected CombatUnit findTarget() {
		if (world.player == null) {
			return null;
		}
		final float squaredDistance = world.player.squaredDistanceFrom(this);
		// Compares squared values, so the 40 range becomes 1600 and no square root is taken.
		if (squaredDistance > MathUtils.squareFloat(getSightRange())) {
			return null;
		}
		return world.player;
	}

	@Override
	int getDamage() {
		return 40;
	}
}
