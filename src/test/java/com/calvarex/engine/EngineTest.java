/*
 * Checks ray-box hits and their limits, seeded simplex noise range and repeatability, and the
 * upward facing of marching-cubes ground. It also checks byte-exact file copies and an XML round
 * trip with escaped text and child removal.
 */
package com.calvarex.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calvarex.engine.atlas.MarchingTables;
import com.calvarex.engine.io.IoUtils;
import com.calvarex.engine.math.Ray;
import com.calvarex.engine.math.RayHit;
import com.calvarex.engine.math.SimplexNoise;
import com.calvarex.engine.math.Vector3;
import com.calvarex.xml.XmlElement;
import com.calvarex.xml.XmlText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Random;

import org.junit.Test;

/** The engine rules that shots, terrain and the save copy rest on. */
public class EngineTest {

	@Test
	public void rayHitsBoxInFrontOnlyWithinLimits() {
		// The ray starts at (0,0,1) and runs along +x.
		final Ray ray = new Ray(new Vector3(0, 0, 1), new Vector3(1, 0, 0));
		// The box spans x 4..5, y -0.5..0.5 and z 0..2, so the ray enters it at x = 4.
		final RayHit hit = ray.intersect(4, -0.5f, 0, 1, 1, 2, 0.1f, 24);
		assertNotNull(hit);
		assertEquals(4, hit.distance, 1e-5f);
		assertEquals(4, hit.hitX, 1e-5f);
		assertEquals(0, hit.hitY, 1e-5f);
		assertEquals(1, hit.z, 1e-5f);
		// This box lies at x -5..-4, behind the origin, so far is negative and below near.
		assertNull("behind", ray.intersect(-5, -0.5f, 0, 1, 1, 2, 0.1f, 24));
		// The entry at 4 is not below maxDist 3.5.
		assertNull("past the limit", ray.intersect(4, -0.5f, 0, 1, 1, 2, 0.1f, 3.5f));
		// y 1..2 excludes the ray's y of 0, and the ray is parallel to that slab, so it never
		// enters.
		assertNull("beside", ray.intersect(4, 1, 0, 1, 1, 2, 0.1f, 24));
	}

	@Test
	public void noiseStaysInRangeAndRepeatsForASeed() {
		final SimplexNoise a = new SimplexNoise(42), b = new SimplexNoise(42), c = new SimplexNoise(43);
		float min = 0, max = 0;
		boolean seedMatters = false;
		for (int i = 0; i < 2000; i++) {
			// 2000 samples along a slanted line, including negative coordinates, so flooring below
			// zero is exercised.
			final float x = i * 0.37f - 300, y = i * 0.71f - 500, z = i * 0.13f;
			final float n2 = a.noise2D(x, y), n3 = a.noise3D(x, y, z);
			// Exact equality: the same seed must give bit-identical results.
			assertEquals(n2, b.noise2D(x, y), 0);
			assertEquals(n3, b.noise3D(x, y, z), 0);
			seedMatters |= n2 != c.noise2D(x, y);
			min = Math.min(min, Math.min(n2, n3));
			max = Math.max(max, Math.max(n2, n3));
		}
		// The bound allows a small margin over 1 for rounding; the next check makes sure the
		// values actually spread out.
		assertTrue(min >= -1.01f && max <= 1.01f);
		assertTrue("spread " + min + ".." + max, min < -0.5f && max > 0.5f);
		assertTrue(seedMatters);
	}

	@Test
	public void groundMeshedWithTerrainLoaderLayoutFacesUp() {
		// A flat ground at 1.4 cuts only the cz = 1 layer. Its four top corners are empty, which
		// gives two triangles in each of 9 columns, so 18 in all.
		assertEquals(18, meshGround(1.4f, 0, 0));
		// A sloped plane crosses several cube cases; each must give triangles that face up.
		assertTrue(meshGround(1.2f, 0.3f, -0.45f) > 0);
	}

	/**
	 * Meshes the ground of height h + ax x + ay y over a 3x3x3 block of cubes as TerrainLoader does (a
	 * bit set for an empty corner, vertices on the edges of EDGE_MASKS, the normal (b-a)x(c-a)) and
	 * returns the triangle count; fails on a triangle that faces down.
	 */
	private static int meshGround(float h, float ax, float ay) {
		final int[][] corner = { { 0, 0, 0 }, { 1, 0, 0 }, { 1, 1, 0 }, { 0, 1, 0 }, { 0, 0, 1 }, { 1, 0, 1 }, { 1, 1, 1 }, { 0, 1, 1 } };
		final int[][] edge = { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 0 }, { 4, 5 }, { 5, 6 }, { 6, 7 }, { 7, 4 }, { 0, 4 }, { 1, 5 }, { 2, 6 }, { 3, 7 } };
		int count = 0;
		for (int cx = 0; cx < 3; cx++)
			for (int cy = 0; cy < 3; cy++)
				for (int cz = 0; cz < 3; cz++) {
					final float[] d = new float[8];
					int cube = 0;
					for (int i = 0; i < 8; i++) {
						// Ground height minus corner height: positive below the surface, zero or
						// negative above it.
						d[i] = h + ax * (cx + corner[i][0]) + ay * (cy + corner[i][1]) - cz - corner[i][2];
						if (d[i] <= 0)
							cube |= 1 << i;
					}
					final int[] tri = MarchingTables.TRI_TABLE[cube];
					// Each row of TRI_TABLE lists edge triples and ends with -1.
					for (int t = 0; tri[t] != -1; t += 3, count++) {
						final float[][] v = new float[3][3];
						for (int k = 0; k < 3; k++) {
							// Every edge a triangle uses must be flagged in EDGE_MASKS for that
							// cube.
							assertTrue((MarchingTables.EDGE_MASKS[cube] & 1 << tri[t + k]) != 0);
							final int a = edge[tri[t + k]][0], b = edge[tri[t + k]][1];
							// The edge point where d crosses zero: for d[a] = 0.4 and d[b] = -0.6,
							// s = 0.4, which is 40% of the way from a to b.
							final float s = d[a] / (d[a] - d[b]);
							for (int j = 0; j < 3; j++)
								v[k][j] = corner[a][j] + s * (corner[b][j] - corner[a][j]);
						}
						// The z component of (v1 - v0) × (v2 - v0); positive means the triangle
						// faces up.
						final float nz = (v[1][0] - v[0][0]) * (v[2][1] - v[0][1]) - (v[1][1] - v[0][1]) * (v[2][0] - v[0][0]);
						assertTrue("cube " + cube + " faces down", nz > 0);
					}
				}
		return count;
	}

	@Test
	public void copyFileCopiesTheBytes() throws IOException {
		final File from = File.createTempFile("save", ".sqlite"), to = new File(from.getPath() + ".copy");
		// 20000 bytes span three reads of the 8 KB copy buffer.
		final byte[] bytes = new byte[20000];
		new Random(1).nextBytes(bytes);
		Files.write(from.toPath(), bytes);
		IoUtils.copyFile(from, to);
		assertArrayEquals(bytes, Files.readAllBytes(to.toPath()));
		assertTrue(from.delete() && to.delete());
		// Once the source is deleted, opening it throws FileNotFoundException, which is an
		// IOException.
		assertThrows(IOException.class, () -> IoUtils.copyFile(from, to));
	}

	@Test
	public void xmlRoundTripKeepsTextAndChildren() throws IOException {
		// The attribute value is the literal text "&lt;", so its ampersand must be escaped on
		// output.
		final XmlElement root = new XmlElement(null, "r").setAttribute("v", "&lt;");
		new XmlText(root, "a&amp;b \ud83d\ude00");
		final String xml = root.toString();
		// The surrogate pair must be written as one numeric character reference, as the assertion
		// checks.
		assertTrue(xml, xml.contains("&#128512;"));
		// Non-ASCII text is escaped, so reading the output as US-ASCII must lose nothing.
		final XmlElement back = XmlElement.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.US_ASCII)));
		assertEquals(xml, back.toString());
		// Unescaped UTF-8 input must decode to the right characters.
		final XmlElement utf8 = XmlElement.parse(new ByteArrayInputStream("<r v=\"\u00e9\">\u00fc</r>".getBytes(StandardCharsets.UTF_8)));
		assertEquals("\u00e9", utf8.getAttribute("v"));

		new XmlElement(back, "a");
		new XmlText(back, "t");
		new XmlElement(back, "b");
		final Iterator it = back.getChildren().iterator();
		// Removes the first child through the iterator; the children list must support removal.
		it.next();
		it.remove();
		assertEquals("b", back.getChild(null).name);
	}
}
