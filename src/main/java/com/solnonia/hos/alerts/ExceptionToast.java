/*
 * A Runnable posted to the main looper that shows a long toast. The text comes from the
 * warning_exception_disabled format string, filled with the joined names of the disabled HOS
 * exceptions. The context is taken from the cache that posted it.
 */
package com.solnonia.hos.alerts;

import android.content.Context;
import android.widget.Toast;

import com.solnonia.vtlib.R;

import org.joda.time.LocalDate;

final class ExceptionToast implements Runnable {
   final String exceptionNames;
   final DriverDailyCache cache;
   final LocalDate day;

   ExceptionToast(String exceptionNames, DriverDailyCache cache, LocalDate day) {
      this.exceptionNames = exceptionNames;
      this.cache = cache;
      this.day = day;
   }

   @Override
   public final void run() {
      Context context = DriverDailyCache.getContext(this.cache);
      String format = DriverDailyCache.getContext(this.cache).getString(R.string.warning_exception_disabled);
      String message = String.format(format, this.exceptionNames);
      Toast.makeText(context, message, Toast.LENGTH_LONG).show();
   }
}
