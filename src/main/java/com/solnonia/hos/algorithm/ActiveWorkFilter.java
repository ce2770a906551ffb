/*
 * A predicate that accepts history records that are processed and not personal. It can be passed
 * wherever a one-argument Kotlin function is expected, and the shared INSTANCE holds no state.
 */
package com.solnonia.hos.algorithm;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Extends Lambda with arity 1, so the Kotlin sequence helpers in the calculator can call invoke.
 */
final class ActiveWorkFilter extends Lambda<Boolean> implements Function1<IDriverHistory, Boolean> {
   public static final ActiveWorkFilter INSTANCE = new ActiveWorkFilter();

   @Override
   public Boolean invoke(IDriverHistory it) {
      return isActiveWork(it);
   }

   public final boolean isActiveWork(IDriverHistory it) {
      return it.isProcessed() && !it.isPersonal();
   }

   ActiveWorkFilter() {
      super(1);
   }
}
