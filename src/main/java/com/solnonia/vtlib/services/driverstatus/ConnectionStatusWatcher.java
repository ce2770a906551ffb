/*
 * While started, reports driver statuses for every logged-in session through DriverStatusSender on
 * a repeating timer. onStart watches the account-property content URI and schedules the first poll
 * after the configured update frequency. Each poll reschedules itself while the watcher is still
 * started. A change to account properties cancels the pending poll and restarts the countdown, so
 * a new frequency takes effect at once. Each poll tracks the last seen connected/disconnected
 * state and forces a store when it flips.
 */
package com.solnonia.vtlib.services.driverstatus;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.services.PreferenceWatcher;
import com.solnonia.vtlib.util.AccountPropertyReader;

import org.greenrobot.eventbus.EventBus;

public final class ConnectionStatusWatcher extends PreferenceWatcher {
    private final ContentResolver contentResolver;
    private final ContentObserver contentObserver;
    private final AccountPropertyReader accountPropertyUtil;
    private final Runnable pollTask;
    private final DriverStatusSender driverStatusSender;
    private ConnectionStatus connectionStatus;

    public ConnectionStatusWatcher(Context context, AccountPropertyReader accountPropertyUtil,
                                   VtDevicePreferences devicePrefs, DriverStatusSender driverStatusSender,
                                   SharedPreferences sharedPrefs, IUserSession userSession, Handler workerHandler) {
        super(context, workerHandler, userSession, devicePrefs, sharedPrefs);
        this.accountPropertyUtil = accountPropertyUtil;
        this.driverStatusSender = driverStatusSender;
        this.contentResolver = context.getContentResolver();
        // Starting at DISCONNECTED means a first poll that sees CONNECTED forces a store, while a
        // first DISCONNECTED does not.
        this.connectionStatus = ConnectionStatus.DISCONNECTED;
        // Handler() binds to the constructing thread's looper, so that thread must have one. Only
        // the rescheduling runs there; the poll itself runs on the worker handler.
        ContentObserver observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Removing before posting keeps at most one pending poll, however many change
                // notifications arrive.
                workerHandler.removeCallbacks(pollTask);
                // pollTask is assigned after this observer is created, but it is read only when a
                // change fires, which cannot happen before onStart registers the observer.
                workerHandler.postDelayed(pollTask, accountPropertyUtil.getDriverStatusUpdateFrequency().getMillis());
            }
        };
        this.contentObserver = observer;
        this.pollTask = new Runnable() {
            @Override
            public void run() {
                try {
                    UserSessionManager userSessionManager = VtApplication.Companion.appState(getContext());
                    EventType algFirst = userSession.getHosAlgorithm().getLastDutyRecord().getEventType();
                    // Power counts as on if the app reports power or the last duty record is
                    // Driving. For example, power off while Driving still gives true.
                    boolean power = userSessionManager.getPowerOn() || algFirst == EventType.Driving;
                    ConnectionStatus status = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus();
                    // A switch to connected or disconnected always forces the status to be stored
                    if ((status == ConnectionStatus.DISCONNECTED || status == ConnectionStatus.CONNECTED) && status != connectionStatus) {
                        // Example: the field holds DISCONNECTED and the sticky event says
                        // CONNECTED, so the field becomes CONNECTED and power is forced true. The
                        // next poll, still CONNECTED, does not force it again. Statuses other than
                        // these two never update the field.
                        connectionStatus = status;
                        power = true;
                    }
                    // The computed power flag becomes the storeStatus argument; force is always
                    // false here, so the sender's five-minute throttle still applies.
                    driverStatusSender.sendDriverStatuses(userSessionManager.getLoggedInSessions(), power, false);
                } finally {
                    // A stop during the poll ends the loop here.
                    if (getStarted()) {
                        // The frequency is read again on each run, so a changed setting applies
                        // from the next interval even without an observer notification.
                        workerHandler.postDelayed(this, accountPropertyUtil.getDriverStatusUpdateFrequency().getMillis());
                    }
                }
            }
        };
    }

    @Override
    protected void onStart() {
        // notifyForDescendants is false, so only changes reported on this exact URI restart the
        // timer.
        contentResolver.registerContentObserver(ProviderContract.AccountPropertyContract.Companion.getContentUri(), false, contentObserver);
        getWorkerHandler().postDelayed(pollTask, accountPropertyUtil.getDriverStatusUpdateFrequency().getMillis());
    }

    @Override
    protected void onStop() {
        contentResolver.unregisterContentObserver(contentObserver);
        getWorkerHandler().removeCallbacks(pollTask);
    }
}
