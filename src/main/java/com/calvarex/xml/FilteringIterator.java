/*
 * Wraps an iterator and passes each element through a Transform, yielding only non-null results; a
 * null result skips that element. Lookahead is lazy: hasNext and next both call advance. advance
 * fetches a new value only after next has handed out the previous one, which needsAdvance records.
 */
package com.calvarex.xml;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteringIterator implements Iterator {

   public FilteringIterator(Transform filter, Iterator backing) {
      this.filter = filter;
      this.iterator = backing;
      needsAdvance = true;
   }

   private void advance() {
      if (needsAdvance) {
         needsAdvance = false;
         do {
            if (!iterator.hasNext()) {
               // Null marks exhaustion, so a transform cannot yield null as a real element.
               value = null;
               break;
            }
            // The yielded object is the transform's result, which may differ from the backing
            // element.
            value = filter.apply(iterator.next());
         }
         while (value == null);
      }
   }

   public boolean hasNext() {
      advance();
      return value != null;
   }

   public Object next() {
      advance();
      if (value == null) {
         throw new NoSuchElementException();
      }
      needsAdvance = true;
      return value;
   }

   public void remove() {
      // Removes through the backing iterator, whose last element is the one given by next unless
      // hasNext has since looked ahead.
      if (!needsAdvance) {
         throw new IllegalStateException();
      }
      iterator.remove();
   }

   private final Transform filter;
   private final Iterator iterator;
   private Object value;
   private boolean needsAdvance;
}
