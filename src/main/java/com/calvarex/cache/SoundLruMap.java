/*
 * Keeps soundCache small by unloading the least recently used sound from SoundPool.
 */
package com.calvarex.cache;

import java.util.LinkedHashMap;
import java.util.Map;

class SoundLruMap extends LinkedHashMap {
	final GlContext owner;

	SoundLruMap(GlContext owner, int size, float factor, boolean accessOrder) {
		super(size, factor, accessOrder);
		this.owner = owner;
	}

	@Override protected boolean removeEldestEntry(Map.Entry entry) {
		// Checked after each put: once the map reaches 8 entries the eldest is removed, so at most
		// 7 remain. With access order, the eldest is the entry least recently read or written.
		final boolean remove = size() >= 8;
		if (remove)
			owner.soundPool.unload((Integer) entry.getValue());
		return remove;
	}
}
