package com.calvarex.leadsoldier3;

import com.calvarex.db.Database;

import java.util.concurrent.Callable;

class HealthRestoreTask implements Callable<Void> {
    final HealthRestore pickup;
    private final CombatUnit unit;
    private final Database db;

    HealthRestoreTask(HealthRestore pickup, CombatUnit unit, Database db) {
        this.pickup = pickup;
        this.unit = unit;
        this.db = db;
    }

    /**
     * Restores the unit to health 1 and deletes the pickup's row. The
     * pickup is flagged removed only after both updates, and only then do the sound and the
     * 100-point score follow.
     */
    public Void restoreHealth() {
        unit.health = 1f;

        db.executeUpdate("UPDATE UNITS SET HEALTH=1 WHERE IDU=?", unit.unitId);

        db.executeUpdate("DELETE FROM UNITS WHERE IDU=?", pickup.unitId);

        pickup.removed = true;

        pickup.world.sound.play("laugh.wav");

        pickup.world.addScore(100);

        return null;
    }

    @Override public Void call() {
        return restoreHealth();
    }
}
