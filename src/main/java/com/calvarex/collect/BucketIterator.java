/*
 * Walks the values of a LongObjectMap's chained table. The constructor finds the first non-empty
 * bucket. Each next returns the current node's value, then follows its chain and, at the chain's
 * end, scans forward for the next non-null bucket up to capacity. hasNext is true while a node is
 * pending.
 */
package com.calvarex.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class BucketIterator implements Iterator {
   private int index;
   private LongMapEntry node;
   final LongObjectMap owner;
   BucketIterator(LongObjectMap m) {
      this.owner = m; index = -1;
      while (node == null && ++index < m.capacity)
         node = m.table[index];
   }
   public boolean hasNext() {
      return node != null;
   }
   public Object next() {
      if (hasNext()) {
         Object v = node.value;
         if ((node = node.next) == null) {
            while (++index < owner.capacity) {
               if ((node = owner.table[index]) != null) break;
            }
         }
         return v;
      }
      throw new NoSuchElementException();
   }
   public void remove() {
      throw new UnsupportedOperationException("remove not implemented");
   }
}
