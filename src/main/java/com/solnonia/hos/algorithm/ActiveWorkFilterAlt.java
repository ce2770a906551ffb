/*
 * The same processed-and-not-personal predicate as ActiveWorkFilter, kept as a separate class. The
 * calculator uses this one in its off-duty and exception-span branch when summing work time after
 * a break.
 */
package com.solnonia.hos.algorithm;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ActiveWorkFilterAlt extends Lambda<Boolean> implements Function1<IDriverHistory, Boolean> {
   public static final ActiveWorkFilterAlt INSTANCE = new ActiveWorkFilterAlt();

   @Override
   public Boolean invoke(IDriverHistory it) {
      return isActiveWork(it);
   }

   public final boolean isActiveWork(IDriverHistory it) {
      return it.isProcessed() && !it.isPersonal();
   }

   ActiveWorkFilterAlt() {
      super(1);
   }
}
