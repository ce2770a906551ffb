/*
 * Predicate that keeps only the selected log items; the logs fragment uses it to find the selected
 * dailies.
 */
package com.solnonia.drivertraq.cyclemap;

import com.solnonia.drivertraq.cyclemap.DriverLogAdapter.DriverLogItem;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SelectedLogFilter extends Lambda implements Function1 {
   public static final SelectedLogFilter INSTANCE = new SelectedLogFilter();

   SelectedLogFilter() {
      super(1);
   }

   public final boolean isSelected(DriverLogItem item) {
      return item.isSelected();
   }

   @Override
   public Object invoke(Object item) {
      return this.isSelected((DriverLogItem)item);
   }
}
