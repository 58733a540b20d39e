/*
 * Runs a game with a live bomb and checks the bomb end to end. The fuse burns at a fixed rate and
 * is saved, the explosion is logged at the cell center, and the bomb's row is deleted. The terrain
 * is cratered only nearby, and only the enemy within range is killed.
 */
package com.calvarex.leadsoldier3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class BombTest {

	/**
	 * The highest set level of a column within its zone, or -1 if the column is empty; x & 31
	 * gives the position inside a 32-cell zone.
	 */
	private static int top(Zone z, int x, int y) {
		int top = -1;
		for (int k = 0; k < 256; k++)
			if (z.isBitSet(x & 31, y & 31, k))
				top = k;
		return top;
	}

	@Test
	public void bombCountsDownExplodesLeavesACraterAndHitsUnitsInRange() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		// The officer is inserted first and gets IDU 1. The bomb, enemy and cow below get 2, 3 and
		// 4.
		final SQLiteDatabase d = Ground.save(a, -30, -2, 8, 0f, 1f, 100);
		// A bomb's HEALTH serves as its fuse, starting at 0.2.
		d.execSQL("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z,HEALTH) VALUES('OBJECT','BOMB',-20,25,118,0.2)");
		Ground.unit(d, "ENNEMY", null, -22, 25, 112);
		Ground.unit(d, "COW", null, -18, 26, 124);
		d.close();
		final File f = Saves.file(a, Ground.CREATED);
		final Battlefield g = Ground.load(p);
		// Waits up to 100 frames for the bomb to be loaded as an entity.
		for (int i = 0; i < 100 && g.entities.get(2) == null; i++)
			p.frames(1);
		final Bomb bomb = (Bomb) g.entities.get(2);
		// -20 >> 5 = -1 and 25 >> 5 = 0, so the bomb's cell is in zone (-1, 0).
		final Zone zone = g.tileMap.getZone(-1, 0);
		// The explosion swaps in a new occupancy array, which is detected by reference.
		final byte[][] before = zone.occupancy;
		final int top = top(zone, -20, 25), far = top(zone, -28, 25);
		final float t0 = g.getElapsedTime(), o0 = bomb.health;
		for (int i = 0; i < 100 && bomb.health > 0.12f; i++)
			p.frames(1);
		// The fuse must burn 0.1 per second of game time.
		assertEquals(0.1f, (o0 - bomb.health) / (g.getElapsedTime() - t0), 0.01f);
		Saves.flush(g);
		final float fuse = Float.parseFloat(Saves.get(f, "SELECT HEALTH FROM UNITS WHERE IDU=2"));
		// The saved fuse must have started to burn but not yet reached 0.12.
		assertTrue("fuse " + fuse, fuse < 0.2f && fuse > 0.12f);
		for (int i = 0; i < 100 && zone.occupancy == before; i++)
			p.frames(1);
		Saves.flush(g);
		// The explosion is saved at the center of the bomb's cell, -20 + 0.5 and 25 + 0.5.
		assertEquals("-19.5,25.5," + bomb.z, Saves.get(f, "SELECT X||','||Y||','||Z FROM EXPLOSIONS"));
		assertNull(Saves.get(f, "SELECT IDU FROM UNITS WHERE IDU=2"));
		assertNotSame(before, zone.occupancy);
		assertTrue(top(zone, -20, 25) < top);
		// Eight cells away the column must be unchanged.
		assertEquals(far, top(zone, -28, 25));
		assertTrue(Ground.unit(g, 3).isDead());
		assertNull(Saves.get(f, "SELECT IDU FROM UNITS WHERE IDU=3"));
		// The cow must keep full health both in memory and in the save.
		assertEquals(1f, ((Cow) g.entities.get(4)).health, 0f);
		assertEquals("1", Saves.get(f, "SELECT HEALTH FROM UNITS WHERE IDU=4"));
		assertEquals("1", Saves.get(f, "SELECT HEALTH FROM UNITS WHERE IDU=1"));
		p.stop();
	}
}
