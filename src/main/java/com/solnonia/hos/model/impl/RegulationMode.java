/*
 * Lists the two regulation modes with their display labels, which labels exposes in declaration
 * order: ELD first, then AOBRD.
 */
package com.solnonia.hos.model.impl;

import java.util.ArrayList;
import java.util.List;

public enum RegulationMode {
    ELD("ELD - Regulation 395.20"),
    AOBRD("AOBRD - Regulation 395.15");

    private final String label;

    RegulationMode(String label) {
        this.label = label;
    }

    public static final Companion Companion = new Companion(null);
    /**
     * Must follow the Companion field, because it is initialized in declaration order; placed
     * earlier, Companion would still be null here.
     */
    public static final List<String> labels = Companion.getLabels();

    public static final class Companion {
        private Companion() {
        }

        public Companion(Object marker) {
            this();
        }

        public final List<String> getLabels() {
            List<String> list = new ArrayList<>();
            for (RegulationMode item : RegulationMode.values()) {
                list.add(item.label);
            }
            return list;
        }
    }
}
