/*
 * Set of longs split into 32 sorted buckets chosen by the low five bits of the value's hash.
 */
package com.calvarex.collect;

import com.calvarex.engine.math.MathUtils;

public final class ShardedLongSet {
    private final LongBucket[] buckets = new LongBucket[32];

    public ShardedLongSet() {
        for (int i = 31; i >= 0; i--) {
            buckets[i] = new LongBucket();
        }
    }

    public boolean add(long value) {
        return buckets[MathUtils.hashLongToInt(value) & 31].add(value);
    }
}
