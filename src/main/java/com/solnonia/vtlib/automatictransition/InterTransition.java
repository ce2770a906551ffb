/*
 * Automatic intermediate log record whose type depends on the personal-use setting and whose
 * builder adds the vehicle asset id to the base fields.
 */
package com.solnonia.vtlib.automatictransition;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/**
 * Records an automatic intermediate log event.
 */
public final class InterTransition extends AutomaticTransition {

    public InterTransition(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    public EventType getEventType() {
        // Read from preferences on each call, so the type follows the setting at build time:
        // active gives InterRP, inactive gives Inter.
        boolean usePersonalUse = getUserPreferenceUtil().isPersonalUseActive();
        return usePersonalUse ? EventType.InterRP : EventType.Inter;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // Calls super first so the Auto origin and note are already set before the vehicle id is
        // added.
        return super.createDriverHistoryBuilder(eventType)
                .setVehicleAssetId(getUserPreferenceUtil().getVehicleAssetId());
    }
}
