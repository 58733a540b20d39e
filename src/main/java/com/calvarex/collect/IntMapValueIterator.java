/*
 * Walks an IntObjectMap's values slot by slot, following each chain before moving on to the next
 * slot. It reads the map's table directly and does not support removal.
 */
package com.calvarex.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class IntMapValueIterator implements Iterator {
    final IntObjectMap map;
    private int index;
    private IntMapEntry current;

    IntMapValueIterator(IntObjectMap map) {
        this.map = map;
        // Starting at -1 lets the pre-increment land on slot 0. The loop stops at the first
        // non-empty slot, or leaves current null for an empty map.
        this.index = -1;
        while (current == null && ++index < map.capacity) {
            current = map.table[index];
        }
    }

    @Override
    public boolean hasNext() {
        return current != null;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object value = current.value;
        this.current = current.next;
        while (current == null && ++index < map.capacity) {
            current = map.table[index];
        }
        return value;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove not implemented");
    }
}
