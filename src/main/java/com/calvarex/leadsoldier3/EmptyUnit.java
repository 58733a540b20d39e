/*
 * A unit with no sprite: its null sprite name makes Unit.update return false before any frame is
 * chosen, so it stays hidden.
 */
package com.calvarex.leadsoldier3;

class EmptyUnit extends Unit {

    EmptyUnit(Battlefield world, int unitId, UnitType kind, UnitSubtype subtype, float x, float y, float z, float health) {
        super(world, unitId, kind, subtype, x, y, z, health);
    }

    @Override protected String spriteName() {
        return null;
    }

    @Override protected int frameIndex() {
        return -1;
    }
}
