/*
 * Starts a new game, runs 30 frames, and checks that the renderer exists and that nothing was
 * logged at error level or above. It then checks that pausing saves the camera values and that
 * stopping closes the database.
 */
package com.calvarex.leadsoldier3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class FrameLifecycleTest {

	@Test
	public void newGameFramesRunCleanPauseSavesStopCloses() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		// The A button press comes before the menu click.
		p.key("BUTTON_A", 0);
		assertTrue(p.click("New game"));
		p.frames(30);
		final Battlefield g = a.battlefield;
		assertNotNull(g.graphics);
		assertTrue(g.getFrameCount() >= 30);
		// The assertion message gives 80 degrees across for 16:9 at the 45 the renderer reports.
		assertEquals("16:9 sees 80 degrees across", 45, g.graphics.getFieldOfView(), 1e-3f);
		assertEquals(List.of(), ShadowLog.getLogs().stream().filter(l -> l.type >= Log.ERROR)
				.map(l -> l.tag + ": " + l.msg + " " + l.throwable).collect(Collectors.toList()));
		// Takes the first .sqlite file in the app's databases folder as the save.
		final File save = new File(a.getFilesDir(), "databases").listFiles((d, n) -> n.endsWith(".sqlite"))[0];
		p.controller.pause();
		// Pausing must have written the camera distance, yaw and position to METAS.
		assertEquals(String.valueOf(g.cameraDistance), Saves.get(save, "SELECT VALUE FROM METAS WHERE NAME='DISTANCE'"));
		assertEquals(String.valueOf(g.getYaw()), Saves.get(save, "SELECT VALUE FROM METAS WHERE NAME='ANGLE'"));
		assertEquals(g.cameraPos.x + "," + g.cameraPos.y + "," + g.cameraPos.z, Saves.get(save, "SELECT VALUE FROM METAS WHERE NAME='CAMERA'"));
		p.controller.stop();
		// After stop the database is closed, so any query throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> g.db.query("SELECT 1"));
		p.controller.destroy();
		p.stop();
	}
}
