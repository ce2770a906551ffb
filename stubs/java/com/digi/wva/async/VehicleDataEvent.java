// Stand-in for the Digi WVA library's VehicleDataEvent (com.digi.wva.async, wvalib 2.x, not served).
package com.digi.wva.async;

public class VehicleDataEvent {
    private final EventFactory.Type type;
    private final VehicleDataResponse response;

    public VehicleDataEvent(EventFactory.Type type, VehicleDataResponse response) {
        this.type = type;
        this.response = response;
    }

    public EventFactory.Type getType() { return type; }
    public VehicleDataResponse getResponse() { return response; }
}
