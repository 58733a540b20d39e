/*
 * Plays sounds by name through the game's renderer while enabled.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.atlas.Renderer;

/**
 * Plays named sounds through the game's renderer unless muted; nothing plays before the renderer
 * is attached.
 */
class SoundPlayer {
	final Battlefield game;
	/**
	 * volatile, so a change made by setEnabled on one thread is seen by play on another.
	 */
	private volatile boolean enabled = true;

	SoundPlayer(Battlefield battlefield) {
		game = battlefield;
	}

	void play(String name) {
		// Reads the renderer once, so the null check and the call see the same value even if the
		// field changes in between.
		Renderer graphics = game.graphics;
		if (enabled && graphics != null) {
			graphics.playSound(name);
		}
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
