/*
 * Function object that maps a log list item to the driver daily it holds; with the selection
 * filter, it turns the selected items into the dailies to send.
 */
package com.solnonia.drivertraq.cyclemap;

import com.solnonia.drivertraq.cyclemap.DriverLogAdapter.DriverLogItem;
import com.solnonia.hos.model.IDriverDaily;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ViewModelDailyMapper extends Lambda<IDriverDaily> implements Function1<DriverLogItem, IDriverDaily> {
   public static final ViewModelDailyMapper INSTANCE = new ViewModelDailyMapper();

   ViewModelDailyMapper() {
      super(1);
   }

   @Override
   public final IDriverDaily invoke(DriverLogItem item) {
      return item.getDriverDaily();
   }
}
