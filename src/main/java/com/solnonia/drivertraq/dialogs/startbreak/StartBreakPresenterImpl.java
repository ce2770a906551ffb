/*
 * Drives the start-break dialog. attachView stores the view, sets the alarm switch from a
 * preference flag and shows break options for the configured country, while cancel closes the
 * view. startBreak turns the chosen break index into a duration and an event type, saves
 * preferences, closes the view, shows a toast and records the break event. Preferences and the HOS
 * algorithm are taken from the user session once, in the constructor.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

import android.content.Context;
import android.widget.Toast;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.BreakTimeHelper;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.Duration;

public final class StartBreakPresenterImpl implements StartBreakContract.Presenter {
    private final IUserSession userSession;
    private final IHosAlgorithm hosAlgorithm;
    private final IUserPreferenceUtil userPreferences;
    private final EventFactory eventFactory;
    private final Context context;
    /**
     * Set by attachView; cancel and startBreak throw an uninitialized-property exception if they
     * are called before it.
     */
    public StartBreakContract.StartBreakView startBreakView;

    @Override
    public void attachView(StartBreakContract.StartBreakView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.startBreakView = view;
        // The alarm switch starts checked when isPersonalConveyanceAllowed returns true and
        // unchecked otherwise.
        if (this.userPreferences.isPersonalConveyanceAllowed()) {
            view = this.startBreakView;
            if (this.startBreakView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("startBreakView");
            }

            view.checkAlarm();
        } else {
            view = this.startBreakView;
            if (this.startBreakView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("startBreakView");
            }

            view.uncheckAlarm();
        }

        StartBreakContract.StartBreakView currentView = this.startBreakView;
        if (this.startBreakView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("startBreakView");
        }

        currentView.showBreakOptions(this.userPreferences.getCountry());
    }

    @Override
    public void cancel() {
        StartBreakContract.StartBreakView currentView = this.startBreakView;
        if (this.startBreakView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("startBreakView");
        }

        currentView.dismissDialog();
    }

    @Override
    public void startBreak(long breakId, String breakNote, boolean shouldSetAlarm) {
        Intrinsics.checkParameterIsNotNull(breakNote, "breakNote");
        // Duration and event type come from BreakTimeHelper, keyed on the current country and the
        // spinner index passed in as breakId.
        Duration breakDuration = BreakTimeHelper.getBreakDuration(this.userPreferences.getCountry(), breakId);
        EventType breakEventType = BreakTimeHelper.getBreakEventType(this.userPreferences.getCountry(), breakId);
        // The alarm choice is stored through setStartBreakAlarmEnabled.
        this.userPreferences.setStartBreakAlarmEnabled(shouldSetAlarm);
        // Preferences are saved before the view closes and before the event is recorded, so they
        // stay saved even if recording throws.
        this.userPreferences.setBreakDuration(breakDuration);
        StartBreakContract.StartBreakView currentView = this.startBreakView;
        if (this.startBreakView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("startBreakView");
        }

        currentView.onBreakStarted();
        Toast toast = Toast.makeText(this.context, (CharSequence)this.context.getString(R.string.alert_break_time_started), Toast.LENGTH_SHORT);
        toast.show();
        // The event note wraps the option text: breakNote "Rest" gives "Starting Rest Break".
        BreakTimeHelper.recordBreakEvent(this.userSession, this.hosAlgorithm, breakEventType, "Starting " + breakNote + " Break", this.eventFactory);
    }

    /**
     * userPreferences and hosAlgorithm are read from userSession only here, and these final fields
     * keep the same references for the presenter's whole life.
     */
    public StartBreakPresenterImpl(Context appContext, IUserSession userSession, EventFactory eventFactory) {
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(eventFactory, "eventFactory");
        this.context = appContext;
        this.userSession = userSession;
        this.eventFactory = eventFactory;
        this.userPreferences = this.userSession.getUserPreferences();
        this.hosAlgorithm = this.userSession.getHosAlgUpdateManager().getAlgorithm();
    }
}
