/*
 * Enumerates the three countries that cycles and driving rules are tagged with.
 */
package com.solnonia.hos.model.impl;

public enum Country {
    USA,
    Canada,
    Mexico
}
