/*
 * Turns a request intent into a new driver history record. It reads the event type, time, note,
 * location and reason code extras and builds a HosIntegrationEvent with the current sticky vehicle
 * bus data. It then calls buildDriverHistory and broadcasts success; any exception along the way
 * becomes result 40.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos_integration.events.HosIntegrationEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.util.EnumParser;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class DriverHistoryChangeReceiver extends AbstractReceiver {

    public DriverHistoryChangeReceiver(Context context, Intent intent, IUserSession userSession) {
        super(context, intent, userSession);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
    }

    @Override
    public void execute() {
        String eventTypeStr = getIntent().getStringExtra("HOS_EVENT_TYPE");
        String eventTimeISO = getIntent().getStringExtra("HOS_EVENT_TIME");
        String logNote = getIntent().getStringExtra("HOS_EVENT_NOTE");
        String location = getIntent().getStringExtra("HOS_EVENT_LOCATION");
        String editReasonCode = getIntent().getStringExtra("HOS_EVENT_REASON_CODE");
        // A missing reason code becomes an empty text; location, by contrast, may stay null.
        editReasonCode = editReasonCode == null ? "" : editReasonCode;

        try {
            // An unknown or missing type name yields null, which the check on eventType below
            // turns into an exception and so into result 40.
            EventType eventType = EnumParser.valueOfOrDefault(EventType.class, eventTypeStr, null);
            // A missing time means now; a text Joda cannot parse as a date-time throws and ends in
            // result 40.
            DateTime eventTime = eventTimeISO == null ? DateTime.now() : new DateTime(eventTimeISO);
            // Needs a VbusDataEvent already posted as sticky; without one getStickyEvent returns
            // null, this call throws and the request fails with 40.
            VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
            Intrinsics.checkExpressionValueIsNotNull(logNote, "eventNote");
            Intrinsics.checkExpressionValueIsNotNull(eventTime, "eventTime");
            Intrinsics.checkExpressionValueIsNotNull(eventType, "eventType");

            new HosIntegrationEvent(
                    editReasonCode,
                    logNote,
                    eventTime,
                    eventType,
                    location,
                    getUserSession(),
                    vbusData).buildDriverHistory();

            sendSuccess();
        } catch (Exception ex) {
            sendResult(40 ,"Driver History Change Failure");
        }
    }


}
