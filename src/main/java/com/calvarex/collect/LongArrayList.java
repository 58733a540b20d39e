/*
 * Growable list of primitive longs. It extends its array by a fixed number of slots whenever the
 * array is full, and toArray copies out exactly the used prefix.
 */
package com.calvarex.collect;

public final class LongArrayList {

    private final int growth;
    private long[] data;
    private int size;

    public LongArrayList(int initialCapacity, int growth) {
        this.growth = growth;
        data = new long[initialCapacity];
    }

    private void resize(int capacity) {
        if (capacity != data.length) {
            long[] oldData = data;
            data = new long[capacity];
            System.arraycopy(oldData, 0, data, 0, size);
        }
    }

    public LongArrayList add(long value) {
        if (size == data.length) {
            // The array grows by growth slots, so growth must be positive for a full list to take
            // another value.
            resize(size + growth);
        }
        data[size++] = value;
        return this;
    }

    public long[] toArray() {
        long[] array = new long[size];
        System.arraycopy(data, 0, array, 0, size);
        return array;
    }

}
