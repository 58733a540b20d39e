/*
 * Robolectric tests that move the officer with the d-pad and the sticks through a Play host. Each
 * test writes a save with Ground.save (and Ground.unit), then loads it with Ground.load, then
 * sends keys or axis values and runs frames. Results are read two ways: as stored integer cells
 * through SQL on UNITS, and as live floats on Battlefield's player and camera fields. The save
 * must be fully written and closed before Ground.load, so any extra rows or metas go in first.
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
public class MoveTest {

	@Test
	public void dpadAndLeftStickMoveOfficerCellByCellAndCameraFollows() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		// Nothing is added to this save, so the returned database is closed at once, before the
		// load opens it.
		Ground.save(a, -28, -4, 8, 0f, 1f, 100).close();
		final Battlefield g = Ground.load(p);
		// Up is held for 15 frames, long enough for at least one step.
		p.key("DPAD_UP", 15);
		final String[] up = Ground.get(g, a, "SELECT X||','||Y||','||Z FROM UNITS WHERE TYPE='MYSELF'").split(",");
		// Up advances the stored X cell and leaves Y at -4.
		assertTrue(up[0], Integer.parseInt(up[0]) > -28);
		assertEquals("-4", up[1]);
		// This is taken right after the steps. The camera trails the officer in the plane by more
		// than 0.2 and then closes in over the next 30 frames.
		final float lag = distance(g);
		assertTrue(lag > 0.2f);
		p.frames(30);
		assertTrue(distance(g) < lag / 2);
		// Height is checked apart from the planar distance: the camera settles one unit above the
		// officer, within 0.2.
		assertEquals(g.player.z + 1f, g.cameraPos.z, 0.2f);
		// A full left deflection for 10 frames, then release and 10 more frames so that any step
		// under way can end.
		p.axis("X", -1f);
		p.frames(10);
		p.axis("X", 0f);
		p.frames(10);
		final String[] left = Ground.get(g, a, "SELECT X||','||Y||','||Z FROM UNITS WHERE TYPE='MYSELF'").split(",");
		// The left stick moves along Y only: X stays where Up left it, Y drops below -4, and the
		// stored Z ends lower than after the Up move.
		assertEquals(up[0], left[0]);
		assertTrue(left[1], Integer.parseInt(left[1]) < -4);
		assertTrue(left[2], Integer.parseInt(left[2]) < Integer.parseInt(up[2]));
	}

	@Test
	public void rightStickTurnsAndZoomsWithinLimits() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		final SQLiteDatabase d = Ground.save(a, -28, -4, 8, 0f, 1f, 100);
		// The DISTANCE meta goes in before close, so the load starts the camera at 250, as the
		// next assert checks.
		d.execSQL("INSERT INTO METAS VALUES('DISTANCE','250')");
		d.close();
		final Battlefield g = Ground.load(p);
		assertEquals(250f, g.cameraDistance, 0f);
		final float yaw = g.getYaw();
		// Both right-stick axes at 0.05 for 5 frames leave yaw and distance exactly unchanged, so
		// such a small deflection counts as none.
		p.axis("Z", 0.05f);
		p.axis("RZ", 0.05f);
		p.frames(5);
		assertEquals(yaw, g.getYaw(), 0f);
		assertEquals(250f, g.cameraDistance, 0f);
		// At full deflection, yaw grows by more than 0.5 in 10 frames and distance goes from 250
		// to 256, the top value the test expects it to stop at.
		p.axis("Z", 1f);
		p.axis("RZ", 1f);
		p.frames(10);
		assertTrue(g.getYaw() - yaw > 0.5f);
		assertEquals(256f, g.cameraDistance, 0f);
		// Z is back to 0 so that yaw stops, while RZ at -1 for 70 frames pulls distance down to
		// its lower bound of 16.
		p.axis("Z", 0f);
		p.axis("RZ", -1f);
		p.frames(70);
		assertEquals(16f, g.cameraDistance, 0f);
	}

	@Test
	public void stepsRefusedIntoWaterUpLedgesOntoUnitsOrInDeadZoneAndHealIsSlow() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		// seed-0 terrain around (-25,18): water at x-1, ledges far above reach at x+1 and y+1, ground in reach at y-1 and y-2
		final SQLiteDatabase d = Ground.save(a, -25, 18, 5, 0f, 0.5f, 100);
		// An ammo object two cells down in Y (-25,16), so that a second step in -Y is blocked by a
		// unit.
		Ground.unit(d, "OBJECT", "AMMO", -25, 16, 21);
		d.close();
		final Battlefield g = Ground.load(p);
		// Down is held first (toward water), then Up (toward a ledge); the assert after the
		// dead-zone deflection shows that neither step happened.
		p.key("DPAD_DOWN", 5);
		p.key("DPAD_UP", 5);
		p.axis("X", -0.3f);
		p.frames(5);
		// The officer still stands at the centre of cell (-25,18): -25 + 0.5 = -24.5 and 18 + 0.5
		// = 18.5. So -0.3 on X also moved nothing.
		assertEquals(-24.5f, g.player.x, 0f);
		assertEquals(18.5f, g.player.y, 0f);
		p.axis("X", -1f);
		p.frames(5);
		p.axis("X", 0f);
		// The step into y-1 takes several frames, and the officer is airborne until it ends, so
		// the next key must wait for it.
		while (g.player.isAirborne())
			p.frames(1);
		p.key("DPAD_LEFT", 5);
		// Y is 17.5, one cell down from 18.5. DPAD_LEFT toward the ammo cell at y=16 was refused.
		assertEquals(-24.5f, g.player.x, 0f);
		assertEquals(17.5f, g.player.y, 0f);
		// Frames run in batches of 10 until the counter reaches at least 260.
		while (g.getFrameCount() < 260)
			p.frames(10);
		final float health = Float.parseFloat(Ground.get(g, a, "SELECT HEALTH FROM UNITS WHERE TYPE='MYSELF'"));
		// Health may have risen above 0.5 by now but must stay under 0.52, so healing is slow.
		assertTrue(String.valueOf(health), health > 0.5f && health < 0.52f);
	}

	/**
	 * Planar distance only, from the x and y gaps; the camera's height offset is asserted on its
	 * own.
	 */
	private static float distance(Battlefield g) {
		return (float) Math.hypot(g.cameraPos.x - g.player.x, g.cameraPos.y - g.player.y);
	}
}
