/*
 * Carries out a shot that CombatUnit.shootNearest queued on the database worker. It spends one
 * round, all in one transaction. Only if the shooter's row still has HEALTH>0 does it set the aim
 * line, play the sound and apply the damage. The transaction ends with success only when the shot
 * fired.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.db.Database;
import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;
import java.util.concurrent.Callable;

class ShootTask implements Callable {
	final CombatUnit shooter;
	private final boolean faceTarget;
	private final Vector3 aim;
	private final Database db;
	private final Vector3 hit;
	private final float damage;

	ShootTask(CombatUnit shooter, boolean faceTarget, Vector3 aim, Database db, Vector3 hit, float damage) {
		this.shooter = shooter;
		this.faceTarget = faceTarget;
		this.aim = aim;
		this.db = db;
		this.hit = hit;
		this.damage = damage;
	}

	final public Void doShoot() {
		if (!this.faceTarget) {
			this.shooter.setAngle((float) Math.atan2(-aim.y, -aim.x));
		}
		db.beginTransaction();
		boolean fired = false;
		try {
			if (shooter.ammo > 0) {
				shooter.ammo = MathUtils.maxInt(0, shooter.ammo - 1);
				// Exactly one updated row means the shooter's row exists and is alive; zero rows
				// leaves fired false.
				if (this.db.executeUpdate("UPDATE UNITS SET AMMO=? WHERE IDU=? AND HEALTH>0", this.shooter.ammo,
					this.shooter.unitId) == 1) {
					shooter.target = this.hit;
					this.shooter.world.sound.play("pistol.wav");
					if (this.damage > 0 && this.hit instanceof CombatUnit) {
						((CombatUnit) this.hit).hit(this.shooter, this.damage);
					}
					fired = true;
				}
			}
		}
		catch (Throwable e) {
			// Any failure ends the transaction with false before rethrowing.
			this.db.endTransaction(false);
			throw e;
		}
		this.db.endTransaction(fired);
		return null;
	}

	@Override
	final public Object call() {
		return doShoot();
	}
}
