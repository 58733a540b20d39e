package com.calvarex.leadsoldier3;

import java.io.IOException;

public final class DivingOfficer extends CombatUnit {
	private boolean stateChanged;

	DivingOfficer(final Battlefield world, final int id, final UnitSubtype subtype, final float x, final float y, final float z, final float width,
			final float height, final int index) {
		super(world, id, UnitType.MYSELF, subtype, x, y, z, width, height, index);
	}

	@Override
	float getSpreadFactor(final int dx, final int dy) {
		if (subtype != UnitSubtype.SCUBA) {
			return super.getSpreadFactor(dx, dy);
		}
		// Underwater spread is quadrupled only when both dx and dy are 0 or less; any other
		// direction uses 1.
		return dx <= 0 && dy <= 0 ? 4 : 1;
	}

	@Override
	protected String getFrameName(final int frame) {
		String frameName;
		switch (subtype) {
		case OFFICER:
			if (stateChanged) {
				stateChanged = false;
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
			// z above -1 counts as surfaced. stateChanged records that the unit is submerged, so
			// the water sound plays once on each crossing.
			if (z > -1f) {
				if (stateChanged) {
					stateChanged = false;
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
				case 3:
					// Frame 3 reuses frame 0; no frame name with a 3 is ever used.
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
				if (!stateChanged) {
					stateChanged = true;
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
			// The subtype is forced to OFFICER, so later calls stay on the officer frames.
			subtype = UnitSubtype.OFFICER;
			frameName = "officer0.png";
			stateChanged = false;
		}
		return frameName;
	}

	@Override
	public boolean update(final int cycle, final float elapsed) throws IOException {
		if (!super.update(cycle, elapsed)) {
			return false;
		} else {
			if (subtype == UnitSubtype.SCUBA && z <= -1f) {
				// Submerged scuba units bob with the world; every other case uses a fixed offset
				// of -0.15.
				drawOffset = world.bobOffset;
			} else {
				drawOffset = 0F - 3f / 20;
			}
		}
		return true;
	}

	@Override
	boolean wantsPickup(final ObjectSprite sprite) {
		if (sprite instanceof HealthRestore) {
			return opacity < 1;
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
	boolean fitHeight() {
		return subtype == UnitSubtype.OFFICER;
	}

	@Override
	protected int getReach() {
		return 12;
	}

	@Override
	int getDamage() {
		// This unit does no damage of its own.
		return 0;
	}

	@Override
	boolean isPinned() {
		return subtype == UnitSubtype.SCUBA;
	}
}
