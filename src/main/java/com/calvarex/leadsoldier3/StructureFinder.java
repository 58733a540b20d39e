/*
 * Finds flat ground in a zone's heightmap and turns it into wall structures and, for newly added
 * zones, spawn points, all inside the constructor. The inner 30x30 cells are read as a 10x10 grid
 * of 3x3 blocks. A block qualifies when all its heights lie in 4..18 and differ by at most 1.
 * Qualifying blocks are grouped into 4-connected rooms of at least 9 blocks, and each room is
 * trimmed to the ring around its interior. Each ring block gets a wall piece chosen from its count
 * of in-room neighbours, which is painted into the loader's heights and kept unless it lies within
 * 5 units of a recorded explosion. Spawns are written to the database later through
 * StructureInserter.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.db.Database;
import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;

final class StructureFinder {

    /**
     * Qualifying blocks, indexed row * 10 + column; cleared while rooms are flood-filled, then
     * dropped.
     */
    private BitSet cells;
    /**
     * Lowest height of each qualifying block, by the same index.
     */
    private int[] heights;
    private final TerrainLoader loader;
    final Zone zone;
    /**
     * SpawnPoints, filled only when the loader reports a newly added zone; stays null otherwise.
     */
    ArrayList spawns;
    /**
     * WallPieces that were kept; null when none were.
     */
    ArrayList structures;

    StructureFinder(Zone zone, TerrainLoader loader, byte[] heightmap) {
        this.zone = zone;
        this.loader = loader;
        for (int gy = 0; gy < 10; gy++) {
            final int cellY = gy * 3 + 1;
            for (int gx = 0; gx < 10; gx++) {
                final int cellX = gx * 3 + 1;
                // Starting low at 32 and high at 0 makes the first sample set both.
                int low = 32;
                int high = 0;
                // each break only ends the current row of the 3x3 block
                for (int ry = 0; ry < 3; ry++) {
                    for (int rx = 0; rx < 3; rx++) {
                        final int h = heightmap[Zone.index2d(cellY + ry, cellX + rx)];
                        if (h < low) {
                            low = h;
                            // A block with any height below 4 or above 18 is rejected, so the rest
                            // of the row need not be read.
                            if (h < 4)
                                break;
                        }
                        if (h > high) {
                            high = h;
                            if (h > 18)
                                break;
                        }
                        if (high - low > 1)
                            break;
                    }
                }
                // The checks are repeated because a break only leaves one row; e.g. heights 5, 5,
                // 7 give high - low = 2 and the block is rejected.
                if (low < 4 || high > 18 || high - low > 1)
                    continue;
                // Both arrays are allocated only once a block qualifies.
                if (cells == null)
                    cells = new BitSet(128);
                if (heights == null)
                    heights = new int[100];
                final int cell = index(gy, gx);
                cells.set(cell);
                heights[cell] = low;
            }
        }
        // With fewer than 9 qualifying blocks no room can reach 9, so spawns and structures stay
        // null.
        if (heights == null || cells == null || cells.cardinality() < 9)
            return;
        ArrayList rooms = new ArrayList();
        // floodFill clears each block it takes, so the scan never starts a second room from a
        // block that is already claimed.
        for (int ptr = cells.nextSetBit(0); ptr >= 0; ptr = cells.nextSetBit(ptr + 1)) {
            BitSet room = new BitSet();
            floodFill(room, ptr, row(ptr), column(ptr));
            if (room.cardinality() >= 9)
                rooms.add(room);
        }
        cells = null;
        // Seeding from the zone seed makes the layout repeat each time the zone is loaded.
        int hash = zone.seed;
        for (BitSet room : (ArrayList<BitSet>) rooms) {
            // A room with no interior, or whose interior heights spread more than 3, gets no
            // walls.
            if (!trimRoom(room))
                continue;
            for (int rx = room.nextSetBit(0); rx >= 0; rx = room.nextSetBit(rx + 1)) {
                // The hash advances once per ring block, so each choice depends on the zone seed
                // and the block order.
                hash = MathUtils.scrambleInt(hash);
                final int gy = row(rx);
                final int gx = column(rx);
                final int cellX = gy * 3 + 1;
                final int cellY = gx * 3 + 1;
                final int base = heights[rx];
                final boolean west = gy > 0 && room.get(index(gy - 1, gx));
                final boolean east = gy < 9 && room.get(index(gy + 1, gx));
                final boolean north = gx > 0 && room.get(index(gy, gx - 1));
                final boolean south = gx < 9 && room.get(index(gy, gx + 1));
                int edgeCount = 0;
                if (west)
                    ++edgeCount;
                if (east)
                    ++edgeCount;
                if (north)
                    ++edgeCount;
                if (south)
                    ++edgeCount;
                WallPiece feature;
                // Four neighbours give a piece turned by (hash & 3) * 90, i.e. 0, 90, 180 or 270
                // degrees.
                switch (edgeCount) {
                case 4: {
                    feature = new WallPiece(zone.zoneMap.loadFile("wa4"), cellX, cellY, base, (hash & 3) * 90);
                    break;
                }
                case 3: {
                    // With three neighbours, the missing side sets the rotation.
                    if (!north)
                        feature = new WallPiece(zone.zoneMap.loadFile("wa3"), cellX, cellY, base, 0);
                    else if (!east)
                        feature = new WallPiece(zone.zoneMap.loadFile("wa3"), cellX, cellY, base, 90);
                    else if (!south)
                        feature = new WallPiece(zone.zoneMap.loadFile("wa3"), cellX, cellY, base, 180);
                    else if (!west)
                        feature = new WallPiece(zone.zoneMap.loadFile("wa3"), cellX, cellY, base, 270);
                    else
                        feature = null;
                    break;
                }
                case 2: {
                    // One hash value in four (hash & 3 == 2) swaps a plain wall for a door on
                    // straight runs or a tower on corners.
                    final boolean plainWall = (hash & 3) != 2;
                    if (west && east)
                        feature = new WallPiece(zone.zoneMap.loadFile(plainWall ? "wa2i" : "door"), cellX, cellY, base, 0);
                    else if (north && south)
                        feature = new WallPiece(zone.zoneMap.loadFile(plainWall ? "wa2i" : "door"), cellX, cellY, base, 90);
                    else if (east && south)
                        feature = new WallPiece(zone.zoneMap.loadFile(plainWall ? "wa2l" : "tower"), cellX, cellY, base, 0);
                    else if (west && south)
                        feature = new WallPiece(zone.zoneMap.loadFile(plainWall ? "wa2l" : "tower"), cellX, cellY, base, 90);
                    else if (west && north)
                        feature = new WallPiece(zone.zoneMap.loadFile(plainWall ? "wa2l" : "tower"), cellX, cellY, base, 180);
                    else if (east && north)
                        feature = new WallPiece(zone.zoneMap.loadFile(plainWall ? "wa2l" : "tower"), cellX, cellY, base, 270);
                    else
                        feature = null;
                    break;
                }
                // Blocks with zero or one neighbour get no piece.
                default:
                    feature = null;
                }
                if (feature == null || feature.source == null)
                    continue;
                // The piece is painted into the heights before the explosion check, so it is
                // painted even when it is then discarded.
                feature.paint(loader.heights);
                boolean clash = false;
                if (loader.explosions != null) {
                    // Centre of the 3x3 block in world cells: zone origin plus block start plus
                    // 1.5.
                    final float bx = 1.5f + (zone.x0 + cellX);
                    final float by = 1.5f + (zone.y0 + cellY);
                    final float bz = base + .5f;
                    for (Iterator iter = loader.explosions.iterator(); iter.hasNext(); ) {
                        // A squared distance under 25 means the explosion lies within 5 units of
                        // the block centre.
                        if (((Vector3) iter.next()).squaredDistanceFromPoint(bx, by, bz) < 25) {
                            clash = true;
                            break;
                        }
                    }
                }
                if (!clash) {
                    if (structures == null)
                        structures = new ArrayList(4);
                    structures.add(feature);
                }
            }
        }
        // Inserting spawns is queued on the database rather than run here.
        if (loader.zoneAdded && spawns != null) {
            final Database db = zone.context.getDatabase();
            db.runLater(new StructureInserter(this, db));
        }
    }

    private int row(int ptr) {
        return ptr / 10;
    }

    /**
     * Row-major index in the 10x10 grid; e.g. row 2, column 3 gives 23.
     */
    private int index(int row, int col) {
        return row * 10 + col;
    }

    private int column(int ptr) {
        return ptr % 10;
    }

    /** Moves every cell 4-connected to ptr from cells into room. */
    private void floodFill(BitSet room, int ptr, int row, int col) {
        // Clearing the block before recursing stops it from being visited again; recursion depth
        // can reach 100.
        room.set(ptr);
        cells.clear(ptr);
        int index;
        // Each bounds check keeps the neighbour inside the 10x10 grid.
        if (row > 0 && cells.get(index = index(row - 1, col)))
            floodFill(room, index, row - 1, col);
        if (row < 9 && cells.get(index = index(row + 1, col)))
            floodFill(room, index, row + 1, col);
        if (col > 0 && cells.get(index = index(row, col - 1)))
            floodFill(room, index, row, col - 1);
        if (col < 9 && cells.get(index = index(row, col + 1)))
            floodFill(room, index, row, col + 1);
    }

    /**
     * Reduces the room to the 3x3 blocks around its inner cells, provided their
     * heights differ by at most 3, and places spawns for a newly added zone.
     */
    private boolean trimRoom(BitSet room) {
        BitSet interior = null;
        int low = 32;
        int high = 0;
        for (int rx = room.nextSetBit(0); rx >= 0; rx = room.nextSetBit(rx + 1)) {
            final int gy = row(rx);
            final int gx = column(rx);
            // Blocks on the grid edge cannot be interior because their 3x3 neighbourhood would
            // leave the grid.
            if (gy <= 0 || gy >= 9 || gx <= 0 || gx >= 9)
                continue;
            search:
            {
                for (int ry = -1; ry <= 1; ry++) {
                    for (int rz = -1; rz <= 1; rz++) {
                        // Any missing block in the 3x3 neighbourhood leaves the labelled block
                        // without recording this one.
                        if (!room.get(index(gy + ry, gx + rz)))
                            break search;
                    }
                }
                if (interior == null)
                    interior = new BitSet();
                interior.set(rx);
                final int h = heights[rx];
                if (h > high)
                    high = h;
                if (h < low)
                    low = h;
            }
        }
        // On rejection the room is left unchanged.
        if (interior == null || high - low > 3)
            return false;
        // The hash restarts from the zone seed, independent of the sequence used for wall pieces.
        int hash = zone.seed;
        // The room is rebuilt as the union of the 3x3 neighbourhoods of its interior blocks.
        room.clear();
        for (int rx = interior.nextSetBit(0); rx >= 0; rx = interior.nextSetBit(rx + 1)) {
            final int gy = row(rx);
            final int gx = column(rx);
            for (int ry = -1; ry <= 1; ry++) {
                for (int rz = -1; rz <= 1; rz++) {
                    room.set(index(gy + ry, gx + rz));
                }
            }
            if (loader.zoneAdded) {
                hash = MathUtils.scrambleInt(hash);
                // The first interior block that reaches here gets a spawn; later blocks get one
                // only when bits 8..15 of the hash are at most 50, about 51 chances in 256.
                if (spawns == null)
                    spawns = new ArrayList();
                else if (((hash >>> 8) & 255) > 50)
                    continue;
                // Adding 2 puts the spawn on the middle cell of the block.
                final int cellX = gy * 3 + 2;
                final int cellY = gx * 3 + 2;
                // The block height is scaled by 8.
                final int height = heights[rx] << 3;
                // Of 16 hash values, 4 give ammo, 2 health, 4 enemies and 6 soldiers.
                switch (hash & 15) {
                case 0, 1, 2, 3: {
                    spawns.add(new SpawnPoint(cellX, cellY, height, UnitType.OBJECT, UnitSubtype.AMMO));
                    break;
                }
                case 4, 5: {
                    spawns.add(new SpawnPoint(cellX, cellY, height, UnitType.OBJECT, UnitSubtype.HEALTH));
                    break;
                }
                case 6, 7, 8, 9: {
                    spawns.add(new SpawnPoint(cellX, cellY, height, UnitType.ENNEMY, null));
                    break;
                }
                default: {
                    spawns.add(new SpawnPoint(cellX, cellY, height, UnitType.SOLDIER, null));
                }
                }
            }
        }
        // Removing the interior leaves only the ring that receives wall pieces.
        room.andNot(interior);
        return true;
    }
}
