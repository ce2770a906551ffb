/*
 * Lists the four equipment conditions a report can record, each with a fixed English display
 * label. Dvir keeps one of them under the JSON key equipmentCondition. The Companion object
 * declares no members of its own.
 */
package com.solnonia.vtlib.model.impl;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum DvirCondition {
    DEFECTS_CORRECTED("Defects Corrected"),
    SATISFACTORY("Condition Satisfactory"),
    UNSATISFACTORY("Condition Unsatisfactory"),
    NO_DEFECT_FOUND("No Defect Found");

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final String label;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private DvirCondition(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }
}
