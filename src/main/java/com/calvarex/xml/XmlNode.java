package com.calvarex.xml;

/**
 * XML DOM node.
 * 
 * @see XmlElement
 * @see XmlText
 */
public abstract class XmlNode {

   /**
    * This node's parent element. May be <code>null</code> for a root element.
    */
   public final XmlElement parent;

   XmlNode(XmlElement parent, boolean append) {
      this.parent = parent;
      if (parent != null) {
         parent.addChild(this, append);
      }
   }

   /**
    * Keeps only the low byte of each char, so it is suited to ASCII text only.
    */
   static byte[] toBytes(String s) {
      byte[] a = new byte[s.length()];
      for (int i = 0; i < a.length; i++) {
         a[i] = (byte)s.charAt(i);
      }
      return a;
   }

   /** Write the node's content as XML to the given builder. */
   abstract void write(StringBuilder out);

   /** Helper method for escaping XML-specific characters. */
   final void writeEscaped(StringBuilder out, String s, boolean attribute) {
      int len = s.length();
      if (len != 0) {
         for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c == '&') {
               out.append("&amp;");
            }
            else if (c == '<') {
               out.append("&lt;");
            }
            else if (c == '>') {
               out.append("&gt;");
            }
            else if (attribute && c == '"') {
               out.append("&quot;");
            }
            else if (c > 127) {
               // One reference for the whole code point, also for a surrogate pair.
               int code = s.codePointAt(i);
               out.append("&#").append(code).append(';');
               i += Character.charCount(code) - 1;
            }
            else {
               out.append(c);
            }
         }
      }
   }

   /**
    * These byte forms are not read by any method in this class.
    */
   private static final byte[] AMP_BYTES = toBytes("&amp;");
   private static final byte[] LT_BYTES = toBytes("&lt;");
   private static final byte[] GT_BYTES = toBytes("&gt;");
   private static final byte[] QUOT_BYTES = toBytes("&quot;");
}
