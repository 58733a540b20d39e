package com.calvarex.leadsoldier3;

import com.calvarex.collect.Filter;

/**
 * Filter units that are in range
 */
class UnitRangeFilter implements Filter {
    /**
     * Gives the distance from the burst to a unit; accept compares it against a fixed radius.
     */
    private final ParticleBurst distanceCalc;
    final ExplosionTask owner;

    UnitRangeFilter(ExplosionTask owner, ParticleBurst distanceCalc) {
        this.owner = owner;
        this.distanceCalc = distanceCalc;
    }

    /**
     * The caller must pass only CombatUnit instances, or the cast throws ClassCastException.
     */
    @Override public boolean accept(Object bullet) {
        return isInRange((CombatUnit) bullet);
    }

    public boolean isInRange(CombatUnit bullet) {
        // The radius is inclusive, so a unit at exactly 25 counts as in range.
        return distanceCalc.distanceTo(bullet) <= 25f;
    }
}
