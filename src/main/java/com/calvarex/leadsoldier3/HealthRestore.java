package com.calvarex.leadsoldier3;

import com.calvarex.db.Database;

/**
 * Health pickup that restores the health of a living unit
 */
final class HealthRestore extends ObjectSprite {
    HealthRestore(Battlefield world, int units_id, float xpos, float ypos, float width, float height) {
        super(world, units_id, UnitSubtype.HEALTH, xpos, ypos, width, height);
    }

    @Override boolean collidesWith(CombatUnit unit) {
        boolean collides;

        // The assignment stores the result of all three checks. Dead units, units that decline the
        // pickup, and pickups already removed get no transaction.
        if (collides = !unit.isDead() && unit.wantsPickup(this) && !removed) {
            // The database handle comes from cancelPendingPress, and the restore runs as one
            // transaction on it.
            Database transaction = world.cancelPendingPress();

            transaction.runLater(new HealthRestoreTask(this, unit, transaction));
        }

        return collides;
    }
}
