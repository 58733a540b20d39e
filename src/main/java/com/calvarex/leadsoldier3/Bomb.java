package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.MathUtils;
import java.io.IOException;

/**
 * A timed object that fades from full opacity to zero and then explodes. It never collides.
 */
final class Bomb extends ObjectSprite {

	Bomb(Battlefield world, int unitId, float x, float y, float z, float radius) {
		super(world, unitId, UnitSubtype.BOMB, x, y, z, radius);
	}

	@Override
	public boolean update(int frame, float frameTime) throws IOException {
		// Opacity is tracked in tenths so the stored health only changes once per tenth. For
		// example, 0.96 and 0.91 both give 9, so no write is made between them.
		int lastValue = MathUtils.floorToInt(opacity * 10);
		// Opacity falls by one tenth per second of frame time, so a bomb at opacity 1 explodes
		// after about ten seconds.
		opacity -= frameTime / 10;
		boolean killed = opacity <= 0;
		if (killed) {
			opacity = 0;
			removed = true;
			this.world.sound.play("explosion.wav");
			// The explosion burst has 256 particles spread over a radius of 4.
			this.world.addEffect(new ParticleBurst(this, world.getElapsedTime(), 256, 4f), true);
		}
		else if (lastValue != MathUtils.floorToInt(opacity * 10)) {
			// Health is written only when the tenth changes, not on every frame.
			this.world.cancelPendingPress().executeStatement("UPDATE UNITS SET HEALTH=? WHERE IDU=?", opacity, unitId);
		}
		return super.update(frame, frameTime);
	}

	@Override
	boolean collidesWith(CombatUnit other) {
		return false;
	}
}
