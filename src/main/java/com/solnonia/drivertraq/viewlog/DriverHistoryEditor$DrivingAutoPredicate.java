/*
 * Predicate that accepts only active, automatically recorded driving records. Its single shared
 * INSTANCE is the filter step in DriverHistoryEditor.hasOverlap.
 */
package com.solnonia.drivertraq.viewlog;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DriverHistoryEditor$DrivingAutoPredicate extends Lambda implements Function1 {
   public static final DriverHistoryEditor$DrivingAutoPredicate INSTANCE = new DriverHistoryEditor$DrivingAutoPredicate();

   /**
    * Untyped entry point required by Function1. It casts and forwards, so an argument that is not
    * a history record fails with ClassCastException.
    */
   public Object invoke(Object item) {
      return this.invoke((IDriverHistory)item);
   }

   public final boolean invoke(IDriverHistory it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      boolean result;
      // All three tests must hold, so a driving record whose origin is not Auto, or whose status
      // is not Active, is rejected.
      if(it.getEventType() == EventType.Driving && it.getRecordOrigin() == RecordOrigin.Auto && it.getRecordStatus() == RecordStatus.Active) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   DriverHistoryEditor$DrivingAutoPredicate() {
      super(1);
   }
}
