/*
 * Enumerates GPS sources, each with a display label, and precomputes those labels as a list in
 * declaration order.
 */
package com.solnonia.hos.model.impl;

import java.util.ArrayList;
import java.util.List;

public enum GpsSource {
    MOBILE_DEVICE("Mobile Device (Smartphone/Tablet)"),
    VBUS_DEVICE("Vbus Device"),
    EITHER_DEVICE("Either Device");

    public static final Companion Companion = new Companion();
    /**
     * Enum constants are created before other static fields, so values() is ready here; the list
     * holds three labels.
     */
    public static final List<String> labels = Companion.getLabels();
    private final String label;

    GpsSource(String label) {
        this.label = label;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds a new list on each call, in values() order.
         */
        public final List<String> getLabels() {
            ArrayList<String> arrayList = new ArrayList();
            for (GpsSource value : GpsSource.values()) {
                arrayList.add(value.label);
            }
            return arrayList;
        }
    }
}
