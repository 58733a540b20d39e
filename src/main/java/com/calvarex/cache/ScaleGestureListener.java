/*
 * Passes the pinch scale factor of each scale event to the game's onZoom.
 */
package com.calvarex.cache;

import android.view.ScaleGestureDetector;

/**
 * Forwards pinch gestures to the game as zoom.
 */
final class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final BaseActivity activity;

	ScaleGestureListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		activity.game.onZoom(detector.getScaleFactor());
		// Returning true marks the event as handled, so the next factor is measured from this
		// event and not from the start of the pinch.
		return true;
	}
}
