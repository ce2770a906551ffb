/*
 * Immutable event carrying one driver history. Equality, hashing and the text form all derive from
 * that single field, so two events with equal histories compare equal and collapse together in
 * hash-based sets.
 */
package com.solnonia.vtlib.events;

import com.solnonia.hos.model.IDriverHistory;

import java.util.Objects;

public final class CargoSecurementEventAdded {
    private final IDriverHistory driverHistory;

    public CargoSecurementEventAdded(IDriverHistory driverHistory) {
        this.driverHistory = driverHistory;
    }

    public final IDriverHistory getDriverHistory() {
        return driverHistory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof CargoSecurementEventAdded
                && Objects.equals(driverHistory, ((CargoSecurementEventAdded) o).driverHistory);
    }

    @Override
    public int hashCode() {
        IDriverHistory driverHistory = this.driverHistory;
        // A null history hashes to 0, which matches equals, where two null histories count as
        // equal.
        return driverHistory != null ? driverHistory.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "CargoSecurementEventAdded(driverHistory=" + driverHistory + ")";
    }
}
