/*
 * Tests pausing with MENU, quitting with BUTTON_B, and the save written when the activity pauses
 * and stops. Each test starts on a save that holds only the officer (Saves.load) and watches the
 * game through Battlefield fields, the shown AlertDialog and private fields read by reflection.
 * The saved metas and screenshot are then read straight from the save file, whose name is the
 * creation time that Saves.load used. assertClosed closes each test by showing that the game's
 * database handle refuses queries once the activity is gone.
 */
package com.calvarex.leadsoldier3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class PauseQuitTest {

	@Test
	public void pauseStopsTheGameAndContinueResumes() throws Exception {
		final Play p = new Play();
		final Battlefield g = Saves.load(p, 100);
		final DivingOfficer o = g.player;
		final float x0 = o.x;
		// A 30-unit trajectory along x, so that movement shows from one frame to the next.
		Saves.move(o, 30f);
		p.frames(3);
		assertTrue(o.x > x0);
		// A zero-frame press: down, up and one main-looper idle, which is enough to open the pause
		// dialog.
		p.key("MENU", 0);
		final AlertDialog d = (AlertDialog) p.dialog();
		assertEquals("Game paused", shadowOf(d).getTitle());
		assertEquals(R.drawable.photo1, shadowOf(d).getIconId());
		// The game's sound object has its private enabled flag off for as long as the dialog
		// shows.
		assertFalse((Boolean) Saves.field(g.sound, "enabled"));
		final float x = o.x, bob = g.bobOffset;
		// While paused, frames still run and the frame counter goes up by exactly 10, but the
		// officer's x and the bob offset stay frozen.
		final int frame = g.getFrameCount();
		p.frames(10);
		assertEquals(frame + 10, g.getFrameCount());
		assertEquals(x, o.x, 0f);
		assertEquals(bob, g.bobOffset, 0f);
		assertTrue(p.click("Continue"));
		assertNull(p.dialog());
		assertTrue((Boolean) Saves.field(g.sound, "enabled"));
		p.frames(3);
		assertTrue(o.x > x);
		p.key("MENU", 0);
		// A second pause shows photo2, not photo1, so the icon changes from one pause to the next.
		assertEquals(R.drawable.photo2, shadowOf((AlertDialog) p.dialog()).getIconId());
	}

	@Test
	public void quitStoresScreenshotAndCameraThenFinishes() throws Exception {
		final Play p = new Play();
		final Battlefield g = Saves.load(p, 100);
		// A zoom and yaw that differ from the loaded ones, so the stored DISTANCE and ANGLE metas
		// can only come from this game.
		g.setZoom(40f);
		g.setYaw(0.75f);
		p.key("BUTTON_B", 0);
		assertEquals("Save and leave this game?", shadowOf((AlertDialog) p.dialog()).getMessage());
		assertTrue(p.click("Yes"));
		// Play.frames stops once the activity is finishing and then runs pause, stop and destroy,
		// so the save is complete after these frames.
		p.frames(2);
		assertTrue(p.activity.isFinishing());
		final File f = Saves.file(p.activity, 1500000000000L);
		final SQLiteDatabase d = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = d.rawQuery("SELECT IMAGE FROM SCREENSHOT", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			final Bitmap shot = BitmapFactory.decodeByteArray(c.getBlob(0), 0, c.getBlob(0).length);
			// The stored screenshot is 240 by 135 pixels; the test compares the pixel count,
			// 32400.
			assertEquals(240 * 135, shot.getWidth() * shot.getHeight());
		} finally {
			d.close();
		}
		assertEquals("40.0", Saves.get(f, "SELECT VALUE FROM METAS WHERE NAME='DISTANCE'"));
		assertEquals("0.75", Saves.get(f, "SELECT VALUE FROM METAS WHERE NAME='ANGLE'"));
		// CAMERA holds the live camera position as x,y,z joined by commas.
		assertEquals(g.cameraPos.x + "," + g.cameraPos.y + "," + g.cameraPos.z, Saves.get(f, "SELECT VALUE FROM METAS WHERE NAME='CAMERA'"));
		assertClosed(g);
	}

	@Test
	public void leavingSavesAndStopCloses() throws Exception {
		final Play p = new Play();
		final Battlefield g = Saves.load(p, 100);
		g.setZoom(40f);
		// Only the pause step runs, with no quit dialog: the metas are written but the SCREENSHOT
		// table stays empty.
		p.controller.pause();
		final File f = Saves.file(p.activity, 1500000000000L);
		assertEquals("40.0", Saves.get(f, "SELECT VALUE FROM METAS WHERE NAME='DISTANCE'"));
		// The officer is in cell (-10,-10) at z=1, so the camera sits at the cell centre -9.5,-9.5
		// and one unit above, at z=2.0.
		assertEquals("-9.5,-9.5,2.0", Saves.get(f, "SELECT VALUE FROM METAS WHERE NAME='CAMERA'"));
		assertNull(Saves.get(f, "SELECT IMAGE FROM SCREENSHOT"));
		// Stop follows only after the pause writes have gone through the database worker.
		Saves.flush(g);
		p.controller.stop();
		assertClosed(g);
	}

	/**
	 * A query after close must throw IllegalStateException with the message "not running". If the
	 * database still answers, the AssertionError thrown inside the try is not caught by the catch,
	 * and the test fails.
	 */
	private static void assertClosed(Battlefield g) {
		try {
			g.db.query("SELECT 1");
			throw new AssertionError("the database is open");
		} catch (IllegalStateException e) {
			assertEquals("not running", e.getMessage());
		}
	}
}
