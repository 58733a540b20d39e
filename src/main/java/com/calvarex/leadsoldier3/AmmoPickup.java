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
		// transaction.
		if (!other.isDead() && other.wantsPickup(this) && !this.removed) {
			Database tx = this.world.getDatabase();
			// The task runs inside the transaction returned by the battlefield, so the unit's ammo
			// and the pickup's deletion are written together.
			tx.runLater(new AmmoPickupTask(this, other, tx));
			return true;
		}
		return collides;
	}
}
