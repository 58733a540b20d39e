/*
 * Places particles around an origin, seeded from the burst's hash code. Each frame,
 * updateAndRender moves every particle, emits those still above the cutoff into a vertex buffer
 * and drops the rest. The burst is finished when none remain. setHeatColor is a separate static
 * helper for colouring by a 0–1 value.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.atlas.Renderer;
import com.calvarex.atlas.VertexBuffer;
import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;

/** Burst of particles. */
final class ParticleBurst extends Vector3 {
	final float birthTime;
	private Tether[] particles;
	private int count;

	ParticleBurst(Vector3 origin, float birthTime, int particles, float spread) {
		super(origin);
		int hashCode = hashCode();
		// Avoid a zero seed
		int seed = hashCode == 0 ? 0xCAFEBABE : hashCode;
		this.birthTime = birthTime;
		Tether[] newParticles = new Tether[particles];
		float xo = 0, yo = 0;
		for (int i = 0; i < particles; ++i) {
			if (spread != 0) {
				// Ten-bit seed fields map to [−1, 1): a field of 768 gives 0.5. Spread 0 leaves
				// every particle at the origin.
				xo = (float) ((seed & 1023) - 512) / 512;
				yo = (float) ((seed >>> 10 & 1023) - 512) / 512;
				float offsetSq = xo * xo + yo * yo;
				if (offsetSq > 1) {
					// Bounds the offset between 0 & 1
					float offsetInv = MathUtils.invSqrt(offsetSq);
					xo *= offsetInv;
					yo *= offsetInv;
				}
			}
			// Scrambling after the offset means each particle's offset comes from the previous
			// particle's velocity seed.
			seed = MathUtils.scrambleInt(seed);
			// z lies in [0.25, 1.25], so each particle starts upward; setLength gives every one
			// speed 12.
			Vector3 velocity = new Vector3((float) ((seed >>> 20 & 1023) - 512) / 512,
				(float) ((seed >>> 10 & 1023) - 512) / 512,
				0.25f + ((float) (seed & 1023) / 1023)).setLength(12);
			newParticles[i] = new Tether(x + xo * spread, y + yo * spread, z, velocity);
		}
		this.particles = newParticles;
		this.count = particles;
	}

	/**
	 * Maps a value to a heat color, 0 <= value < 1.
	 */
	static void setHeatColor(Renderer renderer, float value) {
		// The square root, times 3, makes three bands: white to yellow, yellow to red, red to
		// black. Value 0.25 gives 1.5, so band 1 with fraction 0.5 gives colour (1, 0.5, 0).
		value = 3 * MathUtils.sqrtToFloat(MathUtils.clampFloat(value, 0f, 0.9999f));
		int i = MathUtils.floorToInt(value);
		value = 1 - (value - i);
		switch (i) {
			case 0:
				renderer.setColor(1, 1, value, 1);
				break;
			case 1:
				renderer.setColor(1, value, 0, 1);
				break;
			default:
				renderer.setColor(value, 0, 0, 1);
				break;
		}
	}

	boolean updateAndRender(VertexBuffer points, float frameTime) {
		boolean alive = false;
		float fall = 8 * frameTime, limit = z - 2;
		Tether particle;
		for (int i = 0; i < count;) {
			particle = this.particles[i];
			particle.advance(frameTime, fall);
			// A particle lives while it stays above a point 2 units below the origin.
			if (particle.z > limit) {
				points.addVertex(particle);
				i++;
				continue;
			}
			// Replace the fallen particle with the last one
			this.particles[i] = this.particles[--count];
			// i is not advanced, so the particle moved into slot i is handled in this pass.
			this.particles[count] = null;
		}
		alive |= count > 0;
		return alive;
	}
}
