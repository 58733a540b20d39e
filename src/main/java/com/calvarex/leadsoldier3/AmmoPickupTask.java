/*
 * Queued by AmmoPickup.collidesWith through Database.runLater, so it runs later on the database
 * worker; call only hands over to doPickup.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.db.Database;
import java.util.concurrent.Callable;

/**
 * Refills the collecting unit's ammo to 100 and deletes the pickup.
 */
class AmmoPickupTask implements Callable {
	final AmmoPickup pickup;
	private final CombatUnit unit;
	private final Database db;

	AmmoPickupTask(AmmoPickup pickup, CombatUnit unit, Database db) {
		this.pickup = pickup;
		this.unit = unit;
		this.db = db;
	}

	final public Void doPickup() {
		this.unit.ammo = 100;
		this.db.executeUpdate("UPDATE UNITS SET AMMO=100 WHERE IDU=?", this.unit.unitId);
		this.db.executeUpdate("DELETE FROM UNITS WHERE IDU=?", pickup.unitId);
		// Once removed is set, collidesWith stops queuing further tasks for this pickup; each
		// completed pickup scores 100.
		pickup.removed = true;
		pickup.world.sound.play("laugh.wav");
		pickup.world.addScore(100);
		return null;
	}

	@Override
	final public Object call() {
		return doPickup();
	}
}
