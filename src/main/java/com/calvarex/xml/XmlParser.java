/*
 * Reads UTF-8 input one character at a time and builds an XmlElement tree, keeping the open
 * elements on a stack. Each loop pass skips whitespace, then reads either a whole tag up to '>' or
 * a text run up to '<'. Tags starting with '?' or '!' are skipped, and a closing tag pops the
 * stack and must match the open element. An opening tag creates an element under the stack top and
 * pushes it unless it is self-closing. Parsing ends when the root closes, and running out of input
 * first throws EOFException.
 */
package com.calvarex.xml;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Stack;

/**
 * Parser for simplified XML syntax.
 */
final class XmlParser {
   /** Root element. */
   XmlElement root;

   /**
    * Parse XML input. 
    */
   XmlParser(InputStream istream) throws IOException {
      final Stack<XmlElement> elements = new Stack<XmlElement>();
      final Reader reader = new InputStreamReader(istream, "UTF-8");

      // XML allows one single root element. This implementation just remembers
      // the first element created as root.

      int character = -2;
      // character holds one pending character: -2 means nothing is buffered and the next read must
      // fetch one, while -1 is end of input.
      do {

         // skip whitespaces
         if(character == -2) character = reader.read();
         // Every code up to 32 counts as whitespace, including control characters.
         while(character > -1 && character <= 32) {
            character = reader.read();
         }
         if(character == -1) throw new EOFException();
         if(character == '<') {

            StringBuilder builder = new StringBuilder(64);
            // The pending '<' is appended first, so builder holds the tag with both brackets.
            do {
               if(character == -2) character = reader.read();
               if(character == -1) throw new EOFException();
               builder.append((char)character);
               // '>' ends the tag even inside a quoted attribute value.
               if(character == '>') break;
               character = -2;
            }
            while(true);
            String tag = builder.toString();
            // Strips the brackets, so "<a x="1"/>" becomes "a x="1"/".
            tag = tag.substring(1, tag.length()-1).trim();
            character = -2;

            // ignore header
            if(tag.startsWith("?")) continue;

            // ignore comments and declarations
            if(tag.startsWith("!")) continue;

            // closing tag
            if(tag.startsWith("/")) {
               String closeTag = tag.substring(1).trim();
               // A closing tag with nothing open makes pop throw EmptyStackException.
               XmlElement e = elements.pop();
               if(!e.name.equals(closeTag)) {
                  throw new IOException("wrong tag end " + closeTag + "/" + e.name);
               }
               // Closing the root ends parsing; anything after it is not parsed.
               if(elements.isEmpty()) break;
               continue;
            }

            // A trailing slash marks a self-closing element, which is never pushed.
            boolean close = tag.endsWith("/");
            if(close) tag = tag.substring(0, tag.length() - 1).trim();
            // For the first element the stack is empty, so its parent is null and it becomes a
            // root.
            XmlElement parent = elements.isEmpty()? null: elements.peek();

            // get tag name
            int pos = 0;
            int len = tag.length();
            StringBuilder sb = new StringBuilder(16);
            while(pos < len) {
               char c = tag.charAt(pos);
               // The name ends at the first whitespace, so "a x="1"" gives "a". The XmlElement
               // constructor throws IllegalArgumentException for names outside its pattern.
               if(c <= 32) {
                  break;
               }
               sb.append(tag.charAt(pos));
               pos++;
            }

            XmlElement e = new XmlElement(parent, sb.toString());

            // get attributes
            while(pos < len) {
               sb = new StringBuilder(16);
               // The attribute name is everything up to '=', trimmed.
               while(pos < len && tag.charAt(pos) != '=') {
                  sb.append(tag.charAt(pos));
                  pos++;
               }
               String attr = sb.toString().trim();
               // Skips '='. The next character must be the quote itself; if no '=' followed, pos
               // is past the tag and charAt throws StringIndexOutOfBoundsException.
               pos++;
               if(tag.charAt(pos) != '\"') {
                  throw new IOException("quote expected");
               }
               pos++;
               sb = new StringBuilder(16);
               // Without a closing quote, the value takes the rest of the tag.
               while(pos < len && tag.charAt(pos) != '\"') {
                  sb.append(tag.charAt(pos));
                  pos++;
               }
               pos++;
               String value = sb.toString();
               // A repeated attribute name overwrites the earlier value in the element's map.
               e.setAttribute(attr, unescape(value));
            }

            // If the root is self-closing, the document ends right here.
            if(root == null) {
               root = e;
               if(close) break;
            }
            // Self-closing elements stay off the stack, so later nodes attach to the enclosing
            // element.
            if(close) continue;
            elements.push(e);
         }
         else {

            // Whitespace skipped above is not part of the text, so a text run loses its leading
            // whitespace but keeps trailing whitespace before '<'.
            StringBuilder b = new StringBuilder(64);
            do {
               if(character == -2) character = reader.read();
               if(character == -1) throw new EOFException();
               // The '<' stays in character and starts the tag on the next pass.
               if(character == '<') break;
               b.append((char)character);
               character = -2;
            }
            while(true);
            // Text before the first element finds the stack empty, and peek throws
            // EmptyStackException.
            new XmlText(elements.peek(), unescape(b.toString()));
         }
      }
      while(true);
   }

   /**
    * Resolves entities once from the left; the search resumes after each replacement, so
    * "&amp;lt;" yields "&lt;".
    */
   private static String unescape(String s) throws IOException {
      int from = 0;
      do {
         int amp = s.indexOf('&', from);
         if(amp < 0) return s;
         int semicolon = s.indexOf(';', amp+1);
         // An '&' with no later ';' ends the loop, returning the string with the earlier
         // replacements made.
         if(semicolon < 0) break;
         String entity = s.substring(amp+1, semicolon);
         String replace;
         if(entity.equals("amp")) {
            replace = "&";
         }
         else if(entity.equals("lt")) {
            replace = "<";
         }
         else if(entity.equals("gt")) {
            replace = ">";
         }
         else if(entity.equals("quot")) {
            replace = "\"";
         }
         else if(entity.startsWith("#x")) {
            // Code points above 0xFFFF become a surrogate pair.
            replace = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
         }
         else if(entity.startsWith("#")) {
            // "&#65;" becomes "A". Non-numeric digits throw NumberFormatException, and
            // out-of-range code points make Character.toChars throw IllegalArgumentException.
            replace = new String(Character.toChars(Integer.parseInt(entity.substring(1), 10)));
         }
         else {
            // Any other name, such as "nbsp", is rejected.
            throw new IOException("invalid entity " + entity);
         }         
         s = s.substring(0, amp) + replace + s.substring(semicolon+1);
         // For "a&amp;b": amp is 1 and s becomes "a&b", so from is 2, past the inserted '&', and
         // the search ends.
         from = amp + replace.length();
      }
      while(true);
      return s;
   }
}
