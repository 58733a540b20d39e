/*
 * Robolectric tests of firing: each writes a save through Ground, loads it, presses or holds a
 * shoulder button, then reads the outcome back from the UNITS and METAS tables. The queries rely
 * on the officer being IDU 1 and on the units added after it taking ids 2 upward, in the order
 * they are added.
 */
package com.calvarex.leadsoldier3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class ShootTest {

	@Test
	public void shotHitsNearestUnitInFrontAndNeedsAmmo() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		// the officer faces +x; each unit stands at the distance it keeps from the officer
		final SQLiteDatabase d = Ground.save(a, -28, -4, 8, 0f, 1f, 100);
		// Soldier 8 ahead of the officer on its row (x -28 to -20); the enemy at x=-18 is 10
		// ahead, so the soldier is the nearest unit in the line of fire.
		Ground.unit(d, "SOLDIER", null, -20, -4, 11);
		Ground.unit(d, "ENNEMY", null, -18, -4, 12);
		// Off the line of fire: 3 rows to the side.
		Ground.unit(d, "ENNEMY", null, -25, -1, 12);
		d.close();
		final Battlefield g = Ground.load(p);
		p.key("BUTTON_R1", 3);
		final String soldier = Ground.get(g, a, "SELECT HEALTH FROM UNITS WHERE IDU=2");
		assertTrue(soldier, Float.parseFloat(soldier) < 1f);
		// Both enemies keep full health, so only the soldier was hit.
		assertEquals("2", Ground.get(g, a, "SELECT COUNT(*) FROM UNITS WHERE IDU>2 AND HEALTH=1"));
		assertEquals("99", Ground.get(g, a, "SELECT AMMO FROM UNITS WHERE IDU=1"));
		assertEquals("1", Ground.get(g, a, "SELECT VALUE FROM METAS WHERE NAME='SCORE'"));
		// Set on the live player, so the hold below starts with no ammo.
		g.player.ammo = 0;
		Ground.hold(p, KeyEvent.KEYCODE_BUTTON_L1, 1.2f);
		assertEquals(soldier, Ground.get(g, a, "SELECT HEALTH FROM UNITS WHERE IDU=2"));
		assertEquals(0, g.player.ammo);
	}

	@Test
	public void shotRicochetsOffTerrainAtMostOnceASecond() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		// seed-0 terrain: a hill 3 units high between x=-19 and x=-16 on row y=-1
		final SQLiteDatabase d = Ground.save(a, -24, -1, 15, 0f, 1f, 100);
		Ground.unit(d, "ENNEMY", null, -12, -1, 5);
		d.close();
		final Battlefield g = Ground.load(p);
		Ground.hold(p, KeyEvent.KEYCODE_BUTTON_L1, 1.5f);
		// Two rounds in 1.5 s: at one shot per second, a third would need the button held for 2 s.
		assertEquals("98", Ground.get(g, a, "SELECT AMMO FROM UNITS WHERE IDU=1"));
		assertEquals(1f, Float.parseFloat(Ground.get(g, a, "SELECT HEALTH FROM UNITS WHERE IDU=2")), 0f);
		assertEquals("0", Ground.get(g, a, "SELECT VALUE FROM METAS WHERE NAME='SCORE'"));
	}
}
