/*
 * Shows a dialog of arc gauges with the time left on each clock, along with the current duty
 * status, a country flag, a co-driver switch button and off-road and toll-road check boxes.
 * Factory.newInstance stores an is_lock argument, and onCreateDialog reads it to decide whether an
 * OK button is offered and whether the road check boxes show. The tag passed when the dialog is
 * shown decides two separate things: whether the flag stays visible, and whether the
 * finish_lock_screen local broadcast closes the dialog. onCreate must run before onCreateDialog,
 * because the lock check reads devicePrefs. updateUi rebuilds every gauge from the algorithm's
 * spans at the current time, and a road check box changes only after its confirmation dialog
 * records an event and updates user preferences.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solnonia.hos.exemptions.HosExemptions;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.circularprogressbar.ArcProgress;
import com.solnonia.vtlib.dialogs.ConfirmationDialog;
import com.solnonia.vtlib.event.EndTollRoadEvent;
import com.solnonia.vtlib.event.OffRoadEvent;
import com.solnonia.vtlib.event.OnRoadEvent;
import com.solnonia.vtlib.event.StartTollRoadEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.HosHistoryUtils;
import com.solnonia.vtlib.util.TimeRemainingFragment;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public class TimeRemainingClocksDialog extends TimeRemainingFragment {
    /**
     * Shared factory instance, so callers can use Companion.newInstance or the static shortcut
     * below; both build the dialog the same way.
     */
    public static final Factory Companion = new Factory((Object) null);

    /**
     * Delegates to Companion, so the is_lock argument and the non-cancelable setting are applied
     * identically on both paths.
     */
    public static TimeRemainingClocksDialog newInstance(boolean isLock) {
        return Companion.newInstance(isLock);
    }
    /**
     * The tag used when showing the dialog in locked form. onStart compares against it to keep the
     * flag visible, and the broadcast receiver compares against it to decide whether to dismiss.
     */
    public static final String TAG_LOCKED_TIME_REMAINING_CLOCKS_DIALOG = "LockedTimeRemainingClocks";
    public static final String TAG_TIME_REMAINING_CLOCKS_DIALOG = "TimeRemainingClocks";
    /**
     * Lazily created map from view id to looked-up view, filled by findViewCached and emptied in
     * onDestroyView so that views from a destroyed hierarchy are not handed out.
     */
    private HashMap _$_findViewCache;
    private ArcProgress breakAP;
    private CheckBox cbOffRoad;
    private CheckBox cbTollRoad;
    private Button coDriverLogsBtn;
    private ImageView countryFlag;
    private ArcProgress cycleAP;
    /**
     * Assigned in onCreate from the app component; onCreateDialog depends on it already being set
     * whenever is_lock is true.
     */
    private VtDevicePreferences devicePrefs;
    private ArcProgress driveAP;
    private ArcProgress dutyAP;
    private ImageView dutyStatusIcon;
    /**
     * Listens for the finish_lock_screen local broadcast. It dismisses only a dialog shown under
     * the locked tag, so a normal instance registered at the same time stays open.
     * dismissAllowingStateLoss lets the dismissal go through even after the host's state has been
     * saved.
     */
    private BroadcastReceiver finishLockScreen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            if (Intrinsics.areEqual((Object) TimeRemainingClocksDialog.this.getTag(), (Object) TAG_LOCKED_TIME_REMAINING_CLOCKS_DIALOG)) {
                TimeRemainingClocksDialog.this.dismissAllowingStateLoss();
            }
        }
    };
    /**
     * Local copy of the user-preference off-road flag. It is loaded in onCreateDialog and re-read
     * from preferences after each confirmed change, so it always follows the stored value rather
     * than the check box.
     */
    private boolean isOffRoad;
    /**
     * Local copy of the user-preference toll-road flag, kept in step with preferences in the same
     * way as isOffRoad.
     */
    private boolean isTollRoad;
    private Button okBtn;
    private ArcProgress shiftAP;
    private TextView statusTV;
    private TextView statusTypeTV;

    /**
     * Builds configured instances. The constructor that takes an Object ignores its argument and
     * only exists so the Companion field can be created.
     */
    public static final class Factory {
        private Factory() {}

        public /* synthetic */ Factory(Object defaultConstructorMarker) {
            this();
        }

        /**
         * Puts is_lock into the argument bundle, so the value survives fragment re-creation and
         * onCreateDialog can read it back. A locked dialog is also made non-cancelable, so back
         * presses and outside touches do not close it.
         */
        public final TimeRemainingClocksDialog newInstance(boolean isLock) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_lock", isLock);
            TimeRemainingClocksDialog timeRemainingClocksDialog = new TimeRemainingClocksDialog();
            timeRemainingClocksDialog.setArguments(bundle);
            if (isLock) {
                timeRemainingClocksDialog.setCancelable(false);
            }
            return timeRemainingClocksDialog;
        }
    }

    /**
     * Static accessor through which the anonymous listeners reach the private check box. It throws
     * UninitializedPropertyAccessException if called before onCreateDialog has bound the view.
     */
    public static final /* synthetic */ CheckBox access$getCbOffRoad$p(TimeRemainingClocksDialog timeRemainingClocksDialog) {
        CheckBox checkBox = timeRemainingClocksDialog.cbOffRoad;
        if (checkBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cbOffRoad");
        }
        return checkBox;
    }

    /**
     * Toll-road counterpart of the off-road accessor. It also throws if the view has not been
     * bound yet.
     */
    public static final /* synthetic */ CheckBox access$getCbTollRoad$p(TimeRemainingClocksDialog timeRemainingClocksDialog) {
        CheckBox checkBox = timeRemainingClocksDialog.cbTollRoad;
        if (checkBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cbTollRoad");
        }
        return checkBox;
    }

    /**
     * Lets the off-road click listener call the private confirmation flow.
     */
    public static final /* synthetic */ void access$handleOffRoadClick$s2003596277(TimeRemainingClocksDialog timeRemainingClocksDialog) {
        timeRemainingClocksDialog.handleOffRoadClick();
    }

    public static final /* synthetic */ void access$handleTollRoadClick$s2003596277(TimeRemainingClocksDialog timeRemainingClocksDialog) {
        timeRemainingClocksDialog.handleTollRoadClick();
    }

    /**
     * The read and write accessors that follow give the confirmation listeners access to the
     * private road flags after a change is accepted.
     */
    public static final /* synthetic */ boolean access$isOffRoad$p(TimeRemainingClocksDialog timeRemainingClocksDialog) {
        return timeRemainingClocksDialog.isOffRoad;
    }

    public static final /* synthetic */ boolean access$isTollRoad$p(TimeRemainingClocksDialog timeRemainingClocksDialog) {
        return timeRemainingClocksDialog.isTollRoad;
    }

    public static final /* synthetic */ void access$setOffRoad$p(TimeRemainingClocksDialog timeRemainingClocksDialog, boolean isOffRoad) {
        timeRemainingClocksDialog.isOffRoad = isOffRoad;
    }

    public static final /* synthetic */ void access$setTollRoad$p(TimeRemainingClocksDialog timeRemainingClocksDialog, boolean isTollRoad) {
        timeRemainingClocksDialog.isTollRoad = isTollRoad;
    }

    /**
     * Asks the user to confirm starting or ending toll-road mode; the message is chosen from the
     * current isTollRoad. Only a positive answer changes anything. Negative and neutral answers
     * fall through to the interface defaults, so the check box keeps the state the click listener
     * restored.
     */
    private final void handleTollRoadClick() {
        String string = getString(R.string.toll_road);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "getString(R.string.toll_road)");
        String string2 = getString(this.isTollRoad ? R.string.end_toll_road_confirmation_message : R.string.start_toll_road_confirmation_message);
        Intrinsics.checkExpressionValueIsNotNull((Object) string2, "if (isTollRoad) getStrin…oad_confirmation_message)");
        ConfirmationDialog newInstance = ConfirmationDialog.Companion.newInstance(string, string2, null);
        newInstance.setListener(new ConfirmationDialog.Listener() {
            @Override
            public void onNegativeClick(DialogFragment dialog) {
                Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                ConfirmationDialog.Listener.DefaultImpls.onNegativeClick(this, dialog);
            }

            @Override
            public void onNeutralClick(DialogFragment dialog) {
                Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                ConfirmationDialog.Listener.DefaultImpls.onNeutralClick(this, dialog);
            }

            @Override
            public void onPositiveClick(DialogFragment dialog) {
                Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                // The latest bus data comes from the EventBus sticky VbusDataEvent and is attached
                // to the recorded event.
                VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
                // The branch follows the state before the change. If already on a toll road, an
                // end event is recorded; otherwise a start event.
                if (access$isTollRoad$p(TimeRemainingClocksDialog.this)) {
                    IUserSession session = TimeRemainingClocksDialog.this.getUserSession();
                    DateTime time = DateTime.now();
                    Intrinsics.checkExpressionValueIsNotNull((Object) time, "DateTime.now()");
                    new EndTollRoadEvent(session, vbusData, time).execute();
                } else {
                    IUserSession session = TimeRemainingClocksDialog.this.getUserSession();
                    DateTime time = DateTime.now();
                    Intrinsics.checkExpressionValueIsNotNull((Object) time, "DateTime.now()");
                    new StartTollRoadEvent(session, vbusData, time).execute();
                }
                // Flips the stored preference and then reads it back into isTollRoad, so the field
                // matches what was saved. setChecked then fires the check-change listener, which
                // disables the off-road box while toll-road is on.
                TimeRemainingClocksDialog.this.getUserPreferenceUtil().setTollRoad(!access$isTollRoad$p(TimeRemainingClocksDialog.this));
                TimeRemainingClocksDialog dialogFragment = TimeRemainingClocksDialog.this;
                access$setTollRoad$p(dialogFragment, dialogFragment.getUserPreferenceUtil().isTollRoad());
                access$getCbTollRoad$p(TimeRemainingClocksDialog.this).setChecked(access$isTollRoad$p(TimeRemainingClocksDialog.this));
            }
        });
        newInstance.show(requireFragmentManager(), "TollRoadConfirmation");
    }

    /**
     * Picks the status shown to the user from the last driving event. Personal conveyance is
     * checked first and maps to OffDuty, yard moves map to OnDuty, and any other case returns the
     * given type unchanged. If both flags were set, the result would be OffDuty.
     */
    private final EventType resolveStatusType(EventType eventType) {
        boolean isPersonalConveyance = getAlgorithm().getLastDrivingEvent().isPersonalConveyance();
        boolean isYardMoves = getAlgorithm().getLastDrivingEvent().isYardMoves();
        if (isPersonalConveyance) {
            return EventType.OffDuty;
        }
        return isYardMoves ? EventType.OnDuty : eventType;
    }

    /**
     * Off-road counterpart of handleTollRoadClick. Both the title and the message flip on
     * isOffRoad, so an active off-road state offers "on road" and an inactive one offers "off
     * road".
     */
    private final void handleOffRoadClick() {
        String string = getString(this.isOffRoad ? R.string.on_road : R.string.scd_off_road);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "if (isOffRoad) getString…ng(R.string.scd_off_road)");
        String string2 = getString(this.isOffRoad ? R.string.on_road_confirmation_message : R.string.off_road_confirmation_message);
        Intrinsics.checkExpressionValueIsNotNull((Object) string2, "if (isOffRoad) getString…oad_confirmation_message)");
        ConfirmationDialog newInstance = ConfirmationDialog.Companion.newInstance(string, string2, null);
        newInstance.setListener(new ConfirmationDialog.Listener() {
            @Override
            public void onNegativeClick(DialogFragment dialog) {
                Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                ConfirmationDialog.Listener.DefaultImpls.onNegativeClick(this, dialog);
            }

            @Override
            public void onNeutralClick(DialogFragment dialog) {
                Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                ConfirmationDialog.Listener.DefaultImpls.onNeutralClick(this, dialog);
            }

            @Override
            public void onPositiveClick(DialogFragment dialog) {
                Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
                // The branch follows the state before the change: an OnRoadEvent ends off-road
                // mode, and an OffRoadEvent starts it.
                if (access$isOffRoad$p(TimeRemainingClocksDialog.this)) {
                    IUserSession session = TimeRemainingClocksDialog.this.getUserSession();
                    DateTime time = DateTime.now();
                    Intrinsics.checkExpressionValueIsNotNull((Object) time, "DateTime.now()");
                    new OnRoadEvent(session, vbusData, time).execute();
                } else {
                    IUserSession session = TimeRemainingClocksDialog.this.getUserSession();
                    DateTime time = DateTime.now();
                    Intrinsics.checkExpressionValueIsNotNull((Object) time, "DateTime.now()");
                    new OffRoadEvent(session, vbusData, time).execute();
                }
                // Toggles the preference, re-reads it into isOffRoad and re-checks the box. The
                // box's check-change listener then disables the toll-road box while off-road is
                // on.
                TimeRemainingClocksDialog.this.getUserPreferenceUtil().setOffRoad(!access$isOffRoad$p(TimeRemainingClocksDialog.this));
                TimeRemainingClocksDialog dialogFragment = TimeRemainingClocksDialog.this;
                access$setOffRoad$p(dialogFragment, dialogFragment.getUserPreferenceUtil().isOffRoad());
                access$getCbOffRoad$p(TimeRemainingClocksDialog.this).setChecked(access$isOffRoad$p(TimeRemainingClocksDialog.this));
            }
        });
        newInstance.show(requireFragmentManager(), "OffOnRoadConfirmation");
    }

    /**
     * Fills the break gauge from one of two spans. If HosHistoryUtils reports the break as
     * off-duty, it uses the span at the given time with a "time left" subtitle; otherwise it uses
     * the personal-use span with a "time till" subtitle.
     */
    private final void updateBreakProgress(DateTime dateTime, IDriverDaily iDriverDaily) {
        if (HosHistoryUtils.Companion.isBreakOffDuty(getAlgorithm())) {
            TriSpan breakSpan = getAlgorithm().getSpanAt(dateTime);
            TimeRemainingFragment.Companion companion = TimeRemainingFragment.Companion;
            Context appContext = getAppContext();
            ArcProgress arcProgress = this.breakAP;
            if (arcProgress == null) {
                Intrinsics.throwUninitializedPropertyAccessException("breakAP");
            }
            Duration limit = breakSpan.getLimit();
            Duration left = breakSpan.getLeft();
            Duration duration = Duration.ZERO;
            Intrinsics.checkExpressionValueIsNotNull((Object) duration, "Duration.ZERO");
            // maxDuration against ZERO keeps the remaining time from going negative. For example,
            // a span that is 10 minutes over its limit is drawn with 0 left.
            companion.updateArcProgress(appContext, arcProgress, limit, DateTimeExtensionsKt.maxDuration(left, duration), getResources().getString(R.string.apc_break_time_left_bottom_sub_text), false);
            return;
        }
        TriSpan breakSpan2 = getAlgorithm().getPersonalUseSpan(dateTime, iDriverDaily);
        TimeRemainingFragment.Companion companion2 = TimeRemainingFragment.Companion;
        Context appContext2 = getAppContext();
        ArcProgress arcProgress2 = this.breakAP;
        if (arcProgress2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("breakAP");
        }
        Duration limit2 = breakSpan2.getLimit();
        Duration left2 = breakSpan2.getLeft();
        Duration duration2 = Duration.ZERO;
        Intrinsics.checkExpressionValueIsNotNull((Object) duration2, "Duration.ZERO");
        companion2.updateArcProgress(appContext2, arcProgress2, limit2, DateTimeExtensionsKt.maxDuration(left2, duration2), getResources().getString(R.string.apc_break_time_till_bottom_sub_text), false);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        View inflate = requireActivity().getLayoutInflater().inflate(R.layout.dialog_time_remaining_clocks, null);
        Bundle arguments = getArguments();
        // Starts as VISIBLE and is reused further down as the toll-road check box visibility,
        // switched to GONE when the account does not enable toll roads.
        int i = View.VISIBLE;
        // Missing arguments count as unlocked, so a dialog created without the factory behaves as
        // a normal, dismissible one.
        boolean isLock = arguments != null && arguments.getBoolean("is_lock");
        // Both road flags are read before the check boxes are set up, because their initial
        // checked and enabled states depend on them.
        this.isOffRoad = getUserPreferenceUtil().isOffRoad();
        this.isTollRoad = getUserPreferenceUtil().isTollRoad();
        View findViewById = inflate.findViewById(R.id.break_arcprogress);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "rootView.findViewById(R.id.break_arcprogress)");
        this.breakAP = (ArcProgress) findViewById;
        View findViewById2 = inflate.findViewById(R.id.cycle_arcprogress);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById2, "rootView.findViewById(R.id.cycle_arcprogress)");
        this.cycleAP = (ArcProgress) findViewById2;
        View findViewById3 = inflate.findViewById(R.id.drive_arcprogress);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById3, "rootView.findViewById(R.id.drive_arcprogress)");
        this.driveAP = (ArcProgress) findViewById3;
        View findViewById4 = inflate.findViewById(R.id.duty_arcprogress);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById4, "rootView.findViewById(R.id.duty_arcprogress)");
        this.dutyAP = (ArcProgress) findViewById4;
        View findViewById5 = inflate.findViewById(R.id.shift_arcprogress);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById5, "rootView.findViewById(R.id.shift_arcprogress)");
        this.shiftAP = (ArcProgress) findViewById5;
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.iftaFieldsWrapper);
        View findViewById6 = inflate.findViewById(R.id.cbOffRoad);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById6, "rootView.findViewById(R.id.cbOffRoad)");
        this.cbOffRoad = (CheckBox) findViewById6;
        View findViewById7 = inflate.findViewById(R.id.cbTollRoad);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById7, "rootView.findViewById(R.id.cbTollRoad)");
        this.cbTollRoad = (CheckBox) findViewById7;
        View findViewById8 = inflate.findViewById(R.id.countryFlagIV);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById8, "rootView.findViewById(R.id.countryFlagIV)");
        this.countryFlag = (ImageView) findViewById8;
        View findViewById9 = inflate.findViewById(R.id.statusTV);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById9, "rootView.findViewById(R.id.statusTV)");
        this.statusTV = (TextView) findViewById9;
        View findViewById10 = inflate.findViewById(R.id.statusTypeTV);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById10, "rootView.findViewById(R.id.statusTypeTV)");
        this.statusTypeTV = (TextView) findViewById10;
        View findViewById11 = inflate.findViewById(R.id.lockScreenDutyStatusIcon);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById11, "rootView.findViewById(R.…lockScreenDutyStatusIcon)");
        this.dutyStatusIcon = (ImageView) findViewById11;
        View findViewById12 = inflate.findViewById(R.id.coDriverLogsBtn);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById12, "rootView.findViewById(R.id.coDriverLogsBtn)");
        this.coDriverLogsBtn = (Button) findViewById12;
        View findViewById13 = inflate.findViewById(R.id.okBtn);
        Intrinsics.checkExpressionValueIsNotNull((Object) findViewById13, "rootView.findViewById(R.id.okBtn)");
        this.okBtn = (Button) findViewById13;
        ImageView imageView = this.dutyStatusIcon;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dutyStatusIcon");
        }
        // MULTIPLY tints the status icon with the time_remaining_green color.
        imageView.setColorFilter(ContextCompat.getColor(getAppContext(), R.color.time_remaining_green), PorterDuff.Mode.MULTIPLY);
        // The status label comes from the last duty-status event, passed through resolveStatusType
        // so that personal conveyance and yard moves override it.
        EventType resolveStatusType = resolveStatusType(getAlgorithm().getLastDutyStatusEvent().getEventType());
        TextView textView = this.statusTV;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusTV");
        }
        textView.setText(AppUtils.Companion.resolveString(getAppContext(), resolveStatusType.getLabelResourceName(), ""));
        TextView textView2 = this.statusTypeTV;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusTypeTV");
        }
        // Subtitle text shows the personal-conveyance label first, the yard-moves label if that
        // applies instead, and is left empty otherwise.
        textView2.setText(getAlgorithm().getLastDrivingEvent().isPersonalConveyance() ? getString(R.string.scd_personal_conveyance_label) : getAlgorithm().getLastDrivingEvent().isYardMoves() ? getString(R.string.scd_yard_moves_label) : "");
        TextView textView3 = this.statusTypeTV;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusTypeTV");
        }
        TextView textView4 = this.statusTV;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusTV");
        }
        CharSequence text = textView4.getText();
        Intrinsics.checkExpressionValueIsNotNull((Object) text, "statusTV.text");
        textView3.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
        // Passes a one-second interval to the inherited timer setting.
        Duration standardSeconds = Duration.standardSeconds(1);
        Intrinsics.checkExpressionValueIsNotNull((Object) standardSeconds, "Duration.standardSeconds(1)");
        setTimerInterval(standardSeconds);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Bus data is read here only for its device label, which the lock check compares against
        // the simulator label.
        VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
        // The co-driver switch is wired only when more than one session is logged in. With a
        // single session, the button is hidden.
        if (getAppState().getLoggedInSessions().size() > 1) {
            inflate.findViewById(R.id.coDriverLogsBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    DriverSwitchDialogFragment.newInstance().show(TimeRemainingClocksDialog.this.requireFragmentManager(), "SwitchDriver");
                }
            });
        } else {
            View findViewById14 = inflate.findViewById(R.id.coDriverLogsBtn);
            Intrinsics.checkExpressionValueIsNotNull((Object) findViewById14, "rootView.findViewById<View>(R.id.coDriverLogsBtn)");
            findViewById14.setVisibility(View.GONE);
        }
        // A locked dialog offers no OK button unless in debug mode or running on the simulator
        VtDevicePreferences vtDevicePreferences = this.devicePrefs;
        // devicePrefs is required only when locked. When unlocked, the check below short-circuits
        // on !isLock and never reads it.
        if (isLock && vtDevicePreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("devicePrefs");
        }
        // For example, a locked dialog on a device that is not in debug mode and not labeled as
        // the simulator hides its OK button. Because the dialog is also non-cancelable, only the
        // finish_lock_screen broadcast can then close it.
        if (!isLock || vtDevicePreferences.isDebugMode() || Intrinsics.areEqual((Object) vbusData.getDeviceLabel(), (Object) VbusDeviceType.Simulator.getLabel())) {
            inflate.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TimeRemainingClocksDialog.this.dismiss();
                }
            });
        } else {
            View findViewById15 = inflate.findViewById(R.id.okBtn);
            Intrinsics.checkExpressionValueIsNotNull((Object) findViewById15, "rootView.findViewById<View>(R.id.okBtn)");
            findViewById15.setVisibility(View.GONE);
        }
        Button button = this.okBtn;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("okBtn");
        }
        // okBtn is the same view handled in the lock check, so this replaces that listener. A
        // hidden button still cannot be pressed.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TimeRemainingClocksDialog.this.getDialog().dismiss();
            }
        });
        Button button2 = this.coDriverLogsBtn;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coDriverLogsBtn");
        }
        // Also wired when the button was hidden for a single session; in that case it cannot be
        // pressed.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DriverSwitchDialogFragment.newInstance().show(TimeRemainingClocksDialog.this.requireFragmentManager(), "SwitchDriver");
            }
        });
        Intrinsics.checkExpressionValueIsNotNull((Object) linearLayout, "iftaFieldsWrapper");
        // The iftaFieldsWrapper layout shows only on the locked dialog. Inside it, each road check
        // box also depends on its own account setting.
        linearLayout.setVisibility(isLock ? View.VISIBLE : View.GONE);
        CheckBox checkBox = this.cbOffRoad;
        if (checkBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cbOffRoad");
        }
        checkBox.setVisibility(getAcctPropUtils().isOffRoadEnabled() ? View.VISIBLE : View.GONE);
        CheckBox checkBox2 = this.cbTollRoad;
        if (checkBox2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cbTollRoad");
        }
        if (!getAcctPropUtils().isTollRoadEnabled()) {
            i = View.GONE;
        }
        checkBox2.setVisibility(i);
        CheckBox checkBox3 = this.cbOffRoad;
        if (checkBox3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cbOffRoad");
        }
        // Initial checked states come from preferences, and each box starts disabled while the
        // other mode is on, so off-road and toll-road cannot both be switched on from here.
        checkBox3.setChecked(this.isOffRoad);
        CheckBox checkBox4 = this.cbOffRoad;
        if (checkBox4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cbOffRoad");
        }
        checkBox4.setEnabled(!this.isTollRoad);
        CheckBox checkBox5 = this.cbOffRoad;
        if (checkBox5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cbOffRoad");
        }
        // Android flips a check box before calling onClick, so reverting it here makes the box
        // reflect the stored state until the confirmation succeeds.
        checkBox5.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Undo the toggle; the state only changes once the confirmation is accepted
                access$getCbOffRoad$p(TimeRemainingClocksDialog.this).setChecked(!access$getCbOffRoad$p(TimeRemainingClocksDialog.this).isChecked());
                access$handleOffRoadClick$s2003596277(TimeRemainingClocksDialog.this);
            }
        });
        CheckBox checkBox6 = this.cbTollRoad;
        if (checkBox6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cbTollRoad");
        }
        checkBox6.setChecked(this.isTollRoad);
        CheckBox checkBox7 = this.cbTollRoad;
        if (checkBox7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cbTollRoad");
        }
        checkBox7.setEnabled(!this.isOffRoad);
        CheckBox checkBox8 = this.cbTollRoad;
        if (checkBox8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cbTollRoad");
        }
        checkBox8.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Undo the toggle; the state only changes once the confirmation is accepted
                access$getCbTollRoad$p(TimeRemainingClocksDialog.this).setChecked(!access$getCbTollRoad$p(TimeRemainingClocksDialog.this).isChecked());
                access$handleTollRoadClick$s2003596277(TimeRemainingClocksDialog.this);
            }
        });
        CheckBox checkBox9 = this.cbTollRoad;
        if (checkBox9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cbTollRoad");
        }
        // Keeps the two modes mutually exclusive. Any checked change on one box, including the
        // revert in the click listener and the update after confirmation, sets the other box
        // enabled only when this one is unchecked.
        checkBox9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                access$getCbOffRoad$p(TimeRemainingClocksDialog.this).setEnabled(!isChecked);
            }
        });
        CheckBox checkBox10 = this.cbOffRoad;
        if (checkBox10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cbOffRoad");
        }
        checkBox10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                access$getCbTollRoad$p(TimeRemainingClocksDialog.this).setEnabled(!isChecked);
            }
        });
        // The view is attached after create with zero spacing on all sides.
        AlertDialog dialog = builder.create();
        dialog.setView(inflate, 0, 0, 0, 0);
        Intrinsics.checkExpressionValueIsNotNull((Object) dialog, "dialog");
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        VtDevicePreferences devicePreferences = getAppComponent().getDevicePreferences();
        Intrinsics.checkExpressionValueIsNotNull((Object) devicePreferences, "appComponent.devicePrefs");
        this.devicePrefs = devicePreferences;
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(this.finishLockScreen, new IntentFilter("finish_lock_screen"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(this.finishLockScreen);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!Intrinsics.areEqual((Object) getTag(), (Object) TAG_LOCKED_TIME_REMAINING_CLOCKS_DIALOG)) {
            ImageView imageView = this.countryFlag;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("countryFlag");
            }
            imageView.setVisibility(View.GONE);
        }
    }

    @Override // com.solnonia.vtlib.util.TimeRemainingFragment
    public void updateUi() {
        super.updateUi();
        DateTime now = DateTime.now();
        IHosAlgorithm algorithm = getAlgorithm();
        Intrinsics.checkExpressionValueIsNotNull((Object) now, "now");
        IDriverDaily daily = algorithm.getDailyAt(now);
        // The exemption check built from the day's record and the rule set decides whether the
        // break and cycle gauges appear.
        HosExemptions hosExemptions = new HosExemptions(daily, getAlgorithm().getHosRules());
        boolean breakApplicable = hosExemptions.isBreakApplicable();
        ArcProgress arcProgress = this.breakAP;
        if (arcProgress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("breakAP");
        }
        arcProgress.setVisibility(breakApplicable ? View.VISIBLE : View.GONE);
        boolean cycleApplicable = hosExemptions.isCycleApplicable();
        ArcProgress arcProgress2 = this.cycleAP;
        if (arcProgress2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cycleAP");
        }
        arcProgress2.setVisibility(cycleApplicable ? View.VISIBLE : View.GONE);
        // The duty gauge is shown only when the user's country is Canada.
        boolean isCanada = getUserPreferenceUtil().getCountry() == Country.Canada;
        ArcProgress arcProgress3 = this.dutyAP;
        if (arcProgress3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dutyAP");
        }
        arcProgress3.setVisibility(isCanada ? View.VISIBLE : View.GONE);
        TriSpan cycleSpan = getAlgorithm().getDrivingSpan(now, daily);
        TimeRemainingFragment.Companion companion = TimeRemainingFragment.Companion;
        Context appContext = getAppContext();
        ArcProgress arcProgress4 = this.cycleAP;
        if (arcProgress4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cycleAP");
        }
        ArcProgress arcProgress5 = arcProgress4;
        // The cycle gauge takes the driving span's limit and remaining time directly.
        companion.updateArcProgress(appContext, arcProgress5, cycleSpan.getLimit(), cycleSpan.getLeft(), "", false);
        TriSpan shiftSpan = getAlgorithm().getOffDutySpan(now, daily);
        TimeRemainingFragment.Companion companion2 = TimeRemainingFragment.Companion;
        Context appContext2 = getAppContext();
        ArcProgress arcProgress6 = this.shiftAP;
        if (arcProgress6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("shiftAP");
        }
        ArcProgress arcProgress7 = arcProgress6;
        // Each later gauge shows the smallest limit and smallest remaining time among its own span
        // and all spans drawn before it. For example, with 30h left on the cycle span, 5h on the
        // shift span, 8h on the duty span and 3h on the drive span, the shift and duty gauges both
        // show 5h and the drive gauge shows 3h.
        companion2.updateArcProgress(appContext2, arcProgress7, DateTimeExtensionsKt.minDuration(cycleSpan.getLimit(), shiftSpan.getLimit()), DateTimeExtensionsKt.minDuration(cycleSpan.getLeft(), shiftSpan.getLeft()), "", false);
        TriSpan dutySpan = getAlgorithm().getSleeperSpan(now, daily);
        TimeRemainingFragment.Companion companion3 = TimeRemainingFragment.Companion;
        Context appContext3 = getAppContext();
        ArcProgress arcProgress8 = this.dutyAP;
        if (arcProgress8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dutyAP");
        }
        ArcProgress arcProgress9 = arcProgress8;
        companion3.updateArcProgress(appContext3, arcProgress9, DateTimeExtensionsKt.minDurationOf(cycleSpan.getLimit(), shiftSpan.getLimit(), dutySpan.getLimit()), DateTimeExtensionsKt.minDurationOf(cycleSpan.getLeft(), shiftSpan.getLeft(), dutySpan.getLeft()), "", false);
        TriSpan driveSpan = getAlgorithm().getOnDutySpan(now, daily);
        TimeRemainingFragment.Companion companion4 = TimeRemainingFragment.Companion;
        Context appContext4 = getAppContext();
        ArcProgress arcProgress10 = this.driveAP;
        if (arcProgress10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driveAP");
        }
        ArcProgress arcProgress11 = arcProgress10;
        companion4.updateArcProgress(appContext4, arcProgress11, DateTimeExtensionsKt.minDurationOf(cycleSpan.getLimit(), shiftSpan.getLimit(), dutySpan.getLimit(), driveSpan.getLimit()), DateTimeExtensionsKt.minDurationOf(cycleSpan.getLeft(), shiftSpan.getLeft(), dutySpan.getLeft(), driveSpan.getLeft()), "", false);
        // The break gauge state depends on the algorithm's first record. WaitingAtSite, Sleeper
        // and OffDuty give state 0, and every other event type gives state 1.
        switch (getAlgorithm().getFirstRecord().getEventType()) {
            case WaitingAtSite:
            case Sleeper:
            case OffDuty:
                ArcProgress arcProgress12 = this.breakAP;
                if (arcProgress12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("breakAP");
                }
                arcProgress12.setState(0);
                break;
            default:
                ArcProgress arcProgress13 = this.breakAP;
                if (arcProgress13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("breakAP");
                }
                arcProgress13.setState(1);
                break;
        }
        // The break gauge is filled only when it is applicable; otherwise it stays hidden and
        // keeps its previous values.
        if (breakApplicable) {
            updateBreakProgress(now, daily);
        }
        // USA and Canada each get their flag drawable. Any other country leaves whatever drawable
        // the view already had.
        if (getUserPreferenceUtil().getCountry() == Country.USA) {
            ImageView imageView = this.countryFlag;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("countryFlag");
            }
            imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_us_flag, null));
        } else if (getUserPreferenceUtil().getCountry() == Country.Canada) {
            ImageView imageView2 = this.countryFlag;
            if (imageView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("countryFlag");
            }
            imageView2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_ca_flag, null));
        }
    }

    @Override // com.solnonia.vtlib.util.TimeRemainingFragment
    public View findViewCached(int i) {
        HashMap map = this._$_findViewCache;
        if (map == null) {
            map = new HashMap();
            this._$_findViewCache = map;
        }
        View view = (View) map.get(Integer.valueOf(i));
        if (view == null) {
            view = getView();
            if (view == null) {
                return null;
            }
            view = view.findViewById(i);
            map.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override // com.solnonia.vtlib.util.TimeRemainingFragment
    public void clearViewCache() {
        HashMap map = this._$_findViewCache;
        if (map != null) {
            map.clear();
        }
    }
}
