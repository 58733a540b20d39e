/*
 * Tests the unit menu that the X button opens: putting scuba gear on and off, laying a bomb, and
 * the refusals. Each change is checked on the in-memory DivingOfficer and in the save file, which
 * is read after Saves.flush so that pending writes are in it.
 */
package com.calvarex.leadsoldier3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.calvarex.atlas.Sprite;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class UnitMenuTest {

	@Test
	public void unitMenuScubaOnOffAndBomb() throws Exception {
		final Play p = new Play();
		final Battlefield g = Saves.load(p, 30);
		final File f = Saves.file(p.activity, 1500000000000L);
		final DivingOfficer o = g.player;
		p.key("BUTTON_X", 0);
		// The rows do not follow the current gear: both scuba rows appear together.
		assertArrayEquals(new String[] { "Put on scuba gear", "Take off scuba gear", "Lay a bomb" }, Play.rows((AlertDialog) p.dialog()));
		assertTrue(p.click("Put on scuba gear"));
		assertNull(p.dialog());
		Saves.flush(g);
		assertEquals(UnitSubtype.SCUBA, o.subtype);
		assertEquals("SCUBA", Saves.get(f, "SELECT SUBTYPE FROM UNITS WHERE TYPE='MYSELF'"));
		p.key("BUTTON_X", 0);
		assertTrue(p.click("Take off scuba gear"));
		Saves.flush(g);
		assertEquals(UnitSubtype.OFFICER, o.subtype);
		assertEquals("OFFICER", Saves.get(f, "SELECT SUBTYPE FROM UNITS WHERE TYPE='MYSELF'"));
		p.key("BUTTON_X", 0);
		assertTrue(p.click("Lay a bomb"));
		// Saves.load got 30 and the bomb leaves 10, a cost of 20, which matches the refusal
		// message in the next test.
		assertEquals(10, o.ammo);
		assertEquals("10", Saves.get(f, "SELECT AMMO FROM UNITS WHERE TYPE='MYSELF'"));
		// The save holds the bomb at -10 -10, while its sprite stands at -9.5, which is 0.5 higher
		// in both x and y.
		assertEquals("-10 -10 32", Saves.get(f, "SELECT X||' '||Y||' '||Z FROM UNITS WHERE TYPE='OBJECT' AND SUBTYPE='BOMB'"));
		final Sprite[] bombs = g.entities.findAll(Bomb.class);
		assertEquals(1, bombs.length);
		assertEquals("-9.5 -9.5 3.0", bombs[0].x + " " + bombs[0].y + " " + bombs[0].z);
	}

	@Test
	public void unitMenuRefusesAtDepthUnder20AmmoAndWhileMoving() throws Exception {
		final Play p = new Play();
		final Battlefield g = Saves.load(p, 19);
		final DivingOfficer o = g.player;
		// Puts the officer under water in scuba gear, so taking the gear off must be refused.
		o.subtype = UnitSubtype.SCUBA;
		o.z = -1f;
		p.key("BUTTON_X", 0);
		assertTrue(p.click("Take off scuba gear"));
		assertEquals("Come up out of the water first", ShadowToast.getTextOfLatestToast());
		assertEquals(UnitSubtype.SCUBA, o.subtype);
		p.key("BUTTON_X", 0);
		assertTrue(p.click("Lay a bomb"));
		assertEquals("A bomb needs 20 ammo", ShadowToast.getTextOfLatestToast());
		// 19 is one short of the 20 a bomb needs, so no ammo is spent and no Bomb appears.
		assertEquals(19, o.ammo);
		assertEquals(0, g.entities.findAll(Bomb.class).length);
		Saves.flush(g);
		assertEquals("19 0", Saves.get(Saves.file(p.activity, 1500000000000L),
				"SELECT AMMO||' '||(SELECT COUNT(*) FROM UNITS WHERE SUBTYPE='BOMB') FROM UNITS WHERE TYPE='MYSELF'"));
		// While the officer is moving, X opens no menu.
		Saves.move(o, 1f);
		p.key("BUTTON_X", 0);
		assertNull(p.dialog());
	}
}
