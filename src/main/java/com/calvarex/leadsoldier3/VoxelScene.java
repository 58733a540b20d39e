/*
 * Loads a voxel model from a zip asset whose scene.xml gives bounds, filled cells with one byte
 * each, and textured triangles handed to ShapeModel. Cells sit in a flat array, x slowest and z
 * fastest, with a BitSet marking the filled ones so the two placement methods visit only those.
 * Both rotate each cell into a 32-wide grid by an Orientation and offsets; renderTo zeroes corner
 * entries, markNearby copies cell values into columns and marks a footprint.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.atlas.Color;
import com.calvarex.atlas.Renderer;
import com.calvarex.shape.CyclicNode;
import com.calvarex.shape.Orientation;
import com.calvarex.shape.ShapeModel;
import com.calvarex.shape.Triangle;
import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;
import com.calvarex.xml.XmlElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class VoxelScene extends ShapeModel {
	/**
	 * Kept apart from cells because a filled cell may hold the value 0.
	 */
	private final BitSet filled;
	private final byte[] cells;
	public final int width, depth, height, scale;
	public final int minX, minY, minZ, maxX, maxY, maxZ;

	public VoxelScene(final Renderer renderer, final String basePath, final int scale) throws IOException {
		final ZipInputStream zis = new ZipInputStream(renderer.openAsset(basePath + ".zip"));
		final XmlElement xml;
		try {
			ZipEntry entry;
			// Entries are skipped until scene.xml; reaching the end first throws, and the finally
			// closes the stream either way.
			do {
				entry = zis.getNextEntry();
				if (entry == null) {
					throw new IllegalStateException("model not found");
				}
			} while (!entry.getName().equals("scene.xml"));
			xml = XmlElement.parse(zis);
		} finally {
			zis.close();
		}
		// X and Y bounds are widened to multiples of scale: with scale 4, xmin 5 gives (5 - 3) / 4
		// * 4 = 0 and xmax 5 gives (5 + 3) / 4 * 4 = 8. Z bounds are used as given.
		final int halfBlockRound = scale - 1;
		minX = ((Integer.parseInt(xml.getAttribute("xmin")) - halfBlockRound) / scale) * scale;
		maxX = ((Integer.parseInt(xml.getAttribute("xmax")) + halfBlockRound) / scale) * scale;
		minY = ((Integer.parseInt(xml.getAttribute("ymin")) - halfBlockRound) / scale) * scale;
		maxY = ((Integer.parseInt(xml.getAttribute("ymax")) + halfBlockRound) / scale) * scale;
		minZ = Integer.parseInt(xml.getAttribute("zmin"));
		maxZ = Integer.parseInt(xml.getAttribute("zmax"));
		width = maxX - minX;
		depth = maxY - minY;
		height = maxZ - minZ;
		this.scale = scale;
		renderer.logInfo("load model " + basePath + ", " + minX + ","
				+ minY + ";" + maxX + "," + maxY);
		cells = new byte[width * depth * height];
		filled = new BitSet(cells.length);
		for (final XmlElement col : xml.getChild("columns").getChildrenNamed("col")) {
			// Shifting by the minimums makes local coordinates start at 0.
			final int x = Integer.parseInt(col.getAttribute("x")) - minX;
			final int y = Integer.parseInt(col.getAttribute("y")) - minY;
			for (final XmlElement cell : col.getChildrenNamed("c")) {
				final int z = Integer.parseInt(cell.getAttribute("z")) - minZ;
				final int index = cellIndex(x, y, z);
				filled.set(index);
				cells[index] = (byte) Integer.parseInt(cell.getAttribute("b"));
			}
		}
		final ArrayList<CyclicNode> nodes = new ArrayList<CyclicNode>();
		final ArrayList<Triangle> triangles = new ArrayList<Triangle>();
		for (final XmlElement poly : xml.getChild("triangles")
				.getChildrenNamed("p")) {
			final int id = poly.getInt("id");
			final int color = Color.parseColor(poly.getAttribute("c")).packed;
			final Vector3 normal = new Vector3(poly.getFloat("nx"), poly.getFloat("ny"), poly.getFloat("nz"));
			for (final Object child : poly.getChildren()) {
				if (((XmlElement) child).name.equals("v")) {
					// Positions are scaled by 8/64 and shifted by the minimums; texture
					// coordinates are scaled by 4/64.
					final Vector3 pos = new Vector3(
							((XmlElement) child).getFloat("x") * 8f / 64 - minX,
							((XmlElement) child).getFloat("y") * 8f / 64 - minY,
							((XmlElement) child).getFloat("z") * 8f / 64 - minZ);
					nodes.add(new CyclicNode(id, pos, normal, ((XmlElement) child).getFloat("tx") * 4f / 64, ((XmlElement) child).getFloat("ty") * 4f / 64, color));
				} else if (((XmlElement) child).name.equals("t")) {
					triangles.add(new Triangle(((XmlElement) child).getShort("v1"), ((XmlElement) child).getShort("v2"), ((XmlElement) child).getShort("v3")));
				}
			}
		}
		setNodes(nodes);
		setTriangles(triangles);
	}

	/**
	 * Inverse of cellIndex: with depth 2 and height 3, index 17 gives x 17 / 6 = 2, y 17 / 3 % 2 =
	 * 1, z 17 % 3 = 2, and (2 * 2 + 1) * 3 + 2 = 17.
	 */
	private int xOf(final int index) {
		return (index / (depth * height)) % width;
	}

	/**
	 * Flattens a 32-wide grid with y fastest; results stay within 0..1023 only when both values
	 * are within 0..31.
	 */
	private static int columnIndex(final int x, final int y) {
		final int expectedWidth = 32;
		return (x * expectedWidth) + y;
	}

	private int cellIndex(final int x, final int y, final int z) {
		return (x * depth + y) * height + z;
	}

	private int yOf(final int index) {
		return (index / height) % depth;
	}

	// index into a 33-wide grid of cell corners
	private static int pixelIndex(final int x, final int y, final int z) {
		final int heightMap = 1 << 5;
		return ((x * (heightMap + 1)) + y) * (heightMap + 1) + z;
	}

	private int zOf(final int index) {
		return index % height;
	}

	/**
	 * Zeroes the eight corner entries of each filled cell after rotating its x and y by the
	 * orientation and adding left and top; z is only shifted by bottom.
	 */
	public void renderTo(final int left, final int top, final int bottom, final byte[] output, final Orientation orientation) {
		int x, y, z;
		for (int index = filled.nextSetBit(0); index >= 0; index = filled
				.nextSetBit(index + 1)) {
			x = xOf(index);
			y = yOf(index);
			z = zOf(index);
			// The new x is held in px because transformY still needs the untransformed x.
			final int px = orientation.transformX(x, y, scale) + left;
			y = orientation.transformY(x, y, scale) + top;
			x = px;
			z += bottom;
			output[pixelIndex(x, y, z)] = 0;
			output[pixelIndex(x, y, (z + 1))] = 0;
			output[pixelIndex(x, (y + 1), z)] = 0;
			output[pixelIndex(x, (y + 1), (z + 1))] = 0;
			output[pixelIndex((x + 1), y, z)] = 0;
			output[pixelIndex((x + 1), y, (z + 1))] = 0;
			output[pixelIndex((x + 1), (y + 1), z)] = 0;
			output[pixelIndex((x + 1), (y + 1), (z + 1))] = 0;
		}
	}

	/**
	 * Copies each filled cell's value into a 32-high column array created on first use, then sets
	 * footprint bits for the 5-by-5 block of columns around it, clamped to 0..31.
	 */
	public void markNearby(final int left, final int top, final int bottom, final byte[][] columns, final Orientation orientation, final BitSet footprint) {
		int x, y, z;
		for (int index = filled.nextSetBit(0); index >= 0; index = filled
				.nextSetBit(index + 1)) {
			x = xOf(index);
			y = yOf(index);
			z = zOf(index);
			final int px = orientation.transformX(x, y, scale) + left;
			y = orientation.transformY(x, y, scale) + top;
			x = px;
			z += bottom;
			final int i = columnIndex(x, y);
			if (columns[i] == null) {
				columns[i] = new byte[32];
			}
			columns[i][z] = cells[index];
			// mark every column within two cells of this one
			for (int dx = -2; dx <= 2; dx++) {
				final int ax = MathUtils.clampInt(x + dx, 0, 31);
				for (int dy = -2; dy <= 2; dy++) {
					final int ay = MathUtils.clampInt(y + dy, 0, 31);
					footprint.set(columnIndex(ax, ay));
				}
			}
		}
	}
}
