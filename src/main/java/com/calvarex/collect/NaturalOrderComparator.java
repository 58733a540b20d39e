/*
 * Orders strings case-insensitively, with null before any non-null string. When both strings
 * contain a space, they are split into space-separated tokens and compared pair by pair. Tokens
 * that both parse as numbers compare numerically first. Otherwise they compare case-insensitively.
 */
package com.calvarex.collect;

import java.util.Comparator;

class NaturalOrderComparator implements Comparator {

   public int compareVersions(String v1, String v2) {
      int result;
      if (v1 == v2) {
         result = 0;
      }
      else if (v1 == null || v2 == null) {
         // Exactly one side is null here, and the null side sorts first.
         result = v1 != null? 1: v2 != null? -1: 0;
      }
      else if (v1.equalsIgnoreCase(v2)) {
         result = 0;
      }
      else if (v1.indexOf(' ') >= 0 && v2.indexOf(' ') >= 0) {
         Tokenizer p1 = new Tokenizer(v1, ' ');
         Tokenizer p2 = new Tokenizer(v2, ' ');
         do {
            String t1 = p1.hasNext()? p1.nextToken(): null;
            String t2 = p2.hasNext()? p2.nextToken(): null;
            if (t1 == null || t2 == null) {
               // The string that still has tokens sorts after the other, so "a b" comes before "a
               // b c".
               result = t1 != null? 1: t2 != null? -1: 0;
               break;
            }
            double d1 = TextUtils.parseDouble(t1, Float.MAX_VALUE);
            if (d1 != Float.MAX_VALUE) {
               double d2 = TextUtils.parseDouble(t2, Float.MAX_VALUE);
               if (d2 != Float.MAX_VALUE) {
                  result = Double.compare(d1, d2);
                  if (result != 0) {
                     break;
                  }
               }
            }
            // This is also reached when both numbers are equal, so "1.0" still sorts after "1" by
            // its text.
            result = t1.compareToIgnoreCase(t2);
         }
         while (result == 0);
      }
      else {
         result = v1.compareToIgnoreCase(v2);
      }
      return result;
   }

   public int compare(Object a, Object b) {
      return compareVersions((String)a, (String)b);
   }
}
