/*
 * Bounded cache that stamps an entry from a rising counter on every get and put. When it
 * overflows, it scans all entries and evicts the one with the lowest stamp, the least recently
 * used. Subclasses can react to each eviction through onEvict, which runs after the entry is
 * removed.
 */
package com.calvarex.collect;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class LruCache {
    private final AtomicLong clock = new AtomicLong();
    private final int maxSize;
    protected final HashMap map;

    public LruCache(int maxSize) {
        // Sizes of 4 or less become 4. The HashMap is sized for one entry beyond the limit, which
        // exists briefly before eviction.
        this.maxSize = maxSize <= 4 ? 4 : maxSize;
        map = new HashMap(this.maxSize + 1);
    }

    private final void evictOldest() {
        LruEntry oldest = null;
        for (LruEntry entry : (Collection<LruEntry>) map.values()) {
            if (oldest == null || entry.stamp < oldest.stamp) {
                oldest = entry;
            }
        }
        if (oldest != null) {
            map.remove(oldest.key);
            onEvict(oldest.key, oldest.value);
        }
    }

    protected void onEvict(Object key, Object value) {
    }

    public final Object get(Object key) {
        LruEntry entry = (LruEntry) map.get(key);
        if (entry == null) {
            return null;
        }
        entry.touch(clock.incrementAndGet());
        return entry.value;
    }

    public final Object put(Object key, Object value) {
        long stamp = clock.incrementAndGet();
        LruEntry entry = (LruEntry) map.get(key);
        if (entry != null) {
            Object oldValue = entry.value;
            entry.value = value;
            entry.touch(stamp);
            return oldValue;
        }
        map.put(key, new LruEntry(key, value, stamp));
        // The new entry holds the newest stamp, so eviction removes some older key.
        if (map.size() > maxSize) {
            evictOldest();
        }
        return null;
    }
}
