/*
 * Maps one object to another; FilteringIterator treats a null result as an element to skip.
 */
package com.calvarex.xml;

public interface Transform {
   Object apply(Object arg);
}
