/*
 * Builds two lookup tables indexed by Cycle ordinal and sized to every Cycle constant. Both map
 * Alberta to 1, and all other constants stay at Java's default 0.
 */
package com.solnonia.drivertraq.cyclemap;

import com.solnonia.hos.model.impl.Cycle;

public final class CycleSwitchMap {
	public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Cycle = new int[Cycle.values().length];
	public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Cycle$;

	static {
		$SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Alberta.ordinal()] = 1;
		$SwitchMap$com$solnonia$hos$model$impl$Cycle$ = new int[Cycle.values().length];
		$SwitchMap$com$solnonia$hos$model$impl$Cycle$[Cycle.Alberta.ordinal()] = 1;
	}
}
