/*
 * Set of longs kept as a sorted array prefix of length size. Membership uses binary search, and
 * add inserts in order and reports whether the value was new.
 */
package com.calvarex.collect;

import java.util.Arrays;

final class LongBucket {
    int size;
    long[] values;

    boolean add(long value) {
        boolean modified = true;
        if (this.size == 0) {
            if (this.values == null) {
                this.values = new long[8];
            }
            this.values[this.size++] = value;
        } else {
            // insertion point; negative when the value is already present
            int index = -Arrays.binarySearch(this.values, 0, this.size, value) - 1;
            // For {2, 5, 9} and 7, binarySearch gives -3, so index is 2 and 9 shifts right. For 5
            // it gives 1, so index is -2 and nothing changes.
            if (index < 0) {
                modified = false;
            } else {
                if (this.size == this.values.length) {
                    long[] oldValues = this.values;
                    // Grows by half, e.g. 8 to 12, and copies the parts before and after the
                    // insertion point so the new value lands in a single pass.
                    this.values = new long[((this.size * 3) / 2)];
                    if (index > 0) {
                        System.arraycopy(oldValues, 0, this.values, 0, index);
                    }
                    this.values[index] = value;
                    if (this.size > index) {
                        System.arraycopy(oldValues, index, this.values, index + 1, this.size - index);
                    }
                } else {
                    if (this.size > index) {
                        System.arraycopy(this.values, index, this.values, index + 1, this.size - index);
                    }
                    this.values[index] = value;
                }
                this.size++;
            }
        }
        return modified;
    }
}
