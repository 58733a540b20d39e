/*
 * Finishes preparing a zone on a worker thread from the data its TerrainLoader collected. It first
 * classifies the column data, then swaps in the loader's mesh builder and either builds it and
 * widens the zone bounds to the mesh, or releases it and falls back to the zone rectangle. Next it
 * re-pins the zone with the given keys unless it was disposed. On a zone's first load it also
 * reads the zone's units from the UNITS table and registers them with the battlefield context.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.db.Cursor;
import com.calvarex.db.Database;
import com.calvarex.engine.math.MathUtils;
import java.sql.SQLException;

class SectorLoader implements Runnable {

    /**
     * Source of the zone (tile), the column data (cellData) and the mesh builder that run hands
     * over to the zone.
     */
    final TerrainLoader owner;
    /**
     * Keys the zone is pinned with after it has been unpinned.
     */
    private final long[] keys;
    private final Database connection;

    SectorLoader(TerrainLoader loader, long[] keys, Database connection) {
        owner = loader;
        this.keys = keys;
        this.connection = connection;
    }

    public void run() {
        final Zone zone = owner.tile;
        // Both flags start false, so a disposed zone skips the scan and takes the invisible branch
        // below.
        zone.visible = false;
        zone.hasEmptyColumn = false;
        if (!zone.disposed) {
            // Scans until both flags are known: hasEmptyColumn means at least one null entry,
            // visible means at least one non-null entry.
            for (byte[] bytes : owner.cellData) {
                if (bytes == null) {
                    if (!zone.hasEmptyColumn) {
                        zone.hasEmptyColumn = true;
                        if (zone.visible)
                            break;
                    }
                    continue;
                }
                if (!zone.visible) {
                    zone.visible = true;
                    if (zone.hasEmptyColumn)
                        break;
                }
            }
        }
        // The previous mesh is released before it is replaced by the loader's builder.
        if (zone.mesh != null)
            zone.mesh.release();
        zone.mesh = owner.meshBuilder;
        if (zone.visible) {
            zone.occupancy = owner.cellData;
            owner.meshBuilder.build();
            // Bounds always cover at least the zone's 32x32 footprint and the z range -1..48,
            // widened to the mesh extents; e.g. a mesh min X of -2 gives minX = x0 - 2, while a
            // mesh max X of 30 still gives maxX = x0 + 32.
            zone.minX = zone.x0 + MathUtils.minFloat(0, owner.meshBuilder.getMinX());
            zone.minY = zone.y0 + MathUtils.minFloat(0, owner.meshBuilder.getMinY());
            zone.maxX = zone.x0 + MathUtils.maxFloat(32f, owner.meshBuilder.getMaxX());
            zone.maxY = zone.y0 + MathUtils.maxFloat(32f, owner.meshBuilder.getMaxY());
            zone.minZ = MathUtils.minFloat(-1, owner.meshBuilder.getMinZ());
            zone.maxZ = MathUtils.maxFloat(48f, owner.meshBuilder.getMaxZ());
        } else {
            // An invisible zone gets no occupancy data and flat bounds: its x/y rectangle with a
            // zero z range.
            zone.occupancy = null;
            owner.meshBuilder.release();
            zone.minX = zone.x0;
            zone.minY = zone.y0;
            zone.maxX = zone.x1;
            zone.maxY = zone.y1;
            zone.maxZ = zone.minZ = 0;
        }
        zone.renderer.logInfo("prepared " + zone + ", " + zone.visible + "/" + zone.hasEmptyColumn);
        // The zone is unpinned in every case but pinned again only while it is not disposed.
        zone.unpin();
        if (!zone.disposed)
            zone.pin(keys);
        if (!zone.loaded) {
            // The flag is set before the query, so units are read at most once per zone, even when
            // the query fails and the error is only printed.
            zone.loaded = true;
            try {
                // zone coordinates to map coordinates (32 cells per zone)
                int mapX = zone.zoneX << 5;
                int mapY = zone.zoneY << 5;
                // Half-open square [mapX, mapX+32) x [mapY, mapY+32) of map cells; player units
                // are excluded.
                Cursor cursor = connection.query("SELECT IDU,TYPE,SUBTYPE,X,Y,Z,ANGLE,HEALTH,AMMO FROM UNITS WHERE TYPE<>? AND X>=? AND X<? AND Y>=? AND Y<?", UnitType.MYSELF,
                        mapX, mapX + 32, mapY, mapY + 32);
                try {
                    if (cursor.next()) {
                        // Entities and the unit map are changed together under the unit map lock.
                        synchronized (zone.context.unitMap) {
                            do {
                                final int idu = cursor.getInt(1);
                                final Unit entry = (Unit) zone.context.entities.get(idu);
                                // An id that is already registered is reported on stderr and
                                // skipped rather than loaded twice.
                                if (entry != null) {
                                    System.err.println("doublon " + entry);
                                    continue;
                                }
                                // Adding .5 centres the unit in its cell; Z is stored in eighths
                                // with an offset, so stored 8 gives z = 0 and stored 12 gives z =
                                // 0.5, the inverse of Unit.packPosition.
                                Unit unit = Unit.create(zone.context, idu, UnitType.valueOf(cursor.getString(2)), cursor.getString(3), cursor.getInt(4) + .5f,
                                        cursor.getInt(5) + .5f, cursor.getInt(6) * .125f - 1, cursor.getFloat(7), cursor.getFloat(8),
                                        cursor.getInt(9));
                                // Unit.create returns null for a type and subtype it cannot build,
                                // and such rows are dropped.
                                if (unit != null) {
                                    unit.zone = zone;
                                    zone.context.entities.add(unit);
                                    zone.context.unitMap.put(unit.positionKey(), unit);
                                    System.out.println("load unit " + unit);
                                }
                            } while (cursor.next());
                        }
                    }
                } finally {
                    // The cursor is closed even if building a unit throws.
                    cursor.close();
                }
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
        }
    }
}
