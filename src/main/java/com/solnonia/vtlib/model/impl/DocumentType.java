/*
 * Lists document kinds, each with two labels: a fixed English label used to find a constant from
 * text, and a string resource id for text in the app's language. Companion.fromLabel maps a fixed
 * label back to its constant.
 */
package com.solnonia.vtlib.model.impl;

import android.content.Context;
import android.util.Log;

import com.solnonia.vtlib.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum DocumentType {
    BILL_OF_LADING("Bill of Lading", R.string.dd_bill_of_lading),
    FUEL_RECEIPT("Fuel Receipt", R.string.dd_fuel_receipt),
    ACCIDENT_PHOTO("Accident Photo", R.string.dd_accident_photo),
    CITATION("Citation", R.string.dd_citation),
    SCALE_TICKET("Scale Ticket", R.string.dd_scale_ticket),
    PDF("PDF", R.string.dd_pdf),
    OTHER("Other", R.string.other);
    private final int labelResId;
    private final String label;
    public static final Companion Companion = new Companion(null);

    DocumentType(String label, int labelResId) {
        this.label = label;
        this.labelResId = labelResId;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getLabelFromRes(Context context) {
       Intrinsics.checkParameterIsNotNull(context, "context");
       // Resolves the text through the given Context's resources, so the result can differ from
       // getLabel.
       String string = context.getString(this.labelResId);
       Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(labelResId)");
       return string;
    }


    public static final class Companion {
        /**
         * Matches the exact, case-sensitive label, not the constant name: "Fuel Receipt" gives
         * FUEL_RECEIPT, while "FUEL_RECEIPT" or "fuel receipt" logs a warning and returns
         * defaultType, which may itself be null. A null label throws.
         */
        public final DocumentType fromLabel(String label, DocumentType defaultType) {
            Intrinsics.checkParameterIsNotNull(label, "label");
          DocumentType[] types = DocumentType.values();
          int count = types.length;

          for(int i = 0; i < count; ++i) {
             DocumentType type = types[i];
             if(Intrinsics.areEqual(type.getLabel(), label)) {
                return type;
             }
          }

          Log.w(DocumentType.class.getName(), "Error parsing enum from name '" + label + "' using supplied default.");
          return defaultType;
       }

        private Companion() {
        }

        /**
         * Builds the single Companion held in the static field; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
