/*
 * Predicate deciding whether a given object passes; true means accept.
 */
package com.calvarex.collect;

public interface Filter {

    boolean accept(Object element);

}
