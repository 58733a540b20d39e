/*
 * Tests for making, loading, deleting and copying saves through the start page. Each test either
 * starts a new game or writes saves by hand with Saves, then opens the picker with BUTTON_A and
 * clicks rows and buttons by text. It checks the game that loads and the files on disk. The PAUSE
 * bit is set in pressedKeys to hold the game still while fields are read; nothing else in the
 * tests stops the game from changing them.
 */
package com.calvarex.leadsoldier3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class SaveGameTest {

	@Test
	public void newGameCreatesSaveWithSchemaScoreAndOfficer() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		p.key("BUTTON_A", 0);
		// The new save's file name is its creation time in milliseconds, so it must fall between
		// these two clock readings.
		final long before = System.currentTimeMillis();
		assertTrue(p.click("New game"));
		final long after = System.currentTimeMillis();
		// held paused, so no zone loads and adds to the score
		a.battlefield.pressedKeys.set(InputButton.PAUSE.ordinal());
		p.frames(1);
		final File[] saves = new File(a.getFilesDir(), "databases").listFiles((d, n) -> n.endsWith(".sqlite"));
		assertEquals(1, saves.length);
		final long millis = Long.parseLong(saves[0].getName().replace(".sqlite", ""));
		assertTrue(millis >= before && millis <= after);
		// sqlite_master lists tables in ROWID order, which is the order they were created in.
		assertEquals("METAS,SCREENSHOT,ZONES,EXPLOSIONS,UNITS", Saves.get(saves[0],
				"SELECT GROUP_CONCAT(NAME) FROM (SELECT NAME FROM SQLITE_MASTER WHERE TYPE='table' AND NAME IN('METAS','SCREENSHOT','ZONES','EXPLOSIONS','UNITS') ORDER BY ROWID)"));
		assertEquals("1", Saves.get(saves[0], "SELECT VALUE FROM METAS WHERE NAME='VERSION'"));
		assertEquals("0", Saves.get(saves[0], "SELECT VALUE FROM METAS WHERE NAME='SCORE'"));
		// The new officer is stored in cell (-10,-10) at Z 240, with full health and 100 ammo. A
		// one-frame game with PAUSE held adds no other units.
		assertEquals("1 MYSELF OFFICER -10 -10 240 1.0 100", Saves.get(saves[0],
				"SELECT GROUP_CONCAT(IDU||' '||TYPE||' '||SUBTYPE||' '||X||' '||Y||' '||Z||' '||HEALTH||' '||AMMO) FROM UNITS"));
		// The loaded officer's z is 29; the stored Z column and the in-game z are different
		// numbers.
		assertEquals(29f, a.battlefield.player.z, 0f);
	}

	@Test
	public void loadGameRestoresUnitsScoreAndCamera() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		final SQLiteDatabase d = Saves.create(a, 1500000000000L, 4321);
		// No IDU is given, so AUTOINCREMENT makes the officer id 1, which shows in its toString.
		d.execSQL("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z,HEALTH,AMMO) VALUES('MYSELF','SCUBA',5,6,16,0.5,33)");
		d.execSQL("INSERT INTO UNITS(IDU,TYPE,SUBTYPE,X,Y,Z) VALUES(77,'OBJECT','AMMO',12,6,16)");
		d.execSQL("INSERT INTO METAS VALUES('DISTANCE','64.0'),('ANGLE','1.5'),('CAMERA','1.0,2.0,3.0')");
		d.close();
		p.key("BUTTON_A", 0);
		// Each save's row in the picker starts with its score, and clicking one opens the dialog
		// for that save.
		assertTrue(p.click("Score : 4321"));
		assertTrue(p.click("Start"));
		assertNull(p.dialog());
		final Battlefield g = a.battlefield;
		g.pressedKeys.set(InputButton.PAUSE.ordinal());
		p.frames(1);
		assertEquals("1500000000000", Saves.field(g, "dbName"));
		assertEquals(4321, Saves.field(g, "score"));
		// The cell (5,6) with Z 16 loads as the cell centre (5.5,6.5) at z 1.0. The 0.5 health
		// reads as 50%.
		assertEquals("1:(5.5,6.5,1.0):MYSELF:SCUBA", g.player.toString());
		assertEquals(50, Math.round(g.player.health * 100));
		assertEquals(33, g.player.ammo);
		// The CAMERA meta says 1,2,3, but with an officer present the camera sits above it at
		// (5.5,6.5,2.0).
		assertEquals("(5.5,6.5,2.0)", g.cameraPos.toString());
		assertEquals(64f, g.cameraDistance, 0f);
		assertEquals(1.5f, g.getYaw(), 1e-6f);
		// The PAUSE bit is cleared so the game runs. It gets up to 40 batches of 3 frames, 120 in
		// all, for unit 77 to appear as an AmmoPickup.
		g.pressedKeys.clear();
		for (int i = 0; i < 40 && !(g.entities.get(77) instanceof AmmoPickup); i++)
			p.frames(3);
		assertTrue(g.entities.get(77) instanceof AmmoPickup);
	}

	@Test
	public void loadDeadSaveTakesCameraFromMeta() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		// A save with no MYSELF row, so there is no officer to place the camera on.
		final SQLiteDatabase d = Saves.create(a, 1500000000000L, 9);
		d.execSQL("INSERT INTO METAS VALUES('CAMERA','12.5,-3.5,7.0')");
		d.close();
		p.key("BUTTON_A", 0);
		assertTrue(p.click("Score : 9"));
		assertTrue(p.click("Start"));
		p.frames(1);
		assertNull(a.battlefield.player);
		// With no officer, the camera comes straight from the CAMERA meta.
		assertEquals("(12.5,-3.5,7.0)", a.battlefield.cameraPos.toString());
	}

	@Test
	public void deleteAndCopySaves() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		// Two saves with one officer each. Scores 20 and 10 name the rows that the test deletes
		// and keeps.
		final File gone = Saves.officer(a, 1400000000000L, 20, 100), kept = Saves.officer(a, 1500000000000L, 10, 100);
		p.key("BUTTON_A", 0);
		final AlertDialog picker = (AlertDialog) p.dialog();
		assertTrue(p.click("Score : 20"));
		assertTrue(p.click("Delete"));
		assertFalse(gone.exists());
		// Deleting removes the file but keeps the picker open, with the list reduced to the one
		// row left.
		assertTrue(picker.isShowing());
		assertEquals(1, Play.rows(picker).length);
		assertTrue(Play.rows(picker)[0].startsWith("Score : 10"));
		shadowOf(picker).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertTrue(p.click("Copy"));
		// The copy is named one millisecond after the kept save, and its size is the same as the
		// source's.
		final File copy = Saves.file(a, 1500000000001L);
		assertTrue(copy.exists());
		assertEquals(kept.length(), copy.length());
		assertFalse(picker.isShowing());
		assertNull(p.dialog());
		// The copy closes the picker and starts a game on the copy, not on the source.
		assertEquals("1500000000001", Saves.field(a.battlefield, "dbName"));
	}
}
