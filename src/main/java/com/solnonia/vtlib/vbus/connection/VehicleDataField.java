/*
 * Names the vehicle values a device can report. A stateless checker, reached through the Companion
 * constant, tests whether a given set holds a particular field. Each has method is a single
 * contains call, and each requires method delegates to the matching has method, so both names give
 * the same answer for the same set.
 */
package com.solnonia.vtlib.vbus.connection;

import java.util.Set;

public enum VehicleDataField {

    ENGINE_HOURS,
    ODOMETER,
    RPM,
    VEHICLE_SPEED,
    VIN;

    public static final class VehicleDataFieldChecker {
        private VehicleDataFieldChecker() {}

        /**
         * A null set throws NullPointerException, and an empty set returns false.
         */
        public final boolean hasEngineHours(Set<? extends VehicleDataField> set) {
            return set.contains(VehicleDataField.ENGINE_HOURS);
        }

        public final boolean hasOdometer(Set<? extends VehicleDataField> set) {
            return set.contains(VehicleDataField.ODOMETER);
        }

        public final boolean hasRpm(Set<? extends VehicleDataField> set) {
            return set.contains(VehicleDataField.RPM);
        }

        public final boolean hasVehicleSpeed(Set<? extends VehicleDataField> set) {
            return set.contains(VehicleDataField.VEHICLE_SPEED);
        }

        public final boolean hasVin(Set<? extends VehicleDataField> set) {
            return set.contains(VehicleDataField.VIN);
        }

        /** The names the compliance checks use for the same tests. */
        public final boolean requiresEngineHours(Set<? extends VehicleDataField> set) {
            return hasEngineHours(set);
        }

        public final boolean requiresOdometer(Set<? extends VehicleDataField> set) {
            return hasOdometer(set);
        }

        public final boolean requiresVin(Set<? extends VehicleDataField> set) {
            return hasVin(set);
        }
    }

    /**
     * The only instance of the checker; the private constructor makes this constant the sole way
     * to reach it from outside.
     */
    public static final VehicleDataFieldChecker Companion = new VehicleDataFieldChecker();
}
