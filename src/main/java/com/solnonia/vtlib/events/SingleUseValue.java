/*
 * Holds a value that take hands out only once, returning null on every later call, while peek and
 * getValue return it whether or not it was taken.
 */
package com.solnonia.vtlib.events;

public class SingleUseValue<T> {
    private final T value;
    private boolean consumed;

    public SingleUseValue(T value) {
        this.value = value;
    }

    public final T take() {
        if (this.consumed) {
            return null;
        } else {
            this.consumed = true;
            return this.value;
        }
    }

    /**
     * The value, whether or not it has been taken.
     */
    public final T peek() {
        return this.value;
    }

    public final T getValue() {
        return this.value;
    }
}
