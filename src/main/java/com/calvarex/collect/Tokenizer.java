/*
 * Splits a string on one separator character and skips empty tokens. The class is its own Iterable
 * and Iterator, so it can be walked only once. advance keeps start and end around the next token,
 * and hasNext stays true while that span is non-empty.
 */
package com.calvarex.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Tokenizer implements Iterable, Iterator {

   public Tokenizer(String text, char separator) {
      this.text = text;
      this.separator = separator;
      end = -1;
      advance();
   }

   private void advance() {
      start = end+1;
      do {
         end = text.indexOf(separator, start);
         // With no separator left, the last token runs to the end of the text; if that span is
         // empty, hasNext becomes false.
         if (end < 0) { end = text.length(); break; }
         // Adjacent separators give an empty span, which is skipped, so "a,,b" yields "a" and "b".
         if (end > start) break;
         start = end+1;
      }
      while (true);
   }

   public String nextToken() {
      if (hasNext()) {
         try {
            return text.substring(start, end);
         }
         finally {
            // The following token is located only after the current substring is taken.
            advance();
         }
      }
      throw new NoSuchElementException();
   }

   public boolean hasNext() {
      return end >= 0 && start < end;
   }

   public Iterator iterator() {
      return this;
   }

   public Object next() {
      return nextToken();
   }

   public void remove() {
      throw new UnsupportedOperationException();
   }

   private String text;
   private int start, end;
   private char separator;
}
