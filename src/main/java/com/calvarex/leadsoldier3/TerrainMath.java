/*
 * Static helpers for terrain and positions. Noise comes from a fixed-seed simplex generator, so
 * the same coordinates always give the same values. Distances treat z as eighths of a horizontal
 * unit, and x, y and z can be packed into a single long key.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.SimplexNoise;

public class TerrainMath {

	private static final SimplexNoise NOISE = new SimplexNoise(0L);

	static float clamp(final float h1, final float min, final float max) {
		return h1 <= min ? min : h1 >= max ? max : h1;
	}

	/**
	 * Scales the blend by 32 and clamps it to -100..100 before narrowing, so it fits a byte: a
	 * blend of 1 gives 32 and a blend of 5 gives 100.
	 */
	public static byte heightCode(float x, float y, float z, float surfaceHeight,
			float roughness) {
		return (byte) (int) clamp(32.0f * heightBlend(x, y, z, surfaceHeight, roughness),
				-100.0f, 100.0f);
	}

	public static float noise2(float x, float y) {
		return 16.0f * NOISE.noise2D(x * 0.0091743115f, y * 0.0091743115f)
				+ 8.0f * NOISE.noise2D(x * 0.0019120459f,
						y * 0.0019120459f);
	}

	/**
	 * The result stays in 0.15..15 because the noise term is first clamped to 0.01..1.
	 */
	public static float fractalNoise(float x, float y) {
		return 15.0f * clamp(0.5f + 0.75f * NOISE.noise2D(x * 0.0038910506f, y
				* 0.0038910506f), 0.01f, 1.0f);
	}

	private static float noise3(float x, float y, float z) {
		return NOISE.noise3D(x * 0.03846154F, y
				* 0.03846154F, z
				* 0.03846154F);
	}

	private static float heightBlend(float x, float y, float z, float surfaceHeight,
			float roughness) {
		// Positive below the surface and negative above it, shifted by 3D noise times roughness.
		return surfaceHeight - z + noise3(x, y, z) * roughness;
	}

	public static float distance(final int x1, final int y1, final int z1,
			final int x2, final int y2, final int z2) {
		// The z difference is scaled by 1/8, so points (0,0,0) and (3,4,16) give sqrt(9+16+4),
		// about 5.39.
		return (float) Math.sqrt(square(x2 - x1) + square(y2 - y1)
				+ sq((z2 - z1) * 0.125f));
	}

	private static float sq(float ffz) {
		return ffz * ffz;
	}

	public static float weightedDistance(CombatUnit me, int x1, int y1, int z1,
			int x2, int y2, int z2) {
		return distance(x1, y1, z1, x2, y2, z2)
				/ me.getStepSpeed(z1, z2);
	}


	private static int wrapCoord(int i) {
		// Sign-extends a 21-bit field: values from 0x100000 up become negative, so 0x1fffff
		// unpacks to -1.
		return i >= 0x100000 ? i - 0x200000 : i;
	}

	public static int zoneIndex(float coord) {
		// One zone spans 32 units; floor keeps negatives correct, e.g. -1 gives zone -1.
		return MathUtils.floorToInt(coord * 0.03125f);
	}

	private static int square(int i) {
		return i * i;
	}

	public static int pack2(int oa, int ob) {
		return oa << 16 | ob & 0xffff;
	}

	public static int unpackX(long cell) {
		return wrapCoord(((int) (cell >>> 30)) & 0x1fffff);
	}

	public static int unpackY(long cell) {
		return wrapCoord(((int) (cell >>> 9)) & 0x1fffff);
	}

	public static int unpackZ(long cell) {
		return ((int) cell) & 0x1ff;
	}
	
	public static long packKey(final int x, final int y, final int z) {
		// Packs x and y as 21-bit two's-complement fields and z as an unsigned 9-bit field
		// (0..511); unpackX shifts by 30 and unpackY by 9 to undo it.
		return ((((x) & 0x1fffffl) << 21) | ((y) & 0x1fffffl)) << 9 | (z) & 0x1ffl;
	}
}
