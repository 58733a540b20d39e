/*
 * Builds the terrain mesh and per-cell solidity columns for one zone tile, then places trees and
 * possibly schedules cows. The run method first loads nearby explosions through ExplosionLoadTask.
 * It then samples a 33×33×33 density grid from noise and razes density around blasts. A
 * marching-cubes pass emits triangles into meshBuilder and packs eight sub-level bits per level
 * into cellData. After painting structures and trimming columns, it shades the vertices, places
 * trees, and hands the results to a SectorLoader on the renderer. Between stages it checks for
 * cancellation and returns early, and it reports any exception to the renderer.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.atlas.Color;
import com.calvarex.atlas.IndexedMesh;
import com.calvarex.atlas.LightingMode;
import com.calvarex.engine.atlas.MarchingTables;
import com.calvarex.atlas.Vertex3;
import com.calvarex.shape.Orientation;
import com.calvarex.collect.IntObjectMap;
import com.calvarex.collect.LongArrayList;
import com.calvarex.db.Database;
import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;

/**
 * The heights, vertexCache and occupied fields live only during run and are set to null at their
 * last use, so each stage must run in the order shown.
 */
final class TerrainLoader implements Runnable {
    final Zone tile;
    final IndexedMesh meshBuilder;
    /**
     * Holds one column per cell of the 32×32 tile, indexed by Zone.index2d. Each byte is a bit
     * mask of the eight solid sub-levels of one level. The column is null when no level is solid.
     */
    final byte[][] cellData;
    boolean zoneAdded;
    ArrayList explosions;
    BitSet occupied;
    /**
     * Holds signed densities, where a value above zero is solid. The grid is indexed by
     * Zone.index3d with z fastest, so the y stride is 33 and the x stride is 1089. Grid level k
     * samples the terrain at height k - 1.
     */
    byte[] heights;
    private IntObjectMap vertexCache;
    /**
     * Holds the rolling render seed. Each mesh render consumes it and it is then scrambled, so
     * successive meshes get different seeds.
     */
    private int seed;

    TerrainLoader(Zone tile) {
        this.tile = tile;
        cellData = new byte[1024][];
        meshBuilder = tile.context.graphics.createIndexedMesh(LightingMode.ON, true, true);
    }

    /**
     * Renders one tree at origin, taking its shape from 10-bit fields of rng. Bits 0–9 set the
     * height, bits 10–19 choose the kind and the foliage colour, and bits 20–39 size the round
     * crown of the second kind.
     */
    private float buildTree(Vector3 origin, long rng) {
        float ra = (rng & 1023) / 1023.0f, rb = ((rng >>> 10) & 1023) / 1023.0f;
        // The higher the origin, the more likely the first kind of tree; at z 4 or below rb is
        // never negative, so this branch is never taken.
        if (rb < (origin.z - 4) * 0.2f) {
            // The tall kind has a trunk height from 3 to 11 and a foliage radius of 0.35 times
            // that height. Its height alone is returned.
            float h = 3 + ra * 8, r = h * 0.35f;
            tile.zoneMap.cylinderMesh.render(meshBuilder, seed, Zone.brown.packed, origin.x, origin.y, origin.z - 0.5f, 0.4f, 0.4f, h + 0.6f, 0.5f, Orientation.ROT_0, 0);
            seed = MathUtils.scrambleInt(seed);
            tile.zoneMap.spiralMesh.render(meshBuilder, seed, Color.lerp(Zone.deepGreen, Zone.olive, rb), origin.x, origin.y, origin.z + 1, r, r, h - 1, 0.33f, Orientation.ROT_0, 0);
            seed = MathUtils.scrambleInt(seed);
            return h;
        }
        // The round kind has a trunk height from 2 to 5, a crown radius from 1 to 4, and a crown
        // half-height rt from 1 to 4. The sphere is centred at h + rt.
        float h = 2 + ra * 3, r = 1 + ((rng >>> 20) & 1023) / 1023.0f * 3;
        float rt = 1 + 3 * (((rng >>> 30) & 1023) / 1023.0f);
        tile.zoneMap.coneMesh.render(meshBuilder, seed, Zone.brown.packed, origin.x, origin.y, origin.z - 0.5f, 0.4f, 0.4f, h + 1.5f, 0.5f, Orientation.ROT_0, 0);
        seed = MathUtils.scrambleInt(seed);
        tile.zoneMap.sphereMesh.render(meshBuilder, seed, Color.lerp(Zone.darkGreen, Zone.green, rb), origin.x, origin.y, origin.z + h + rt, r, r, rt, 0.33f, Orientation.ROT_0, 0);
        seed = MathUtils.scrambleInt(seed);
        // Height of the tree's top above origin, e.g. h 3.5 and rt 2 give 7.5.
        return 2 * rt + h;
    }

    /**
     * Places the surface vertex where the density crosses zero on the edge from grid point ia to
     * grid point ib. Callers pass only edges whose ends differ in solidity, so ha - hb is never
     * zero. For example, ha 30 and hb -10 give t 0.75, three quarters of the way toward b. The
     * vertex is cached under the packed index pair, so a repeated request returns the same vertex.
     * That vertex then accumulates normals from every triangle that uses it.
     */
    private Vertex3 vertexAt(int ia, int ax, int ay, int az,
            int ib, int bx, int by, int bz) {
        int key = Zone.packPair(ia, ib);
        Vertex3 vertex3 = (Vertex3) vertexCache.get(key);
        if (vertex3 == null) {
            float ha = heights[ia], t = ha / (ha - heights[ib]), s = 1 - t;
            float vx = ax * s + bx * t, vy = ay * s + by * t, vz = s * az + t * bz;
            // A z within 0.1 of zero is pushed out to ±0.1, and exactly 0 goes to +0.1.
            if (vz < 0.1f && vz > -0.1f) {
                vz = vz >= 0 ? 0.1f : -0.1f;
            }
            // The texture coordinates are x and y divided by 32, so the tile spans 0 to 1.
            vertex3 = meshBuilder.addVertex(0, vx, vy, vz, 0.03125f * vx, 0.03125f * vy);
            vertexCache.put(key, vertex3);
        }
        return vertex3;
    }

    /**
     * Runs only after accumulateNormals has summed all the face normals, because it normalizes the
     * total here.
     */
    private void shadeVertex(Vertex3 vertex3) {
        vertex3.normalize();
        float normalZ = vertex3.nz;
        // A vertex that is fairly flat and lies within 5 units of a blast is coloured as if its
        // normal z were 0.33, that is, like a steeper slope.
        if (explosions != null && normalZ > 0.33f) {
            for (Iterator it = explosions.iterator(); it.hasNext();) {
                Vector3 explosion = (Vector3) it.next();
                if (vertex3.squaredDistanceTo(explosion.x - tile.x0, explosion.y - tile.y0, explosion.z) < 5 * 5) {
                    normalZ = 0.33f;
                    break;
                }
            }
        }
        // Colour depends on height plus a steepness term: flat (normalZ 1) adds 0, vertical
        // (normalZ 0) adds 4.
        vertex3.colorBits = Zone.colorMap.colorAt(vertex3.z + 4 * (1 - normalZ * normalZ), MathUtils.clampFloat(normalZ, 0.1f, 0.66f));
    }

    /**
     * Adds the triangle with reversed winding. It then adds the unnormalized cross product (v1 -
     * v0) × (v2 - v0) to all three vertices, so larger triangles weigh more in the shared normal.
     */
    private void accumulateNormals(Vertex3 v0, Vertex3 v1, Vertex3 v2) {
        meshBuilder.addTriangle(v2, v1, v0);
        float nx0 = v1.x - v0.x, ny0 = v1.y - v0.y, nz0 = v1.z - v0.z;
        float nx1 = v2.x - v0.x, ny1 = v2.y - v0.y, nz1 = v2.z - v0.z;
        float nx = ny0 * nz1 - nz0 * ny1, ny = nz0 * nx1 - nz1 * nx0, nz = nx0 * ny1 - ny0 * nx1;
        v0.nx += nx;
        v0.ny += ny;
        v0.nz += nz;
        v1.nx += nx;
        v1.ny += ny;
        v1.nz += nz;
        v2.nx += nx;
        v2.ny += ny;
        v2.nz = nz + v2.nz;
    }

    private boolean isCancelled() {
        // Thread.interrupted also clears the thread's interrupt flag.
        return tile.disposed || Thread.interrupted();
    }

    @Override
    public void run() {
        try {
            this.seed = MathUtils.mixBits(tile.seed);
            if (0 == this.seed) {
                this.seed = 0xCAFEBABE;
            }

            Database db = tile.context.getDatabase();
            // The explosion task fills explosions, occupied and zoneAdded, which the razing,
            // shading, tree and cow stages below read.
            db.run(new ExplosionLoadTask(this, db));

            heights = new byte[33 * 33 * 33];
            byte[] peaks = new byte[1024];  // highest solid level per column, indexed by Zone.index2d
            int peak = 0;  // Highest z-index with at least one solid voxel on the whole tile

            // First, determine vertex heights. Sample every 4th level and fill the
            // levels between by interpolation or by further sampling.
            for (int px = 0; px <= 32; ++px) {
                float rx = tile.x0 + px;
                for (int py = 0; py <= 32; ++py) {
                    float ry = tile.y0 + py;
                    float saddleNoise = TerrainMath.noise2(rx, ry), ridgeNoise = TerrainMath.fractalNoise(rx, ry);
                    int i = Zone.index3d(px, py, 0);
                    // Samples every fourth level, from grid level 0 to 32 (nine samples), at
                    // heights pz - 1.
                    for (int pz = 0; pz <= 32; pz += 4) {
                        heights[i + pz] = TerrainMath.heightCode(rx, ry, pz - 1, saddleNoise, ridgeNoise);
                    }
                    for (int pz = 0; pz < 32; pz += 4) {
                        int ii = i + pz;
                        byte lower = heights[ii];
                        byte upper = heights[ii + 4];
                        // When both samples are firmly the same sign, the three levels between
                        // them are interpolated. For example, 60 and 100 give 70, 80 and 90.
                        // Otherwise the middle level is sampled, and each remaining level is
                        // averaged only if its neighbours both lie beyond ±10.
                        if ((lower > 40 && upper > 40) || (lower < -40 && upper < -40)) {
                            heights[++ii] = (byte) (((lower * 3) + upper) / 4);  // Smooth out the gap with linear interpolation.
                            heights[++ii] = (byte) ((lower + upper) / 2);
                            heights[++ii] = (byte) ((lower + upper * 3) / 4);
                        } else {
                            heights[ii + 2] = TerrainMath.heightCode(rx, ry, pz + 1, saddleNoise, ridgeNoise);
                            for (int sub = 1; sub <= 3; sub += 2) {
                                ii = i + pz + sub;
                                lower = heights[ii - 1];
                                upper = heights[ii + 1];
                                heights[ii] = (lower > 10 && upper > 10) || (lower < -10 && upper < -10) ? (byte) ((lower + upper) / 2)
                                        : TerrainMath.heightCode(rx, ry, pz + sub - 1, saddleNoise, ridgeNoise);
                            }
                        }
                    }
                    // For each column of voxels, find the highest solid level.
                    int pz = 32;
                    while (pz >= 0) {
                        if (heights[i + pz] <= 0) {
                            --pz;
                            continue;
                        }
                        if (pz > peak) {
                            peak = pz;
                        }
                        // Grid point (px, py) is a corner of up to four cells. The mask 0xE0
                        // rejects cell indices -1 and 32, and each cell keeps the highest top
                        // among its corners.
                        for (int cellX = px - 1; cellX <= px; ++cellX) {
                            if ((cellX & 0xE0) != 0) {
                                continue;
                            }
                            for (int cellY = py - 1; cellY <= py; ++cellY) {
                                if ((cellY & 0xE0) == 0) {
                                    int cell = Zone.index2d(cellX, cellY);
                                    if (pz > peaks[cell]) {
                                        peaks[cell] = (byte) pz;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                // Cancellation is checked once per x slice, and the loop then yields so other
                // threads can run.
                if (isCancelled()) {
                    return;
                }
                Thread.yield();
            }

            // Structures are only looked for where the terrain rises high enough.
            Collection structures = peak >= 4 ? new StructureFinder(tile, this, peaks).structures : null;

            // Next, raze all terrain within the blast radii of any explosions.
            if (explosions != null) {
                BitSet cracked = new BitSet();
                for (int px = 0; px <= 32; ++px) {
                    float rx = tile.x0 + px;
                    for (int py = 0; py <= 32; ++py) {
                        float ry = tile.y0 + py;
                        int i = Zone.index3d(px, py, 0);
                        // Level 0 is left untouched, and i is incremented first so that it indexes
                        // level pz.
                        for (int pz = 1; pz <= 32; ++pz) {
                            ++i;
                            int level = heights[i];
                            for (Iterator it = explosions.iterator(); it.hasNext();) {
                                Vector3 et = (Vector3) it.next();
                                // Only the first blast within radius 4 applies, lowering the
                                // density by 50 and clamping it at -100. For example, 30 becomes
                                // -20 (empty), while 80 becomes 30 (still solid).
                                if (et.squaredDistanceFromPoint(rx, ry, pz) < 4.0f * 4.0f) {
                                    level -= 50;
                                    byte razed = (byte) MathUtils.maxInt(-100, level);
                                    if (razed <= 0) {
                                        cracked.set(i);
                                    }
                                    heights[i] = razed;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Build the surface mesh of every column with marching cubes.
            vertexCache = new IntObjectMap();
            // This array is reused for every cube. Each cube writes the entries its edge mask
            // names before the triangle loop reads them.
            Vertex3[] edgeVerts = new Vertex3[12];

            for (int px = 0; px < 32; ++px) {
                int nextX = px + 1;
                for (int py = 0; py < 32; ++py) {
                    int nextY = py + 1;
                    int base = Zone.index3d(px, py, 0);
                    byte[] packed = null;
                    // Runs 32 cubes per column. Cube z0 spans grid levels z0 + 1 and z0 + 2, that
                    // is, base and base + 1, and base advances at the end of each pass.
                    for (int z0 = -1; z0 < 31; ++z0) {
                        int z1 = z0 + 1;
                        // Corner indices: lo/hi is the lower/upper level, the digits the x and y offsets.
                        int lo00 = base;
                        int hi00 = base + 1;
                        // 1089 is 33 × 33, one step in x; 33 is one step in y; 1122 is one step in
                        // both.
                        int lo10 = base + 1089;
                        int hi10 = lo10 + 1;
                        int lo11 = base + 1122;
                        int hi11 = lo11 + 1;
                        int lo01 = base + 33;
                        int hi01 = lo01 + 1;

                        // Each empty corner sets one bit of the cube index.
                        int cube = 0;
                        if (heights[lo00] <= 0) {
                            cube = 1;
                        }
                        if (heights[hi00] <= 0) {
                            cube |= 0x10;
                        }
                        if (heights[lo10] <= 0) {
                            cube |= 0x02;
                        }
                        if (heights[hi10] <= 0) {
                            cube |= 0x20;
                        }
                        if (heights[lo11] <= 0) {
                            cube |= 0x04;
                        }
                        if (heights[hi11] <= 0) {
                            cube |= 0x40;
                        }
                        if (heights[lo01] <= 0) {
                            cube |= 0x08;
                        }
                        if (heights[hi01] <= 0) {
                            cube |= 0x80;
                        }

                        // If the corners are a mixture of solid and empty, interpolate to find vertices along their edges.
                        int edgeMask = MarchingTables.EDGE_MASKS[cube];
                        if (edgeMask != 0) {
                            if ((edgeMask & 0x01) != 0) {
                                edgeVerts[0] = vertexAt(lo00, px, py, z0, lo10, nextX, py, z0);
                            }
                            if ((edgeMask & 0x02) != 0) {
                                edgeVerts[1] = vertexAt(lo10, nextX, py, z0, lo11, nextX, nextY, z0);
                            }
                            if ((edgeMask & 0x04) != 0) {
                                edgeVerts[2] = vertexAt(lo11, nextX, nextY, z0, lo01, px, nextY, z0);
                            }
                            if ((edgeMask & 0x08) != 0) {
                                edgeVerts[3] = vertexAt(lo01, px, nextY, z0, lo00, px, py, z0);
                            }
                            if ((edgeMask & 0x10) != 0) {
                                edgeVerts[4] = vertexAt(hi00, px, py, z1, hi10, nextX, py, z1);
                            }
                            if ((edgeMask & 0x20) != 0) {
                                edgeVerts[5] = vertexAt(hi10, nextX, py, z1, hi11, nextX, nextY, z1);
                            }
                            if ((edgeMask & 0x40) != 0) {
                                edgeVerts[6] = vertexAt(hi11, nextX, nextY, z1, hi01, px, nextY, z1);
                            }
                            if ((edgeMask & 0x80) != 0) {
                                edgeVerts[7] = vertexAt(hi01, px, nextY, z1, hi00, px, py, z1);
                            }
                            if ((edgeMask & 0x100) != 0) {
                                edgeVerts[8] = vertexAt(lo00, px, py, z0, hi00, px, py, z1);
                            }
                            if ((edgeMask & 0x200) != 0) {
                                edgeVerts[9] = vertexAt(lo10, nextX, py, z0, hi10, nextX, py, z1);
                            }
                            if ((edgeMask & 0x400) != 0) {
                                edgeVerts[10] = vertexAt(lo11, nextX, nextY, z0, hi11, nextX, nextY, z1);
                            }
                            if ((edgeMask & 0x800) != 0) {
                                edgeVerts[11] = vertexAt(lo01, px, nextY, z0, hi01, px, nextY, z1);
                            }
                            // Link edge intersections into triangles until the table's -1 terminator.
                            int t = 0;
                            // The table row lists the triangles as triples of edge indices.
                            while (true) {
                                int[] edges = MarchingTables.TRI_TABLE[cube];
                                int edge = edges[t++];
                                if (edge == -1) {
                                    // Bit mask of the eight sub-levels where the interpolated density is solid.
                                    int shade = 0;
                                    int lowSum = heights[lo00] + heights[lo10] + heights[lo11] + heights[lo01];
                                    int highSum = heights[hi00] + heights[hi10] + heights[hi11] + heights[hi01];
                                    if (lowSum > 0 || highSum > 0) {
                                        if (lowSum <= 0 || highSum <= 0) {
                                            int bit = 1;
                                            // Tests eight sub-levels at fractions step/16 between
                                            // the lower and upper corner sums. For example, lowSum
                                            // 30 and highSum -10 stay positive through step 11 (5
                                            // × 30 - 110 = 40) and turn negative at step 13. That
                                            // sets bits 0–5, giving 0x3F.
                                            for (int step = 1; step <= 15; step += 2) {
                                                if ((16 - step) * lowSum + step * highSum > 0) {
                                                    shade |= bit;
                                                }
                                                bit <<= 1;
                                            }
                                        } else {
                                            shade = 255;
                                        }
                                    }
                                    if (shade != 0) {
                                        if (null == packed) {
                                            packed = new byte[32];
                                        }
                                        // The column is allocated only when some level has solid
                                        // content, and it is indexed by z1 from 0 to 31.
                                        packed[z1] = (byte) shade;
                                    }
                                    break;
                                }
                                Vertex3 a = edgeVerts[edge];
                                Vertex3 b = edgeVerts[edges[t++]];
                                accumulateNormals(a, b, edgeVerts[edges[t++]]);
                            }
                        } else if (cube == 0) {
                            // All corners solid.
                            if (null == packed) {
                                packed = new byte[32];
                            }
                            // -1 is 0xFF, so all eight sub-levels are solid. A fully empty cube
                            // (255) has no edges and writes nothing.
                            packed[z1] = -1;
                        }
                        base++;
                    }

                    cellData[Zone.index2d(px, py)] = packed;
                }
                if (isCancelled()) {
                    return;
                }
                Thread.yield();
            }
            // The density grid is released here, so vertexAt must not be called after this point.
            heights = null;

            if (structures != null) {
                WallPiece wall;
                // paintMasked always receives a bit set, and the same set is then read by the tree
                // and cow placement below.
                if (null == occupied) {
                    occupied = new BitSet();
                }
                for (Iterator it = structures.iterator(); it.hasNext();) {
                    wall = (WallPiece) it.next();
                    wall.paintMasked(cellData, occupied);
                    wall.render(meshBuilder, this.seed);
                    this.seed = MathUtils.scrambleInt(this.seed);
                }
            }

            // Trim trailing empty levels from each column.
            for (int idx = cellData.length - 1; idx >= 0; --idx) {
                byte[] column = cellData[idx];
                if (column != null) {
                    int length;
                    // Drops trailing zero levels. For example, a column whose last non-zero byte
                    // is at index 9 is copied to length 10, and an all-zero column becomes null.
                    for (length = 32; length > 0 && column[length - 1] == 0; --length) {
                    }
                    if (length <= 0) {
                        cellData[idx] = null;
                    } else if (length < 32) {
                        cellData[idx] = Arrays.copyOfRange(column, 0, length);
                    }
                }
            }

            if (isCancelled()) {
                return;
            }
            Thread.yield();

            // Calculate Gouraud shading
            for (Vertex3 vertex3 : (Iterable<Vertex3>) vertexCache.values()) {
                shadeVertex(vertex3);
            }
            vertexCache = null;
            if (isCancelled()) {
                return;
            }
            Thread.yield();

            // Place trees only on tiles with high terrain.
            LongArrayList treeKeys = null;
            if (peak >= 15) {
                int mapX = tile.zoneX << 5;
                int mapY = tile.zoneY << 5;
                long treeRng = MathUtils.mixLong(tile.key.longValue());
                // Visits a staggered lattice of odd rows, shifting the column start by one every
                // other row. Each candidate advances treeRng once, so placement depends only on
                // the tile key. Only 3 of the 16 values of the low nibble pass the test.
                for (int py = 1; py <= 31; py += 2) {
                    for (int px = (py & 2) != 0 ? 1 : 0; px <= 31; px += 2) {
                        treeRng = MathUtils.hashLong(treeRng);
                        if ((treeRng & 15) > 2) {
                            continue;
                        }
                        int cell = Zone.index2d(px, py);
                        if (null != occupied && occupied.get(cell)) {
                            continue;
                        }
                        byte[] column = cellData[cell];
                        // Only columns that are 6 to 12 levels tall, and not occupied, can hold a
                        // tree.
                        if (column == null || column.length < 6 || column.length > 12) {
                            continue;
                        }
                        int y;
                        // Bit index from the top of the column down to the highest set bit above
                        // 40; trees need that top and nothing set above it up to 256.
                        for (y = 8 * column.length + 1; y > 40 && !tile.testBit(column, y); --y) {
                        }
                        if (y <= 40) {
                            continue;
                        }
                        if (tile.hasBitInRange(column, y + 1, 256)) {
                            continue;
                        }
                        if (null == treeKeys) {
                            treeKeys = new LongArrayList(16, 16);
                        }
                        // Packs the world cell coordinates and the bit height. The tree's base z
                        // is (y - 8) / 8; for example, y 41 gives 4.125.
                        treeKeys.add(TerrainMath.packKey(px + mapX, py + mapY, y));
                        buildTree(new Vector3(px + 0.5f, py + 0.5f, (y - 8) * 0.125f), treeRng);
                    }
                }
            }
            // Cows need the centre cell and its neighbours at ±1 and ±32 within one level of it
            // and in the range 4..17.
            if (zoneAdded && treeKeys == null) {
                // A newly added zone without trees may get cows on a flat center.
                int center = Zone.index2d(16, 16);
                // peaks holds grid levels, and the same value is passed on as the cows' Z.
                byte level = peaks[center];
                if (level >= 4 && level < 18
                        && (null == occupied || (!occupied.get(center) && !occupied.get(center - 1) && !occupied.get(center + 1) && !occupied.get(center - 32) && !occupied.get(center + 32)))
                        && MathUtils.abs(level - peaks[center - 1]) <= 1 && MathUtils.abs(level - peaks[center + 1]) <= 1 && MathUtils.abs(level - peaks[center - 32]) <= 1) {
                    // The fourth neighbour is checked by moving center itself.
                    center += 32;
                    if (MathUtils.abs(level - peaks[center]) <= 1) {
                        // Spawning is queued rather than run inline, with this loader's tile
                        // supplying the position and the seed.
                        db.runLater(new CowSpawnTask(this, db, level));
                    }
                }
            }
            occupied = null;
            if (isCancelled()) {
                return;
            }
            // Tree keys are handed on as an array, or null when no tree was placed.
            tile.renderer.enqueue(new SectorLoader(this, null != treeKeys ? treeKeys.toArray() : null, db));
        } catch (Exception exn) {
            // An exception from any stage ends the load here, so no SectorLoader is enqueued.
            tile.renderer.handleError(exn);
        }
    }

    @Override
    public String toString() {
        return "Loader:" + tile.toString();
    }
}
