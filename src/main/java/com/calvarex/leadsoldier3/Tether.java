package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.Vector3;

/**
 * Tether is itself a vector; moveTo shifts this vector along the anchor direction and lowers the
 * anchor in z.
 */
final class Tether extends Vector3 {

	Vector3 anchor;

	Tether(float tetherDir, float tetherSpeed, float tetherZ, Vector3 originAnchor) {
		super(tetherDir, tetherSpeed, tetherZ);
		anchor = originAnchor;
	}

	void moveTo(float directionChange, float lateralOffset) {
		// The anchor is shared by reference, so subZ below changes the caller's vector too.
		addScaled(directionChange, anchor);
		anchor.subZ(lateralOffset);
	}

}
