/*
 * Supplies the one shared VbusConnectionDialogChain: the lazy holder in that class calls invoke,
 * which builds a new chain through its marker constructor.
 */
package com.solnonia.vtlib.dialogs.vbus;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

final class InstanceFactory extends Lambda implements Function0 {
   public static final InstanceFactory INSTANCE = new InstanceFactory();

   InstanceFactory() {
      super(0);
   }

   @Override
   public Object invoke() {
      return createInstance();
   }

   public final VbusConnectionDialogChain createInstance() {
      return new VbusConnectionDialogChain((DefaultConstructorMarker) null);
   }
}
