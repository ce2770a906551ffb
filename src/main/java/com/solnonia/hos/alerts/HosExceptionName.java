/*
 * Gives the display text of an HosException, which is its constant name from name().
 */
package com.solnonia.hos.alerts;

import com.solnonia.hos.model.impl.HosException;

final class HosExceptionName {
   public static final HosExceptionName instance = new HosExceptionName();

   HosExceptionName() {
   }

   public final String nameOf(HosException exception) {
      return exception.name();
   }
}
