package com.calvarex.leadsoldier3;

import com.calvarex.db.Database;
import java.util.concurrent.Callable;

/**
 * Inserts one to five cows around the centre of the zone from the zone seed's bits.
 */
class CowSpawnTask implements Callable {
    final TerrainLoader loader;
    private final Database connection;
    private final int level;

    CowSpawnTask(TerrainLoader loader, Database connection, int level) {
        this.loader = loader;
        this.connection = connection;
        this.level = level;
    }

    public Void spawnCows() {
        // A transaction is begun first, so the cows commit together.
        connection.beginTransaction();
        try {
            final int seed = loader.tile.seed;
            // The angle uses the low 8 bits; 255 steps give about 6.28, nearly a full turn.
            connection.executeUpdate("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z,ANGLE) VALUES(?,?,?,?,?,?)",
                    UnitType.COW, null, (loader.tile.zoneX << 5) + 16,
                    (loader.tile.zoneY << 5) + 16, level, (float) (0xFF & seed) * 0.024639944f);
            // Each further cow appears when the next two bits of the seed are zero.
            int bits = seed >>> 2;
            // Each two-bit pair of the seed is zero with chance 1 in 4, placing a cow west, east,
            // south or north of the centre.
            if ((bits & 3) == 0) {
                connection.executeUpdate("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z,ANGLE) VALUES(?,?,?,?,?,?)",
                        UnitType.COW, null, (loader.tile.zoneX << 5) + 15,
                        (loader.tile.zoneY << 5) + 16, level, (float) (0xFF & bits) * 0.024639944f);
            }
            bits >>>= 2;
            if ((bits & 3) == 0) {
                connection.executeUpdate("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z,ANGLE) VALUES(?,?,?,?,?,?)",
                        UnitType.COW, null, (loader.tile.zoneX << 5) + 17,
                        (loader.tile.zoneY << 5) + 16, level, (float) (0xFF & bits) * 0.024639944f);
            }
            bits >>>= 2;
            if ((bits & 3) == 0) {
                connection.executeUpdate("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z,ANGLE) VALUES(?,?,?,?,?,?)",
                        UnitType.COW, null, (loader.tile.zoneX << 5) + 16,
                        (loader.tile.zoneY << 5) + 15, level, (float) (0xFF & bits) * 0.024639944f);
            }
            bits >>>= 2;
            if ((bits & 3) == 0) {
                connection.executeUpdate("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z,ANGLE) VALUES(?,?,?,?,?,?)",
                        UnitType.COW, null, (loader.tile.zoneX << 5) + 16,
                        (loader.tile.zoneY << 5) + 17, level, (float) (0xFF & bits) * 0.024639944f);
            }
        } catch (Throwable e) {
            connection.endTransaction(false);
            throw e;
        }
        connection.endTransaction(true);
        return null;
    }

    @Override
    public Object call() {
        return spawnCows();
    }
}
