package com.calvarex.leadsoldier3;

import com.calvarex.db.Database;

import java.util.concurrent.Callable;

class HealthRestoreTask implements Callable<Void> {
    final HealthRestore ability;
    private final CombatUnit unit;
    private final Database transaction;

    HealthRestoreTask(HealthRestore ability, CombatUnit unit, Database transaction) {
        this.ability = ability;
        this.unit = unit;
        this.transaction = transaction;
    }

    /**
     * Revives the unit at health 1 and deletes the pickup's row in the same transaction. The
     * pickup is flagged removed only after both updates, and only then do the sound and the
     * 100-point score follow.
     */
    public Void reviveUnit() {
        unit.opacity = 1f;

        transaction.executeUpdate("UPDATE UNITS SET HEALTH=1 WHERE IDU=?", unit.unitId);

        transaction.executeUpdate("DELETE FROM UNITS WHERE IDU=?", ability.unitId);

        ability.removed = true;

        ability.world.sound.play("laugh.wav");

        ability.world.addScore(100);

        return null;
    }

    @Override public Void call() {
        return reviveUnit();
    }
}
