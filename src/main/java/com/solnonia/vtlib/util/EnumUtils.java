/*
 * Looks up enum constants by exact name, and returns the caller's default for a null or unknown
 * name instead of throwing.
 */
package com.solnonia.vtlib.util;

/** Enum lookups by name that give a default instead of throwing. */
public final class EnumUtils {
    private EnumUtils() {
    }

    public static <E extends Enum<E>> E getEnum(Class<E> enumClass, String name, E defaultValue) {
        if (name == null) {
            return defaultValue;
        }
        try {
            // Matching is exact and case-sensitive, so a lowercase name for an uppercase constant
            // returns the default.
            return Enum.valueOf(enumClass, name);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public static <E extends Enum<E>> E safeValueOf(Class<E> enumClass, String name, E defaultValue) {
        return getEnum(enumClass, name, defaultValue);
    }
}
