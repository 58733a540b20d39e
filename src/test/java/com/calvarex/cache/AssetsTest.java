/*
 * Loads real assets through the project's own readers under Robolectric with native graphics, and
 * checks what they produce. It covers model and voxel meshes, scene sizes and footprints, font
 * glyph widths and vertex counts, color masking, and whether sound assets can be opened by file
 * descriptor.
 */
package com.calvarex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import com.calvarex.atlas.BitmapFont;
import com.calvarex.atlas.Color;
import com.calvarex.atlas.IndexedMesh;
import com.calvarex.atlas.LightingMode;
import com.calvarex.atlas.PrimitiveType;
import com.calvarex.atlas.TextItem;
import com.calvarex.leadsoldier3.VoxelScene;
import com.calvarex.shape.FileShapeModel;
import com.calvarex.shape.Orientation;
import com.calvarex.shape.ShapeModel;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.util.BitSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's assets decode as the project's own readers expect them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetsTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Renders a model once at unit scale and returns its mesh, built. */
	private static IndexedMesh render(GlContext gl, ShapeModel model) {
		final IndexedMesh mesh = gl.createIndexedMesh(LightingMode.ON, true, true);
		model.render(mesh, 0, Color.BLACK.packed, 0, 0, 0, 1, 1, 1, 1, Orientation.ROT_0, 0);
		final int indices = mesh.build();
		// build's result must be positive and a multiple of three, so the mesh holds only whole
		// triangles.
		assertTrue(indices > 0 && indices % 3 == 0);
		return mesh;
	}

	@Test
	public void modelsScenesAndFontDecode() throws Exception {
		// Building the context compiles the twelve shaders read from the assets.
		final GlContext gl = new GlContext(activity, null, new GLSurfaceView(activity), activity);
		for (String name : new String[] { "cylinder5.txt", "sphere32.txt", "cone7.txt" }) {
			final IndexedMesh m = render(gl, new FileShapeModel(gl, name));
			// Each shape stays within about 2 units across in x and z, with 0.01 allowed for
			// rounding, and must have some extent in z.
			assertTrue(name, m.getMaxX() - m.getMinX() <= 2.01f && m.getMaxZ() - m.getMinZ() <= 2.01f && m.getMaxZ() > m.getMinZ());
		}
		for (String name : new String[] { "wa4", "wa3", "wa2i", "wa2l", "door", "tower" }) {
			final VoxelScene scene = new VoxelScene(gl, name, 3);
			// The width and depth must match the 3 passed to the constructor.
			assertTrue(name, scene.width == 3 && scene.depth == 3 && scene.height > 0);
			render(gl, scene);
			// An empty 1024-column array for markNearby; the footprint must get at least one bit.
			final byte[][] columns = new byte[1024][];
			final BitSet footprint = new BitSet();
			scene.markNearby(0, 0, 0, columns, Orientation.ROT_0, footprint);
			assertTrue(name, footprint.cardinality() > 0);
		}
		final BitmapFont font = gl.loadFont("Ubuntu");
		// Both a printable glyph and the space must have a positive advance.
		assertTrue(font.measureText("?") > 0 && font.measureText(" ") > 0);
		assertTrue(font.measureText("W") > font.measureText("i"));
		// é lies outside 32..127, so it must measure the same as '?'.
		assertEquals("outside 32..127 takes '?'", font.measureText("?"), font.measureText("\u00e9"), 0);
		// Makes sure '?' differs from 'i', so that the previous check cannot pass just because
		// every glyph has the same width.
		assertNotEquals(font.measureText("?"), font.measureText("i"), 0);
		try (InputStream in = GlContext.openAsset(activity, "Ubuntu_ascii.png")) {
			final Bitmap glyphs = BitmapFactory.decodeStream(in);
			// The advance table is in texels of a 512-wide sheet, so the sheet's width must stay
			// 512.
			assertEquals("the advance table counts texels of a 512 texture", 512, glyphs.getWidth());
		}
	}

	@Test
	public void glyphsColorsAndLinesKeepWhatTheyAreGiven() throws Exception {
		final GlContext gl = new GlContext(activity, null, new GLSurfaceView(activity), activity);
		final BitmapFont font = gl.loadFont("Ubuntu");
		// "@ @" has three characters. The space adds no quad, so 2 glyphs × 6 vertices × 5 floats
		// = 60.
		font.drawItems(List.of(new TextItem(0, 0, "@ @", 10)));
		final Field vertices = BitmapFont.class.getDeclaredField("vertices");
		vertices.setAccessible(true);
		assertEquals("a quad of 6 vertices of 5 floats for each glyph but the space", 60, ((Buffer) vertices.get(font)).limit());
		// 256 and -1 masked to a byte must pack to the same value as BLACK.
		assertEquals("channels are masked", Color.BLACK.packed, new Color(256, 0, 0, -1).packed);
		// A LINES buffer with one vertex added is not empty.
		assertFalse(gl.createVertexBuffer(PrimitiveType.LINES, 4, true, false).addVertex(0, 0, 0).isEmpty());
	}

	@Test
	public void soundsOpenUncompressed() throws Exception {
		for (String name : new String[] { "dead.wav", "ricochet.wav", "pistol.wav", "explosion.wav", "timebomb.wav", "laugh.wav", "cow.wav", "water.wav" }) {
			// openFd works only on assets stored uncompressed, so this fails for a compressed
			// sound.
			try (AssetFileDescriptor fd = activity.getAssets().openFd(name)) {
				// The standard WAV header is 44 bytes, so a longer file holds some sample data.
				assertTrue(name, fd.getLength() > 44);
			}
		}
	}
}
