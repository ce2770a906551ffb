/*
 * Predicate that accepts history records whose window starts at or before a captured end time.
 * hasOverlap uses it with takeWhile to stop scanning once matching records begin after the edit
 * range.
 */
package com.solnonia.drivertraq.viewlog;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

final class DriverHistoryEditor$StartsOnOrBeforePredicate extends Lambda implements Function1 {
   final DateTime $endTs;

   public Object invoke(Object item) {
      return this.invoke((IDriverHistory)item);
   }

   public final boolean invoke(IDriverHistory it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      boolean result;
      // The test is inclusive: with endTs 10:00 and windowStart 10:00, compareTo gives 0 and the
      // record still passes.
      if(it.getWindowStart().compareTo((ReadableInstant)this.$endTs) <= 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   DriverHistoryEditor$StartsOnOrBeforePredicate(DateTime endTs) {
      super(1);
      this.$endTs = endTs;
   }
}
