/*
 * Holds zones in a least-recently-used cache of fixed capacity and disposes each zone the cache
 * evicts.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.collect.LruCache;

class ZoneCache extends LruCache {
	final ZoneMap zoneMap;

	ZoneCache(ZoneMap zoneMap, int cap) {
		super(cap);
		this.zoneMap = zoneMap;
	}

	protected final void disposeZone(Integer key, Zone zone) {
		zone.dispose();
	}

	@Override
	protected void onEvict(Object key, Object value) {
		disposeZone((Integer) key, (Zone) value);
	}
}
