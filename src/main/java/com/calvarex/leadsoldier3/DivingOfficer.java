/*
 * Player unit that is either an officer on land or a scuba diver, with the subtype choosing step
 * speed, sprite frames, shooting, diving and draw offset. getFrameName also tracks surfacing: the
 * submerged flag only changes there, and a water sound plays each time a diver crosses the z = -1
 * line.
 */
package com.calvarex.leadsoldier3;

import java.io.IOException;

public final class DivingOfficer extends CombatUnit {
	/**
	 * True while a scuba diver's z is at or below -1; cleared whenever officer frames are chosen
	 * or an invalid state is repaired.
	 */
	private boolean submerged;

	DivingOfficer(final Battlefield world, final int id, final UnitSubtype subtype, final float x, final float y, final float z, final float angle,
			final float health, final int ammo) {
		super(world, id, UnitType.MYSELF, subtype, x, y, z, angle, health, ammo);
	}

	@Override
	float getStepSpeed(final int fromHeight, final int toHeight) {
		if (subtype != UnitSubtype.SCUBA) {
			return super.getStepSpeed(fromHeight, toHeight);
		}
		// Underwater speed is 4 only when both heights are 0 or less; any other step uses 1.
		return fromHeight <= 0 && toHeight <= 0 ? 4 : 1;
	}

	@Override
	protected String getFrameName(final int frame) {
		String frameName;
		switch (subtype) {
		case OFFICER:
			if (submerged) {
				submerged = false;
			}
			switch (frame) {
			case 0:
				frameName = "officer0.png";
				break;
			case 1:
				frameName = "officer1.png";
				break;
			case 2:
				frameName = "officer2.png";
				break;
			case 3:
				frameName = "officer3.png";
				break;
			case 4:
				frameName = "officer4.png";
				break;
			default:
				frameName = null;
				break;
			}
			break;
		case SCUBA:
			// z above -1 counts as surfaced. submerged records that the unit is under water, so
			// the water sound plays once on each crossing.
			if (z > -1f) {
				if (submerged) {
					submerged = false;
					world.graphics.playSound("water.wav");
				}
				switch (frame) {
				case 0:
					frameName = "scuba_w0.png";
					break;
				case 1:
					frameName = "scuba_w1.png";
					break;
				case 2:
					frameName = "scuba_w2.png";
					break;
				// Frame 3 reuses the frame 0 image, here and in the submerged set.
				case 3:
					frameName = "scuba_w0.png";
					break;
				case 4:
					frameName = "scuba_w4.png";
					break;
				default:
					frameName = null;
					break;
				}
			} else {
				if (!submerged) {
					submerged = true;
					world.graphics.playSound("water.wav");
				}
				switch (frame) {
				case 0:
					frameName = "scuba_s0.png";
					break;
				case 1:
					frameName = "scuba_s1.png";
					break;
				case 2:
					frameName = "scuba_s2.png";
					break;
				case 3:
					frameName = "scuba_s0.png";
					break;
				case 4:
					frameName = "scuba_s4.png";
					break;
				default:
					frameName = null;
					break;
				}
			}
			break;
		default:
			frameName = null;
			break;
		}
		// unknown subtype or frame: report it and fall back to the officer
		if (frameName == null) {
			world.graphics.logError("invalid state " + kind + "/" + subtype);
			// Resetting the subtype makes later calls choose officer frames, speed and shooting
			// rather than repeating the error.
			subtype = UnitSubtype.OFFICER;
			frameName = "officer0.png";
			submerged = false;
		}
		return frameName;
	}

	@Override
	public boolean update(final int frame, final float frameTime) throws IOException {
		if (!super.update(frame, frameTime)) {
			return false;
		} else {
			// A submerged diver follows the world's shared bob offset while every other state sits
			// at a fixed -0.15; neither is set when the base update returns false.
			if (subtype == UnitSubtype.SCUBA && z <= -1f) {
				drawOffset = world.bobOffset;
			} else {
				drawOffset = -0.15f;
			}
		}
		return true;
	}

	@Override
	boolean wantsPickup(final ObjectSprite sprite) {
		// Takes health only below 1 and ammo only below 100, where Soldier stops at 0.67 and 67.
		if (sprite instanceof HealthRestore) {
			return health < 1;
		} else if (sprite instanceof AmmoPickup) {
			return ammo < 100;
		} else {
			return false;
		}
	}

	@Override
	protected boolean isValidTarget(final CombatUnit unit) {
		return (unit.kind == UnitType.ENNEMY) || (unit.kind == UnitType.SOLDIER);
	}

	@Override
	boolean canShoot() {
		return subtype == UnitSubtype.OFFICER;
	}

	@Override
	protected int getReach() {
		return 12;
	}

	@Override
	int getDamage() {
		return 0;
	}

	@Override
	boolean canDive() {
		return subtype == UnitSubtype.SCUBA;
	}
}
