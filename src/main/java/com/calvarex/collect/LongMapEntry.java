/*
 * Chain node for LongObjectMap with a fixed long key, a replaceable value and the next link.
 */
package com.calvarex.collect;

final class LongMapEntry {
    final long key;
    Object value;
    LongMapEntry next;

    LongMapEntry(long key, Object value, LongMapEntry next) {
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
