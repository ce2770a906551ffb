/*
 * A read-only vehicle reading: VIN, speed, engine hours, odometer and RPM, plus the inherited
 * timestamp. The values are boxed Double, so any getter may return null.
 */
package com.solnonia.vtlib.model.lytx;

public class Hos extends AbstractMsg {
    private String vin;
    private Double vehicleSpeedKph;
    private Double engineTotalHours;
    private Double odometerKm;
    private Double rpm;

    public Double getEngineTotalHours() {
        return engineTotalHours;
    }

    public Double getOdometerKm() {
        return odometerKm;
    }

    public Double getRpm() {
        return rpm;
    }

    public Double getVehicleSpeedKph() {
        return vehicleSpeedKph;
    }

    public String getVin() {
        return vin;
    }
}
