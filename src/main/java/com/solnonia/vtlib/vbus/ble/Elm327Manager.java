/*
 * Drives an ELM327-style adapter over a stream connection. On reader start it sends a one-time
 * init sequence, then, for J1939 devices, selects a CAN baud rate. On each readData it sends a
 * protocol-specific set of OBD or J1939 commands and parses their results into the current
 * VbusData. Every command list goes through runJobs, which runs each CommandRequest on the
 * stream's input and output streams and reports to a JobCallback. runJobs shares the errorCount
 * field across runs, so a long enough failure streak resets the connection. The protocol string,
 * fixed in the constructor from the device type, decides both the init protocol-select step and
 * which data commands are built.
 */
package com.solnonia.vtlib.vbus.ble;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.github.pires.obd.commands.SpeedCommand;
import com.github.pires.obd.enums.ObdProtocols;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.github.pires.obd.exceptions.ResponseException;
import com.github.pires.obd.exceptions.UnsupportedCommandException;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;
import com.solnonia.vtlib.vbus.connection.VehicleDataField;
import com.solnonia.vtlib.vbus.polling.streams.StreamConnection;
import com.solnonia.vtlib.vbus.utils.CanBaudRate;
import com.solnonia.vtlib.vbus.utils.command.CommandRequest;
import com.solnonia.vtlib.vbus.utils.command.engine.EngineRpmCommand;
import com.solnonia.vtlib.vbus.utils.command.engine.VehicleSpeedCommand;
import com.solnonia.vtlib.vbus.utils.command.j1939.DeviceProbeCommand;
import com.solnonia.vtlib.vbus.utils.command.j1939.EngineHoursCommand;
import com.solnonia.vtlib.vbus.utils.command.j1939.EngineSpeedCommand;
import com.solnonia.vtlib.vbus.utils.command.j1939.TotalDistanceCommand;
import com.solnonia.vtlib.vbus.utils.command.j1939.VinCommand;
import com.solnonia.vtlib.vbus.utils.command.j1939.WheelSpeedCommand;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

/**
 * Communicates with ELM327 devices.
 */
public final class Elm327Manager extends StreamReader {

    private final String tag;
    /**
     * Limit on errorCount. runJobs resets the connection once errorCount exceeds it, that is, on
     * the 31st counted error with no success in between.
     */
    private final int maxErrors;
    /**
     * Set by stop and checked before each job in runJobs. Nothing in this class sets it back to
     * false, so after stop no further jobs run on this instance.
     */
    private boolean stopped;
    /**
     * Becomes true only in the init callback's onFinished, so later reader starts skip init. A run
     * ended by the error limit leaves it false, and the next reader start repeats the whole init
     * sequence.
     */
    private boolean initialized;
    /**
     * Chosen by applyCanBaudRate. It stays as it was for device types other than the two J1939
     * variants.
     */
    private CanBaudRate baudRate;
    /**
     * Source of job ids handed out by addJob. It is reset to 0 only when init starts, so init,
     * baud and data jobs share one increasing sequence.
     */
    private long jobCounter;
    /**
     * Consecutive-error count shared by every runJobs call, including data polls. Any successful
     * job resets it to 0; otherwise it carries over from one run into the next.
     */
    private int errorCount;
    /**
     * Marker for J1708 devices. It is compared against protocol to skip the protocol-select init
     * step and to pick the J1708 data commands.
     */
    private final String protocolJ1708;
    /**
     * Either an ObdProtocols constant name (SAE_J1939_CAN or AUTO) or the J1708 marker, fixed once
     * in the constructor.
     */
    private final String protocol;

    @Override
    protected Set<VehicleDataField> getRequiredVars() {
        // Adds VEHICLE_SPEED to the set returned by the parent rather than building a new one.
        Set set = super.getRequiredVars();
        set.add(VehicleDataField.VEHICLE_SPEED);
        return set;
    }

    /**
     * Runs the init sequence once per connection. Because init uses opt mode, it only completes
     * after every init job has succeeded. The baud rate is then set through applyCanBaudRate.
     */
    @Override
    protected void onReaderStarted() {
        if (!initialized) {
            jobCounter = 0;

            // In opt mode the head job is retried until it succeeds. An init step that keeps
            // failing in a counted way repeats until errorCount passes maxErrors and the
            // connection is reset.
            runJobs(buildInitJobs(), true, new JobCallback() {

                @Override
                public void onJobSuccess(CommandRequest job) {
                }

                @Override
                public void onFinished() {
                    // Also reached when stop ends the loop early, because runJobs calls onFinished
                    // whenever the loop exits without hitting the error limit.
                    initialized = true;
                    applyCanBaudRate();
                }

                @Override
                public void onJobFailed(CommandRequest job, Throwable e) {
                    // runJobs does not count UnsupportedCommandException itself, so this is the
                    // only way an unsupported init command adds to the streak. The job stays
                    // queued and is retried, so 31 such failures in a row trigger a reset.
                    errorCount++;
                }
            });
        }
    }

    public final void applyCanBaudRate() {
        // Only the two J1939 device types get a rate: ELM327_J1939 maps to J1939_11 and
        // ELM327_J1939_GREEN to J1939_15. Any other device returns without sending commands.
        switch(getVehicle().getVbusDeviceInfo().getVbusDevice()) {
        case ELM327_J1939:
            baudRate = CanBaudRate.J1939_11;
            break;
        case ELM327_J1939_GREEN:
            baudRate = CanBaudRate.J1939_15;
            break;
        default:
            // unsupported
            return;
        }
        // Starts a second, nested runJobs from inside the init callback, so the baud commands are
        // sent before onReaderStarted returns.
        initBaudRate(baudRate);
    }


    @Override
    protected void readData(VbusData vbusData) {
        // Only the timestamp goes on the passed object. Parsed values are written to
        // getCurrentData() by parseResponse.
        vbusData.setTimestamp(DateTime.now());
        // Non-opt mode sends each data command once per call: a failed command is skipped, not
        // retried, but IOExceptions still add to the shared errorCount.
        runJobs(buildDataJobs(), false, new JobCallback() {

            @Override
            public void onJobSuccess(CommandRequest job) {
                parseResponse(job);
            }

            @Override
            public void onFinished() {
                // nop
            }

            @Override
            public void onJobFailed(CommandRequest job, Throwable e) {
            }
        });
    }

    /**
     * Sends jobs in list order on the connection's streams. With opt set, the head job stays
     * queued until it succeeds; without it, every job is tried exactly once. A normal exit,
     * including one caused by stop, calls onFinished. Exceeding maxErrors resets the connection
     * and skips onFinished.
     */
    private void runJobs(List<CommandRequest> jobs, boolean opt, JobCallback callback) {
        while (jobs.size() > 0 && !stopped) {
            // with opt set, a job is only dequeued after it has run successfully
            CommandRequest job = opt ? jobs.get(0) : jobs.remove(0);

            try {
                job.setState(CommandRequest.CommandState.RUNNING);
                job.getCommand().run(getStreamConnection().getInputStream(), getStreamConnection().getOutputStream());
                callback.onJobSuccess(job);

                if (opt) {
                    jobs.remove(0);
                }

                // Only a success clears the streak, so errors must follow one another across jobs
                // and runs to reach the limit.
                errorCount = 0;
            } catch (UnsupportedCommandException e) {
                // Unsupported commands are the only failure passed to onJobFailed. Counting them
                // is left to the callback.
                job.setState(CommandRequest.CommandState.NOT_SUPPORTED);
                com.github.pires.obd.commands.ObdCommand command = job.getCommand();
                Log.e(tag, "Unsupported command: " + command.getName(), (Throwable) e);
                callback.onJobFailed(job, e);
            } catch (NonNumericResponseException e) {
                job.setState(CommandRequest.CommandState.EXECUTION_ERROR);
                com.github.pires.obd.commands.ObdCommand command = job.getCommand();
                Log.e(tag, "NonNumeric response: " + command.getName());
                // Response errors count only in opt mode, so during data polling, unparseable or
                // error replies never move the connection towards a reset.
                if (opt) {
                    ++errorCount;
                }
            } catch (ResponseException e) {
                // A ResponseException marks the job FINISHED rather than EXECUTION_ERROR.
                job.setState(CommandRequest.CommandState.FINISHED);
                com.github.pires.obd.commands.ObdCommand command = job.getCommand();
                Log.e(tag, "ResponseException: " + command.getName(), (Throwable) e);
                if (opt) {
                    ++errorCount;
                }
            } catch (IOException e) {
                job.setState(CommandRequest.CommandState.EXECUTION_ERROR);
                com.github.pires.obd.commands.ObdCommand command = job.getCommand();
                Log.e(tag, "Failed to run ELM327 command." + command.getName() + " -> " + e.getMessage());
                // IOException and InterruptedException always add to errorCount here; response
                // errors add to it only with opt set. Each
                // IOException is followed by a 50 ms pause, so 31 failed reads in a row take at
                // least about 1.5 s before the loop gives up.
                ++errorCount;
                pause(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
                job.setState(CommandRequest.CommandState.EXECUTION_ERROR);
                com.github.pires.obd.commands.ObdCommand command = job.getCommand();
                Log.e(tag, "Failed to run ELM327 command." + command.getName() + " -> " + e.getMessage());
                ++errorCount;
            } catch (Exception e) {
                // Other exceptions are logged but leave errorCount unchanged, and onJobFailed is
                // not called for them.
                job.setState(CommandRequest.CommandState.EXECUTION_ERROR);
                com.github.pires.obd.commands.ObdCommand command = job.getCommand();
                Log.e(tag, "Failed to run ELM327 command." + command.getName() + " -> " + e.getMessage());
            }

            // Returning here skips callback.onFinished, so during init, initialized stays false
            // and applyCanBaudRate is not run.
            if (errorCount > maxErrors) {
                // Hands the failure to the error handler and leaves the remaining jobs in the list
                // unsent.
                getErrorHandler().resetConnection("ELM connection timed out", true);
                return;
            }
        }

        callback.onFinished();
    }

    /**
     * Routes the command's calculated result into getCurrentData() by matching the command name
     * against library names and VbusData constants. Names that match nothing are ignored. An
     * unparseable number is logged, and also sent to ErrorLogger in debug mode, without changing
     * any data.
     */
    private void parseResponse(CommandRequest job) {
        com.github.pires.obd.commands.ObdCommand cmd = job.getCommand();
        String calculatedResult = cmd.getCalculatedResult();

        String cmdName = job.getCommand().getName();

        // Speed names are handled in the outermost else branch and RPM names in the inner else.
        // Every other field is matched inside this block.
        if (!Intrinsics.areEqual(cmdName, "Vehicle Speed") && !Intrinsics.areEqual(cmdName, VbusData.Companion.getVBUS_VEHICLE_SPEED_KPH())) {
            double speed;
            Double odo;
            String msg;
            if (!Intrinsics.areEqual(cmdName, "Engine RPM") && !Intrinsics.areEqual(cmdName, VbusData.Companion.getVBUS_ENG_RPM())) {
                if (Intrinsics.areEqual(cmdName, VbusData.Companion.getVBUS_ENG_COOLANT_TEMP())) {
                    try {
                        getCurrentData().setCoolantTemp(Double.valueOf(calculatedResult));
                    } catch (NumberFormatException e) {
                        msg = "Bad Vbus Data VBUS_ENG_COOLANT_TEMP " + calculatedResult;
                        Log.e(tag, msg);
                        if (getDevicePreferences().isDebugMode()) {
                            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, tag, msg, null, 4, null);
                        }
                    }

                } else if (Intrinsics.areEqual(cmdName, VbusData.Companion.getVBUS_ENG_TOTAL_HOURS())) {
                    try {
                        // Negative engine hours are dropped without a log entry, leaving the
                        // current value untouched.
                        speed = Double.parseDouble(calculatedResult);
                        if (speed < (double)0) {
                            return;
                        }

                        getCurrentData().setEngineHours(Double.valueOf(speed));
                        getCurrentData().setEngineHoursTimestamp(DateTime.now());
                    } catch (NumberFormatException e) {
                        msg = "Bad Vbus Data VBUS_ENG_TOTAL_HOURS " + calculatedResult;
                        Log.e(tag, msg);
                        if (getDevicePreferences().isDebugMode()) {
                            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, tag, msg, null, 4, null);
                        }
                    }

                } else if (Intrinsics.areEqual(cmdName, VbusData.Companion.getVBUS_FUEL_LEVEL())) {
                    try {
                        // Integer.parseInt rejects decimals, so a result such as 42.5 is logged as
                        // bad data instead of being stored.
                        getCurrentData().setFuelLevel(Integer.parseInt(calculatedResult));
                    } catch (NumberFormatException e) {
                        msg = "Bad Vbus Data VBUS_FUEL_LEVEL " + calculatedResult;
                        Log.e(tag, msg);
                        if (getDevicePreferences().isDebugMode()) {
                            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, tag, msg, null, 4, null);
                        }
                    }

                } else if (Intrinsics.areEqual(cmdName, VbusData.Companion.getVBUS_FUEL_ECONOMY())) {
                    try {
                        getCurrentData().setFuelEconomy(Double.valueOf(calculatedResult));
                    } catch (NumberFormatException e) {
                        msg = "Bad Vbus Data VBUS_FUEL_ECONOMY " + calculatedResult;
                        Log.e(tag, msg);
                        if (getDevicePreferences().isDebugMode()) {
                            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, tag, msg, null, 4, null);
                        }
                    }

                } else if (Intrinsics.areEqual(cmdName, VbusData.Companion.getVBUS_HI_RES_ODOMETER())) {
                    try {
                        // Negative odometer readings are dropped silently, as with engine hours.
                        speed = Double.parseDouble(calculatedResult);
                        if (speed < (double)0) {
                            return;
                        }

                        getCurrentData().setOdometerKm(Double.valueOf(speed));
                        getCurrentData().setOdometerTimestamp(DateTime.now());
                    } catch (NumberFormatException e) {
                        msg = "Bad Vbus Data VBUS_HI_RES_ODOMETER " + calculatedResult;
                        Log.e(tag, msg);
                        if (getDevicePreferences().isDebugMode()) {
                            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, tag, msg, null, 4, null);
                        }
                    }

                } else if (Intrinsics.areEqual(cmdName, VbusData.Companion.getVBUS_ODOMETER_KM())) {
                    try {
                        odo = Double.valueOf(calculatedResult);
                        if (odo != null && Double.compare(odo.doubleValue(), (double)0) < 0) {
                            return;
                        }

                        Double previousOdo = getPreviousData().getOdometerKm();
                        if (previousOdo != null) {
                            double lastOdo = previousOdo.doubleValue();
                            // on a jump of more than 1000 from the previous reading, keep the lower value
                            if (Math.abs(odo.doubleValue() - lastOdo) > (double)1000) {
                                // Example: with a previous reading of 50000, a new 52000 differs
                                // by 2000, so 50000 is kept. A new 48500 differs by 1500, and the
                                // lower 48500 is stored. With no previous reading, any
                                // non-negative value is accepted.
                                odo = Math.min(odo.doubleValue(), lastOdo);
                            }
                        }

                        getCurrentData().setOdometerKm(odo);
                        getCurrentData().setOdometerTimestamp(DateTime.now());
                    } catch (NumberFormatException e) {
                        msg = "Bad Vbus Data VBUS_ODOMETER_KM " + calculatedResult;
                        Log.e(tag, msg);
                        if (getDevicePreferences().isDebugMode()) {
                            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, tag, msg, null, 4, null);
                        }
                    }

                } else if ((Intrinsics.areEqual(cmdName, "Vehicle Identification Number (VIN)") || Intrinsics.areEqual(cmdName, VbusData.Companion.getVBUS_VIN())) && calculatedResult.length() == 17) {
                    getCurrentData().setVin(calculatedResult);
                }
            } else {
                try {
                    speed = Double.parseDouble(calculatedResult);
                    // RPM is kept only within 0 to 8100 inclusive. Values outside that range are
                    // ignored without a log entry.
                    if (speed >= (double)0 && speed <= (double)8100) {
                        // At zero RPM, the previous sample's odometer and engine hours are copied
                        // into the current data with fresh timestamps, so the sample still carries
                        // them.
                        if (speed == (double)0) {
                            VbusData odo1 = getPreviousData();
                            getCurrentData().setOdometerKm(odo1.getOdometerKm());
                            getCurrentData().setEngineHours(odo1.getEngineHours());
                            getCurrentData().setOdometerTimestamp(DateTime.now());
                            getCurrentData().setEngineRpmTimestamp(DateTime.now());
                        }

                        getCurrentData().setEngineRpm(Double.valueOf(speed));
                        getCurrentData().setEngineRpmTimestamp(DateTime.now());
                    }
                } catch (NumberFormatException e) {
                    msg = "Bad Vbus Data VBUS_ENG_RPM " + calculatedResult;
                    Log.e(tag, msg);
                    if (getDevicePreferences().isDebugMode()) {
                        ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, tag, msg, null, 4, null);
                    }
                }
            }
        } else {
            try {
                double speed = Double.valueOf(calculatedResult).doubleValue();
                Double odo;
                // Speeds above 160 are stored as null rather than skipped: 165 clears the speed,
                // while exactly 160 is kept. Negative speeds are not filtered.
                if (Double.compare(speed, (double)160) > 0) {
                    odo = (Double)null;
                } else {
                    odo = Double.valueOf(speed);
                }

                getCurrentData().setSpeedKph(odo);
                getCurrentData().setSpeedTimestamp(DateTime.now());
            } catch (NumberFormatException e) {
                String msg = "Bad Vbus Data VBUS_VEHICLE_SPEED_KPH " + calculatedResult;
                Log.e(tag, msg);
                if (getDevicePreferences().isDebugMode()) {
                    ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, tag, msg, null, 4, null);
                }
            }

        }
    }

    /**
     * The protocol-select job is added only for protocols other than J1708, since "J1708" is not a
     * value of ObdProtocols and ObdProtocols.valueOf would throw.
     */
    private List<CommandRequest> buildInitJobs() {
        List<CommandRequest> jobs = new LinkedList<>();
        // The probe is first, so in opt mode nothing after it is sent until the adapter answers
        // it.
        addJob(jobs, new CommandRequest(new DeviceProbeCommand("ATI")));
        addJob(jobs, new CommandRequest(new com.github.pires.obd.commands.protocol.ObdResetCommand()));
        addJob(jobs, new CommandRequest(new com.github.pires.obd.commands.protocol.EchoOffCommand()));
        // Echo off is queued twice as two separate jobs, and each must succeed in opt mode.
        addJob(jobs, new CommandRequest(new com.github.pires.obd.commands.protocol.EchoOffCommand()));
        addJob(jobs, new CommandRequest(new com.github.pires.obd.commands.protocol.LineFeedOffCommand()));
        addJob(jobs, new CommandRequest(new com.github.pires.obd.commands.protocol.TimeoutCommand(255)));
        if (!Intrinsics.areEqual(protocol, protocolJ1708)) {
            // ObdProtocols.valueOf needs an enum constant name, which the constructor supplies for
            // every device other than J1708.
            addJob(jobs, new CommandRequest(new com.github.pires.obd.commands.protocol.SelectProtocolCommand(ObdProtocols.valueOf(protocol))));
        }

        return jobs;
    }

    /**
     * J1939 devices get VIN, wheel speed, engine speed, total distance and engine hours; J1708
     * gets speed and RPM; any other protocol gets the standard OBD VIN, speed and RPM commands. A
     * new list is built on every poll, because runJobs empties it.
     */
    private List<CommandRequest> buildDataJobs() {
        List<CommandRequest> jobs = new LinkedList<>();
        String selectedProtocol = protocol;
        if (Intrinsics.areEqual(selectedProtocol, ObdProtocols.SAE_J1939_CAN.name())) {
            addJob(jobs, new CommandRequest(new VinCommand()));
            addJob(jobs, new CommandRequest(new WheelSpeedCommand()));
            addJob(jobs, new CommandRequest(new EngineSpeedCommand()));
            addJob(jobs, new CommandRequest(new TotalDistanceCommand()));
            addJob(jobs, new CommandRequest(new EngineHoursCommand()));
        } else if (Intrinsics.areEqual(selectedProtocol, protocolJ1708)) {
            addJob(jobs, new CommandRequest(new VehicleSpeedCommand()));
            addJob(jobs, new CommandRequest(new EngineRpmCommand()));
        } else {
            addJob(jobs, new CommandRequest(new com.github.pires.obd.commands.control.VinCommand()));
            addJob(jobs, new CommandRequest(new SpeedCommand()));
            addJob(jobs, new CommandRequest(new com.github.pires.obd.commands.engine.RPMCommand()));
        }

        return jobs;
    }

    /**
     * Queues one rate-select command and then the enable command, each sent once without retry.
     * Any rate other than J1939_11 uses the second select string. Results are only logged; no
     * state changes.
     */
    private void initBaudRate(CanBaudRate rate) {
        List<CommandRequest> jobs = new LinkedList<>();
        if (rate == CanBaudRate.J1939_11) {
            addJob(jobs, new CommandRequest(new DeviceProbeCommand("AT PP 2B SV 02")));
        } else {
            addJob(jobs, new CommandRequest(new DeviceProbeCommand("AT PP 2B SV 01")));
        }
        addJob(jobs, new CommandRequest(new DeviceProbeCommand("AT PP 2B ON")));
        runJobs(jobs, false, new JobCallback() {

            @Override
            public void onJobSuccess(CommandRequest job) {
                com.github.pires.obd.commands.ObdCommand command = job.getCommand();
                Log.d(tag, "Baud set successfully: " + command.getFormattedResult());
            }

            @Override
            public void onFinished() {
                // nop
            }

            @Override
            public void onJobFailed(CommandRequest job, Throwable e) {
                com.github.pires.obd.commands.ObdCommand command = job.getCommand();
                Log.d(tag, "Baud set unsuccessfully " + command.getFormattedResult());
            }
        });
    }

    /**
     * Ids rise by one per job. For example, after the reset in onReaderStarted, the seven init
     * jobs of a non-J1708 protocol get ids 1 to 7.
     */
    private void addJob(List<CommandRequest> list, CommandRequest job) {
        ++jobCounter;
        job.setId(Long.valueOf(jobCounter));
        list.add(job);
    }

    /**
     * Sleeps without throwing. An interrupt during the sleep is logged and the flag set again, so
     * later code can still see it.
     */
    private void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e(tag, "[ELM32XBluetoothManager][parseData]Sleep Exception", (Throwable) e);
        }
    }

    @Override
    public void stop() {
        // Set before super.stop so a running job loop exits at its next check. The command already
        // in progress still completes.
        stopped = true;
        super.stop();
    }

    public Elm327Manager(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle, String managerName,
                         StreamConnection stream, io.reactivex.Observer<VbusData> vbusCachedDataObserver, io.reactivex.Observer<VbusData> vbusDataObserver,
                         ConnectionMessageListener errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName,
                stream, vbusCachedDataObserver, vbusDataObserver, errorHandler);

        tag = Elm327Manager.class.getSimpleName();
        maxErrors = 30;
        protocolJ1708 = "J1708";
        // ELM327_J1939 and ELM327_J1939_GREEN both use SAE_J1939_CAN, ELM325_J1708 uses the J1708
        // marker, and every other device falls back to AUTO.
        switch(selectedVehicle.getVbusDeviceInfo().getVbusDevice()) {
        case ELM327_J1939_GREEN:
            protocol = ObdProtocols.SAE_J1939_CAN.name();
            break;
        case ELM327_J1939:
            protocol = ObdProtocols.SAE_J1939_CAN.name();
            break;
        case ELM325_J1708:
            protocol = protocolJ1708;
            break;
        default:
            protocol = ObdProtocols.AUTO.name();
        }

    }


    /**
     * Hooks that runJobs reports to: onJobSuccess after each successful command, onJobFailed only
     * for unsupported commands, and onFinished once when the list empties or stop ends the loop.
     * onFinished is never called after an error-limit reset.
     */
    private interface JobCallback {

        void onJobSuccess(CommandRequest commandRequest);

        void onFinished();

        void onJobFailed(CommandRequest commandRequest, Throwable e);
    }
}
