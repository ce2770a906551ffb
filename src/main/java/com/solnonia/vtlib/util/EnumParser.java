package com.solnonia.vtlib.util;

import android.util.Log;

/**
 * Enum convenience methods
 */
public class EnumParser {

    // used for logging
    private static final String LOG_TAG = "com.solnonia.vtlib.util.r";


    /**
     * Attempts to return an enum value based on a given name.
     * If none is matched, then defaultValue is returned.
     *
     * @param enumTypeClass the enum to scan for a match
     * @param name          the enum value (name) to use for the lookup
     * @param defaultValue  the value to return if no match
     * @param <E>           the type of the enum
     * @return the matching enum, default, or null if defaultValue is null
     */
    public static <E extends Enum<E>> E valueOfOrDefault(Class<E> enumTypeClass, String name, E defaultValue) {

        E en;

        try {
            // Matching is exact and case-sensitive on the constant name. A null name raises
            // NullPointerException, which is caught and also gives the default.
            en = Enum.valueOf(enumTypeClass, name);
        } catch (IllegalArgumentException | NullPointerException e) {
            // Logged at verbose level only, so bad names pass silently in normal logs.
            Log.v(LOG_TAG, "Error parsing enum from name '" + name + "' using supplied default: '" + defaultValue + "'", e);
            en = defaultValue;
        }

        return en;

    }


}
