/*
 * Immutable event carrying one asset. Equals, hashCode and toString all derive from that field, so
 * events holding equal assets work interchangeably as map keys or set members.
 */
package com.solnonia.vtlib.events;

import com.solnonia.hos.model.IAsset;

import java.util.Objects;

public final class VehicleUpdatedEvent {
    private final IAsset vehicle;

    public VehicleUpdatedEvent(IAsset vehicle) {
        this.vehicle = vehicle;
    }

    public final IAsset getVehicle() {
        return vehicle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof VehicleUpdatedEvent
                && Objects.equals(vehicle, ((VehicleUpdatedEvent) o).vehicle);
    }

    @Override
    public int hashCode() {
        IAsset vehicle = this.vehicle;
        // A null asset hashes to 0, consistent with equals treating two nulls as equal.
        return vehicle != null ? vehicle.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "VehicleUpdatedEvent(vehicle=" + vehicle + ")";
    }
}
