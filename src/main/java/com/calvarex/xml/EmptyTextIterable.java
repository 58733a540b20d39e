/*
 * Every iterator call returns the shared empty iterator XmlElement.emptyTexts.
 */
package com.calvarex.xml;

import java.util.Iterator;

class EmptyTextIterable implements Iterable {
   public Iterator iterator() {
      return XmlElement.emptyTexts;
   }
}
