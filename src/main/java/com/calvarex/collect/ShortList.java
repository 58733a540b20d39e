/*
 * Appends shorts three at a time to an array that grows when the next group would not fit. putInto
 * copies the filled prefix into a ShortBuffer. clear only resets count, so the array keeps its
 * size and later adds overwrite old values.
 */
package com.calvarex.collect;

import com.calvarex.engine.math.MathUtils;
import java.nio.ShortBuffer;

public final class ShortList {

   public ShortList(int initialCapacity, int step) {
      rangeGrowthStep = step;
      data = new short[initialCapacity];
   }

   private void grow(int newLength) {
      if (newLength != data.length) {
         short[] old = data;
         data = new short[newLength];
         // Only the first count values are copied; the rest of the new array stays zero.
         System.arraycopy(old, 0, data, 0, count);
      }
   }

   public ShortList add(short v1, short v2, short v3) {
      if (count+3 > data.length) {
         grow(data.length + MathUtils.maxInt(rangeGrowthStep, 3));
      }
      data[count++] = v1;
      data[count++] = v2;
      data[count++] = v3;
      return this;
   }

   public ShortBuffer putInto(ShortBuffer b) {
      // Puts exactly count values at the buffer's position; a buffer with less room throws
      // BufferOverflowException.
      return b.put(data, 0, count);
   }

   public int getCount() {
      return count;
   }

   public void clear() {
      count = 0;
   }

   private int count;
   private short[] data;
   private final int rangeGrowthStep;
}
