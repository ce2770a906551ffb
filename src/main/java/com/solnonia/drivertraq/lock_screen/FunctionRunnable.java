package com.solnonia.drivertraq.lock_screen;

import kotlin.f.b.l;

final class FunctionRunnable implements Runnable {
   private final kotlin.f.a.a_2 function;

   FunctionRunnable(kotlin.f.a.a_2 function) {
      this.function = function;
   }

   /**
    * The result is checked only for null and then discarded. The function is run purely for its
    * side effects.
    */
   public final void run() {
      Object result = this.function.invoke();
      l.a(result, "invoke(...)");
   }
}
