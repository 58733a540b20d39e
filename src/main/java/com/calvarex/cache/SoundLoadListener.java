/*
 * Plays each sound once, as soon as SoundPool finishes loading it successfully; this is how the
 * first playSound for a name is heard.
 */
package com.calvarex.cache;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
	final GlContext owner;

	SoundLoadListener(GlContext owner) {
		this.owner = owner;
	}

	@Override public void onLoadComplete(final SoundPool pool, final int soundID, final int status) {
		if (status == 0)
			pool.play(soundID, 1, 1, 1, 0, 1);
	}
}
