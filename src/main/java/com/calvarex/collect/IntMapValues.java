/*
 * Iterable view over an IntObjectMap's values; each iterator() call starts a fresh walk from slot
 * 0.
 */
package com.calvarex.collect;

import java.util.Iterator;

class IntMapValues implements Iterable {
    final IntObjectMap map;

    IntMapValues(IntObjectMap map) {
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        return new IntMapValueIterator(this.map);
    }
}
