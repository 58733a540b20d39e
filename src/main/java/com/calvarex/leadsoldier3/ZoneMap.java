/*
 * Keeps a 37-zone window centred on the viewer's zone, backed by an LRU cache of 49 zones, and
 * loads the textures, shape models and water quad those zones share. When the viewer enters
 * another zone, moveTo rebuilds the window and creates any missing zones, which starts their
 * loading. render, renderWater and raycast walk a snapshot of that window, so moveTo has to run
 * before them. render refreshes each zone's occlusion, which renderWater and raycast with
 * skipOccluded read. loadFile caches parsed voxel scenes by name across threads.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Ray;
import com.calvarex.engine.math.RayHit;
import com.calvarex.engine.math.Vector3;
import com.calvarex.atlas.IndexedMesh;
import com.calvarex.atlas.LightingMode;
import com.calvarex.atlas.Texture;
import com.calvarex.atlas.TextureOptions;
import com.calvarex.atlas.Vertex3;
import com.calvarex.collect.LruCache;
import com.calvarex.shape.FileShapeModel;
import com.calvarex.shape.ShapeModel;
import com.calvarex.shape.SpiralShape;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ZoneMap {
	private static final int[][] offsets;

	// zone offsets within a Manhattan distance of 4, nearest first
	static {
		// 37 offsets fit because the 7 by 7 square leaves out 12 pairs whose |x| + |z| is 5 or 6.
		int[][] coords = new int[37][2];
		int count = 0;
		for (int x = -3; x <= 3; x++)
			for (int z = -3; z <= 3; z++) {
				if (MathUtils.abs(x) + MathUtils.abs(z) <= 4) {
					coords[count++] = new int[] { x, z };
				}
			}
		// (0, 0) sorts first, and since Arrays.sort on objects is stable, ties such as (-1, 0) and
		// (0, -1) keep loop order.
		Arrays.sort(coords, new OffsetComparator());
		offsets = coords;
	}

	/**
	 * Only moveTo writes this field, and it replaces the whole array, so readers iterate a
	 * consistent snapshot.
	 */
	private volatile Zone[] zones;
	private final ReentrantReadWriteLock zoneLock = new ReentrantReadWriteLock();
	private final ReentrantReadWriteLock mapLock = new ReentrantReadWriteLock();
	/**
	 * Packed key of the centre zone, and moveTo rebuilds only when the new key differs.
	 */
	private int currentKey = 0x7FFF7FFF;
	/**
	 * Guarded by mapLock.
	 */
	private final HashMap fileCache = new HashMap();
	public final Battlefield context;
	private final Texture scratchTexture;
	private final Texture waterTexture;
	final ShapeModel cylinderMesh;
	final ShapeModel sphereMesh;
	final ShapeModel coneMesh;
	final ShapeModel spiralMesh;
	private final LruCache zoneCache;
	final IndexedMesh waterPlane;

	public ZoneMap(Battlefield context) throws IOException {
		this.context = context;
		this.scratchTexture = context.graphics.loadTexture("scratch.jpg", true, true, TextureOptions.TRILINEAR);
		this.waterTexture = context.graphics.loadTexture("water.jpg", true, true, TextureOptions.TRILINEAR);
		this.cylinderMesh = new FileShapeModel(context.graphics, "cylinder5.txt");
		this.sphereMesh = new FileShapeModel(context.graphics, "sphere32.txt");
		this.coneMesh = new FileShapeModel(context.graphics, "cone7.txt");
		this.spiralMesh = new SpiralShape();
		// 49 slots exceed the 37-zone window, so a full window fits in the cache.
		this.zoneCache = new ZoneCache(this, 49);
		this.waterPlane = context.graphics.createIndexedMesh(LightingMode.ON, true, true);
		// One flat 32 by 32 quad at height 0 with upward normals, which every zone reuses in
		// drawWater with its own translation.
		Vertex3 v0 = this.waterPlane.addVertex(0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
		v0.nz = 1.0F;
		Vertex3 v1 = this.waterPlane.addVertex(0, 32.0F, 0.0F, 0.0F, 3.0F, 0.0F);
		v1.nz = 1.0F;
		Vertex3 v2 = this.waterPlane.addVertex(0, 0.0F, 32.0F, 0.0F, 0.0F, 3.0F);
		v2.nz = 1.0F;
		Vertex3 v3 = this.waterPlane.addVertex(0, 32.0F, 32.0F, 0.0F, 3.0F, 3.0F);
		v3.nz = 1.0F;
		this.waterPlane.addTriangle(v2, v1, v0);
		this.waterPlane.addTriangle(v1, v2, v3);
		this.waterPlane.build();
	}

	/**
	 * Creation is limited to |zx| and |zy| up to 31250, i.e. 1,000,000 world units, and beyond
	 * that null fills the window slot, which every window loop skips.
	 */
	private Zone zoneAt(int zx, int zy, boolean create) {
		Integer key = TerrainMath.pack2(zx, zy);
		Zone result = (Zone) this.zoneCache.get(key);
		if (result == null && create) {
			if (MathUtils.abs(zx) > 31250 || MathUtils.abs(zy) > 31250) {
				return null;
			}
			this.zoneCache.put(key, result = new Zone(this, zx, zy, key));
		}
		return result;
	}

	/**
	 * Tests every loaded zone in the current window. When skipOccluded is set, zones marked
	 * occluded by the last draw are skipped.
	 */
	RayHit raycast(Vector3 origin, Vector3 direction, boolean skipOccluded, float minDistance, float maxDistance) {
		Ray ray = new Ray(origin, direction);
		// The starting hit carries distance 'maxDistance', and each zone only replaces it with a
		// nearer hit.
		RayHit nearest = new RayHit(Objects.requireNonNull(ray), maxDistance);
		Zone[] myZones = this.zones;
		for (int i = 0; i < myZones.length; i++) {
			Zone zone = myZones[i];
			if (zone != null && zone.isLoaded() && (!skipOccluded || !zone.isOccluded())) {
				nearest = zone.intersectRay(ray, minDistance, nearest);
			}
		}
		// An unchanged distance means no zone found a nearer hit, so maxDistance 100 with no hits
		// returns null.
		return nearest.distance == maxDistance ? null : nearest;
	}

	/**
	 * On a miss, locking the interned name runs loads of one file one at a time while other files
	 * load in parallel, and a failed load goes to handleError and returns null.
	 */
	VoxelScene loadFile(String scn) {
		this.mapLock.readLock().lock();
		VoxelScene result;
		try {
			result = (VoxelScene) this.fileCache.get(scn);
		} finally {
			this.mapLock.readLock().unlock();
		}
		if (result == null) {
			synchronized (scn.intern()) {
				try {
					result = new VoxelScene(this.context.graphics, scn, 3);
					this.mapLock.writeLock().lock();
					try {
						this.fileCache.put(scn, result);
					} finally {
						this.mapLock.writeLock().unlock();
					}
				} catch (IOException error) {
					this.context.graphics.handleError(error);
				}
			}
		}
		return result;
	}

	/**
	 * Looks up without creating a zone, so uncached zones give null, and the read lock keeps this
	 * from overlapping moveTo's cache changes.
	 */
	public Zone getZone(int zx, int zy) {
		this.zoneLock.readLock().lock();
		try {
			return zoneAt(zx, zy, false);
		} finally {
			this.zoneLock.readLock().unlock();
		}
	}

	/**
	 * Each zone.draw call also refreshes that zone's occlusion, which renderWater and raycast read
	 * afterwards.
	 */
	public void render() {
		float cx = this.context.getOffsetX();
		float cy = this.context.getOffsetY();
		float cz = this.context.getOffsetZ();
		this.context.graphics.setSpecularPower(120.0F);
		this.scratchTexture.bind();
		Zone[] ta = this.zones;
		for (int i = 0; i < ta.length; i++) {
			Zone zone = ta[i];
			if (zone != null) {
				zone.draw(cx, cy, cz);
			}
		}
		this.scratchTexture.unbind();
	}

	/**
	 * Water is drawn at half alpha and 'offset' higher. The colour goes back to opaque white and
	 * constant-alpha blending goes off afterwards, so later draws are unaffected.
	 */
	public void renderWater(float offset) {
		float cx = this.context.getOffsetX();
		float cy = this.context.getOffsetY();
		float cz = this.context.getOffsetZ() + offset;
		this.context.graphics.setSpecularPower(50.0F);
		this.waterTexture.bind();
		float alpha = 0.5F;
		this.context.graphics.setColor(1.0F, 1.0F, 1.0F, alpha);
		this.context.graphics.setConstantAlphaBlend(true);
		// Each zone skips itself unless it is unoccluded and has an empty column.
		Zone[] ta = this.zones;
		for (int i = 0; i < ta.length; i++) {
			Zone zone = ta[i];
			if (zone != null) {
				zone.drawWater(cx, cy, cz);
			}
		}
		this.waterTexture.unbind();
		this.context.graphics.setConstantAlphaBlend(false);
		this.context.graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	/**
	 * The window fills under the write lock in nearest-first order, so nearer new zones submit
	 * their loaders first, and it is then published in one volatile write.
	 */
	public void moveTo(float newX, float newY) {
		int zx = TerrainMath.zoneIndex(newX);
		int zy = TerrainMath.zoneIndex(newY);
		int key = TerrainMath.pack2(zx, zy);
		if (this.currentKey != key) {
			context.graphics.logInfo("move " + zx + "," + zy);
			Zone[] zones = new Zone[offsets.length];
			zoneLock.writeLock().lock();
			try {
				int slot = 0;
				for (int[] offset : offsets) {
					int px = offset[0];
					int py = offset[1];
					zones[slot++] = zoneAt(zx + px, zy + py, true);
				}
			} finally {
				zoneLock.writeLock().unlock();
			}
			this.currentKey = key;
			this.zones = zones;
		}
	}
}
