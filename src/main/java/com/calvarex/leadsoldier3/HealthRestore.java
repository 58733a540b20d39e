package com.calvarex.leadsoldier3;

import com.calvarex.db.Database;

/**
 * Health pickup that restores the health of a living unit
 */
final class HealthRestore extends ObjectSprite {
    HealthRestore(Battlefield world, int unitId, float x, float y, float z, float health) {
        super(world, unitId, UnitSubtype.HEALTH, x, y, z, health);
    }

    @Override boolean collidesWith(CombatUnit unit) {
        boolean collides;

        // The assignment stores the result of all three checks. Dead units, units that decline the
        // pickup, and pickups already removed get no task.
        if (collides = !unit.isDead() && unit.wantsPickup(this) && !removed) {
            // The restore runs later on the database worker.
            Database db = world.getDatabase();

            db.runLater(new HealthRestoreTask(this, unit, db));
        }

        return collides;
    }
}
