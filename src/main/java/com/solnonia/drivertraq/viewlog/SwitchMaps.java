/*
 * Lookup tables from enum ordinal to small case numbers, used to dispatch switch statements on
 * EventType, Cycle and RecordStatus. Each array is sized to its enum's constant count and filled
 * in the static initializer. Constants not listed keep the default 0.
 */
package com.solnonia.drivertraq.viewlog;

import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordStatus;

public final class SwitchMaps {
   /**
    * This numbering differs from EventTypeSwitchMap, where Driving is 1 rather than 3, so the two
    * tables must not be swapped.
    */
   public static final int[] $SwitchMap$com$solnonia$hos$model$impl$EventType = new int[EventType.values().length];
   public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Cycle;
   public static final int[] $SwitchMap$com$solnonia$hos$model$impl$RecordStatus;

   static {
      $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.OffDuty.ordinal()] = 1;
      $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.Sleeper.ordinal()] = 2;
      $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.Driving.ordinal()] = 3;
      $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.OnDuty.ordinal()] = 4;
      $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.WaitingAtSite.ordinal()] = 5;
      // Only Alberta is numbered; every other cycle reads 0.
      $SwitchMap$com$solnonia$hos$model$impl$Cycle = new int[Cycle.values().length];
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Alberta.ordinal()] = 1;
      // Active is 1 and the three inactive change statuses are 2 to 4; any other status reads 0.
      $SwitchMap$com$solnonia$hos$model$impl$RecordStatus = new int[RecordStatus.values().length];
      $SwitchMap$com$solnonia$hos$model$impl$RecordStatus[RecordStatus.Active.ordinal()] = 1;
      $SwitchMap$com$solnonia$hos$model$impl$RecordStatus[RecordStatus.InactiveChanged.ordinal()] = 2;
      $SwitchMap$com$solnonia$hos$model$impl$RecordStatus[RecordStatus.InactiveChangeRejected.ordinal()] = 3;
      $SwitchMap$com$solnonia$hos$model$impl$RecordStatus[RecordStatus.InactiveChangeRequested.ordinal()] = 4;
   }
}
