/*
 * Function object that returns the log date of a driver daily; the logs fragment shares this
 * single instance to collect the dates it hands to PDF generation.
 */
package com.solnonia.drivertraq.cyclemap;

import com.solnonia.hos.model.IDriverDaily;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.joda.time.LocalDate;

final class DailyDateMapper extends Lambda<LocalDate> implements Function1<IDriverDaily, LocalDate> {
   public static final DailyDateMapper INSTANCE = new DailyDateMapper();

   DailyDateMapper() {
      super(1);
   }

   @Override
   public final LocalDate invoke(IDriverDaily daily) {
      return daily.getLogDate();
   }
}
