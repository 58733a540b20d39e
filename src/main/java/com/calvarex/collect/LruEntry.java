/*
 * Cache entry whose stamp records its last access; touch overwrites it with a newer clock value.
 */
package com.calvarex.collect;

class LruEntry {
    volatile long stamp;
    final Object key;
    Object value;

    LruEntry(Object key, Object value, long stamp) {
        this.key = key;
        this.value = value;
        touch(stamp);
    }

    final void touch(long stamp) {
        this.stamp = stamp;
    }
}
