/*
 * Filter for entity searches that accepts a CombatUnit only when its wasRecentlyHit reports true.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.collect.Filter;

class AliveFilter implements Filter {

	final Battlefield game;

	AliveFilter(Battlefield gameInstance) {
		game = gameInstance;
	}

	public boolean isAlive(CombatUnit unit) {
		return unit.wasRecentlyHit();
	}

	@Override
	public boolean accept(Object unit) {
		return isAlive((CombatUnit) unit);
	}
}
