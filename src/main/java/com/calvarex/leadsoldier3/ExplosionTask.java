package com.calvarex.leadsoldier3;

import java.util.concurrent.Callable;

class ExplosionTask implements Callable {

	final Battlefield game;
	private final ParticleBurst explosion;

	ExplosionTask(Battlefield battlefield, ParticleBurst burst) {
		game = battlefield;
		explosion = burst;
	}

	/**
	 * Stores the explosion, reloads every zone within 5 units, then hits each unit the range
	 * filter accepts.
	 */
	public Void explode() {
		game.db.executeUpdate("INSERT INTO EXPLOSIONS(X,Y,Z) VALUES(?,?,?)", explosion.x, explosion.y, explosion.z);
		// The ±5 range is turned into cell indices; both ends are included by the loops.
		int xr1 = TerrainMath.zoneIndex(explosion.x - 5f), xr2 = TerrainMath.zoneIndex(explosion.x + 5f);
		int yr1 = TerrainMath.zoneIndex(explosion.y - 5f), yr2 = TerrainMath.zoneIndex(explosion.y + 5f);
		for (; xr1 <= xr2; xr1++) {
			for (int yq = yr1; yq <= yr2; yq++) {
				Zone zone = game.tileMap.getZone(xr1, yq);
				if (zone != null) {
					zone.reload();
				}
			}
		}
		for (CombatUnit victim : (CombatUnit[]) game.entities.findAll(CombatUnit.class, new UnitRangeFilter(this, explosion))) {
			// Damage is credited to the player, which may be null after death.
			victim.hit(game.player, 1f);
		}
		return null;
	}

	@Override
	public Object call() {
		return explode();
	}
}
