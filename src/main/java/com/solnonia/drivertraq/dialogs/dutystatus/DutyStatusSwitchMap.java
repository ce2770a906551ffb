/*
 * Builds two static lookup tables indexed by enum ordinal. One gives each listed EventType a case
 * number from 1 to 5, and the other gives each listed Country a number from 1 to 3; any constant
 * not assigned keeps the array default of 0.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;

public final class DutyStatusSwitchMap {
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$EventType = new int[EventType.values().length];
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Country;

    static {
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.OffDuty.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.Sleeper.ordinal()] = 2;
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.Driving.ordinal()] = 3;
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.OnDuty.ordinal()] = 4;
        $SwitchMap$com$solnonia$hos$model$impl$EventType[EventType.WaitingAtSite.ordinal()] = 5;
        // The Country array is created inside the static block, after the EventType entries are
        // filled, rather than at its declaration.
        $SwitchMap$com$solnonia$hos$model$impl$Country = new int[Country.values().length];
        $SwitchMap$com$solnonia$hos$model$impl$Country[Country.Canada.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$Country[Country.Mexico.ordinal()] = 2;
        $SwitchMap$com$solnonia$hos$model$impl$Country[Country.USA.ordinal()] = 3;
    }
}
