/*
 * Transform that keeps XmlElement nodes whose name equals the given name, or every element when
 * the name is null. Text and other nodes map to null, so FilteringIterator skips them.
 */
package com.calvarex.xml;

final class NameFilter implements Transform {
   
   NameFilter(String name) {
      this.name = name;
   }

   public XmlElement asElement(XmlNode value) {
      XmlElement result;
      if (value instanceof XmlElement) {
         XmlElement e = (XmlElement)value;
         result = name == null || name.equals(e.name)? e: null;
      }
      else {
         result = null;
      }
      return result;
   }

   public Object apply(Object node) {
      return asElement((XmlNode)node);
   }
   
   private final String name;
}
