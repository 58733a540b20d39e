/*
 * Passes XmlText nodes through and maps every other node to null, so FilteringIterator yields text
 * nodes only.
 */
package com.calvarex.xml;

class TextNodeFilter implements Transform {

   public XmlText asText(XmlNode value) {
      return value instanceof XmlText? (XmlText)value: null;
   }

   public Object apply(Object node) {
      return asText((XmlNode)node);
   }
}
