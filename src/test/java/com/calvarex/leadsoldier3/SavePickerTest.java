/*
 * Tests the rows of the save picker. Saves are written by hand with known scores, units,
 * screenshots and modified times, and the picker is opened with BUTTON_A. The expected row text is
 * built by label() from the file's own date and size. The row icons are taken from each row's left
 * compound drawable and compared pixel by pixel with drawables or the stored screenshot.
 */
package com.calvarex.leadsoldier3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.calvarex.collect.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class SavePickerTest {

	@Test
	public void listsSavesNewestFirstWithScoreAndThumbnail() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		final SQLiteDatabase d = Saves.create(a, 1500000000000L, 1234);
		// Health 0.734 shows as 73% and ammo 42 as "42a".
		d.execSQL("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z,HEALTH,AMMO) VALUES('MYSELF','OFFICER',0,0,8,0.734,42)");
		// A plain blue 240 by 135 JPEG is stored as the save's screenshot, so its row icon must
		// come out blue.
		final Bitmap blue = Bitmap.createBitmap(240, 135, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		blue.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
		d.execSQL("INSERT INTO SCREENSHOT VALUES(?)", new Object[] { jpeg.toByteArray() });
		d.close();
		final File older = Saves.file(a, 1500000000000L), newer = Saves.officer(a, 1400000000000L, 7, 100);
		// The save created later gets the older modified time. The list below puts the other save
		// first, so rows are ordered by last modified, newest first, and not by file name.
		older.setLastModified(1700000000000L);
		newer.setLastModified(1700000060000L);
		p.key("BUTTON_A", 0);
		final AlertDialog picker = (AlertDialog) p.dialog();
		// The newer save's officer has the default HEALTH of 1 and ammo 100, so its row reads "7
		// (100%, 100a)".
		assertArrayEquals(new String[] { label(newer, 1400000000000L, "7 (100%, 100a)"), label(older, 1500000000000L, "1234 (73%, 42a)") },
				Play.rows(picker));
		// A save with an empty SCREENSHOT table shows R.drawable.thumb as its icon.
		assertTrue(icon(picker, 0).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.thumb)));
		final int shot = icon(picker, 1).getPixel(120, 67);
		// The centre pixel is checked with margins rather than for an exact value, since JPEG is
		// lossy.
		assertTrue(Integer.toHexString(shot), Color.blue(shot) > 200 && Color.red(shot) < 50);
	}

	@Test
	public void deadSaveHasBadgeAndNoCopyUnreadableFileLeftOut() throws Exception {
		final Play p = new Play();
		final MainActivity a = p.start();
		// A save with no units: the row reads 0% and 0a.
		Saves.create(a, 1500000000000L, 50).close();
		final File junk = Saves.file(a, 1600000000000L);
		// A file with the save's name pattern but text inside; it gets no row and is gone after
		// the picker opens.
		try (FileWriter w = new FileWriter(junk)) {
			w.write("not a database, just text that is long enough to fill a header of one hundred bytes or more...........");
		}
		p.key("BUTTON_A", 0);
		final AlertDialog picker = (AlertDialog) p.dialog();
		assertEquals(1, Play.rows(picker).length);
		assertTrue(Play.rows(picker)[0].startsWith("Score : 50 (0%, 0a)"));
		assertFalse(junk.exists());
		final Bitmap row = icon(picker, 0), thumb = BitmapFactory.decodeResource(a.getResources(), R.drawable.thumb),
				dead = BitmapFactory.decodeResource(a.getResources(), R.drawable.dead);
		// Away from the badge, the icon matches the default thumb pixel for pixel.
		assertEquals(thumb.getPixel(120, 100), row.getPixel(120, 100));
		// The centre of the dead badge lines up with a point half a badge in from the icon's top
		// right corner.
		assertEquals(dead.getPixel(dead.getWidth() / 2, dead.getHeight() / 2),
				row.getPixel(row.getWidth() - dead.getWidth() / 2, dead.getHeight() / 2));
		assertTrue(p.click("Score : 50"));
		final AlertDialog slot = (AlertDialog) p.dialog();
		assertEquals(View.VISIBLE, slot.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.VISIBLE, slot.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// The slot dialog of a dead save shows positive and negative buttons but hides the neutral
		// one, which is the Copy the test name refers to.
		assertEquals(View.GONE, slot.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
	}

	/**
	 * Three lines: the score text, the file's last modified date, and the creation date with the
	 * file size.
	 */
	private static String label(File f, long created, String score) {
		return "Score : " + score + "\n" + MainActivity.DATE_FORMAT.format(new Date(f.lastModified())) + "\n(created on "
				+ MainActivity.DATE_FORMAT.format(new Date(created)) + ") " + TextUtils.formatSize(f.length());
	}

	/**
	 * The row is rendered through the adapter, and its left compound drawable is expected to be a
	 * BitmapDrawable.
	 */
	private static Bitmap icon(AlertDialog d, int row) {
		final TextView v = (TextView) d.getListView().getAdapter().getView(row, null, d.getListView());
		return ((BitmapDrawable) v.getCompoundDrawables()[0]).getBitmap();
	}
}
