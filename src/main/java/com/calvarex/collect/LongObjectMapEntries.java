/*
 * Iterable wrapper over a LongObjectMap; each iterator() call hands back a new BucketIterator over
 * the map.
 */
package com.calvarex.collect;

import java.util.Iterator;

class LongObjectMapEntries implements Iterable {
    final LongObjectMap map;

    LongObjectMapEntries(LongObjectMap map) {
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        return new BucketIterator(map);
    }
}
