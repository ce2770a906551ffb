/*
 * Four inspection states, each paired with a string. Gson uses the string through @SerializedName,
 * and fromValue maps a string back to its state.
 */
package com.solnonia.vtlib.form.view;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public enum TriStateValue {
   @SerializedName(
           value = ""
   )
   NEUTRAL(""),
   @SerializedName(
           value = "n/a"
   )
   NA("n/a"),
   @SerializedName(
           value = "true"
   )
   PASSED("true"),
   @SerializedName(
           value = "false"
   )
   DEFECTIVE("false");

   public static final TriStateValue.Companion Companion = new TriStateValue.Companion((DefaultConstructorMarker)null);
   private final String value;

   public final String getValue() {
      return this.value;
   }

   private TriStateValue(String value) {
      this.value = value;
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Scans the states in declaration order and compares strings ignoring case. For example,
       * "TRUE" gives PASSED, "N/A" gives NA and "" gives NEUTRAL. Any other string throws
       * IllegalArgumentException.
       */
      public final TriStateValue fromValue(String value) {
         Intrinsics.checkParameterIsNotNull(value, "value");
         TriStateValue[] values = TriStateValue.values();
         int index = 0;

         for(int count = values.length; index < count; ++index) {
            TriStateValue candidate = values[index];
            if (StringsKt.equals(candidate.getValue(), value, true)) {
               return candidate;
            }
         }

         throw new IllegalArgumentException(value + " is not a valid value for TriStateValue.");
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
