/*
 * Records a driver login with the note "ELD Connection" and runs side effects first. Building
 * returns null in AOBRD mode for any type other than 1. For the primary session it broadcasts the
 * event type as a sticky bus event. When the user has a rules algorithm, it may open a dialog
 * proposing a switch to intrastate rules. That prompt needs all of the following: a primary
 * background session in a state with intrastate rules, a first active record created at or before
 * the cycle start, a matching last duty state, and a 60/7 or 70/8 cycle.
 */
package com.solnonia.vtlib.driverevent;

import android.content.Intent;

import com.solnonia.geospatial.BoundaryState;
import com.solnonia.hos.exemptions.HosExemptions;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.activities.SwitchToIntrastateDialogActivity;
import com.solnonia.vtlib.events.EventTypeEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.services.gps.GpsLocationResolver;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class LoginEvent extends DriverEvent {

    public LoginEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
    }

    @Override
    public EventType getEventType() {
        return EventType.Login;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        return super.createDriverHistoryBuilder(eventType).withNote("ELD Connection");
    }

    @Override
    public IDriverHistory buildDriverHistory() {
        // In AOBRD mode only events of type 1 are recorded
        if (getRegulationMode() == RegulationMode.AOBRD
                && getEventType().getType() != 1) {
            return null;
        }

        if (getUserSession().isPrimary()) {
            // Sticky posting keeps the latest event, so subscribers that register later still
            // receive it; only the primary session updates it.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventTypeEvent(getEventType()));
        }

        boolean userHasRulesAlgorithm = getUserPreferenceUtil().hasRulesAlgorithm();
        if (userHasRulesAlgorithm) {
            // Runs before the base build, so the prompt may appear before the login record is
            // added.
            checkIntrastateSwitch();
        }

        return super.buildDriverHistory();
    }

    private void checkIntrastateSwitch() {
        // Uses the daily for the current wall-clock time, not the event time passed to the
        // constructor.
        IDriverDaily currentDaily = getHosAlgorithm().getDailyAt(DateTime.now());
        HosExemptions exemptions = new HosExemptions(currentDaily, getUserPreferenceUtil().getCountry());

        GpsLocationResolver gpsLocationResolver = getAppState().getGpsLocationResolver();

        // The location comes from the app's current GPS fix; a null boundary or state ends the
        // check without a prompt.
        BoundaryState boundary = getStateBoundariesUtil().getBoundary(gpsLocationResolver.getLatitude(), gpsLocationResolver.getLongitude());

        if (boundary != null) {
            State targetState = boundary.getState();

            if (targetState != null) {
                boolean stateHasIntrastateRules = targetState.hasIntrastateRules();

                // The prompt is offered only to a background-service session that is also primary, in a
                // state with intrastate rules.
                if (stateHasIntrastateRules && getUserSession().isBackgroundService()
                        && getUserSession().isPrimary()) {

                    boolean switchRuleTriggered = false;

                    // Find the start of the cycle period that ends on the current log date
                    int cycleDaysLimit = currentDaily.getDriveLimits(getHosAlgorithm().getCountry()).getCyclePeriod().getDays();
                    // Example: with a 7-day cycle period and a current log day D, the start date
                    // is D minus 7, and the start time of that day's daily becomes the cutoff.
                    LocalDate cycleStartDate = currentDaily.getLocalDate().minusDays(cycleDaysLimit);
                    IDriverDaily cycleStartDaily = getHosAlgorithm().getDriverDaily(cycleStartDate);
                    DateTime cycleStartTime = cycleStartDaily.getStartTime();

                    DateTime createdTime = getHosAlgorithm().getFirstActiveRecord().getCreatedTime();
                    // True only when the first active record was created at or before the cycle
                    // start; a null created time makes it false.
                    boolean noDrivingTimeInPeriod1 = (createdTime != null
                            && !createdTime.isAfter(cycleStartTime));

                    IDriverHistory firstHistory = getHosAlgorithm().getLastDutyRecord();
                    boolean noDrivingTimeInPeriod2 = true;
                    // A window start equal to epoch zero is treated as no duty record and leaves
                    // this true; otherwise the last duty record's state must equal the target
                    // state.
                    if (!firstHistory.getWindowStart().isEqual(new DateTime((long) 0))) {
                        boolean lastUsedStateMatchesTargetState = (firstHistory.getState() == targetState);
                        noDrivingTimeInPeriod2 = noDrivingTimeInPeriod2 && lastUsedStateMatchesTargetState;
                    }

                    if (noDrivingTimeInPeriod1 && noDrivingTimeInPeriod2) {
                        // Driver is using the 60/7 or 70/8 rule set.
                        Cycle dailyCycle = currentDaily.getCycleFor(getUserPreferenceUtil().getCountry());
                        // Any other cycle leaves the switch untriggered even when both history
                        // checks pass.
                        if (dailyCycle == Cycle.US60hr7days || dailyCycle == Cycle.US70hr8days) {
                            switchRuleTriggered = true;
                        }
                    }

                    if (switchRuleTriggered) {
                        Intent i = new Intent(getAppContext(), SwitchToIntrastateDialogActivity.class);
                        // The target state is passed to the dialog as a Serializable extra under
                        // the dialog's own key.
                        i.putExtra(SwitchToIntrastateDialogActivity.Companion.stateKey(), (Serializable) targetState);
                        // NEW_TASK allows the activity to start from a non-Activity context.
                        // CLEAR_TOP closes any activities above an existing instance of the dialog
                        // in its task instead of stacking another one.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getAppContext().startActivity(i);
                    }
                }
            }
        }
    }
}
