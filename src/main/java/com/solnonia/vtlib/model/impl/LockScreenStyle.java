/*
 * Lists the lock-screen styles, each with a fallback label and a derived resource name. It also
 * builds their display strings in declaration order.
 */
package com.solnonia.vtlib.model.impl;

import android.content.Context;

import com.solnonia.vtlib.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum LockScreenStyle {
   REMAINING_TO_VIOLATION("Remaining to violation"),
   CLOCKS("4 Clocks");

   private final String label;
   private final String labelResourceName;
   public static final LockScreenStyle.Companion Companion = new LockScreenStyle.Companion((DefaultConstructorMarker)null);

   private LockScreenStyle(String label) {
      this.label = label;
      // For example, CLOCKS gets the resource name CLOCKS_label.
      this.labelResourceName = this.name() + "_label";
   }

   public static List<String> getLabels(Context context) {
      return Companion.getLabels(context);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final List<String> getLabels(Context context) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         ArrayList<String> labels = new ArrayList<>();
         // values() returns the styles in declaration order, so index i in the returned list
         // belongs to the style with ordinal i.
         for (LockScreenStyle style : LockScreenStyle.values()) {
            labels.add(AppUtils.Companion.getResourceString(context, style.labelResourceName, style.label));
         }

         return labels;
      }
   }
}
