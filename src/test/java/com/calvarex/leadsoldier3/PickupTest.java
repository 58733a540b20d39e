/*
 * Puts an ammo pickup and a health pickup in the cells next to the officer. It checks that they
 * stay while ammo and health are full and are taken, with points added to the score, once both run
 * low.
 */
package com.calvarex.leadsoldier3;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class PickupTest {

	@Test
	public void pickupsRefillAmmoAndHealthOnlyWhenWanted() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		final SQLiteDatabase d = Ground.save(a, -28, -4, 8, 0f, 1f, 100);
		// The ammo goes one cell along +X and the health one cell along +Y, both at the officer's
		// Z.
		Ground.unit(d, "OBJECT", "AMMO", -27, -4, 8);
		Ground.unit(d, "OBJECT", "HEALTH", -28, -3, 8);
		d.close();
		final Battlefield g = Ground.load(p);
		// With full ammo and full health, 70 frames pass and both objects are still there.
		p.frames(70);
		assertEquals("2", Ground.get(g, a, "SELECT COUNT(*) FROM UNITS WHERE TYPE='OBJECT'"));
		// Ammo and health are set straight on the live officer, so each pickup is now wanted.
		g.player.ammo = 50;
		g.player.health = 0.5f;
		p.frames(70);
		assertEquals("0", Ground.get(g, a, "SELECT COUNT(*) FROM UNITS WHERE TYPE='OBJECT'"));
		// HEALTH=1 gives 1 only for a full value, so the row reads "100,1" once ammo refills to
		// 100 and health to 1.
		assertEquals("100,1", Ground.get(g, a, "SELECT AMMO||','||(HEALTH=1) FROM UNITS WHERE TYPE='MYSELF'"));
		assertEquals(100, g.player.ammo);
		assertEquals(1f, g.player.health, 0f);
		// The SCORE meta reads 200 once both pickups are taken.
		assertEquals("200", Ground.get(g, a, "SELECT VALUE FROM METAS WHERE NAME='SCORE'"));
	}
}
