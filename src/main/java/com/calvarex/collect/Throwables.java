/*
 * Follows getCause links to the innermost throwable and returns it.
 */
package com.calvarex.collect;

public class Throwables {
    public static Throwable rootCause(Throwable th) {
        while (th.getCause() != null) {
            th = th.getCause();
        }
        return th;
    }
}
