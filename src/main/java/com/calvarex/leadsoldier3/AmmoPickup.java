package com.calvarex.leadsoldier3;

import com.calvarex.db.Database;

/** Allow to refill the full ammo of an unit. */
final class AmmoPickup extends ObjectSprite {

	AmmoPickup(Battlefield world, int unitId, float x, float y, float z, float health) {
		super(world, unitId, UnitSubtype.AMMO, x, y, z, health);
	}

	@Override
	boolean collidesWith(CombatUnit other) {
		boolean collides = false;
		// The pickup is only taken once: a removed pickup or a dead unit never starts another
		// task.
		if (!other.isDead() && other.wantsPickup(this) && !this.removed) {
			Database db = this.world.getDatabase();
			// The task runs later on the database worker, which writes the unit's ammo and the
			// pickup's deletion one after the other.
			db.runLater(new AmmoPickupTask(this, other, db));
			return true;
		}
		return collides;
	}
}
