package com.calvarex.xml;

/**
 * A text node.
 */
public final class XmlText extends XmlNode {
   /**
    * This node's text data.
    */
   public final String text;

   /**
    * Create new text node with the given parent.
    *  
    * @param parent The parent element.
    * @param text The text value.
    */
   public XmlText(XmlElement parent, String text) {
      // The node joins its parent before the null check, so a null text still leaves a child
      // attached.
      super(parent, true);
      this.text = text;
      if (text == null) {
         throw new NullPointerException();
      }
   }
   
   void write(StringBuilder out) {
      // Text is escaped without quote handling, since it is never written inside an attribute.
      writeEscaped(out, text, false);
   }
   
   /**
    * Return the text value.
    */
   public String toString() {
      return text;
   }
}
