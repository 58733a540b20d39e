package com.calvarex.leadsoldier3;

import com.calvarex.db.Database;
import com.calvarex.engine.math.MathUtils;
import java.util.Iterator;
import java.util.concurrent.Callable;

/**
 * Writes a StructureFinder's planned spawns into UNITS, converting zone cells to map cells.
 */
class StructureInserter implements Callable {

    final StructureFinder planner;
    private final Database connection;

    StructureInserter(StructureFinder planner, Database connection) {
        this.planner = planner;
        this.connection = connection;
    }

    public Void insert() {
        connection.beginTransaction();
        try {
            int hash = planner.zone.seed;
            for( Iterator iter = planner.spawns.iterator(); iter.hasNext(); ) {
                SpawnPoint spawn = (SpawnPoint) iter.next();
                // low byte of the hash spread over a full turn
                connection.insert("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z,ANGLE) VALUES(?,?,?,?,?,?)", spawn.type, spawn.subtype, (planner.zone.zoneX << 5)+spawn.coordX, (planner.zone.zoneY << 5)+spawn.coordY, spawn.coordZ, (hash&255)*0.024639944f);
                hash = MathUtils.scrambleInt(hash);
            }
        } catch (Throwable error) {
            // On failure the transaction is rolled back before the error is rethrown; on success it
            // is committed.
            connection.endTransaction(false);
            throw error;
        }
        connection.endTransaction(true);
        return null;
    }

    public Object call() {
        return insert();
    }
}
