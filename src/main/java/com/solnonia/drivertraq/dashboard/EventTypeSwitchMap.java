/*
 * Builds one table indexed by EventType ordinal that maps OffDuty, Sleeper and WaitingAtSite to 1,
 * 2 and 3; every other event type reads 0.
 */
package com.solnonia.drivertraq.dashboard;

import com.solnonia.hos.model.impl.EventType;

public final class EventTypeSwitchMap {
	public static final int[] $SwitchMap$com$solnonia$hos$model$impl$EventType = new int[EventType.values().length];

	static {
		$SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.OffDuty.ordinal()] = 1;
		$SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.Sleeper.ordinal()] = 2;
		$SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.WaitingAtSite.ordinal()] = 3;
	}
}
