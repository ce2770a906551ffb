/*
 * Wraps a Kotlin no-argument function so it can be run as a Runnable.
 */
package com.solnonia.drivertraq.lock_screen;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class FunctionRunnable implements Runnable {
   private final Function0 function;

   FunctionRunnable(Function0 function) {
      this.function = function;
   }

   public final void run() {
      Object result = this.function.invoke();
      // The result is discarded; this check only throws when invoke returns null.
      Intrinsics.checkExpressionValueIsNotNull(result, "invoke(...)");
   }
}
