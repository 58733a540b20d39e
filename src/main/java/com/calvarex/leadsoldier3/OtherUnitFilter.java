/*
 * Selects shootNearest candidates: not the shooter, not dead, and accepted by the shooter's
 * isValidTarget.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.collect.Filter;

class OtherUnitFilter implements Filter {
	final CombatUnit owner;

	OtherUnitFilter(CombatUnit owner) {
		this.owner = owner;
	}

	public boolean accepts(CombatUnit other) {
		return other != owner && !other.isDead() && owner.isValidTarget(other);
	}

	@Override
	public boolean accept(Object other) {
		return accepts((CombatUnit) other);
	}
}
