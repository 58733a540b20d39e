/*
 * Represents one 32 by 32 cell tile of terrain whose world origin is its zone coordinates times
 * 32, with its voxel data loaded by a TerrainLoader submitted at construction and again on reload.
 * The occupancy grid holds one byte array per column, one byte per unit of height and one bit per
 * eighth of that unit. The bit queries, the ray test and the draw paths read that grid through a
 * local copy, because dispose can null it at any time. Each draw recomputes the occlusion flag
 * that water drawing and ray casts read later. Dispose unpins reserved unit keys, cancels loading
 * and queues a ZoneReset on the renderer to release the mesh.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Ray;
import com.calvarex.engine.math.RayHit;
import com.calvarex.atlas.Color;
import com.calvarex.atlas.ColorRamp;
import com.calvarex.atlas.IndexedMesh;
import com.calvarex.atlas.Renderer;
import com.calvarex.collect.LongObjectMap;

import java.util.Objects;
import java.util.concurrent.Future;

public final class Zone {
	static final Color brown = Color.fromHex("#54301aff");
	static final Color darkGreen = Color.fromHex("#133d27ff");
	static final Color green = Color.fromHex("#7cbc41ff");
	static final Color deepGreen = Color.fromHex("#055719ff");
	static final Color olive = Color.fromHex("#274a34ff");
	private static final Color[] palette = { Color.fromHex("#fdfd77ff"), Color.fromHex("#cef694ff"),
			Color.fromHex("#399539ff"), Color.fromHex("#a88438ff"), Color.fromHex("#898989ff"),
			Color.fromHex("#ffffffff") };
	static final ColorRamp colorMap = new ColorRamp(2.0F, 27.0F, palette);
	IndexedMesh mesh;
	/**
	 * Indexed by index2d, so a column's entry is (x << 5) + y, and a null column reads as empty
	 * except for negative heights.
	 */
	volatile byte[][] occupancy;
	volatile boolean loaded;
	/**
	 * Unit keys reserved in the shared unit map while this zone is pinned, kept so unpin removes
	 * exactly those keys.
	 */
	private volatile long[] pinnedKeys;
	boolean hasEmptyColumn;
	boolean visible;
	volatile boolean disposed;
	/**
	 * Frame of the last actual draw; the minimum value keeps wasDrawnRecently false before the
	 * first draw for ordinary non-negative frame counts.
	 */
	private int lastFrame = Integer.MIN_VALUE;
	/**
	 * Starts TRUE, so the zone counts as occluded for drawWater and for ray casts that skip
	 * occluded zones until its first draw sets TRUE, FALSE or null.
	 */
	private volatile Boolean occlusion = Boolean.TRUE;
	final ZoneMap zoneMap;

	final Battlefield context;
	final Renderer renderer;
	final Integer key;
	public final int zoneX;
	public final int zoneY;
	final int seed;
	public final float x0;
	/**
	 * The bounds start as the zone's full 32-unit cube, and intersectRay and draw use them as its
	 * bounding box.
	 */
	float minX;
	public final float x1;
	float maxX;
	public final float y0;
	float minY;
	public final float y1;
	float maxY;
	float minZ;
	float maxZ;
	private volatile Future loadTask;

	Zone(ZoneMap zoneMap, int zoneX, int zoneY, Integer key) {
		this.zoneMap = zoneMap;
		this.context = zoneMap.context;
		this.renderer = this.context.graphics;
		this.key = key;
		this.zoneX = zoneX;
		this.zoneY = zoneY;
		this.seed = MathUtils.hashInt(key);
		// Shifting left by 5 multiplies by 32, e.g. zoneX -2 gives x0 -64.
		this.x0 = zoneX << 5;
		this.minX = this.x0;
		this.x1 = this.x0 + 32.0F;
		this.maxX = this.x1;
		this.y0 = zoneY << 5;
		this.minY = this.y0;
		this.y1 = this.y0 + 32.0F;
		this.maxY = this.y1;
		this.minZ = 0.0F;
		this.maxZ = 32.0F;
		// Loading starts at once on the shared executor, and the future is kept so cancelLoad can
		// stop it.
		this.loadTask = this.context.executor.submit(new TerrainLoader(this));
	}

	/**
	 * Each key maps to Unit.NONE under the unit map's own lock, and a null array only clears the
	 * stored keys.
	 */
	final void pin(long[] unitKeys) {
		this.pinnedKeys = unitKeys;
		if (unitKeys != null) {
			LongObjectMap map = this.context.unitMap;
			synchronized (map) {
				for (long key : unitKeys) {
					map.put(key, Unit.NONE);
				}
			}
		}
	}

	/**
	 * Byte index >>> 3 holds bit index & 7, e.g. index 19 reads bit 3 of byte 2. Negative indices
	 * count as set and indices past the array end count as clear.
	 */
	boolean testBit(byte[] bits, int index) {
		if (bits == null) {
			return false;
		}
		if (index < 0) {
			return true;
		}
		int d = index >>> 3;
		if (d >= bits.length) {
			return false;
		}
		byte b = bits[d];
		if (b == 0) {
			return false;
		}
		return ((b >>> (index & 0x7)) & 0x1) != 0;
	}

	/**
	 * Checks [begin, end) with the same negative and out-of-range rules as testBit, e.g. begin 3
	 * over a zero first byte jumps straight to index 8.
	 */
	boolean hasBitInRange(byte[] data, int begin, int end) {
		if (data == null || end <= begin) {
			return false;
		}
		if (begin < 0) {
			return true;
		}
		int index = begin;
		while (index < end) {
			int d = index >>> 3;
			if (d >= data.length) {
				break;
			}
			byte b = data[d];
			if (b == 0) {
				// empty byte: jump to the first bit of the next one
				index = (d + 1) << 3;
				continue;
			}
			if (((b >>> (index & 0x7)) & 0x1) != 0) {
				return true;
			}
			index++;
		}
		return false;
	}

	/**
	 * Stride 33 per axis, so each axis takes 0..32 inclusive, e.g. (1, 0, 0) maps to 1089.
	 */
	static int index3d(int x, int y, int z) {
		return (x * 33 + y) * 33 + z;
	}

	/**
	 * For x and y in 0..31 this gives 0..1023, in the same order intersectRay walks its columns.
	 */
	static int index2d(int x, int y) {
		return (x << 5) + y;
	}

	/**
	 * The smaller value goes into the high 16 bits, so argument order doesn't matter: packPair(5,
	 * 3) and packPair(3, 5) both give 196613 when both fit in 16 bits.
	 */
	static int packPair(int x, int y) {
		if (x <= y) {
			return x << 16 | y;
		}
		int sum = y << 16;
		sum |= x;
		return sum;
	}

	/**
	 * For a cancelled task, get throws CancellationException, which is ignored like any other
	 * failure, and the reference is cleared in every case.
	 */
	private void cancelLoad() {
		if (this.loadTask != null) {
			try {
				this.loadTask.cancel(true);
				this.loadTask.get();
			} catch (Exception exception) {
			} finally {
				this.loadTask = null;
			}
		}
	}

	/**
	 * The stored keys are cleared before removal, so a second call finds null and removes nothing.
	 */
	final void unpin() {
		long[] keys = this.pinnedKeys;
		if (keys != null) {
			this.pinnedKeys = null;
			LongObjectMap map = this.context.unitMap;
			synchronized (map) {
				for (long key : keys) {
					map.remove(key);
				}
			}
		}
	}

	/**
	 * Returns hit unchanged unless a solid cell lies beyond minDistance and nearer than
	 * hit.distance, so callers can chain zones with the running nearest hit.
	 */
	RayHit intersectRay(Ray ray, float minDistance, RayHit hit) {
		if (!this.visible || this.occupancy == null) {
			return hit;
		}
		// This is the point at minDistance along the ray, and its position decides whether the box
		// pre-test applies.
		RayHit start = new RayHit(Objects.requireNonNull(ray), minDistance);
		// outside the zone's footprint the ray has to cross the bounding box
		if ((this.x0 >= start.hitX) || (this.y0 >= start.hitY) || (start.hitX >= this.x1)
				|| (start.hitY >= this.y1)) {
			if (ray.intersect(this.minX, this.minY, this.minZ, this.maxX - this.minX, this.maxY - this.minY,
					this.maxZ - this.minZ, minDistance, hit.distance) == null) {
				return hit;
			}
		}
		// The volatile field is read again because dispose may null it after the first check, and
		// the local copy stays fixed for the loop.
		byte[][] occ = this.occupancy;
		if (occ == null) {
			return hit;
		}
		RayHit nearest = hit;
		int i = 0;
		for (int ix = 0; ix < 32; ix++) {
			float cx = ix + this.x0;
			for (int iy = 0; iy < 32; iy++) {
				byte[] column = occ[i++];
				if (column != null) {
					float cy = iy + this.y0;
					int maxZ = column.length;
					// A coarse test on the whole column, from z -1 up to its height, runs before
					// the cells; cell iz spans z from iz - 1 to iz.
					if (ray.intersect(cx, cy, -1.0F, 1.0F, 1.0F, maxZ, minDistance, nearest.distance) != null) {
						// Each test is limited to nearest.distance, so a candidate only replaces
						// nearest when it is closer.
						for (int iz = maxZ - 1; iz >= 0; iz--) {
							int mask = column[iz] & 0xFF;
							if (mask != 0) {
								// lowest and highest set bit give the filled slice of the cell
								int belowLevel = 0;
								int aboveLevel = 7;
								// E.g. mask 0b00011100 gives lowest 2 and highest 4, a box from iz
								// - 0.75 with height 0.375, while a full mask skips the scan and
								// covers the whole cell.
								if (mask != 0xFF) {
									aboveLevel = 0;
									belowLevel = 7;
									int bit = 1;
									for (int level = 0; level < 8; level++) {
										if ((mask & bit) != 0) {
											if (level > aboveLevel) {
												aboveLevel = level;
											}
											if (level < belowLevel) {
												belowLevel = level;
											}
										}
										bit <<= 1;
									}
								}
								RayHit candidate = ray.intersect(cx, cy, iz - 1 + 0.125F * belowLevel, 1.0F, 1.0F,
										0.125F * (aboveLevel - belowLevel + 1), minDistance, nearest.distance);
								if (candidate != null) {
									nearest = candidate;
								}
							}
						}
					}
				}
			}
		}
		return nearest;
	}

	/**
	 * Sets occlusion on every frame, which raycast and drawWater read. A zone without a mesh, or
	 * one neither visible nor with an empty column, counts as occluded.
	 */
	void draw(float cx, float cy, float cz) {
		boolean shouldDraw;
		if (this.mesh == null || (!this.visible && !this.hasEmptyColumn)) {
			this.occlusion = Boolean.TRUE;
		} else {
			this.occlusion = this.context.classifyBox(this.x0 + cx, this.y0 + cy, cz - 1.0F, this.x1 + cx,
					this.y1 + cy, this.maxZ + cz + 2.0F);
		}
		if (isOccluded()) {
			shouldDraw = false;
		} else {
			shouldDraw = this.visible;
		}
		if (shouldDraw) {
			// A non-null occlusion result draws directly, and only null falls back to the box-cull
			// test.
			if (this.occlusion != null || !this.context.isBoxCulled(this.minX + cx, this.minY + cy, this.minZ + cz,
					this.maxX + cx, this.maxY + cy, this.maxZ + cz)) {
				// Recorded only when the mesh is drawn, which is what wasDrawnRecently checks.
				this.lastFrame = this.context.getFrameCount();
				this.renderer.pushMatrix();
				this.renderer.translate(this.x0 + cx, this.y0 + cy, cz);
				this.mesh.draw();
				this.renderer.popMatrix();
			}
		}
	}

	/**
	 * Half-open, so the low edges belong to this zone and the high edges to the neighbour.
	 */
	public boolean contains(float cx, float cy) {
		return (cx >= this.x0 && cx < this.x1 && cy >= this.y0 && cy < this.y1);
	}

	/**
	 * ix and iy are local cells in 0..31, iz is a bit index in eighths, and a negative iz reads as
	 * solid even before loading.
	 */
	public boolean isBitSet(int ix, int iy, int iz) {
		if (iz < 0) {
			return true;
		}
		byte[][] occ = this.occupancy;
		if (occ == null) {
			return false;
		}
		byte[] col = occ[index2d(ix, iy)];
		return testBit(col, iz);
	}

	public boolean hasBitsInRange(int ix, int iy, int begin, int end) {
		if (begin < 0) {
			return true;
		}
		byte[][] occ = this.occupancy;
		if (occ == null) {
			return false;
		}
		byte[] col = occ[index2d(ix, iy)];
		return hasBitInRange(col, begin, end);
	}

	/**
	 * Masking to five bits wraps world cell indices into this zone, so -1 becomes 31 and 33
	 * becomes 1.
	 */
	public byte[] getColumn(int ix, int iy) {
		byte[][] occ = this.occupancy;
		if (occ == null) {
			return null;
		}
		return occ[index2d(ix & 0x1F, iy & 0x1F)];
	}

	/**
	 * The shared water quad is drawn only over unoccluded zones with an empty column, and the cull
	 * box is flat at height cz.
	 */
	void drawWater(float cx, float cy, float cz) {
		if (!isOccluded() && this.hasEmptyColumn) {
			if (this.occlusion != null
					|| !this.context.isBoxCulled(this.x0 + cx, this.y0 + cy, cz, this.x1 + cx, this.y1 + cy, cz)) {
				this.lastFrame = this.context.getFrameCount();
				this.renderer.pushMatrix();
				this.renderer.translate(this.x0 + cx, this.y0 + cy, cz);
				this.zoneMap.waterPlane.draw();
				this.renderer.popMatrix();
			}
		}
	}

	/**
	 * Occupancy is nulled first, so readers return early from then on, and mesh release goes
	 * through the renderer's queue in ZoneReset.
	 */
	void dispose() {
		this.disposed = true;
		this.occupancy = null;
		unpin();
		cancelLoad();
		this.renderer.enqueue(new ZoneReset(this));
	}

	public boolean isDisposed() {
		return this.disposed;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Any running load is cancelled before a fresh TerrainLoader is submitted, so only the newest
	 * task stays referenced.
	 */
	void reload() {
		System.out.println("reload " + this);
		cancelLoad();
		this.loadTask = this.context.executor.submit(new TerrainLoader(this));
	}

	boolean isOccluded() {
		return (this.occlusion == Boolean.TRUE);
	}

	/**
	 * Identity is the packed zone key alone, which matches hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != this) {
			if (!(o instanceof Zone)) {
				return false;
			}
			Zone other = (Zone) o;
			if (other.key.intValue() != this.key.intValue()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when drawn in the current or the previous frame.
	 */
	public boolean wasDrawnRecently() {
		return (this.lastFrame >= this.context.getFrameCount() - 1);
	}

	@Override
	public int hashCode() {
		return this.key.intValue();
	}

	@Override
	public String toString() {
		return "ZONE(" + this.zoneX + "," + this.zoneY + ") - [" + this.minX + ", " + this.minY + ", " + this.minZ
				+ ", " + this.maxX + ", " + this.maxY + ", " + this.maxZ + "]";
	}
}
