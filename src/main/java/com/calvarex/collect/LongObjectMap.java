/*
 * Hash map from long keys to objects with separate chaining. Keys are hashed to an int and reduced
 * to a slot, new entries go to the head of that slot's chain, and lookups scan the chain. Every
 * put of a new key, and removals at capacity 7 or more, call resize. Resize halves or roughly
 * doubles the table when the entry count leaves the band set by the load factor, keeping capacity
 * one less than a power of two.
 */
package com.calvarex.collect;

import com.calvarex.engine.math.MathUtils;

public final class LongObjectMap {
    private final float loadFactor;
    private float threshold;
    private int size;
    int capacity;
    LongMapEntry[] table;

    public LongObjectMap() {
        this(0.5f);
    }

    public LongObjectMap(float loadFactor) {
        if (loadFactor < 0.35d || loadFactor > 1.0f) {
            throw new IllegalArgumentException("threshold must be between 0.35 and 1");
        }
        this.loadFactor = loadFactor;
        clear();
    }

    private static final int indexFor(long h, int length) {
        // The remainder carries the hash's sign, so negatives are moved into range; e.g. -10 % 7 =
        // -3, which becomes slot 4.
        int ret = MathUtils.hashLongToInt(h) % length;
        if (ret < 0) {
            ret += length;
        }
        return ret;
    }

    // shrinks or grows the table once the entry count leaves the threshold band
    private void resize() {
        int newCapacity;
        // Shrinks when more than capacity - threshold slots would be spare, and grows when size
        // passes capacity + threshold; only one step happens per call. With capacity 15 and factor
        // 0.5 (threshold 7.5), the table grows to 31 at 23 entries and halves to 7 once size drops
        // to 7.
        if (threshold < capacity - size) {
            newCapacity = capacity >>> 1;
        } else if (size - capacity > threshold) {
            newCapacity = (this.capacity << 1) + 1;
        } else {
            return;
        }
        LongMapEntry[] newTable = new LongMapEntry[newCapacity];
        for (int i = 0; i < this.capacity; i++) {
            LongMapEntry e = table[i];
            while (e != null) {
                LongMapEntry oldNext = e.next;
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

    public Object get(long key) {
        for (LongMapEntry e = table[indexFor(key, capacity)]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    public boolean containsKey(long key) {
        for (LongMapEntry e = table[indexFor(key, capacity)]; e != null; e = e.next) {
            if (e.key == key) {
                return true;
            }
        }
        return false;
    }

    public Object put(long key, Object value) {
        int index = indexFor(key, capacity);
        for (LongMapEntry e = table[index]; e != null; e = e.next) {
            if (e.key == key) {
                Object oldValue = e.value;
                e.value = value;
                return oldValue;
            }
        }
        table[index] = new LongMapEntry(key, value, table[index]);
        size++;
        resize();
        return null;
    }

    public Object remove(long key) {
        int index = indexFor(key, capacity);
        LongMapEntry e = table[index];
        // An empty slot means the key is absent. The head is handled separately because unlinking
        // it rewrites the table slot rather than a predecessor's next link.
        if (e == null) {
            return null;
        }
        if (e.key == key) {
            table[index] = e.next;
            size--;
            // Removals only resize from capacity 7 upward, so removing never shrinks the table
            // below 3 slots.
            if (capacity > 4) {
                resize();
            }
            return e.value;
        }
        while (true) {
            LongMapEntry next = e.next;
            if (next == null) {
                return null;
            }
            if (next.key == key) {
                e.next = next.next;
                size--;
                if (capacity > 4) {
                    resize();
                }
                return next.value;
            }
            e = next;
        }
    }

    public void clear() {
        size = 0;
        capacity = 7;
        threshold = loadFactor * capacity;
        if (table == null || table.length != capacity) {
            table = new LongMapEntry[capacity];
            return;
        }
        for (int i = 0; i < capacity; i++) {
            table[i] = null;
        }
    }

    public boolean removeValue(Object value) {
        for (int i = 0; i < capacity; i++) {
            LongMapEntry e = table[i];
            while (e != null) {
                // Returns after the first match, so the scan never continues over a table that
                // remove may have rebuilt. Matching uses the stored value's equals, in table
                // order.
                if (e.value.equals(value)) {
                    remove(e.key);
                    return true;
                }
                e = e.next;
            }
        }
        return false;
    }

    public Iterable values() {
        return new LongObjectMapEntries(this);
    }

    public int size() {
        return size;
    }
}
