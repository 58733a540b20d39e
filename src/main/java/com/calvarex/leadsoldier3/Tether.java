package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.Vector3;

/**
 * Tether is itself a vector; advance moves it along its velocity and lowers the velocity in z.
 */
final class Tether extends Vector3 {

	Vector3 velocity;

	Tether(float x, float y, float z, Vector3 velocity) {
		super(x, y, z);
		this.velocity = velocity;
	}

	void advance(float dt, float fall) {
		// The velocity is shared by reference, so subZ below changes the caller's vector too.
		addScaled(dt, velocity);
		velocity.subZ(fall);
	}

}
