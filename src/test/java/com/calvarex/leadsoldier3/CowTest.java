/*
 * Checks that a cow near the officer moves at least 6 away, while a cow more than 16 away stays in
 * place.
 */
package com.calvarex.leadsoldier3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class CowTest {

	@Test
	public void cowNearTheOfficerMovesAwayAndOneBeyond16Stays() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		final SQLiteDatabase d = Ground.save(a, -30, -2, 8, 0f, 1f, 100);
		// IDU 2 is placed two cells from the officer along each axis.
		Ground.unit(d, "COW", null, -28, 0, 24);
		// IDU 3 is 6 cells from the officer along x and 20 along y, about 21 away.
		Ground.unit(d, "COW", null, -24, 18, 64);
		d.close();
		final Battlefield g = Ground.load(p);
		for (int i = 0; i < 60 && (g.entities.get(2) == null || g.player.distanceTo((Unit) g.entities.get(2)) < 6); i++)
			p.frames(10);
		assertTrue(g.player.distanceTo((Unit) g.entities.get(2)) >= 6);
		final Unit far = (Unit) g.entities.get(3);
		// The cow must still be at the center of its cell, -24 + 0.5 and 18 + 0.5.
		assertEquals(-23.5f, far.x, 0f);
		assertEquals(18.5f, far.y, 0f);
		p.stop();
	}
}
