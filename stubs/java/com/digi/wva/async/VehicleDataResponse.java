// Stand-in for the Digi WVA library's VehicleDataResponse (com.digi.wva.async, wvalib 2.x, not served): one reading.
package com.digi.wva.async;

import org.joda.time.DateTime;

public class VehicleDataResponse {
    private final Double value;
    private final DateTime time;

    public VehicleDataResponse(Double value, DateTime time) {
        this.value = value;
        this.time = time;
    }

    public Double getValue() { return value; }
    public DateTime getTime() { return time; }
}
