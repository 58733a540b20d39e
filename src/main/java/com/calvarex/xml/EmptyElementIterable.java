/*
 * Every iterator call returns the shared empty iterator XmlElement.emptyElements.
 */
package com.calvarex.xml;

import java.util.Iterator;

class EmptyElementIterable implements Iterable {
   public Iterator iterator() {
      return XmlElement.emptyElements;
   }
}
