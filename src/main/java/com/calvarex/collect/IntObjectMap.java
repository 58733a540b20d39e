/*
 * Hash map from int keys to objects using separate chaining. indexFor picks a slot from mixed key
 * bits, put prepends new entries to that slot's chain, and get scans the chain for an equal key.
 * After each insertion, resize rebuilds the table when the entry count drifts outside the band set
 * by the load factor. Capacity starts at 7 and only halves or doubles plus one, so it is always
 * one less than a power of two.
 */
package com.calvarex.collect;

import com.calvarex.engine.math.MathUtils;

public final class IntObjectMap {
    private final float loadFactor;
    private float threshold;
    private int size;
    int capacity;
    IntMapEntry[] table;

    public IntObjectMap() {
        this(0.5f);
    }

    public IntObjectMap(float loadFactor) {
        if (loadFactor < 0.35d || loadFactor > 1.0f) {
            throw new IllegalArgumentException("threshold must be between 0.35 and 1");
        }
        this.loadFactor = loadFactor;
        clear();
    }

    private static final int indexFor(int key, int length) {
        // Java's % keeps the sign of the dividend, so a negative result is shifted up into range;
        // e.g. -3 % 7 = -3, which becomes slot 4.
        int ret = MathUtils.mixBits(key) % length;
        if (ret < 0) {
            ret += length;
        }
        return ret;
    }

    // shrinks or grows the table once the entry count leaves the threshold band
    private void resize() {
        int newCapacity;
        // With capacity 7 and load factor 0.5 (threshold 3.5), the first put leaves 6 spare slots,
        // more than 3.5, so the table halves to 3. It grows back to 7 once size exceeds 3 + 1.5,
        // that is at the fifth entry.
        if (threshold < capacity - size) {
            newCapacity = capacity >>> 1;
        } else if (size - capacity > threshold) {
            newCapacity = (this.capacity << 1) + 1;
        } else {
            return;
        }
        IntMapEntry[] newTable = new IntMapEntry[newCapacity];
        for (int i = 0; i < this.capacity; i++) {
            IntMapEntry e = table[i];
            while (e != null) {
                IntMapEntry oldNext = e.next;
                int n = indexFor(e.key, newCapacity);
                e.next = newTable[n];
                newTable[n] = e;
                e = oldNext;
            }
            table[i] = null;
        }
        capacity = newCapacity;
        table = newTable;
        threshold = capacity * loadFactor;
    }

    public Object get(int key) {
        for (IntMapEntry e = table[indexFor(key, capacity)]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    public Object put(int key, Object value) {
        int index = indexFor(key, capacity);
        for (IntMapEntry e = table[index]; e != null; e = e.next) {
            if (e.key == key) {
                Object oldValue = e.value;
                e.value = value;
                return oldValue;
            }
        }
        table[index] = new IntMapEntry(key, value, table[index]);
        size++;
        resize();
        return null;
    }

    public void clear() {
        size = 0;
        capacity = 7;
        threshold = loadFactor * capacity;
        if (table == null || table.length != capacity) {
            table = new IntMapEntry[capacity];
            return;
        }
        for (int i = 0; i < capacity; i++) {
            table[i] = null;
        }
    }

    public Iterable values() {
        return new IntMapValues(this);
    }
}
