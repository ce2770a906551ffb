/*
 * Table indexed by EventType ordinal: Driving gives 1, OnDuty gives 2, and every other type gives
 * 0, for use in switch dispatch.
 */
package com.solnonia.drivertraq.viewlog;

import com.solnonia.hos.model.impl.EventType;

public final class EventTypeSwitchMap {
   public static final int[] $SwitchMap$com$solnonia$hos$model$impl$EventType = new int[EventType.values().length];

   static {
      $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.Driving.ordinal()] = 1;
      $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.OnDuty.ordinal()] = 2;
   }
}
