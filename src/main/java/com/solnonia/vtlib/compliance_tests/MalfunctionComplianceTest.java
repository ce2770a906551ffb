/*
 * Base class for tests that detect an ELD malfunction or diagnostic condition and record it as a
 * driver history event. checkAndRecord first asks isEligible, then reads the sticky VbusData from
 * EventBus, then passes it to the subclass's isMalfunctionDetected. When something is detected, it
 * builds a MalfunctionEvent from the session, that data, the event type given at construction, the
 * subclass's details and the current time. The application context and UserSessionManager are
 * taken from the app component when the object is built. Polling subclasses share the synchronized
 * polling flag through setPolling and repost, so a stopped monitor does not queue its check again.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.Context;
import android.os.Handler;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.malfunction.MalfunctionEvent;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public abstract class MalfunctionComplianceTest {
    private final Context context;
    private final UserSessionManager appState;
    private final IUserSession userSession;
    private final EventType malfunctionType;
    private final EldMalfunctionDao eldMalfunctionDbHelper;
    private final VtDevicePreferences devicePrefs;
    /**
     * Read and written only inside the synchronized setPolling and repost, so both use this
     * object's monitor.
     */
    private boolean polling;

    /**
     * The context and session manager come from VtApplication's component, so the application
     * instance must already be set up before any test is constructed.
     */
    public MalfunctionComplianceTest(IUserSession iUserSession, EventType eventType, EldMalfunctionDao eldMalfunctionDao, VtDevicePreferences vtDevicePreferences) {
        this.userSession = iUserSession;
        this.malfunctionType = eventType;
        this.eldMalfunctionDbHelper = eldMalfunctionDao;
        this.devicePrefs = vtDevicePreferences;
        AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
        Context applicationContext = appComponent.getContext();
        this.context = applicationContext;
        UserSessionManager appSettings = appComponent.getUserSessionManager();
        this.appState = appSettings;
    }

    protected final IUserSession getUserSession() {
        return this.userSession;
    }

    protected final EldMalfunctionDao getEldMalfunctionDbHelper() {
        return this.eldMalfunctionDbHelper;
    }

    protected final VtDevicePreferences getDevicePrefs() {
        return this.devicePrefs;
    }

    protected final Context getContext() {
        return this.context;
    }

    protected final UserSessionManager getAppState() {
        return this.appState;
    }

    protected final IUserPreferenceUtil getUserPreferenceUtil() {
        return this.userSession.getUserPreferences();
    }

    protected final Long getActiveTimestamp() {
        // Returns the selected asset id from the session manager. isEligible and subclasses use
        // its being non-null as a precondition.
        return this.appState.getSelectedAssetId();
    }

    /**
     * Falls back to ELD when no asset is selected or the selected asset has no mode. Eligibility
     * therefore treats that case as ELD.
     */
    protected final RegulationMode getRegulationMode() {
        IAsset selectedAsset = this.appState.getSelectedAsset();
        if (selectedAsset != null) {
            RegulationMode regulationMode = selectedAsset.getRegulationMode();
            if (regulationMode != null) {
                return regulationMode;
            }
        }
        return RegulationMode.ELD;
    }

    protected final VbusData getVbusData() {
        // Reads the latest sticky VbusDataEvent, so one must already have been posted as sticky
        // before a check runs.
        return EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
    }

    private boolean isEldConnected() {
        // Relies on a sticky ConnectionStatusEvent having been posted. isEligible calls this only
        // after it has found a non-null asset id.
        return EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus().isConnected();
    }

    protected final boolean isStateActive() {
        return this.appState.getPowerOn();
    }

    /**
     * Returns true only when the test was eligible and found a malfunction that it then recorded.
     * Eligibility runs first, so an ineligible test never reads the sticky vehicle data.
     */
    public boolean checkAndRecord() {
        if (!isEligible()) {
            return false;
        }
        VbusData vbusData = getVbusData();
        if (!isMalfunctionDetected(vbusData)) {
            return false;
        }
        IUserSession iUserSession = this.userSession;
        EventType eventType = this.malfunctionType;
        // Details are read after isMalfunctionDetected has run. A subclass can fill them in during
        // detection, as MissingDataTest does with its list of missing fields.
        String details = getDetails();
        DateTime now = DateTime.now();
        new MalfunctionEvent(iUserSession, vbusData, eventType, details, now).buildDriverHistory();
        return true;
    }

    /**
     * Outside ELD mode this is always false. Under ELD it needs a selected asset id and a
     * connected device, and the && skips the connection lookup when there is no id.
     */
    protected boolean isEligible() {
        if (getRegulationMode() == RegulationMode.ELD) {
            return getActiveTimestamp() != null && isEldConnected();
        }
        return false;
    }

    /**
     * Receives the same snapshot that is later stored with the recorded event.
     */
    protected abstract boolean isMalfunctionDetected(VbusData vbusData);

    /**
     * Subclasses that have nothing to add keep these empty details.
     */
    protected String getDetails() {
        return "";
    }

    /** Polling monitors set this on start and clear it on stop, before removing their pending posts. */
    protected final synchronized void setPolling(boolean polling) {
        this.polling = polling;
    }

    /**
     * Posts a running check again after delayMillis, unless polling stopped while it ran. Removing
     * pending posts first keeps at most one copy of the check queued.
     */
    protected final synchronized void repost(Handler handler, Runnable check, long delayMillis) {
        // The check is synchronized with setPolling. A stop either clears the flag before this
        // runs, so nothing is reposted, or it runs after the post, and its removeCallbacks then
        // drops that post.
        if (polling) {
            handler.removeCallbacks(check);
            handler.postDelayed(check, delayMillis);
        }
    }
}
