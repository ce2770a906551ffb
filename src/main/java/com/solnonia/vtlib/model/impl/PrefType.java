/*
 * Four constants that say how a stored preference's text is read.
 */
package com.solnonia.vtlib.model.impl;

/**
 * Value type of a stored user preference, which is kept as text.
 */
public enum PrefType {
    BOOL_PREF,
    INT_PREF,
    LONG_PREF,
    STRING_PREF
}
