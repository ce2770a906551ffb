/*
 * Runs a Bluetooth tracker through the vendor TrackerService singleton rather than a raw data
 * reader. The constructor starts a short LE scan and initializes the SDK and the service when the
 * service is not yet initialized. onStart registers a state listener whose callbacks drive the
 * rest: a sync configures periodic events and installs the tracker data reader, disconnects and
 * errors request resets, and firmware callbacks are passed on to the updater. dispose releases the
 * updater, the listener and the service.
 */
package com.solnonia.vtlib.vbus.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.pt.sdk.AbstractTrackerStateObserver;
import com.pt.sdk.Sdk;
import com.pt.sdk.SystemVar;
import com.pt.sdk.TSError;
import com.pt.sdk.TrackerAlreadyConnectedException;
import com.pt.sdk.TrackerNotFoundException;
import com.pt.sdk.TrackerService;
import com.pt.sdk.request.SetSystemVar;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;
import com.solnonia.vtlib.vbus.firmware.TrackerFirmwareUpdater;

import io.reactivex.Observable;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;

public final class PacificTrackConnection extends BluetoothVehicleConnection {
    private io.reactivex.disposables.Disposable scanDisposable;
    private final String logTag = PacificTrackConnection.class.getSimpleName();
    /**
     * Sent to the tracker on sync as the periodic event gap in whole seconds, which is 2 here.
     */
    private final Duration requestEventInterval = Duration.standardSeconds(2);
    /**
     * Registered in onStart and unregistered in dispose, and every service event arrives through
     * it.
     */
    private final TrackerStateListener stateListener = new TrackerStateListener();
    private final TrackerFirmwareUpdater firmwareUpdater = new TrackerFirmwareUpdater(getContext(), this);

    public PacificTrackConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null) {
            // The no-op callback discards every scan result.
            defaultAdapter.startLeScan(StartScanNoOpCallback.instance);
        }
        // Stop the LE scan again after five seconds
        Observable.timer(5000L, TimeUnit.MILLISECONDS).doOnNext((io.reactivex.functions.Consumer) new ScanTimeoutConsumer(defaultAdapter)).subscribe();
        if (defaultAdapter != null) {
            TrackerService trackerService = TrackerService.getInstance();
            // The service is a process-wide singleton, so once it is initialized a later
            // connection skips SDK setup and logger installation.
            if (trackerService.isInitialized()) {
                return;
            }
            Sdk sdk = Sdk.getInstance();
            // The SDK is initialized and given its API key before the tracker service is
            // initialized.
            sdk.initialize(getContext());
            sdk.setApiKey(getContext().getString(R.string.pacific_track_sdk_api_key));
            TrackerService.getInstance().initialize(getContext());
            TrackerService trackerService2 = TrackerService.getInstance();
            // Sends the service's log output to Android logging; errors and warnings that carry a
            // throwable also go to Crashlytics.
            trackerService2.setLogger(new TrackerLogger());
        }
    }

    @Override
    protected void onStart() {
        // Tracker events reach this connection only after this registration.
        this.stateListener.register(getContext());
    }

    @Override
    protected void startBluetoothConnection(BluetoothDevice btDevice) {
        try {
            TrackerService.getInstance().connect(btDevice.getAddress());
        } catch (Exception e) {
            // An IllegalStateException makes the worker handler retry with the same device after
            // 5000 ms, and this repeats as long as the exception recurs.
            if (e instanceof IllegalStateException) {
                getWorkerHandler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        PacificTrackConnection.this.startBluetoothConnection(btDevice);
                    }
                }, 5000L);
            } else if ((e instanceof NullPointerException) || (e instanceof TrackerAlreadyConnectedException)) {
                // These resets clear the lost flag and use the exception text as the message.
                resetConnection(e.toString(), false);
            } else if (e instanceof TrackerNotFoundException) {
                // An unknown tracker ends this connection instead of resetting it. Any other
                // exception type is swallowed.
                dispose();
            }
        }
    }

    @Override
    public void retryConnection() {
        if (isDriving()) {
            return;
        }
        // Retries are allowed only while the retry count is below getState(); for example, 2
        // against 3 allows them and 3 against 3 forbids them.
        boolean z = getRetryCount() < getState();
        this.firmwareUpdater.setRetryAllowed(z);
    }

    @Override
    public void resetConnection(String str, boolean z) {
        // A reset after dispose is ignored, so the service is not touched again.
        if (isDisposed()) {
            return;
        }
        TrackerService.getInstance().close();
        super.resetConnection(str, z);
    }

    @Override
    public void dispose() {
        // Teardown order is the updater receiver, the base cleanup, the listener, and then
        // disconnect, close and destroy of the shared service.
        this.firmwareUpdater.unregisterReceiver();
        super.dispose();
        io.reactivex.disposables.Disposable disposable = this.scanDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
        this.stateListener.unregister(getContext());
        try {
            TrackerService.getInstance().disconnect();
        } catch (IllegalStateException unused) {
            Log.e(this.logTag, "Failed to disconnect from service, service not initialized.");
        }
        TrackerService.getInstance().close();
        TrackerService.getInstance().destroy(getContext());
    }

    /**
     * Passes tracker service events on to the enclosing connection, and every callback works on
     * that instance's state.
     */
    private final class TrackerStateListener extends AbstractTrackerStateObserver {
        public TrackerStateListener() {
        }

        @Override
        public void onConnected() {
            io.reactivex.disposables.Disposable disposable = PacificTrackConnection.this.scanDisposable;
            if (disposable != null) {
                disposable.dispose();
            }
        }

        @Override
        public void onSynced() {
            // Turns events on and sets the periodic gap from requestEventInterval, then sends the
            // request with no response callback.
            SetSystemVar setSystemVar = new SetSystemVar();
            setSystemVar.setBoolean(SystemVar.EVENT, true);
            SystemVar systemVar = SystemVar.PERIODIC_EVENT_GAP;
            Duration duration = PacificTrackConnection.this.requestEventInterval;
            // getStandardSeconds truncates, so a 2 s Duration gives a gap of 2 and any fraction of
            // a second would be lost.
            setSystemVar.setValue(systemVar, (int) duration.getStandardSeconds());
            TrackerService.getInstance().sendRequest(setSystemVar, null, 2000);
            PacificTrackConnection pacificTrackConnection = PacificTrackConnection.this;
            // The data reader is installed only after the tracker has synced, not when it
            // connects.
            pacificTrackConnection.setDataReader(pacificTrackConnection.getDataReaderFactory().createPacificTrackDataReader());
            // The synced tracker's firmware is checked as on the periodic tick: the screen offers a newer one.
            pacificTrackConnection.retryConnection();
        }

        @Override
        public void onDiscovered() {
        }

        @Override
        public void onDisconnected() {
            PacificTrackConnection.this.firmwareUpdater.unregisterReceiver();
            PacificTrackConnection pacificTrackConnection = PacificTrackConnection.this;
            Object[] objArr = {PacificTrackConnection.this.getDeviceLabel()};
            String format = String.format("Disconnected from %s. Reconnecting...", Arrays.copyOf(objArr, objArr.length));
            // A disconnect resets with the lost flag set; with the label T1 the message reads
            // "Disconnected from T1. Reconnecting...".
            pacificTrackConnection.resetConnection(format, true);
        }

        @Override
        public void onError(TSError ec) {
            Log.e(PacificTrackConnection.this.logTag, "Error: " + ec.mCode + " " + ec.mCause);
            PacificTrackConnection pacificTrackConnection = PacificTrackConnection.this;
            Object[] objArr = {PacificTrackConnection.this.getDeviceLabel()};
            String format = String.format("Error Occurred. %s connection will be reset.", Arrays.copyOf(objArr, objArr.length));
            // Errors also reset with the lost flag set, after the code and the cause are logged.
            pacificTrackConnection.resetConnection(format, true);
        }

        @Override
        public void onFwUpgradeCompleted() {
            PacificTrackConnection.this.firmwareUpdater.onUpgradeCompleted();
            PacificTrackConnection pacificTrackConnection = PacificTrackConnection.this;
            Object[] objArr = {PacificTrackConnection.this.getDeviceLabel()};
            String format = String.format("Firmware update completed. %s connection will be reset.", Arrays.copyOf(objArr, objArr.length));
            // After a completed upgrade the reset clears the lost flag, unlike after disconnects
            // and errors.
            pacificTrackConnection.resetConnection(format, false);
        }

        @Override
        public void onFwUpgradeFailed(TSError ec) {
            Log.e(PacificTrackConnection.this.logTag, "Error: " + ec.mCode + " " + ec.mCause);
            // A failed upgrade only notifies the updater and leaves the connection as it is.
            PacificTrackConnection.this.firmwareUpdater.onUpgradeFailed();
        }

        @Override
        public void onFwUpgradeProgress(Integer progress) {
            PacificTrackConnection.this.firmwareUpdater.broadcastProgress(progress);
        }

        @Override
        public void onFwUptodate() {
            Log.d(PacificTrackConnection.this.logTag, "Pacific Track Firmware Up To Date");
        }
    }
}
