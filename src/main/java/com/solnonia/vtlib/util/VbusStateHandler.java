/*
 * Reacts to vehicle position updates by finding the state boundary a position lies in. When that
 * state differs from the last one handled, it updates every logged-in session. For each session it
 * records a state or county change event and may send driver statuses. On a country change it also
 * switches the preference country, rechecks the cycle, recalculates hours from now, records a
 * country change event, updates the daily and starts a preference sync. The last position and
 * boundary persist between calls and are updated only after such a change is processed.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.Intent;

import com.solnonia.geospatial.BoundaryState;
import com.solnonia.geospatial.StateBoundariesUtil;
import com.solnonia.hos.exemptions.HosExemptions;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.activities.SwitchRulesWarningDialogActivity;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;

import org.joda.time.DateTime;

public class VbusStateHandler {

    private final Context context;
    private final UserSessionManager appState;
    private final AccountPropertyReader acctPropUtil;
    private final DriverDailyManager driverDailyUtil;
    private final DriverStatusSender driverStatusSender;
    private final EventFactory eventFactory;
    private final StateBoundariesUtil stateBoundariesUtil;
    private final SyncHelper syncHelper;

    /**
     * Position and boundary of the last handled state change. They start at 0.0 and null.
     */
    private double lastLatitude;
    private double lastLongitude;
    private BoundaryState lastBoundary;

    public VbusStateHandler(
            Context context,
            UserSessionManager appState,
            AccountPropertyReader acctPropUtil,
            DriverDailyManager driverDailyUtil,
            DriverStatusSender driverStatusSender,
            EventFactory eventFactory,
            StateBoundariesUtil stateBoundariesUtil,
            SyncHelper syncHelper) {

        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(appState, "appState");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(acctPropUtil, "acctPropUtil");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverDailyUtil, "driverDailyUtil");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverStatusSender, "driverStatusSender");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(eventFactory, "eventFactory");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(stateBoundariesUtil, "stateBoundariesUtil");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(syncHelper, "syncHelper");

        this.context = context;
        this.appState = appState;
        this.acctPropUtil = acctPropUtil;
        this.driverDailyUtil = driverDailyUtil;
        this.driverStatusSender = driverStatusSender;
        this.eventFactory = eventFactory;
        this.stateBoundariesUtil = stateBoundariesUtil;
        this.syncHelper = syncHelper;
    }

    public final void onLocationChanged(VbusData vbusData, double latitude, double longitude) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");

        // Skips a position equal to the one stored at the last handled change. Because the fields
        // start at 0.0, a first fix at exactly 0,0 is also skipped.
        if (lastLatitude == latitude && lastLongitude == longitude) {
            return;
        }

        BoundaryState currentBoundary = stateBoundariesUtil.findBoundary(latitude, longitude);

        // Positions outside every known boundary leave all stored state untouched.
        if (currentBoundary != null) {
            State currentState = currentBoundary.getState();
            BoundaryState previousBoundary = lastBoundary;

            // With no previous boundary, any found state counts as a change, so the first boundary
            // fix always runs the session loop.
            if (currentState != (previousBoundary != null ? previousBoundary.getState() : null)) {

                for (IUserSession userSession : appState.getLoggedInSessions()) {
                    IHosAlgorithm hosAlgorithm = userSession.getHosAlgorithm();
                    DateTime now = DateTime.now();
                    kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
                    IDriverDaily currentDaily = hosAlgorithm.getDailyAt(now);
                    // The field is only reassigned after the loop, so every session compares
                    // against the same previous boundary.
                    BoundaryState lastBoundary = this.lastBoundary;

                    // The state or county event needs both ends, so the first boundary fix records
                    // none and sends no statuses.
                    if (lastBoundary != null) {
                        EventFactory eventFactory = this.eventFactory;
                        DateTime stateEventTime = DateTime.now();
                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(stateEventTime, "DateTime.now()");
                        eventFactory.createStateCountyChangeEvent(userSession, vbusData, stateEventTime, currentBoundary, lastBoundary).save();

                        if (userSession.shouldSendDriverStatus()) {
                            driverStatusSender.sendDriverStatuses(kotlin.collections.SetsKt.setOf(userSession), true,
                                    true);
                        }
                    }

                    // Without a previous boundary, compare against the country in the user's preferences
                    Country previousCountry = lastBoundary != null
                            ? lastBoundary.getCountry()
                            : userSession.getUserPreferenceUtil().getCountry();

                    if (previousCountry != currentBoundary.getCountry()) {

                        // The country preference is set before shouldSwitchCycle, which branches
                        // on the preference country, so the check runs against the new country.
                        userSession.getUserPreferenceUtil().setCountry(currentBoundary.getCountry());
                        boolean cycleChanged = this.shouldSwitchCycle(userSession.getUserPreferenceUtil(), currentDaily, currentBoundary);

                        IHosAlgUpdateManager hosAlgUpdateManager = userSession.getHosAlgUpdateManager();
                        DateTime recalcTime = DateTime.now();
                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(recalcTime, "DateTime.now()");
                        // Recalculation runs after the country and any cycle have already been
                        // switched.
                        hosAlgUpdateManager.recalculateFrom(recalcTime);

                        // The warning activity starts only for the active session and only when a
                        // cycle actually changed.
                        if (userSession.isActiveSession() && cycleChanged) {
                            this.showRulesWarning();
                        }

                        EventFactory eventFactory2 = this.eventFactory;
                        DateTime countryEventTime = DateTime.now();
                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(countryEventTime, "DateTime.now()");
                        eventFactory2.createCountryChangeEvent(userSession, vbusData, countryEventTime, currentBoundary.getCountry()).save();

                        this.driverDailyUtil.updateDaily(userSession, currentDaily, true);

                        // Starts an incremental sync of this session's changed preferences.
                        this.syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, userSession);
                    } else if (lastBoundary != null &&
                            lastBoundary.getState() != currentBoundary.getState()) {

                        // Same country, different state: the daily is rewritten only when the
                        // cycle check reports a change.
                        if (this.shouldSwitchCycle(userSession.getUserPreferenceUtil(), currentDaily, currentBoundary)) {
                            this.driverDailyUtil.updateDaily(userSession, currentDaily, true);
                        }
                    }
                }

                this.lastLatitude = latitude;
                this.lastLongitude = longitude;
                this.lastBoundary = currentBoundary;
            }
        }

    }

    /**
     * Returns true when the daily's cycle for the boundary's country differs from the cycle the
     * preferences give, and writes the preference side into the daily. Only a Canada or USA
     * preference country is checked; any other returns false.
     */
    private final boolean shouldSwitchCycle(IUserPreferenceUtil userPreferences, IDriverDaily daily, BoundaryState boundaryState) {
        boolean shouldUpdate = false;
        Cycle newCycle = daily.getCycleFor(boundaryState.getCountry());

        if (userPreferences.getCountry() == Country.Canada) {
            Cycle currentCycle = userPreferences.getCycle();
            if (newCycle != currentCycle) {
                daily.setCycle(currentCycle);
                shouldUpdate = true;
            }
        }

        if (userPreferences.getCountry() == Country.USA) {
            // For the USA the USA cycle is normalized through the exemptions before comparing
            // and is written to both preferences and the daily.
            Cycle usaCycle = new HosExemptions(daily, Country.USA).normalizeCycle(userPreferences.getUsaCycle());
            if (newCycle != usaCycle) {
                userPreferences.setUsaCycle(usaCycle);
                daily.setSecondCycle(usaCycle);
                shouldUpdate = true;
            }
        }

        return shouldUpdate;
    }

    /**
     * The warning is started from a plain Context, so FLAG_ACTIVITY_NEW_TASK is required.
     * CLEAR_TOP clears anything above an existing instance of the warning activity.
     */
    private final void showRulesWarning() {
        Intent intent = new Intent(this.context, SwitchRulesWarningDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
    }
}
