package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.MathUtils;
import java.io.IOException;

/**
 * A timed object whose health runs down from 1 to zero and then explodes. It never collides.
 */
final class Bomb extends ObjectSprite {

	Bomb(Battlefield world, int unitId, float x, float y, float z, float health) {
		super(world, unitId, UnitSubtype.BOMB, x, y, z, health);
	}

	@Override
	public boolean update(int frame, float frameTime) throws IOException {
		// Health is tracked in tenths so the stored health only changes once per tenth. For
		// example, 0.96 and 0.91 both give 9, so no write is made between them.
		int lastValue = MathUtils.floorToInt(health * 10);
		// Health falls by one tenth per second of frame time, so a bomb at health 1 explodes
		// after about ten seconds.
		health -= frameTime / 10;
		boolean killed = health <= 0;
		if (killed) {
			health = 0;
			removed = true;
			this.world.sound.play("explosion.wav");
			// The explosion burst has 256 particles spread over a radius of 4.
			this.world.addEffect(new ParticleBurst(this, world.getElapsedTime(), 256, 4f), true);
		}
		else if (lastValue != MathUtils.floorToInt(health * 10)) {
			// Health is written only when the tenth changes, not on every frame.
			this.world.getDatabase().executeStatement("UPDATE UNITS SET HEALTH=? WHERE IDU=?", health, unitId);
		}
		return super.update(frame, frameTime);
	}

	@Override
	boolean collidesWith(CombatUnit other) {
		return false;
	}
}
