/*
 * Accepts only combat units within distance 2.0 of the owner sprite, and any other object fails
 * the cast.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.collect.Filter;

class NearZoneFilter implements Filter {
	final ObjectSprite owner;

	NearZoneFilter(ObjectSprite owner) {
		this.owner = owner;
	}

	public boolean isNear(CombatUnit unit) {
		return owner.distanceTo(unit) <= 2.0F;
	}

	@Override
	public boolean accept(Object object) {
		return isNear((CombatUnit) object);
	}
}
