/*
 * Holds the state and rules shared by units that walk, shoot, heal and die. tryStep picks a
 * neighbouring column, uses findLandingZ to find a floor within reach and, once the world accepts
 * the move, stores a Trajectory that update interpolates until its end time. shootNearest picks
 * the nearest unit passing OtherUnitFilter, raycasts for a ricochet and queues a ShootTask, which
 * later spends ammo and calls hit. hit, setAngle and periodic healing write health and angle to
 * the UNITS row keyed by unitId. Subclasses supply frames, reach, damage, targets and pickup
 * wishes.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.db.Database;
import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;
import java.io.IOException;

/** Player or NPC. */
abstract class CombatUnit extends Unit {
	/**
	 * Set by ShootTask after a shot, drawn by drawTargetLine for 0.25 s, and cleared while moving.
	 */
	Vector3 target;
	int ammo = 100;
	/**
	 * Current step, or null when standing; tryStep refuses a new step until update clears this at
	 * endTime.
	 */
	private volatile Trajectory move;
	private float angle;
	/**
	 * Advanced by update while moving; bits 7 and 8 pick the walk frame in spriteName, and
	 * starting from cycle offsets each unit's walk phase.
	 */
	private int animState;
	private volatile float lastShotTime;
	private volatile float lastHitTime;
	private volatile float lastAimTime;
	private volatile float deathTime;

	CombatUnit(Battlefield world, int unitId, UnitType kind, UnitSubtype subtype, float x, float y, float z, float angle,
		float health, int ammo) {
		super(world, unitId, kind, subtype, x, y, z, health);
		this.angle = MathUtils.wrapAngle(angle);
		this.ammo = MathUtils.clampInt(ammo, 0, 100);
		this.animState = cycle;
		// Integer.MIN_VALUE makes the shot cooldown, isAlerted and wasRecentlyHit all false until
		// the first shot, aim or hit.
		this.lastShotTime = Integer.MIN_VALUE;
		this.lastHitTime = Integer.MIN_VALUE;
		this.lastAimTime = Integer.MIN_VALUE;
		this.deathTime = Float.NaN;
	}

	/**
	 * Each voxel is one bit: z = 13 reads bit 5 of byte 1. A z past the array end reads as empty.
	 */
	private static boolean hasBit(byte[] column, int z) {
		boolean isSet = false;
		int index = z >>> 3;
		if (index < column.length) {
			byte chunk = column[index];
			if (chunk != 0 && ((chunk >>> (z & 7)) & 1) != 0) {
				isSet = true;
			}
		}
		return isSet;
	}

	private byte[] loadColumn(int x, int y) {
		// Zones are 32x32 columns. The cached zone is reused when the position is in the same
		// zone, and otherwise the zone is loaded from the tile map.
		int zoneX = x >> 5;
		int zoneY = y >> 5;
		Zone zone = this.zone;
		if (zone == null || zone.zoneX != zoneX || zone.zoneY != zoneY) {
			zone = this.world.tileMap.getZone(zoneX, zoneY);
			if (zone == null) {
				// A missing zone yields null, which findLandingZ turns into 0.
				return null;
			}
		}
		return zone.getColumn(x, y);
	}

	/**
	 * Stepping from or to below height 8 scales the speed by 0.7 each. The height difference is
	 * clamped to a slope of ±0.75 and weighs half as much when it is downward. For example, going
	 * from 8 up to 16 gives slope 0.75, which leaves factor 3 × (1 − 0.5) = 1.5.
	 */
	float getStepSpeed(int fromHeight, int toHeight) {
		float factor = getBaseStepSpeed();
		if (fromHeight < 8) {
			factor *= 0.7f;
		}
		if (toHeight < 8) {
			factor *= 0.7f;
		}
		int dist = toHeight - fromHeight;
		// Flat ground skips the slope term, so only the below-8 penalties apply.
		if (dist == 0) {
			return factor;
		}
		float slope = MathUtils.clampFloat(dist * 0.125f, -0.75f, 0.75f);
		if (slope < 0) {
			factor *= 1 - slope * 0.33f;
		}
		else {
			factor *= 1 - slope * 0.67f;
		}
		return factor;
	}

	/**
	 * Scans column (x, y) down from z. It returns 240 when z itself is solid or one of the 14
	 * voxels above the floor is solid (voxels past the array count as free), and 0 when the zone
	 * is missing. It returns z ≤ 0 when no floor lies below, and otherwise the floor voxel's
	 * index. tryStep accepts only results in [bottom, 240).
	 */
	protected final int findLandingZ(int x, int y, int z) {
		int blocked = 240;
		byte[] column = loadColumn(x, y);
		if (column == null) {
			blocked = 0;
		}
		else if (!hasBit(column, z)) {
			// Fall down to the first solid voxel
			do {
				if (--z <= 0) {
					// A bottom of at least 1 rejects this result, so only units that can dive may
					// land at 0.
					return z;
				}
			} while (!hasBit(column, z));
			// Require free room above it
			int step = 1;
			while (step < 15) {
				int zh = z + step;
				int h = zh >>> 3;
				if (h >= column.length) {
					break;
				}
				byte d = column[h];
				// A zero byte holds eight free voxels and is skipped at once. With floor z = 10
				// and voxel 11 in empty byte 1, step becomes 16 − 10 = 6, so voxel 16 in byte 2 is
				// tested next.
				if (d == 0) {
					// Skip the whole empty byte
					step = ((h + 1) << 3) - z;
					continue;
				}
				if (((d >>> (zh & 7)) & 1) != 0) {
					return blocked;
				}
				step++;
			}
			return z;
		}
		return blocked;
	}

	@Override
	protected String spriteName() {
		String frameName;
		if (this.isDead()) {
			frameName = getFrameName(4);
		}
		else if (this.move != null) {
			// The phase cycles 0 to 3 every 512 counts, giving walk frames 0, 1, 0, 2. Frame 3 is
			// the alerted pose and frame 4 the dead one.
			switch ((this.animState >>> 7) & 3) {
				case 1:
					frameName = getFrameName(1);
					break;
				case 3:
					frameName = getFrameName(2);
					break;
				default:
					frameName = getFrameName(0);
					break;
			}
		}
		else {
			frameName = isAlerted() ? getFrameName(3) : getFrameName(0);
		}
		return frameName;
	}

	protected abstract String getFrameName(int frame);

	void setAngle(float angle) {
		angle = MathUtils.wrapAngle(angle);
		// The angle is kept and stored only when its nearest multiple of π/4 changes. Turning from
		// 0.3 to 0.5 rad moves round(0.38) = 0 to round(0.64) = 1 and writes; smaller turns leave
		// this.angle unchanged.
		if (MathUtils.roundToInt(this.angle / 0.7853982f) != MathUtils.roundToInt(angle / 0.7853982f)) {
			this.angle = angle;
			this.world.getDatabase().executeStatement("UPDATE UNITS SET ANGLE=? WHERE IDU=?", angle, this.unitId);
		}
	}

	void hit(CombatUnit other, float damage) {
		// Negative damage is ignored and damage above 1 is capped.
		if (!isDead() && !(damage < 0)) {
			if (damage > 1) {
				damage = 1;
			}
			lastHitTime = this.world.getElapsedTime();
			health = MathUtils.clampFloat(health - damage, 0, 1);
			if (health <= 0) {
				health = 0;
				this.world.sound.play("dead.wav");
				// deathTime starts update's 4-second removal timer; resetting lastHitTime makes
				// wasRecentlyHit false.
				deathTime = lastHitTime;
				lastHitTime = Integer.MIN_VALUE;
				this.world.removeUnit(this, true);
				if (this.world.player == other && other != null) {
					this.world.addScore(getDamage());
				}
			}
			else {
				if (this.world.player == other && other != null) {
					// A player's wound scores a fifth of getDamage() in proportion, rounded up:
					// damage 0.05 against 75 gives ceil(0.75) = 1. A kill scores the full value.
					this.world.addScore(MathUtils.ceilToInt(0.2f * damage * getDamage()));
				}
				// Only a non-lethal hit writes HEALTH here.
				this.world.getDatabase().executeStatement("UPDATE UNITS SET HEALTH=? WHERE IDU=?", health, this.unitId);
			}
		}
	}

	/**
	 * Starts a step towards the given direction; with retry, also tries each
	 * axis alone.
	 */
	boolean tryStep(float dirX, float dirY, boolean retry) {
		if (move != null) {
			return false;
		}
		// A component of size 0.35 or more counts as a step on that axis: (0.9, 0.2) gives (1, 0).
		int dx = dirX >= 0.35f ? 1 : (dirX <= -0.35f ? -1 : 0);
		int dy = dirY >= 0.35f ? 1 : (dirY <= -0.35f ? -1 : 0);
		if (dx == 0 && dy == 0) {
			return false;
		}
		int px = MathUtils.floorToInt(x);
		int py = MathUtils.floorToInt(y);
		// Voxel height is world z × 8 + 8, the mapping Trajectory also uses; world z 0 is voxel 8.
		int z = MathUtils.roundToInt(this.z * 8f) + 8;
		int reach = getReach();
		// The landing must lie within reach voxels of the current height. The scan starts from
		// top, so the first floor below it is used.
		int bottom = MathUtils.maxInt(canDive() ? 0 : 1, z - reach);
		int top = MathUtils.minInt(z + reach, 240);
		// The unit turns toward the step even when no landing is found.
		setAngle((float) Math.atan2(dy, dx));
		int targetX = px + dx;
		int targetY = py + dy;
		int targetZ = findLandingZ(targetX, targetY, top);
		// The Trajectory is created only when moveUnit accepts the packed target key.
		if (targetZ >= bottom && targetZ < 240 && this.world.moveUnit(this, TerrainMath.packKey(targetX, targetY, targetZ))) {
			move = new Trajectory(this, new Vector3(targetX + 0.5f, targetY + 0.5f, (targetZ - 8) * 0.125f));
			return true;
		}
		if (!retry) {
			return false;
		}
		// A retry tries the dominant axis alone, then the other axis if it has a component; when
		// both sizes are equal, x goes first.
		if (MathUtils.absFloat(dirX) >= MathUtils.absFloat(dirY)) {
			targetX = px + dx;
			targetZ = findLandingZ(targetX, py, top);
			if (targetZ >= bottom && targetZ < 240 && this.world.moveUnit(this, TerrainMath.packKey(targetX, py, targetZ))) {
				move = new Trajectory(this, new Vector3(targetX + 0.5f, py + 0.5f, (targetZ - 8) * 0.125f));
				return true;
			}
			if (dy != 0) {
				targetY = py + dy;
				targetZ = findLandingZ(px, targetY, top);
				if (targetZ >= bottom && targetZ < 240 && this.world.moveUnit(this, TerrainMath.packKey(px, targetY, targetZ))) {
					move = new Trajectory(this, new Vector3(px + 0.5f, targetY + 0.5f, (targetZ - 8) * 0.125f));
					return true;
				}
			}
		}
		else {
			targetY = py + dy;
			targetZ = findLandingZ(px, targetY, top);
			if (targetZ >= bottom && targetZ < 240 && this.world.moveUnit(this, TerrainMath.packKey(px, targetY, targetZ))) {
				move = new Trajectory(this, new Vector3(px + 0.5f, targetY + 0.5f, (targetZ - 8) * 0.125f));
				return true;
			}
			if (dx != 0) {
				targetX = px + dx;
				targetZ = findLandingZ(targetX, py, top);
				if (targetZ >= bottom && targetZ < 240 && this.world.moveUnit(this, TerrainMath.packKey(targetX, py, targetZ))) {
					move = new Trajectory(this, new Vector3(targetX + 0.5f, py + 0.5f, (targetZ - 8) * 0.125f));
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean update(int frame, float frameTime) throws IOException {
		boolean keep = false;
		float now = this.world.getElapsedTime();
		// A dead unit stays for 4 s of elapsed time; then it is removed and update returns false.
		if (isDead() && now - deathTime > 4f) {
			this.world.removeUnit(this, true);
		}
		else {
			if (this.move != null) {
				// Each frame adds at most 128, one walk phase, so a frame never skips a phase.
				this.animState += MathUtils.clampInt(MathUtils.ceilToInt(this.move.speed * frameTime), 1, 128);
				target = null;
				this.lastAimTime = Integer.MIN_VALUE;
				if (now >= this.move.endTime) {
					// At endTime the unit snaps to the end point, which lets tryStep start the
					// next step.
					copyFrom(this.move.end);
					this.move = null;
				}
				else {
					// Halfway through a 0.4 s move, progress is 0.5, which gives the midpoint of
					// start and end.
					float progress = MathUtils.clampFloat((now - this.move.startTime) * this.move.invDuration, 0f, 1f);
					setScaled(1f - progress, this.move.start).addScaled(progress, this.move.end);
				}
			}
			if (this.move == null && !isDead()) {
				drawTargetLine(frame);
			}
			// Heal once every 256 frames
			if (((cycle ^ frame) & 0xff) == 0 && health < 1) {
				// This runs only when frame's low 8 bits equal cycle's, so units with different
				// cycle values heal on different frames.
				health = MathUtils.minFloat(1f, health + this.world.getFrameTime() * 0.28444445f);
				this.world.getDatabase().executeStatement("UPDATE UNITS SET HEALTH=? WHERE IDU=?", health, this.unitId);
			}
			keep = super.update(frame, frameTime);
		}
		return keep;
	}

	/**
	 * Whether this unit wants to take the given pickup.
	 */
	abstract boolean wantsPickup(ObjectSprite pickup);

	protected abstract boolean isValidTarget(CombatUnit other);

	/**
	 * Shoots at the nearest valid unit in range.
	 * @param strict False to shoot anything around, true to require the
	 *            target in front.
	 * @return True if the shot hit a unit, false otherwise.
	 */
	boolean shootNearest(boolean strict) {
		// lastAimTime is still set below, so a shot blocked by cooldown or empty ammo keeps the
		// unit alerted.
		target = null;
		if (!canShoot()) {
			return false;
		}
		float now = this.world.getElapsedTime();
		lastAimTime = now;
		// lastShotTime is set here rather than in ShootTask, so a second call cannot queue another
		// shot within the second.
		if (lastShotTime >= now - 1 || ammo <= 0) {
			return false;
		}
		// Range is 24 units. Shrinking bestDistSq to each accepted distance keeps the nearest
		// unit.
		float bestDistSq = 24 * 24;
		CombatUnit damagedUnit = null;
		float dx, dy, distSq;
		float fcos = MathUtils.cos(angle);
		float fsin = MathUtils.sin(angle);
		for (CombatUnit unit : (CombatUnit[]) this.world.entities.findAll(CombatUnit.class, new OtherUnitFilter(this))) {
			dx = unit.x - x;
			dy = unit.y - y;
			distSq = dx * dx + dy * dy;
			if (distSq >= bestDistSq) {
				continue;
			}
			if (distSq <= 0.01f) {
				continue;
			}
			if (strict) {
				// Strict mode keeps units with a positive dot against the facing and within π/6
				// rad (30°) of it.
				float dot = dx * fcos + dy * fsin;
				if (dot <= 0) {
					continue;
				}
				if (Math.acos(dot / Math.sqrt(distSq)) > 0.5235987755982988) {
					continue;
				}
			}
			bestDistSq = distSq;
			damagedUnit = unit;
		}
		if (damagedUnit == null) {
			return false;
		}
		lastShotTime = now;
		// The ray runs between points two thirds of each radius up and is cast only as far as the
		// target.
		Vector3 start = new Vector3(this).addZ(radius * 0.67f);
		Vector3 end = new Vector3(damagedUnit).addZ(damagedUnit.radius * 0.67f).subtract(start).normalize();
		Vector3 ricochet = this.world.tileMap.raycast(start, end, false, 0.1f, damagedUnit.distanceTo(this));
		Vector3 hit;
		float damage;
		// A blocked ray ricochets: no damage, and a small burst appears at the impact point.
		if (ricochet != null) {
			damage = 0;
			hit = ricochet;
			this.world.sound.play("ricochet.wav");
			this.world.addEffect(new ParticleBurst(ricochet, this.world.getElapsedTime(), 16, 0), false);
		}
		else {
			// Damage falls linearly from 0.1 at point blank to 0 at 24 units: at 12 units it is 12
			// / 240 = 0.05.
			damage = (24 - MathUtils.sqrtToFloat(bestDistSq)) * 0.004166667f;
			hit = damagedUnit;
		}
		Database db = this.world.getDatabase();
		// Ammo, damage and score change only when ShootTask runs, not before this returns.
		db.runLater(new ShootTask(this, strict, end, db, hit, damage));
		return hit instanceof CombatUnit;
	}

	@Override
	protected final int frameIndex() {
		// Multiplying by 4/π and masking to 0–7 picks one of 8 view directions: a difference of
		// π/2 gives 2, and −π/4 gives 7.
		return MathUtils.roundToInt((this.angle - this.heading) * 1.2732395f) & 7;
	}

	protected void drawTargetLine(int frame) {
		if (this.target != null) {
			// The line stays for 0.25 s after the last shot.
			if (this.lastShotTime < this.world.getElapsedTime() - 0.25f) {
				this.target = null;
			}
			else {
				this.world.lineBatch.addVertex(x, y, z + radius * 0.5f);
				float targetZ = target instanceof Unit ? 0.5f * ((Unit) target).radius : 0;
				this.world.lineBatch.addVertex(target.x, target.y, target.z + targetZ);
			}
		}
	}

	@Override
	long positionKey() {
		// Reading move once makes the check and the use see the same step; while moving, the unit
		// is keyed at its destination, as given to moveUnit.
		Trajectory move = this.move;
		return move != null ? packPosition(move.end) : packPosition(this);
	}

	@Override
	boolean isAirborne() {
		return this.move != null;
	}

	boolean canShoot() {
		return false;
	}

	protected abstract int getReach();

	abstract int getDamage();

	float getBaseStepSpeed() {
		return 3.0f;
	}

	boolean canDive() {
		return false;
	}

	boolean isDead() {
		return !Float.isNaN(deathTime);
	}

	boolean isAlerted() {
		// spriteName shows frame 3 during these 8 seconds.
		return this.world.getElapsedTime() - lastAimTime < 8;
	}

	/**
	 * True for 0.2 s after a non-lethal hit.
	 */
	boolean wasRecentlyHit() {
		return this.world.getElapsedTime() - lastHitTime < 0.2f;
	}
}
