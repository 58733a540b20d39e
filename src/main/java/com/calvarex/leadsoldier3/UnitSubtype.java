/*
 * Unit subtypes; pickups carry a slot number, others default to -1.
 */
package com.calvarex.leadsoldier3;

enum UnitSubtype {

    OFFICER, SCUBA, HEALTH(0), AMMO(1), BOMB(3);

    public final int slot;

    UnitSubtype() {
        this(-1);
    }

    UnitSubtype(int slot) {
        this.slot = slot;
    }
}
