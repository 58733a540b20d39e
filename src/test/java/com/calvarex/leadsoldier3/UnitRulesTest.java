/*
 * Runs on a bare Battlefield whose Database is a dynamic proxy that records every call, so each
 * test checks the exact SQL and arguments written. Reflection sets the static view heading, the
 * clock and a unit's move.
 */
package com.calvarex.leadsoldier3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvarex.atlas.AbstractRenderer;
import com.calvarex.atlas.Sprite;
import com.calvarex.collect.LongObjectMap;
import com.calvarex.db.Database;
import com.calvarex.engine.math.Vector3;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The unit rules that moving, healing, the score and the drawn sprites rest on, without Android. */
public class UnitRulesTest {

	private final Battlefield world = new Battlefield(null, "rules");
	private final List<String> writes = new ArrayList<>();

	public UnitRulesTest() {
		// Records each statement the game hands to its save file.
		world.db = (Database) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] { Database.class },
				(p, m, a) -> {
					// Logs each call as its first argument, a space and the second argument as an
					// array, then answers null; the score string below ends with that space.
					writes.add(a[0] + " " + Arrays.toString((Object[]) a[1]));
					return null;
				});
		world.unitMap = new LongObjectMap();
	}

	private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
		final Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	@Test
	public void spriteFrameIsTheAngleToTheViewInEighths() throws Exception {
		final float q = (float) Math.PI / 4;
		// Each case is {facing, view heading, frame}. The frame is (facing − heading)/q, rounded
		// and wrapped into 0..7: −q gives 7, 0.4q gives 0, 0.6q gives 1, and 0 − 3q gives 5.
		final float[][] cases = { { 0, 0, 0 }, { 2 * q, 0, 2 }, { -q, 0, 7 }, { 0.4f * q, 0, 0 }, { 0.6f * q, 0, 1 },
				{ 4 * q, 2 * q, 2 }, { 0, 3 * q, 5 } };
		// heading is static, so the finally block resets it for the other tests.
		try {
			for (float[] c : cases) {
				set(Sprite.class, null, "heading", c[1]);
				assertEquals(Arrays.toString(c), (int) c[2], new Enemy(world, 1, 0, 0, 0, c[0], 1, 100).frameIndex());
			}
		} finally {
			set(Sprite.class, null, "heading", 0f);
		}
	}

	@Test
	public void scoreTakesPositivePointsOfALivingPlayerOnly() {
		final String score = "UPDATE METAS SET VALUE=? WHERE NAME='SCORE' ";
		world.addScore(20);
		assertEquals("no player", List.of(), writes);
		world.player = new DivingOfficer(world, 1, UnitSubtype.OFFICER, 0.5f, 0.5f, 2, 0, 1, 100);
		world.addScore(20);
		world.addScore(0);
		world.addScore(-5);
		world.addScore(100);
		// Positive points add up: 20, then 20 + 100 = 120. Adding 0 or −5 writes nothing.
		assertEquals(List.of(score + "[20]", score + "[120]"), writes);
		// A hit of 1 deletes the player's row, and after that no score is written.
		world.player.hit(null, 1);
		world.addScore(20);
		assertEquals(List.of(score + "[20]", score + "[120]", "DELETE FROM UNITS WHERE IDU=? [1]"), writes);
	}

	@Test
	public void stepTakesItsTimeAndHealStopsAtFull() throws Exception {
		final Enemy unit = new Enemy(world, 1, 0.5f, 0.5f, 2, 0, 0.5f, 100);
		final Trajectory still = new Trajectory(unit, new Vector3(unit));
		assertEquals("at least 10 ms", 0.01f, still.endTime - still.startTime, 1e-6f);
		final Trajectory step = new Trajectory(unit, new Vector3(1.5f, 0.5f, 2));
		final float duration = step.endTime - step.startTime;
		assertTrue("a cell takes " + duration, duration > 0.1f);
		// Halfway through the step the unit stands halfway; on the unit's heal frame it heals a little
		// (for unit 1 that is not a frame on which it looks up its zone, so no zones are needed).
		set(CombatUnit.class, unit, "move", step);
		set(AbstractRenderer.class, world, "elapsedSeconds", step.startTime + duration / 2);
		// The heal frame is the low byte of cycle; frame + 256 below shares that byte and heals
		// again.
		final int frame = unit.cycle & 0xff;
		unit.update(frame, 0.03f);
		// Midway through the step from x 0.5 to 1.5, the unit stands at 1.
		assertEquals(1, unit.x, 1e-4f);
		assertEquals(0.5f, unit.y, 1e-4f);
		assertTrue("health " + unit.health, unit.health > 0.5f && unit.health < 0.51f);
		assertEquals("UPDATE UNITS SET HEALTH=? WHERE IDU=? [" + unit.health + ", 1]", writes.get(0));
		unit.health = 0.999f;
		unit.update(frame + 256, 0.03f);
		// 0.999 plus a heal would pass 1, so health is capped at exactly 1.
		assertEquals(1, unit.health, 0);
	}
}
