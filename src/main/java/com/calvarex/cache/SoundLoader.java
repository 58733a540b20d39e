/*
 * Runs on the UI thread for playSound: it plays a cached SoundPool id, or starts loading the asset
 * and records its id, leaving playback to SoundLoadListener.
 */
package com.calvarex.cache;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

class SoundLoader implements Runnable {
	private final String soundName;
	final GlContext owner;

	SoundLoader(GlContext owner, String name) {
		this.owner = owner;
		this.soundName = name;
	}

	@Override public void run() {		
		final Integer cachedSound = (Integer)owner.soundCache.get(soundName);			
		if (cachedSound != null) {
			final int soundID = cachedSound;
			// Integer.MAX_VALUE marks a failed load; that name stays silent and is not retried
			// until its entry is evicted.
			if (soundID != Integer.MAX_VALUE) 
				owner.soundPool.play(soundID, 1, 1, 1, 0, 1);
		}
		else {
			Integer soundID;
			// SoundPool keeps its own copy of the descriptor, so this one is closed after the load.
			try (AssetFileDescriptor fd = owner.activity.getAssets().openFd(soundName)) {
				// SoundPool loads asynchronously, so the returned id is cached now and the sound
				// plays when the listener reports the load is done.
				soundID = owner.soundPool.load(fd, 1);
			}
			catch (final IOException ex) {
				ex.printStackTrace();
				soundID = Integer.MAX_VALUE;
			}
			// Caching the failure marker too keeps a missing asset from being reopened on every
			// call.
			owner.soundCache.put(soundName, soundID);
		}
	}
}
