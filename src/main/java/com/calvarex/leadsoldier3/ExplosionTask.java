/*
 * Database task queued by Battlefield.addEffect. It records an explosion row, reloads each loaded
 * zone within 5 units of it, then hits every combat unit accepted by UnitRangeFilter for the
 * explosion, crediting game.player with 1.
 */
package com.calvarex.leadsoldier3;

import java.util.concurrent.Callable;

class ExplosionTask implements Callable {

	final Battlefield game;
	private final ParticleBurst explosion;

	ExplosionTask(Battlefield battlefield, ParticleBurst burst) {
		game = battlefield;
		explosion = burst;
	}

	public Void explode() {
		game.db.executeUpdate("INSERT INTO EXPLOSIONS(X,Y,Z) VALUES(?,?,?)", explosion.x, explosion.y, explosion.z);
		// The ±5 range is turned into zone indices; both ends are included by the loops.
		int zoneX = TerrainMath.zoneIndex(explosion.x - 5f), maxZoneX = TerrainMath.zoneIndex(explosion.x + 5f);
		int minZoneY = TerrainMath.zoneIndex(explosion.y - 5f), maxZoneY = TerrainMath.zoneIndex(explosion.y + 5f);
		for (; zoneX <= maxZoneX; zoneX++) {
			for (int zoneY = minZoneY; zoneY <= maxZoneY; zoneY++) {
				// getZone can return null for a zone in range, and such zones are skipped.
				Zone zone = game.tileMap.getZone(zoneX, zoneY);
				if (zone != null) {
					zone.reload();
				}
			}
		}
		for (CombatUnit victim : (CombatUnit[]) game.entities.findAll(CombatUnit.class, new UnitRangeFilter(this, explosion))) {
			victim.hit(game.player, 1f);
		}
		return null;
	}

	@Override
	public Object call() {
		return explode();
	}
}
