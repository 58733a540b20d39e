/*
 * Keeps a fixed capacity together with a concurrent queue and an atomic counter, all created by
 * the constructor.
 */
package com.calvarex.collect;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class ObjectPool {
   
   private final int capacity;
   private final ConcurrentLinkedQueue queue;
   private AtomicInteger counter;
   
   public ObjectPool(int capacity) {
      this.capacity = capacity;
      queue = new ConcurrentLinkedQueue();
      counter = new AtomicInteger();
   }
   
}
