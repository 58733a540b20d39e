/*
 * Accepts a unit when its distance from the held burst is 25 or less, inclusive; accept casts each
 * element to CombatUnit, so any other object type throws ClassCastException.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.collect.Filter;

/**
 * Filter units that are in range
 */
class UnitRangeFilter implements Filter {
    private final ParticleBurst burst;
    final ExplosionTask owner;

    UnitRangeFilter(ExplosionTask owner, ParticleBurst burst) {
        this.owner = owner;
        this.burst = burst;
    }

    @Override public boolean accept(Object unit) {
        return isInRange((CombatUnit) unit);
    }

    public boolean isInRange(CombatUnit unit) {
        return burst.distanceTo(unit) <= 25f;
    }
}
