/*
 * Records a driver authenticate or unauthenticate remark, stamped with the current time and the
 * current vehicle's asset id and VIN, together with the records that go with it. On authenticate,
 * it writes a co-driver remark for each logged-in session when two or more are logged in. On
 * unauthenticate, it writes a logout remark on each linked session, can switch the driver to off
 * duty, and sets the personal use warning flag. All of these run before super.execute() writes the
 * event's own remark.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.driverevent.ClearYardMovesEvent;
import com.solnonia.vtlib.driverevent.OffDutyEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.util.DriverDailyManager;

import java.util.Set;

import org.joda.time.DateTime;

public final class DriverLoginEvent extends BaseEvent {

    /**
     * The simple class name, used to start the exception message when no active history is found
     * at logout.
     */
    private final String tag;
    private final DriverAction action;
    private final boolean switchOffOnLogout;
    private final DriverDailyManager driverDailyUtil;
    private final DriverHistoryProvider driverHistoryDbHelper;

    public enum DriverAction {
        DRIVER_AUTHENTICATE("Authenticate"), DRIVER_UNAUTHENTICATE("Unauthenticate");

        private final String note;

        DriverAction(String note) {
            this.note = note;
        }

        public final String getNote() {
            return this.note;
        }
    }

    public DriverLoginEvent(IUserSession userSession,
                            VbusData vbusData,
                            DriverAction action,
                            boolean switchOffOnLogout,
                            DriverDailyManager driverDailyUtil,
                            DriverHistoryProvider driverHistoryDbHelper) {
        // The note is the action's text, the time is taken at construction, and mask 8 drops the
        // location.
        super(userSession, vbusData, action.getNote(), null, DateTime.now(), 8, null);
        this.action = action;
        this.switchOffOnLogout = switchOffOnLogout;
        this.driverDailyUtil = driverDailyUtil;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
        this.tag = DriverLoginEvent.class.getSimpleName();
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // With no matching vehicle, the entry gets asset id 0 and an empty VIN. A vehicle with a
        // null VIN also gets an empty VIN.
        IAsset vehicle = getEquipmentUtil().getAsset(getAppState().getVehicleAssetId());
        DriverHistory.Builder builder = super.createDriverHistoryBuilder(eventType).withVehicleAssetId(vehicle != null ? vehicle.getId() : 0L);
        String vin = vehicle != null ? vehicle.getVin() : null;
        return builder.withVin(vin != null ? vin : "");
    }

    @Override
    public IDriverHistory execute() {
        if (this.action == DriverAction.DRIVER_AUTHENTICATE) {
            getDriverIds();
        } else if (this.action == DriverAction.DRIVER_UNAUTHENTICATE) {
            getUserNames();
            if (this.switchOffOnLogout) {
                addOffDutyOnLogout();
            }
            // Checked only on unauthenticate. It sets the flag so the personal use warning dialog
            // is shown for this session.
            if (getUserPreferenceUtil().isPersonalUseActive()) {
                getDevicePrefs().setShowPersonalUseWarningDialog(getUserSession(), true);
            }
        }
        return super.execute();
    }

    // Records a co-driver remark for every session once more than one driver is logged in
    private final void getDriverIds() {
        // With fewer than two logged-in sessions there is no co-driver, so nothing is written.
        // With three sessions, each gets its own remark, three in all.
        Set<IUserSession> userSessions = VtApplication.Companion.appState(getAppContext()).getLoggedInSessions();
        if (userSessions.size() < 2) {
            return;
        }
        for (IUserSession session : userSessions) {
            String note;
            // A background service session gets the co-driver names that DriverDailyManager works
            // out from all logged-in sessions. Any other session gets the name of the user whose
            // server id is stored in preferences.
            if (session.isBackgroundService()) {
                note = "Co-Driver(s): " + this.driverDailyUtil.getCoDriverNames(session, userSessions);
            } else {
                long coDriverId = getUserPreferenceUtil().getUserServerId();
                note = "Co-driver logged in: " + getUserUtils().getUserName(coDriverId);
            }
            VbusData vbusData = getVbusData();
            DateTime eventTime = DateTime.now();
            // Each remark is a plain BaseEvent with mask 8, so it is a Remark with no location,
            // written for that session.
            BaseEvent baseEvent = new BaseEvent(session, vbusData, note, null, eventTime, 8, null);
            baseEvent.execute();
        }
    }

    // Records a logout remark on every linked session
    private final void getUserNames() {
        // The note is built once and reused for every linked session. With no linked sessions,
        // nothing is written.
        long coDriverId = getUserPreferenceUtil().getUserServerId();
        StringBuilder append = new StringBuilder("Co-driver logged out: ").append(getUserUtils().getUserName(coDriverId));
        Set<IUserSession> linkedSessions = getUserSession().getLinkedSessions();
        BaseEvent baseEvent;
        for (IUserSession session : linkedSessions) {
            VbusData vbusData = getVbusData();
            DateTime eventTime = DateTime.now();
            baseEvent = new BaseEvent(session, vbusData, append.toString(), null, eventTime, 8, null);
            baseEvent.execute();
        }
    }

    /**
     * Takes the latest active history from the HOS algorithm for a background service session, or
     * otherwise from the database by the preference user's server id. A missing database record
     * throws a RuntimeException.
     */
    private final void addOffDutyOnLogout() {
        IDriverHistory history;
        DateTime now = DateTime.now();
        if (getUserSession().isBackgroundService()) {
            history = getHosAlgorithm().getLatestActiveHistory();
        } else {
            history = this.driverHistoryDbHelper.getLatestActiveByUser(getUserPreferenceUtil().getUserServerId());
            if (history == null) {
                String message = this.tag + " switchToOffDutyOnLogout";
                throw new RuntimeException(message);
            }
        }
        IDriverHistory latestHistory = history;
        // For a first history, yard moves are cleared and then off duty follows, with a time taken
        // after the clearing. Otherwise off duty is written only when the current status is not
        // already OffDuty, so a repeated logout adds no duplicate.
        if (latestHistory.isFirst()) {
            IUserSession userSession = getUserSession();
            VbusData vbusData = getVbusData();
            ClearYardMovesEvent clearYardMovesEvent = new ClearYardMovesEvent(userSession, vbusData, now, null, 8, null);
            clearYardMovesEvent.execute();
            IUserSession userSession2 = getUserSession();
            VbusData vbusData2 = getVbusData();
            DateTime offDutyTime = DateTime.now();
            OffDutyEvent offDutyEvent = new OffDutyEvent(userSession2, vbusData2, offDutyTime);
            offDutyEvent.execute();
        } else if (getHosAlgorithm().getCurrentDutyStatus().getEventType() != EventType.OffDuty) {
            IUserSession userSession3 = getUserSession();
            VbusData vbusData3 = getVbusData();
            DateTime offDutyTime2 = DateTime.now();
            new OffDutyEvent(userSession3, vbusData3, offDutyTime2).execute();
        }
    }
}
