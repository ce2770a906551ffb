// Stand-in for the Pacific Track SDK's EventParam (com.pt.sdk, SDK core missing from the tree): the tracker's event
// kinds, as carried in an event request.
package com.pt.sdk;

public enum EventParam {
    EV_PERIODIC, EV_POWER_ON, EV_POWER_OFF, EV_ENGINE_ON, EV_ENGINE_OFF, EV_BLE_ON, EV_BLE_OFF, EV_TRIP_START, EV_TRIP_END;

    public static EventParam fromString(String value) {
        return value == null ? null : valueOf(value);
    }
}
