/*
 * Predicate that passes a driver daily only when DriverDailyManager.hasDiagUnidentifiedEvents
 * returns false; the logs fragment uses it to choose the dates that need PDF generation.
 */
package com.solnonia.drivertraq.cyclemap;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.util.DriverDailyManager;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class UncertifiedDailyFilter extends Lambda implements Function1 {
   public static final UncertifiedDailyFilter INSTANCE = new UncertifiedDailyFilter();

   UncertifiedDailyFilter() {
      super(1);
   }

   public final boolean hasNoDiagUnidentifiedEvents(IDriverDaily daily) {
      // Negates the manager's check, so true means the daily has none of those events.
      return DriverDailyManager.Companion.hasDiagUnidentifiedEvents(daily)?false:true;
   }

   @Override
   public Object invoke(Object daily) {
      return this.hasNoDiagUnidentifiedEvents((IDriverDaily)daily);
   }
}
