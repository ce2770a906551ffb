/*
 * The same strictly-before-time predicate as BeforeTimeFilter, as a separate class. The
 * calculator's off-duty branch pairs it with ActiveWorkFilterAlt. A record starting at the given
 * time stops the scan.
 */
package com.solnonia.hos.algorithm;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.joda.time.DateTime;

final class BeforeTimeFilterAlt extends Lambda<Boolean> implements Function1<IDriverHistory, Boolean> {
   final DateTime time;

   @Override
   public Boolean invoke(IDriverHistory it) {
      return isBeforeTime(it);
   }

   public final boolean isBeforeTime(IDriverHistory it) {
      return it.getWindowStart().compareTo(this.time) < 0;
   }

   BeforeTimeFilterAlt(DateTime time) {
      super(1);
      this.time = time;
   }
}
