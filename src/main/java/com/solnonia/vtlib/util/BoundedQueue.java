/*
 * Keeps a concurrent FIFO queue capped by dropping its oldest elements on each add.
 */
package com.solnonia.vtlib.util;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class BoundedQueue<T> {
    private final int capacity;
    private final ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<>();

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    public final void addBounded(T t) {
        // Evicts from the head until size is below capacity; with capacity 0 the queue empties,
        // then still holds the new item.
        while (this.queue.size() >= this.capacity && this.queue.poll() != null) {
        }
        this.queue.add(t);
    }

    @Override
    public String toString() {
        return this.queue.toString();
    }
}
