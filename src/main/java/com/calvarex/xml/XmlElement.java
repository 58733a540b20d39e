package com.calvarex.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * XML DOM Element.
 */
public final class XmlElement extends XmlNode {
   
   /**
    * The element's name. Is final
    * and interned, so that element names may be compared by address.
    */
   public final String name;
   
   /**
    * Returns the first element the parser created as root.
    */
   public static XmlElement parse(InputStream in) throws IOException {
      return new XmlParser(in).root;
   }

   private static XmlElement validParent(XmlElement parent, String name) {
      validateName(name);
      return parent;
   }

   private static void validateName(String name) {
      if (name == null) {
         throw new NullPointerException();
      }
      if (!NAME_PATTERN.matcher(name).matches()) {
         throw new IllegalArgumentException("invalid name " + name);
      }
   }
   
   /**
    * A null value removes the attribute. Names are interned to match element names; insertion
    * order is kept, so attributes are written in the order they were first set.
    */
   public XmlElement setAttribute(String name, String value) {
      if (value != null) {
         validateName(name);
         if (attributes == null) {
            attributes = new LinkedHashMap<String,String>(4);
         }
         attributes.put(name.intern(), value);
      }
      else if (attributes != null) {
         // Removal is not validated, so any name is accepted here.
         attributes.remove(name);
      }
      return this;
   }
   
   /**
    * @return An iterable over this element's child elements.
    */
   public Iterable getChildren() {
      return getChildrenNamed(null);
   }
   
   void addChild(XmlNode child, boolean append) {
      if (children == null) {
         children = new ArrayList<XmlNode>(4);
      }
      if (append) {
         children.add(child);
      }
      else {
         // Prepending puts the child first, ahead of existing children.
         children.add(0, child);
      }
   }
   
   void write(StringBuilder out) {
      out.append('<').append(name);
      // Attribute names are written without escaping; setAttribute admits only names matching
      // NAME_PATTERN.
      if (attributes != null && !attributes.isEmpty()) {
         for (Map.Entry<String, String> attr: (Set<Map.Entry<String, String>>)attributes.entrySet()) {
            out.append(' ').append(attr.getKey()).append('=').append('"');
            writeEscaped(out, attr.getValue(), true);
            out.append('"');
         }
      }
      // Elements without children are written in self-closing form, even if they once had text.
      if (children != null && !children.isEmpty()) {
         out.append('>');
         for (XmlNode child: (ArrayList<XmlNode>)children) {
            child.write(out);
         }
         out.append("</").append(name).append('>');
      }
      else {
         out.append("/>");
      }
   }
   
   /**
    * Return the text value from the specified attribute.
    * 
    * @param name The attribute's name.
    * @return The attribute value or <code>null</code> if not found.
    */
   public String getAttribute(String name) {
      return attributes == null? null: (String)attributes.get(name);
   }
   
   /**
    * Return the integer value from the specified attribute.
    * 
    * @param attr The attribute's name.
    * @return The parsed integer value.
    */
   public int getInt(String attr) {
      // Throws NumberFormatException when the attribute is missing, since a null string cannot be
      // parsed.
      return Integer.parseInt(getAttribute(attr));
   }
   
   /**
    * Return the float value from the specified attribute.
    * 
    * @param attr The attribute's name.
    * @return The parsed float value.
    */
   public float getFloat(String attr) {
      return Float.parseFloat(getAttribute(attr));
   }
   
   /**
    * Return the short value from an attribute.
    * 
    * @param attr The attribute's name.
    * @return The parsed short value.
    */
   public short getShort(String attr) {
      return Short.parseShort(getAttribute(attr));
   }
   
   /**
    * Return the first child element with the specified name.
    * 
    * @param name The child element's name. May be <code>null</code>
    *        in order to return the first child element of any name.
    * @return The first child element with the specified name, or
    *         <code>null</code> if no child has the specified name.
    */
   public XmlElement getChild(String name) {
      XmlElement result = null;
      // Text children are skipped by the name filter, so only an element can be returned.
      if (children != null && !children.isEmpty()) {
         java.util.Iterator it = getChildrenNamed(name).iterator();
         if (it.hasNext()) {
            result = (XmlElement)it.next();
         }
      }  
      return result;
   }   
   
   /**
    * Iterate over all child elements with the specified name.
    * 
    * @param name The child elements' name. May be <code>null</code>
    *        in order to return all child elements. 
    * @return An iterable over the specified elements.
    */
   public Iterable<XmlElement> getChildrenNamed(String name) {
      // The shared empty iterable avoids allocating when there are no children.
      return children == null || children.isEmpty()?
         XmlElement.EMPTY_NAMED_ITERABLE:
         new ChildrenIterable(this, name);
   }

   /**
    * Generate complete XML document, i.e. with XML header.
    */
   public String toString() {
      StringBuilder s = new StringBuilder();
      // The header claims UTF-8, while write only emits ASCII, since non-ASCII is turned into
      // references.
      s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
      write(s);
      return s.toString();
   }
   
   /**
    * Create new element with the given parent. If the parent is null,
    * the new element is a root element.
    * 
    * @param parent Parent element.
    * @param name Element name.
    * @throws NullPointerException
    *             If name is <code>null</code>.
    * @throws IllegalArgumentException
    *             If name is invalid.
    */
   public XmlElement(XmlElement parent, String name) {
      this(parent, name, true);
   }
   
   public XmlElement(XmlElement parent, String name, boolean append) {
      // The name is validated before the super constructor links the node to its parent, so an
      // invalid name throws before the node is added.
      super(validParent(parent, name), append);
      // Interning lets names be compared by reference.
      this.name = name.intern();
   }
   
   ArrayList children;
   private LinkedHashMap attributes;
   static final EmptyIterator emptyElements = new EmptyIterator();
   static final EmptyIterator emptyTexts = new EmptyIterator();
   static final EmptyIterator emptyNamed = new EmptyIterator();

   /**
    * This header form is not used by toString, which builds its own header.
    */
   private static final byte[] XML_HEADER = toBytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n\r\n");
   
   private static final Iterable EMPTY_ELEMENTS_ITERABLE = new EmptyElementIterable();
   private static final Iterable EMPTY_TEXTS_ITERABLE = new EmptyTextIterable();
   private static final Iterable EMPTY_NAMED_ITERABLE = new EmptyNamedIterable();

   /**
    * Names must begin with a letter and may hold letters, digits and hyphens only; colons,
    * underscores and dots are rejected.
    */
   private static final Pattern NAME_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9-]*");
   private static final Transform TEXT_FILTER = new TextNodeFilter();
}
