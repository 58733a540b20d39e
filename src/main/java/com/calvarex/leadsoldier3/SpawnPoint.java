/*
 * A zone-local cell position paired with the unit type and subtype to create there.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.Point3i;

final class SpawnPoint extends Point3i {

    final UnitType type;
    final UnitSubtype subtype;

    SpawnPoint(int x, int y, int z, UnitType type, UnitSubtype subtype) {
        super(x, y, z);
        this.type = type;
        this.subtype = subtype;
    }
}
