/*
 * Has no elements: hasNext is false, and next and remove throw, so a single instance can be shared
 * freely.
 */
package com.calvarex.xml;

import java.util.Iterator;

final class EmptyIterator implements Iterator {
   public boolean hasNext() {
      return  false;
   }
   public Object next() {
      throw new UnsupportedOperationException("empty Iterator");
   }
   public void remove() {
      throw new UnsupportedOperationException("empty Iterator");
   }
}
