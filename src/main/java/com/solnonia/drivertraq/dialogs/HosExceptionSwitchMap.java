/*
 * Maps each HosException constant's ordinal to a case number: Agricultural to 1,
 * DrivingWindow16Hour to 2 and OilFieldOperations to 3. Every other constant reads as 0, the array
 * default.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.hos.model.impl.HosException;

public final class HosExceptionSwitchMap {
   public static final int[] $SwitchMap$com$solnonia$hos$model$impl$HosException = new int[HosException.values().length];

   static {
      $SwitchMap$com$solnonia$hos$model$impl$HosException[HosException.Agricultural.ordinal()] = 1;
      $SwitchMap$com$solnonia$hos$model$impl$HosException[HosException.DrivingWindow16Hour.ordinal()] = 2;
      $SwitchMap$com$solnonia$hos$model$impl$HosException[HosException.OilFieldOperations.ordinal()] = 3;
   }
}
