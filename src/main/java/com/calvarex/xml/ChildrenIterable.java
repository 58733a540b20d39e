/*
 * Each iterator call wraps a fresh iterator over the owner's child list, keeping only elements
 * with the given name, or every element when the name is null.
 */
package com.calvarex.xml;

import java.util.Iterator;

class ChildrenIterable implements Iterable {

   ChildrenIterable(XmlElement owner, String name) {
      this.owner = owner;
      this.name = name;
   }

   public Iterator iterator() {
      return new FilteringIterator(new NameFilter(name), owner.children.iterator());
   }

   final XmlElement owner;
   private final String name;
}
