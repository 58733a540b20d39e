/*
 * Checks the start page. The browser view loads start.html with the Start button focused. The
 * Start button, a tap on the browser view and the A button each open the saved-game picker, while
 * B finishes the activity.
 */
package com.calvarex.leadsoldier3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartPageTest {

	@Test
	public void startPageOpensPickerAndBQuits() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		assertEquals("file:///android_asset/html/start.html", shadowOf((WebView) a.findViewById(R.id.browser)).getLastLoadedUrl());
		assertTrue(a.findViewById(R.id.buttonStart).isFocused());
		assertTrue(p.click("Start"));
		assertPicker(p);
		a.findViewById(R.id.browser).performClick();
		assertPicker(p);
		p.key("BUTTON_A", 0);
		assertPicker(p);
		assertFalse(a.isFinishing());
		p.key("BUTTON_B", 0);
		assertTrue(a.isFinishing());
	}

	/**
	 * Checks that the open dialog is the picker, then dismisses it so that the next step must open
	 * a picker of its own.
	 */
	private static void assertPicker(Play p) {
		final AlertDialog d = (AlertDialog) p.dialog();
		assertEquals("Select a saved game", shadowOf(d).getTitle());
		d.dismiss();
	}
}
