/*
 * Node of a slot's singly linked chain in IntObjectMap, holding an int key and its value.
 */
package com.calvarex.collect;

final class IntMapEntry {
    int key;
    Object value;
    IntMapEntry next;

    IntMapEntry(int key, Object value, IntMapEntry next) {
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
