/*
 * Adapts Cow.isValidTarget to the Filter used by entities.findAll in Cow.findTarget, casting each
 * candidate to CombatUnit.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.collect.Filter;

class CowTargetFilter implements Filter {
	final Cow owner;

	CowTargetFilter(Cow owner) {
		this.owner = owner;
	}

	public boolean accepts(CombatUnit other) {
		return owner.isValidTarget(other);
	}

	@Override
	public boolean accept(Object other) {
		return accepts((CombatUnit) other);
	}
}
