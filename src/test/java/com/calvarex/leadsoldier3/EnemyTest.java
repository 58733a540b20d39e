/*
 * Checks that an enemy closes to 8..12.5 from the officer and wounds him, and that a wounded
 * soldier stays at least 13 away. It then checks that the officer's death clears the player and
 * removes his saved row.
 */
package com.calvarex.leadsoldier3;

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
public class EnemyTest {

	@Test
	public void enemyClosesInShootsAndKillsTheOfficerWhileAWoundedSoldierKeepsAway() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		final SQLiteDatabase d = Ground.save(a, -30, -2, 8, 0f, 1f, 100);
		// The enemy gets IDU 2, and the soldier inserted next gets IDU 3.
		Ground.unit(d, "ENNEMY", null, -30, 13, 16);
		d.execSQL("INSERT INTO UNITS(TYPE,X,Y,Z,HEALTH) VALUES('SOLDIER',-23,4,32,0.5)");
		d.close();
		final File f = Saves.file(a, Ground.CREATED);
		final Battlefield g = Ground.load(p);
		final String health = "SELECT HEALTH FROM UNITS WHERE TYPE='MYSELF'";
		final DivingOfficer officer = g.player;
		// Runs until the saved officer health falls below "1" and the soldier is at least 13 away,
		// or until 400 frames have passed.
		for (int i = 0; i < 40 && ("1".equals(Saves.get(f, health)) || officer.distanceTo(Ground.unit(g, 3)) < 13); i++)
			p.frames(10);
		final float enemy = officer.distanceTo(Ground.unit(g, 2)), soldier = officer.distanceTo(Ground.unit(g, 3));
		assertTrue("enemy at " + enemy, enemy >= 8 && enemy <= 12.5f);
		assertTrue("soldier at " + soldier, soldier >= 13);
		assertTrue(Float.parseFloat(Saves.get(f, health)) < 1);
		// Leaves almost no health, so the next hit kills the officer.
		officer.health = 0.01f;
		for (int i = 0; i < 100 && g.player != null; i++)
			p.frames(3);
		Saves.flush(g);
		// After his death the player reference must be cleared and his saved row deleted.
		assertNull(g.player);
		assertTrue(officer.isDead());
		assertNull(Saves.get(f, "SELECT IDU FROM UNITS WHERE TYPE='MYSELF'"));
		p.stop();
	}
}
