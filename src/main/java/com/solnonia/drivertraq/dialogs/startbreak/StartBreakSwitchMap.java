/*
 * Builds a static table indexed by Country ordinal that gives Canada 1, Mexico 2 and USA 3; any
 * other Country constant keeps 0.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

import com.solnonia.hos.model.impl.Country;

public final class StartBreakSwitchMap {
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Country = new int[Country.values().length];

    static {
        $SwitchMap$com$solnonia$hos$model$impl$Country[Country.Canada.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$Country[Country.Mexico.ordinal()] = 2;
        $SwitchMap$com$solnonia$hos$model$impl$Country[Country.USA.ordinal()] = 3;
    }
}
