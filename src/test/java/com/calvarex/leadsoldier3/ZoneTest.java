/*
 * Runs a new or reloaded game until the zones around the camera are prepared. It then checks zone
 * rows, score and units in the save, and walls and trees in the loaded voxels; the last test
 * checks the wall rule alone.
 */
package com.calvarex.leadsoldier3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class ZoneTest {

	@Test
	public void newGameLoadsZonesAroundCameraWithWallsSpawnsTreesCowsAndScore() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		p.key("BUTTON_A", 0);
		p.click("New game");
		final Battlefield g = a.battlefield;
		waitWindow(p, g);
		Saves.flush(g);
		// Takes the first .sqlite file in the app's databases folder as the new game's save.
		final File f = new File(a.getFilesDir(), "databases").listFiles((dir, name) -> name.endsWith(".sqlite"))[0];
		assertEquals("37", Saves.get(f, "SELECT COUNT(*) FROM ZONES"));
		assertEquals("740", Saves.get(f, "SELECT VALUE FROM METAS WHERE NAME='SCORE'"));
		assertNotNull(g.tileMap.getZone(-1, -1).occupancy);
		// seed-0 terrain: zone (-1,0) holds a walled room, whose wall at x=-21 stands over the ground on both sides
		assertTrue(top(g, -21, 12) - Math.max(top(g, -22, 12), top(g, -20, 12)) >= 16);
		// Lists each non-player unit kind once, sorted. When SUBTYPE is null, '/'||SUBTYPE is
		// null, so IFNULL leaves the bare TYPE.
		assertEquals("COW,ENNEMY,OBJECT/AMMO,OBJECT/HEALTH,SOLDIER",
				Saves.get(f, "SELECT GROUP_CONCAT(T) FROM (SELECT DISTINCT TYPE||IFNULL('/'||SUBTYPE,'') T FROM UNITS WHERE TYPE<>'MYSELF' ORDER BY T)"));
		int trees = 0;
		// x and y from -128 to 95 span zones -4 to 2. A loaded column whose top cell maps to
		// Unit.NONE counts as a tree.
		for (int x = -128; x < 96; x++)
			for (int y = -128; y < 96; y++)
				if (Ground.loaded(g, x >> 5, y >> 5) && g.unitMap.get(TerrainMath.packKey(x, y, top(g, x, y))) == Unit.NONE)
					trees++;
		assertTrue(trees > 0);
	}

	@Test
	public void reloadedGameDoesNotRescoreOrRepopulateExploredZones() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		Ground.save(a, -28, -4, 8, 0f, 1f, 100).close();
		final Battlefield g = Ground.load(p);
		waitWindow(p, g);
		assertEquals("81", Ground.get(g, a, "SELECT COUNT(*) FROM ZONES"));
		// Score 0 and the officer as the only unit: loading these zones adds no points and no
		// units.
		assertEquals("0", Ground.get(g, a, "SELECT VALUE FROM METAS WHERE NAME='SCORE'"));
		assertEquals("1", Ground.get(g, a, "SELECT COUNT(*) FROM UNITS"));
	}

	@Test
	public void flatBlocksReachingBelowLevel4GetNoWalls() {
		// every 3x3 block holds heights 3 and 4: flat enough, but partly below level 4
		final byte[] heights = new byte[1024];
		for (int i = 0; i < heights.length; i++)
			heights[i] = (byte) (3 + (i & 1));
		assertNull(new StructureFinder(null, null, heights).structures);
	}

	/** Runs frames until the 37 zones of the window around the camera are prepared. */
	private static void waitWindow(Play p, Battlefield g) throws Exception {
		// Runs at most 100 rounds of 5 frames; if the window is still short after that, it returns
		// without failing.
		for (int i = 0; i < 100; i++) {
			p.frames(5);
			int loaded = 0;
			final int cx = TerrainMath.zoneIndex(g.cameraPos.x), cy = TerrainMath.zoneIndex(g.cameraPos.y);
			// Counts zones with |dx|+|dy| ≤ 4 in the 7-by-7 square: 49 minus 3 corner zones in
			// each quadrant leaves 37.
			for (int dx = -3; dx <= 3; dx++)
				for (int dy = -3; dy <= 3; dy++)
					if (Math.abs(dx) + Math.abs(dy) <= 4 && Ground.loaded(g, cx + dx, cy + dy))
						loaded++;
			if (loaded == 37)
				return;
		}
	}

	/** The highest solid voxel of column (x,y) in eighths + 8, or -1. */
	private static int top(Battlefield g, int x, int y) {
		// x >> 5 picks the zone and x & 31 the column within it; for example, x = -21 is zone -1,
		// column 11. The last set bit of the 256 is the top.
		final Zone z = g.tileMap.getZone(x >> 5, y >> 5);
		int top = -1;
		for (int b = 0; b < 256; b++)
			if (z.isBitSet(x & 31, y & 31, b))
				top = b;
		return top;
	}
}
