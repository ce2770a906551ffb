/*
 * Produces simulated vehicle bus readings. Each buildVbusData call first advances a looping list
 * of timed actions, then fills a VbusData from fixed bounded generators. The actions are inner
 * classes that share the simulator's state: starting one stamps its start time, draws its duration
 * and swaps the engine speed and aux generators. The current phase therefore decides those two
 * fields, while the other fields keep re-randomizing or stepping in every phase. The action list
 * must be non-empty, and its first action must have been started before the first build.
 */
package com.solnonia.vtlib.vbus.utils;

import android.util.Log;

import com.solnonia.vtlib.model.impl.VbusData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class VbusSimulator {
    /**
     * Wildcard type; getActions casts it to List<Action> so callers can add actions.
     */
    private List<? extends Action> actions = new ArrayList<Action>();
    /**
     * Index of the running action, wrapped back to 0 after the last one.
     */
    private int currentActionIndex;

    /**
     * Log tag used by every action's start.
     */
    private final String name = "RandomVbus";
    // Values
    private final RandomValue batteryVoltage = new RandomValue(12.0, 14.0);
    /**
     * Read as an int at the build, so draws from 0.0 to below 1.0 give 0 and draws from 1.0 upward
     * give 1.
     */
    private final RandomValue engineLoad = new RandomValue(0.0, 2.0);
    /**
     * Random walk of up to 5 either way per build, clamped to 0–100.
     */
    private final RandomStepValue fuelLevel = new RandomStepValue(0.0, 100.0, -5.0, 5.0);
    /**
     * Not final, because each action's start replaces it.
     */
    private ValueGenerator<Double> speedGenerator = new RandomValue(0.0, 5000.0);
    /**
     * Equal step bounds give a fixed step of 1.0 per build until the 100000 cap.
     */
    private final RandomStepValue odometer = new RandomStepValue(0.0, 100000.0, 1.0, 1.0);
    private final RandomValue coolantTemp = new RandomValue(5.0, 10.0);
    private final RandomStepValue rpm = new RandomStepValue(0.0, 100.0, -1.0, -.001);
    private final RandomValue oilPressure = new RandomValue(0.0, 1000.0);
    private final RandomStepValue throttle = new RandomStepValue(0.0, 100.0, 0.0, .1);
    private final RandomStepValue brakePressure = new RandomStepValue(0.0, 100000.0, 0.0, 1.0);
    private final RandomStepValue airPressure = new RandomStepValue(0.0, 100000.0, 0.0, 1.0);
    /**
     * Turned into a boolean at the build: 1.437 truncates to 1 and becomes true, while 0.82
     * truncates to 0 and becomes false.
     */
    private final RandomValue gear = new RandomValue(0.0, 2.0);
    private final RandomStepValue latitude = new RandomStepValue(35.0, 45.0, 0.0, 0.01);
    private final RandomStepValue longitude = new RandomStepValue(-120.0, -65.0, 0.0, 0.1);
    /**
     * A fixed 0.03 step per build, rising until it reaches 1000.
     */
    private final RandomStepValue heading = new RandomStepValue(0.0, 1000.0, 0.03, 0.03);
    private final RandomStepValue altitude = new RandomStepValue(0.0, 1000.0, -20.0, 20.0);
    private final RandomValue brakeSwitch = new RandomValue(0.0, 2.0);
    private final RandomValue clutchSwitch = new RandomValue(0.0, 2.0);
    private final RandomValue fuelRate = new RandomValue(0.0, 100.0);
    private final RandomValue vehicleSpeedLimit = new RandomValue(0.0, 126.0);
    private final RandomStepValue tripDistance = new RandomStepValue(0.0, 10000.0, 1.0, 1.0);
    private final RandomStepValue engineHours = new RandomStepValue(0.0, 100.0, 0.0, 0.1);
    private final RandomStepValue totalDistance = new RandomStepValue(0.0, 1000000.0, 1.0, 1.0);
    private final RandomValue ambientTemp = new RandomValue(0.0, 2.0);
    /**
     * Not final; actions swap it between a constant 0.0 and random 100–150.
     */
    private ValueGenerator<Double> auxGenerator = new RandomValue(0.0, 200.0);


    /* PUBLIC METHODS */

    public VbusData buildVbusData() {
        // Runs first so a newly started phase's speed and aux generators feed this reading.
        advanceAction();

        // One instant is shared by every time field so they agree with each other.
        final DateTime now = DateTime.now();

        final VbusData vbusData = new VbusData();
        vbusData.setSourceName("SimulatorManager");
        vbusData.setBatteryVoltage(batteryVoltage.getRoundedValue());
        vbusData.setFuelLevel(fuelLevel.getRoundedValue());
        vbusData.setAltitude(altitude.getRoundedValue());
        vbusData.setEngineSpeed(speedGenerator.get());
        vbusData.setEngineSpeedTime(now);
        vbusData.setOdometer(odometer.getRoundedValue());
        vbusData.setOdometerTime(now);
        vbusData.setFirmwareVersion("1.0.0");
        vbusData.setCoolantTemperature(coolantTemp.getRoundedValue());
        // intValue truncates, so 57.94 is reported as 57.
        vbusData.setRpm(Integer.valueOf(rpm.getRoundedValue().intValue()));
        vbusData.setOilPressure(oilPressure.getRoundedValue());
        vbusData.setThrottle(throttle.getRoundedValue());
        vbusData.setBrakePressure(brakePressure.getRoundedValue());
        vbusData.setAirPressure(airPressure.getRoundedValue());
        // True only when the rounded draw truncates to exactly 1.
        vbusData.setGearEngaged(Boolean.valueOf(1 == gear.getRoundedValue().intValue()));
        vbusData.setLatitude(latitude.getRoundedValue());
        vbusData.setLongitude(longitude.getRoundedValue());
        vbusData.setPositionTime(now);
        vbusData.setHeading(heading.getRoundedValue());
        vbusData.setHeadingTime(now);
        vbusData.setEngineLoad(Integer.valueOf(engineLoad.getRoundedValue().intValue()));
        vbusData.setBrakeSwitch(Boolean.valueOf(1 == brakeSwitch.getRoundedValue().intValue()));
        vbusData.setClutchSwitch(Boolean.valueOf(1 == clutchSwitch.getRoundedValue().intValue()));
        vbusData.setFuelRate(fuelRate.getRoundedValue());
        vbusData.setFuelRateTime(now);
        // A 0–126 draw truncated to a whole number, for example 88.7 to 88.
        vbusData.setVehicleSpeedLimit(Integer.valueOf(vehicleSpeedLimit.getRoundedValue().intValue()));
        vbusData.setTripDistance(tripDistance.getRoundedValue());
        // engineHours is reported separately from the trip distance just set.
        vbusData.setEngineHours(engineHours.getRoundedValue());
        vbusData.setTotalDistance(totalDistance.getRoundedValue());
        vbusData.setAmbientTemperature(Integer.valueOf(ambientTemp.getRoundedValue().intValue()));
        vbusData.setAuxValue(auxGenerator.get());
        vbusData.setTimestamp(now);
        vbusData.setVin("3B7HC13Z2WG155910");

        return vbusData;
    }

    /**
     * Returns the live list, so adding to it changes the cycle this simulator runs.
     */
    public List<Action> getActions() {
        return (List<Action>) actions;
    }

    /* PRIVATE METHODS */

    private void advanceAction() {
        // Only the current action is checked, so each build advances at most one phase even if
        // several durations have passed since the last call.
        if (actions.get(currentActionIndex).isExpired()) {
            currentActionIndex++;
            // With five actions, leaving index 4 goes to 5, which wraps to 0 and restarts the
            // cycle.
            if (currentActionIndex >= actions.size()) {
                currentActionIndex = 0;
            }
            // Starting the action resets its clock, draws its duration and swaps the generators.
            actions.get(currentActionIndex).start();
        }
    }

    /* ACTIONS */

    public abstract class Action {
        /**
         * Both are null until start is called; isExpired depends on start having run.
         */
        private DateTime lastStart;
        private Duration duration;
        private final ValueGenerator<Double> valueGenerator;
        private final TimeUnit timeUnit;

        public Action(ValueGenerator<Double> valueGenerator, TimeUnit timeUnit) {
            this.valueGenerator = valueGenerator;
            this.timeUnit = timeUnit;
        }

        /* PUBLIC METHODS */

        public final Duration getDuration() {
            return duration;
        }

        /**
         * Strictly longer: a 10-second action counts as expired only at a check made more than 10
         * seconds after its start.
         */
        public final boolean isExpired() {
            final Duration runTime = new Duration(lastStart, DateTime.now());
            return runTime.isLongerThan(duration);
        }

        public void start() {
            lastStart = DateTime.now();
            computeDuration();
        }

        /* PRIVATE INSTANCE METHODS */

        private final void computeDuration() {
            // longValue truncates, so a drawn 10.9 gives a duration of 10 units.
            long value = valueGenerator.get().longValue();
            // Units without a case, such as nanoseconds and microseconds, reach the default and
            // are read as minutes.
            switch (timeUnit) {
                case MILLISECONDS:
                    duration = Duration.millis(value);
                    break;
                case SECONDS:
                    duration = Duration.standardSeconds(value);
                    break;
                case MINUTES:
                    duration = Duration.standardMinutes(value);
                    break;
                case HOURS:
                    duration = Duration.standardHours(value);
                    break;
                case DAYS:
                    duration = Duration.standardDays(value);
                    break;
                default:
                    duration = Duration.standardMinutes(value);
                    break;
            }
        }
    }

    /**
     * Power-on phase: engine speed held at 1500 and aux at 0.
     */
    public final class PowerOnAction extends Action {
        public PowerOnAction(ValueGenerator<Double> valueGenerator, TimeUnit timeUnit) {
            super(valueGenerator, timeUnit);
        }

        @Override
        public void start() {
            super.start();
            Log.i(name, "PowerOnAction: " + getDuration());
            auxGenerator = new ConstantGenerator<>(0.0);
            speedGenerator = new ConstantGenerator<>(1500.0);
        }
    }

    /**
     * Power-off phase: engine speed and aux both held at 0.
     */
    public final class PowerOffAction extends Action {
        public PowerOffAction(ValueGenerator<Double> valueGenerator, TimeUnit timeUnit) {
            super(valueGenerator, timeUnit);
        }

        @Override
        public void start() {
            super.start();
            Log.i(name, "PowerOffAction: " + getDuration());
            auxGenerator = new ConstantGenerator<>(0.0);
            speedGenerator = new ConstantGenerator<>(0.0);
        }
    }

    /**
     * Driving phase: each build draws a new engine speed of 1500–7000 and aux of 100–150.
     */
    public final class DrivingAction extends Action {
        public DrivingAction(ValueGenerator<Double> valueGenerator, TimeUnit timeUnit) {
            super(valueGenerator, timeUnit);
        }

        @Override
        public void start() {
            super.start();
            Log.i(name, "DrivingAction: " + getDuration());
            auxGenerator = new RandomValue(100.0, 150.0);
            speedGenerator = new RandomValue(1500.0, 7000.0);
        }
    }

    /**
     * On-duty phase: the same constants as power-on, with speed 1500 and aux 0.
     */
    public final class OnDutyAction extends Action {
        public OnDutyAction(ValueGenerator<Double> valueGenerator, TimeUnit timeUnit) {
            super(valueGenerator, timeUnit);
        }

        @Override
        public void start() {
            super.start();
            Log.i(name, "OnDutyAction: " + getDuration());
            auxGenerator = new ConstantGenerator<>(0.0);
            speedGenerator = new ConstantGenerator<>(1500.0);
        }
    }

    /**
     * Off-duty phase: the same constants as power-off, with speed and aux at 0.
     */
    public final class OffDutyAction extends Action {
        public OffDutyAction(ValueGenerator<Double> valueGenerator, TimeUnit timeUnit) {
            super(valueGenerator, timeUnit);
        }

        @Override
        public void start() {
            super.start();
            Log.i(name, "OffDutyAction: " + getDuration());
            auxGenerator = new ConstantGenerator<>(0.0);
            speedGenerator = new ConstantGenerator<>(0.0);
        }
    }

}
