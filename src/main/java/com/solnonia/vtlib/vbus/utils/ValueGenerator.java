/*
 * Single-method source of values, read through get.
 */
package com.solnonia.vtlib.vbus.utils;

public interface ValueGenerator<T> {
    T get();
}
