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

	/** A save with the officer on land at (-30,-2); the zones around are already explored, so they spawn nothing. */
	static SQLiteDatabase save(MainActivity a) {
		final SQLiteDatabase d = Saves.create(a, 1500000000000L, 0);
		d.execSQL("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z) VALUES('MYSELF','OFFICER',-30,-2,8)");
		for (int x = -3; x <= 1; x++)
			for (int y = -2; y <= 2; y++)
				d.execSQL("INSERT INTO ZONES VALUES(?,?,?)", new Object[] { TerrainMath.pack2(x, y), x, y });
		return d;
	}

	/** Loads the save through the picker: A, its row, Start. */
	static Battlefield load(Play p) throws Exception {
		p.key("BUTTON_A", 0);
		p.click("Score");
		p.click("Start");
		p.frames(1);
		return p.activity.game2;
	}

	static CombatUnit unit(Battlefield g, int idu) {
		return (CombatUnit) g.entities.get(idu);
	}

	@Test
	public void enemyClosesInShootsAndKillsTheOfficerWhileAWoundedSoldierKeepsAway() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		final SQLiteDatabase d = save(a);
		d.execSQL("INSERT INTO UNITS(TYPE,X,Y,Z) VALUES('ENNEMY',-30,13,16)");
		d.execSQL("INSERT INTO UNITS(TYPE,X,Y,Z,HEALTH) VALUES('SOLDIER',-23,4,32,0.5)");
		d.close();
		final File f = Saves.file(a, 1500000000000L);
		final Battlefield g = load(p);
		final String health = "SELECT HEALTH FROM UNITS WHERE TYPE='MYSELF'";
		final DivingOfficer officer = g.player;
		for (int i = 0; i < 40 && ("1".equals(Saves.get(f, health)) || officer.distanceTo(unit(g, 3)) < 13); i++)
			p.frames(10);
		final float enemy = officer.distanceTo(unit(g, 2)), soldier = officer.distanceTo(unit(g, 3));
		assertTrue("enemy at " + enemy, enemy >= 8 && enemy <= 12.5f);
		assertTrue("soldier at " + soldier, soldier >= 13);
		assertTrue(Float.parseFloat(Saves.get(f, health)) < 1);
		officer.opacity = 0.01f;
		for (int i = 0; i < 100 && g.player != null; i++)
			p.frames(3);
		Saves.flush(g);
		assertNull(g.player);
		assertTrue(officer.isDead());
		assertNull(Saves.get(f, "SELECT IDU FROM UNITS WHERE TYPE='MYSELF'"));
		p.stop();
	}
}
