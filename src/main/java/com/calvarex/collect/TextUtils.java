/*
 * Lenient parsers that return the caller's default instead of throwing on null, empty or malformed
 * text, and accept a comma as the decimal point. formatSize renders a byte count as binary G/M/K/b
 * parts. COMPARATOR exposes the shared natural-order comparator.
 */
package com.calvarex.collect;

import java.util.Comparator;

public final class TextUtils {

   public static double parseDouble(String value, double defaultValue) {
      double result = defaultValue;
      if (value != null && value.length() != 0) {
         try {
            // " 2,5 " gives 2.5; "NaN" and "Infinity" are accepted here, unlike in parseFloat.
            result = Double.parseDouble(value.trim().replace(',', '.'));
         }
         catch (Exception ignore) {
         }
      }
      return result;
   }

   public static float parseFloat(String value, float defaultValue) {
      float result = defaultValue;
      if (value != null && value.length() != 0) {
         try {
            result = Float.parseFloat(value.trim().replace(',', '.'));
            // Overflowing input such as "1e40" parses to infinity and so also falls back to the
            // default.
            if (Float.isNaN(result) || Float.isInfinite(result))
               result = defaultValue;
         }
         catch (Exception ignore) {
         }
      }
      return result;
   }

   public static int parseInt(String value, int defaultValue) {
      int result = defaultValue;
      if (value != null && value.length() != 0) {
         value = value.trim();
         int len = value.length();
         // Eleven characters fit a sign plus ten digits; longer input returns the default without
         // parsing.
         if (len > 0 && len <= 11) {
            for (int i = 0; i < len; i++) {
               char c = value.charAt(i);
               // A sign is allowed only as the first character, and any other non-digit returns
               // the default. Values that pass this check but overflow, such as "9999999999", make
               // parseInt throw and keep the default.
               if ((c < '0' || c > '9') && (i != 0 || c != '+' && c != '-')) {
                  return defaultValue;
               }
            }
            try {
               result = Integer.parseInt(value);
            }
            catch (Exception ignore) {
            }
         }
      }
      return result;
   }

   public static final String formatSize(long sizeBytes) {
      StringBuilder s = new StringBuilder();
      boolean empty = true;
      // Each unit takes the remainder of the larger one. 1536 gives "1K 512b", 1048576 gives "1M",
      // and 0 gives "0b".
      long value = sizeBytes/1073741824L;
      sizeBytes %= 1073741824L;
      if (value > 0) {
         empty = false;
         s.append(value).append("G");
      }
      value = sizeBytes/1048576L;
      sizeBytes %= 1048576L;
      if (value > 0) {
         if (empty) empty = false; else s.append(' ');
         s.append(value).append("M");
      }
      value = sizeBytes/1024;
      sizeBytes %= 1024;
      if (value > 0) {
         if (empty) empty = false; else s.append(' ');
         s.append(value).append("K");
      }
      if (sizeBytes > 0 || empty) {
         s.append(empty? "": " ").append(sizeBytes).append("b");
      }
      return s.toString();
   }

   public final static Comparator COMPARATOR = new NaturalOrderComparator();

   private final static ObjectPool pool = new ObjectPool(4);
}
