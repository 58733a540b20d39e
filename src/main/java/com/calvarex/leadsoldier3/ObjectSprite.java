/*
 * Base for map objects drawn from one sprite sheet at the frame given by their subtype's slot.
 * Each update removes a flagged object, or on collision passes removes it when it touches a combat
 * unit in a near zone. Otherwise it defers to the inherited update.
 */
package com.calvarex.leadsoldier3;

import java.io.IOException;

abstract class ObjectSprite extends Unit {

	private final int frame;
	boolean removed;
	
	ObjectSprite(Battlefield world, int idu,
			UnitSubtype subtype, float x, float y, float z, float health) {
		super(world, idu, UnitType.OBJECT, subtype, x, y, z, health);
		frame = subtype.slot;
	}

	@Override
	protected final String spriteName() {
		return "objects.png";
	}

	@Override
	public boolean update(int pass, final float delta) throws IOException {
		boolean done;
		if (removed) {
			this.world.removeUnit(this, true);
			done = false;
		} else {
			// collisions are checked only every 64th pass, staggered per unit
			if(((this.cycle ^ pass) & 63)==0) {
				for (CombatUnit target : (CombatUnit[])this.world.entities.findAll(CombatUnit.class,
						new NearZoneFilter(this))) {
					if (collidesWith(target)) {
						this.world.removeUnit(this, true);
						return false;
					}
				}
			}
			done = super.update(pass, delta);
		}
		return done;
	}

	abstract boolean collidesWith(CombatUnit l);

	@Override
	protected final int frameIndex() {
		return frame;
	}
}
