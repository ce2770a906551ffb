/*
 * Tracks the connection state of one vehicle bus device and drives its reconnect loop on a worker
 * handler. connect posts doConnect, which moves the state to CONNECTING, and a reader handed in
 * through setDataReader is started at once. A reader startup failure, or any other caller of
 * resetConnection, stops the reader and schedules another doConnect two seconds later. Each move
 * to CONNECTED, CONNECTING or DISCONNECTED is written to the status table, posted as a sticky
 * ConnectionStatusEvent and published to integration points. One lock guards these moves, and
 * dispose sets a flag that makes later connects, resets and connect-side moves return early.
 */
package com.solnonia.vtlib.vbus.connection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.activities.VbusConnectionFailedActivityDialog;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusService;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.vbus.ble.ConnectionLifecycle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * The class is registered with the reader factory as its error handler, so reader failures come
 * back into this manager.
 */
public abstract class AbstractVbusDeviceManager implements ConnectionMessageListener, VbusConnectionController {
    private final AccountPropertyReader accountPropertyUtil;
    /**
     * Set once by connect and never cleared, so connect starts the loop at most once per instance,
     * even after a later disconnect.
     */
    private boolean started;
    /**
     * Volatile because it is read outside the lock in connect, while dispose writes it inside the
     * lock.
     */
    private volatile boolean disposed;
    private int retryCount;
    /**
     * Null whenever no reader is running, because stopDataReader clears it; each connection
     * attempt needs a fresh reader through setDataReader.
     */
    private ConnectionLifecycle dataReader;
    /**
     * Holds the five-minute disconnect timer; cancelling it disposes it but keeps the reference,
     * which onDeviceConnected relies on to tell whether a recorded disconnect happened.
     */
    private Disposable disconnectTimer;
    private final String tag = AbstractVbusDeviceManager.class.getSimpleName();
    private final DataReaderFactory dataReaderFactory;
    /**
     * Delay between a reset and the next connect attempt: 2 seconds, posted as 2000 ms in
     * resetConnection.
     */
    private final Duration reconnectDelay = Duration.standardSeconds(2L);
    private final int maxRetries = 2;
    private final String deviceLabel;
    /**
     * Guards the state moves, the reader start and stop, and the disposed flag. Java monitors are
     * reentrant, so resetConnection can call onDeviceDisconnected while already holding it.
     */
    private final Object locker = new Object();
    /**
     * Posted both for the first attempt and after each reset, so removing this one instance from
     * the handler cancels any pending retry.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public final void run() {
            AbstractVbusDeviceManager.this.doConnect();
        }
    };
    private final IntegrationPointsPublisher integrationPointsPublisher;
    /**
     * Volatile so the is* checks and the debug logs, some of which run outside the lock, see the
     * latest state.
     */
    private volatile ConnectionStatus connectionStatus;

    public final VbusVehicle getSelectedVehicle() {
        return selectedVehicle;
    }

    public final Handler getWorkerHandler() {
        return workerHandler;
    }

    public final VtDevicePreferences getDevicePrefs() {
        return devicePrefs;
    }

    private final VbusVehicle selectedVehicle;
    private final IUserSession userSession;
    private final Handler workerHandler;
    private final DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper;
    private final EldMalfunctionDao eldMalfunctionDbHelper;
    private final VtDevicePreferences devicePrefs;
    private final EventFactory eventFactory;


    public AbstractVbusDeviceManager(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, DataReaderFactory dataReaderFactory, EventFactory eventFactory) {
        this.selectedVehicle = selectedVehicle;
        this.userSession = userSession;
        this.workerHandler = workerHandler;
        this.connectionStatusDbHelper = connectionStatusDbHelper;
        this.eldMalfunctionDbHelper = eldMalfunctionDbHelper;
        this.devicePrefs = devicePrefs;
        this.dataReaderFactory = dataReaderFactory;
        this.eventFactory = eventFactory;
        // The device label is read once and shared with the reader factory as its manager name.
        this.deviceLabel = this.selectedVehicle.getVbusDeviceInfo().getLabel();
        this.dataReaderFactory.setManagerName(this.deviceLabel);
        this.dataReaderFactory.setErrorHandler((ConnectionMessageListener) this);
        AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
        this.context = appComponent.getContext();
        this.accountPropertyUtil = appComponent.getAccountPropertyReader();
        this.integrationPointsPublisher = appComponent.getIntegrationPointsPublisher();
        // Every manager starts DISCONNECTED, so the first onDeviceConnecting always goes ahead.
        this.connectionStatus = ConnectionStatus.DISCONNECTED;
        // Calls retryConnection every 18 hours, first after 18 hours. That method does nothing in
        // this class unless a subclass overrides it. The subscription lives until dispose.
        this.firmwareUpdateTimer = Observable.interval(18L, TimeUnit.HOURS).subscribe(new Consumer() {
            @Override
            public void accept(Object value) {
                this.onFirmwareTick((Long) value);
            }

            public final void onFirmwareTick(Long it) {
                AbstractVbusDeviceManager.this.retryConnection();
            }
        });
    }

    protected final boolean isDisposed() {
        return disposed;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    protected final ConnectionStatus getConnectionStatus() {
        return this.connectionStatus;
    }

    /** The live samples: readers emit them into the factory's secondary stream. */
    @Override
    public Observable<VbusData> getDataObservable() {
        return this.dataReaderFactory.getSecondaryDataObservable();
    }

    /** The replayed and cached samples: readers emit them into the factory's primary stream. */
    @Override
    public Observable<VbusData> getEventObservable() {
        return this.dataReaderFactory.getPrimaryDataObservable();
    }

    /** Two readings in a row, the same default as the account's RPM debounce count. */
    @Override
    public int getSpeedDebounceCount() {
        return 2;
    }

    @Override
    public int getState() {
        return maxRetries;
    }

    private final IUserPreferenceUtil getUserPreferenceUtil() {
        return this.userSession.getUserPreferenceUtil();
    }

    public final boolean isConnected() {
        return this.connectionStatus == ConnectionStatus.CONNECTED;
    }

    public final boolean isConnecting() {
        return this.connectionStatus == ConnectionStatus.CONNECTING;
    }

    public final boolean isDisconnected() {
        return this.connectionStatus == ConnectionStatus.DISCONNECTED;
    }

    public final DataReaderFactory getDataReaderFactory() {
        return this.dataReaderFactory;
    }

    /**
     * Assigning a reader starts it at once. Passing null makes startDataReader throw
     * IllegalStateException.
     */
    protected final void setDataReader(ConnectionLifecycle dataReader) {
        this.dataReader = dataReader;
        this.startDataReader();
    }

    @Override
    public String getDeviceLabel() {
        return this.deviceLabel;
    }

    public final Context getContext() {
        return this.context;
    }

    private VbusDeviceConnectListener connectListener;
    private final Context context;

    @Override
    public void connect() {
        // A manager that was already started or has been disposed ignores further connect calls.
        if (!this.started && !this.disposed) {
            this.started = true;
            this.onStart();
            // The first attempt runs on the worker handler without delay. Later attempts come only
            // from resetConnection.
            this.workerHandler.post(this.reconnectRunnable);
        }
    }

    protected void onStart() {
    }

    @Override
    public void setListener(VbusDeviceConnectListener vbusDeviceConnectListener) {
        this.connectListener = vbusDeviceConnectListener;
    }

    /**
     * Only notifies the listener and moves the state to CONNECTING. The actual reader comes
     * separately through setDataReader.
     */
    protected void doConnect() {
        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "CONNECT connect starting connectionStatus=" + this.connectionStatus, null, 4, null);
        }

        VbusDeviceConnectListener listener = this.connectListener;
        if (listener != null) {
            listener.onConnectStart();
        }

        // If the state is already CONNECTING or CONNECTED, this does nothing, so repeated attempts
        // do not re-post the same status.
        this.onDeviceConnecting("Connecting to " + this.selectedVehicle.getVbusDeviceInfo().getLabel());
        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "connect finishing connectionStatus: " + this.connectionStatus, null, 4, null);
        }

    }

    @Override
    public void resetConnection(String message, boolean showConnectErrorDialog) {
        Log.d(this.tag, "resetConnection: " + message);
        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "RESET CONNECTION starting. device=" + this.selectedVehicle.getVbusDeviceInfo().getLabel() + " connectionStatus=" + this.connectionStatus + " message=" + message, null, 4, null);
        }

        // The whole reset runs under the lock, so a concurrent onDeviceConnected cannot interleave
        // between stopping the reader and scheduling the retry.
        synchronized (this.locker) {
            if (this.disposed) {
                return;
            }

            // Only a live connection is moved to DISCONNECTED here. A CONNECTING state stays as it
            // is, so the retry's onDeviceConnecting is skipped without posting a new status.
            if (this.isConnected()) {
                this.onDeviceDisconnected("Disconnected");
            }

            if (showConnectErrorDialog) {
                this.showConnectionFailedDialog();
            }

            this.stopDataReader();
            this.notifyConnectionMessage(message);
            // Removing first keeps at most one retry pending. Five quick resets still give a
            // single doConnect about 2000 ms after the last one.
            this.workerHandler.removeCallbacks(this.reconnectRunnable);
            this.workerHandler.postDelayed(this.reconnectRunnable, this.reconnectDelay.getMillis());
        }

        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "resetConnection finishing. connectionStatus=" + this.connectionStatus + " message=" + message, null, 4, null);
        }

    }

    @Override
    public void onDeviceConnected(String message) {
        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "onDeviceConnected starting connectionStatus=" + this.connectionStatus + " message=" + message, null, 4, null);
        }

        synchronized (this.locker) {
            // Duplicate connect reports and reports after dispose are ignored, so the status row,
            // events and sound happen once per connection.
            if (this.isConnected() || this.disposed) {
                return;
            }

            // Clears the whole preference file each time a connection succeeds.
            this.context.getSharedPreferences("PREF_VBUS_CONNECTION_FAILED_DIALOG", Context.MODE_PRIVATE).edit().clear().apply();
            this.connectionStatus = ConnectionStatus.CONNECTED;
            long vehicleId = this.selectedVehicle.getVehicleId();
            // The status row, the sticky event, the integration update and the malfunction row are
            // all written while the lock is held, so they agree with connectionStatus.
            this.connectionStatusDbHelper.replaceStatus(ConnectionStatus.CONNECTED, this.getUserPreferenceUtil().getUserServerId(), vehicleId);
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTED));
            this.integrationPointsPublisher.sendVbusConnectionChanged(ConnectionStatus.CONNECTED);
            this.recordConnectionEvent(vehicleId);
            this.notifyService(message, Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.alert_connect_sound));
            // This must come before the null check below: it stops a pending five-minute timer but
            // leaves the field non-null, so the sleeper berth event is saved only when no timer
            // was ever started or the timer already fired.
            this.cancelDisconnectTimer();
            // The disconnect timer is only null when none was started or it already fired
            if (this.accountPropertyUtil.isVbusDisconnectEventsEnabled() && this.disconnectTimer == null) {
                // Uses the last sticky VbusDataEvent as the sample for the new event.
                VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
                this.eventFactory.createSleeperBerthEvent(this.userSession, vbusData, DateTime.now()).save();
            }
        }

        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "onDeviceConnected finishing connectionStatus=" + this.connectionStatus, null, 4, null);
        }

    }

    private final void onDeviceDisconnected(String message) {
        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "onDeviceDisconnected starting connectionStatus=" + this.connectionStatus + " message=" + message, null, 4, null);
        }

        synchronized (this.locker) {
            // A second disconnect report is ignored, so the disconnect is recorded once.
            if (this.isDisconnected()) {
                return;
            }

            long vehicleId = this.selectedVehicle.getVehicleId();
            this.connectionStatusDbHelper.replaceStatus(ConnectionStatus.DISCONNECTED, this.getUserPreferenceUtil().getUserServerId(), vehicleId);
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.DISCONNECTED));
            this.integrationPointsPublisher.sendVbusConnectionChanged(ConnectionStatus.DISCONNECTED);
            // Any open vbus malfunction events are closed on every real disconnect, including one
            // from CONNECTING.
            this.clearMalfunctions();
            // connectionStatus still holds the old value here, so the disconnect sound and timer
            // fire only when a CONNECTED link drops, not when a connection attempt fails.
            if (this.isConnected()) {
                this.notifyService(message, Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.alert_disconnect_sound));
                this.startDisconnectTimer();
            }

            // Set last, so the checks above still see the previous state.
            this.connectionStatus = ConnectionStatus.DISCONNECTED;
        }

        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "onDeviceDisconnected finishing connectionStatus=" + this.connectionStatus + " message=" + message, null, 4, null);
        }

    }

    private final void onDeviceConnecting(String message) {
        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "onDeviceConnecting starting connectionStatus=" + this.connectionStatus + " message=" + message, null, 4, null);
        }

        synchronized (this.locker) {
            // Only a move out of DISCONNECTED is allowed. CONNECTING, CONNECTED and disposed all
            // return without writing anything.
            if (this.isConnecting()) {
                return;
            }

            if (this.isConnected()) {
                return;
            }

            if (this.disposed) {
                return;
            }

            this.connectionStatus = ConnectionStatus.CONNECTING;
            long vehicleId = this.selectedVehicle.getVehicleId();
            this.connectionStatusDbHelper.replaceStatus(ConnectionStatus.CONNECTING, this.getUserPreferenceUtil().getUserServerId(), vehicleId);
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTING));
            this.integrationPointsPublisher.sendVbusConnectionChanged(ConnectionStatus.CONNECTING);
            // No alert sound for CONNECTING, unlike the connect and disconnect sounds.
            this.notifyService(message, null);
        }

        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "onDeviceConnecting finishing connectionStatus=" + this.connectionStatus + " message=" + message, null, 4, null);
        }

    }

    private final void recordVbusDisconnect(DateTime vbusDisconnect) {
        VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
        // The event is stamped with the given disconnect time, not with the time it is saved.
        this.eventFactory.createPersonalConveyanceEvent(this.userSession, vbusData, vbusDisconnect).save();
    }

    /**
     * Any earlier timer is cancelled first, so only one countdown runs per disconnect.
     */
    private final void startDisconnectTimer() {
        this.cancelDisconnectTimer();
        if (!this.accountPropertyUtil.isVbusDisconnectEventsEnabled()) {
            return;
        }

        // After dispose the disconnect is recorded at once, because a timer would outlive the
        // manager.
        if (this.disposed) {
            this.recordVbusDisconnect(DateTime.now());
        } else {
            // The disconnect is only recorded if the device stays disconnected for five minutes
            final DateTime disconnectStart = DateTime.now();
            this.disconnectTimer = Observable.timer(5L, TimeUnit.MINUTES).subscribe(new Consumer() {
                @Override
                public void accept(Object value) {
                    this.onTimerTick((Long) value);
                }

                public final void onTimerTick(Long it) {
                    Log.i(AbstractVbusDeviceManager.this.tag, "fiveMinuteVbusDisconnectedTimer: " + DateTime.now().toString("hh:mm:ss"));
                    AbstractVbusDeviceManager.this.recordVbusDisconnect(disconnectStart);
                    // Cleared here so onDeviceConnected can tell that a full disconnect was already
                    // recorded.
                    AbstractVbusDeviceManager.this.disconnectTimer = null;
                }
            });
        }

    }

    /**
     * dispose does not null the field, so a cancelled timer still counts as non-null in
     * onDeviceConnected.
     */
    private final void cancelDisconnectTimer() {
        Disposable timer = this.disconnectTimer;
        if (timer != null) {
            timer.dispose();
        }

    }

    private final void recordConnectionEvent(long vehicleId) {
        // Builds a VbusConnected malfunction row stamped with the moment of connection and stores
        // it against the current user and vehicle.
        DateTime eventTime = DateTime.now();
        EldMalfunction eldMalfunction = (new EldMalfunction.Builder()).eventType(EventType.VbusConnected).eventTime(eventTime).build();
        DateTime insertTime = DateTime.now();
        this.eldMalfunctionDbHelper.insertVbusConnectedEvent(eldMalfunction, insertTime, this.getUserPreferenceUtil().getUserServerId(), vehicleId);
    }

    /**
     * Closes the vbus malfunction rows that recordConnectionEvent opens.
     */
    private final void clearMalfunctions() {
        this.eldMalfunctionDbHelper.closeVbusEvents();
    }

    public final void notifyConnectionMessage(String message) {
        this.notifyService(message, null);
    }

    private final void notifyService(String message, Uri alertSound) {
        // The notification shows the current connectionStatus, so callers set the state before
        // they notify.
        VbusService.Companion.updateNotification(this.context, message, alertSound, this.connectionStatus);
    }

    protected final boolean isDriving() {
        return this.userSession.getDriverHistory().getCurrentEvent().getEventType() == EventType.Driving;
    }

    @Override
    public void dispose() {
        Log.d(this.tag, "AbstractVbusDeviceManager.Dispose");
        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "dispose starting connectionStatus=" + this.connectionStatus, null, 4, null);
        }

        // The firmware tick is stopped before the lock is taken, so retryConnection no longer
        // fires after dispose.
        this.firmwareUpdateTimer.dispose();
        synchronized (this.locker) {
            // Set first, so onDeviceDisconnected below records any disconnect right away instead
            // of starting a timer, and later callbacks return early.
            this.disposed = true;
            this.connectionStatusDbHelper.closeOpenStatus();
            this.workerHandler.removeCallbacks(this.reconnectRunnable);
            // A CONNECTING manager also passes through onDeviceDisconnected, so its status row and
            // events end in DISCONNECTED.
            if (this.isConnected() || this.isConnecting()) {
                this.onDeviceDisconnected("Disconnected");
            }

            this.stopDataReader();
        }

        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "dispose finishing connectionStatus=" + this.connectionStatus, null, 4, null);
        }

    }

    private final Disposable firmwareUpdateTimer;

    private final void startDataReader() {
        if (this.dataReader == null) {
            throw new IllegalStateException("A data reader must be assigned first before calling this method.");
        }

        synchronized (this.locker) {
            // A reader handed in after dispose is stopped and dropped instead of started.
            if (this.disposed) {
                this.stopDataReader();
                return;
            }

            // DEVICE_FOUND is only posted as a sticky event; connectionStatus and the status table
            // are not changed.
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.DEVICE_FOUND));
            ConnectionLifecycle reader = this.dataReader;
            if (reader != null) {
                try {
                    reader.start();
                } catch (java.io.IOException e) {
                    // A reader that fails to start sends the manager through a full reset: the
                    // connection-failed dialog, the reader is cleared, and a retry follows 2
                    // seconds later.
                    this.resetConnection(e.getMessage(), true);
                }
            }
        }

    }

    private final void stopDataReader() {
        if (this.devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.tag, "stopDataReader", null, 4, null);
        }

        ConnectionLifecycle reader = this.dataReader;
        if (reader != null) {
            reader.stop();
        }

        // Clearing the field makes the next stop a no-op and forces a new setDataReader before the
        // next start.
        this.dataReader = null;
    }

    private final void showConnectionFailedDialog() {
        // Skipped when the session suppresses dialogs. NEW_TASK is needed because the activity is
        // started from a non-activity context.
        if (!this.userSession.isDialogSuppressed()) {
            Intent intent = new Intent(this.context, VbusConnectionFailedActivityDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ERROR_MESSAGE", this.selectedVehicle.getVbusDeviceInfo().getLabel());
            this.context.startActivity(intent);
        }

    }

    /**
     * The 18-hour timer calls this. It does nothing here, so subclasses decide what a periodic
     * retry means.
     */
    @Override
    public void retryConnection() {
    }

    public interface VbusDeviceConnectListener {
        /**
         * Called when a connection attempt starts.
         */
        void onConnectStart();
    }
}
