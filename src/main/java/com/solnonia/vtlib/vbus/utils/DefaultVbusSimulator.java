/*
 * Simulator with a fixed five-action cycle: power-on for 10 seconds, driving 60 minutes, off duty
 * 30 minutes, on duty 45 minutes, then power-off 10 seconds.
 */
package com.solnonia.vtlib.vbus.utils;

import java.util.concurrent.TimeUnit;

public class DefaultVbusSimulator extends VbusSimulator {
    public DefaultVbusSimulator() {
        getActions().add(new PowerOnAction(new ConstantGenerator<>(10.0), TimeUnit.SECONDS));
        getActions().add(new DrivingAction(new ConstantGenerator<>(60.0), TimeUnit.MINUTES));
        getActions().add(new OffDutyAction(new ConstantGenerator<>(30.0), TimeUnit.MINUTES));
        getActions().add(new OnDutyAction(new ConstantGenerator<>(45.0), TimeUnit.MINUTES));
        getActions().add(new PowerOffAction(new ConstantGenerator<>(10.0), TimeUnit.SECONDS));


        // Starts the first action here so its start time and duration exist before the first
        // buildVbusData expiry check; advanceAction starts the later ones.
        getActions().get(0).start();
    }
}
