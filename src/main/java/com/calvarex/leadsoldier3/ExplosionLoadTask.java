/*
 * Loads the explosions near one zone tile into its TerrainLoader and records whether the zone is
 * new. It queries the EXPLOSIONS table for blasts whose x and y lie within 5 units of the tile's
 * bounds, stores each blast as a Vector3, and marks the tile cells within radius 5 of it in a
 * BitSet. It then looks up the tile's key in ZONES and inserts a row when the key is not found.
 * The lists, the bit set and the new-zone flag are written into fields of the loader, which its
 * later terrain stages read.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.db.Cursor;
import com.calvarex.db.Database;
import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.concurrent.Callable;

class ExplosionLoadTask implements Callable {
    final TerrainLoader loader;
    private final Database connection;

    ExplosionLoadTask(TerrainLoader loader, Database connection) {
        this.loader = loader;
        this.connection = connection;
    }

    public Void loadExplosions() throws SQLException {
        final float minX = loader.tile.x0 - 5.0f, maxX = loader.tile.x1 + 5.0f,
                minY = loader.tile.y0 - 5.0f, maxY = loader.tile.y1 + 5.0f;
        // The 5-unit margin equals the blast radius, so a blast just outside the tile that still
        // reaches into it is found.
        Cursor cursor = connection.query("SELECT X,Y,Z FROM EXPLOSIONS WHERE X>? AND X<? AND Y>? AND Y<?", minX, maxX, minY, maxY);
        try {
            if (cursor.next()) {
                // Both collections are created only when at least one row matches, so they stay
                // null for a tile without nearby blasts.
                loader.occupied = new BitSet();
                loader.explosions = new ArrayList();
                for (;;) {
                    float xp = cursor.getFloat(1), yp = cursor.getFloat(2);
                    loader.explosions.add(new Vector3(xp, yp, cursor.getFloat(3)));
                    // Mark the grid cells within the blast radius as occupied.
                    for (float ax = -5, ay; ax <= 5; ax += 1.0f) {
                        // Cell coordinates are relative to the tile origin. For example, a blast
                        // at x0 + 3.2 with offset -5 gives floor(-1.8) = -2, which is skipped.
                        int x = MathUtils.floorToInt(xp + ax - loader.tile.x0);
                        if (x < 0 || x >= 32) {
                            continue;
                        }
                        for (ay = -5; ay <= 5; ay += 1.0f) {
                            int y = MathUtils.floorToInt(yp + ay - loader.tile.y0);
                            if (y < 0 || y >= 32) {
                                continue;
                            }
                            // The test is strict and uses whole offsets. For example, offset (3,
                            // 4) gives exactly 25, so that cell is not marked.
                            if ((ax * ax + ay * ay) < 5 * 5) {
                                loader.occupied.set(Zone.index2d(x, y));
                            }
                        }
                    }
                    if (!cursor.next()) {
                        break;
                    }
                }
            }
        } finally {
            cursor.close();
        }

        // The row is inserted, 20 points are scored and zoneAdded is set only when the lookup does
        // not return this tile's key.
        if (connection.queryInt(Integer.MAX_VALUE, "SELECT IDZ FROM ZONES WHERE IDZ=?", new Object[]{loader.tile.key}) != loader.tile.key.intValue()) {
            connection.executeUpdate("INSERT INTO ZONES(IDZ,X,Y) VALUES(?,?,?)", loader.tile.key, loader.tile.zoneX, loader.tile.zoneY);
            loader.tile.context.addScore(20);
            loader.zoneAdded = true;
        }
        return null;
    }

    @Override
    public Object call() throws SQLException {
        return loadExplosions();
    }
}
