/*
 * Shows a full-screen warning that counts down to the next driving-rule violation on the last duty
 * record, alongside the current duty status and a country flag. onCreate reads the saved road
 * flags and preferences, then wires the buttons and views. A Handler then refreshes the countdown
 * every second and dims the screen after 15 seconds without a touch. The off-road and toll-road
 * checkboxes exclude each other and change only after a confirmation dialog, which fires the
 * matching road event and saves the new flag. Back is ignored, and onDestroy drops all pending
 * Handler work.
 */
package com.solnonia.drivertraq.lock_screen;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solnonia.drivertraq.dialogs.DriverSwitchDialogFragment;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.dialogs.ConfirmationDialog;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.event.EndTollRoadEvent;
import com.solnonia.vtlib.event.OffRoadEvent;
import com.solnonia.vtlib.event.OnRoadEvent;
import com.solnonia.vtlib.event.StartTollRoadEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.BaseActivity;
import com.solnonia.vtlib.util.DateFormatter;

import java.util.HashMap;
import java.util.Objects;


import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.ReadableDuration;
import org.joda.time.ReadableInstant;
import org.joda.time.ReadablePeriod;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public final class LockScreenWarningActivity extends BaseActivity {
    /**
     * Lazily created cache for _$_findCachedViewById, keyed by view id.
     */
    private HashMap _$_findViewCache;

    /**
     * Back does nothing, so the screen closes itself only through the finish() calls in this
     * class: the finish button and finishReceiver.
     */
    @Override
    public void onBackPressed() {
    }

    private final String tag = LockScreenWarningActivity.class.getSimpleName();
    /**
     * Time without a touch before the screen dims to 0.1 brightness; onTouchEvent restarts this
     * wait.
     */
    private final Duration screenBrightnessTimeout = Duration.standardSeconds(15);
    /**
     * Period of timerRunnable, so the countdown text changes once a second.
     */
    private final Duration intervalTimerUpdater = Duration.standardSeconds(1);
    /**
     * Resolves a violation's rule type to its title string in updateViolationDisplay.
     */
    private final LockScreenWarningActivity$RuleTitleMap drivingRulesWarningTitle = new LockScreenWarningActivity$RuleTitleMap();
    /**
     * Copy of the saved on-road flag from user preferences. It sets cbOffRoad's checked state and
     * decides which road event the off-road dialog fires.
     */
    private boolean onRoad;
    /**
     * Copy of the saved toll-road flag. It sets cbTollRoad's checked state and decides whether the
     * toll dialog starts or ends a toll road.
     */
    private boolean tollRoad;
    private Handler handler;
    private TextView timerTitle;
    private TextView timerTimeLeft;
    private TextView timerMessage;
    private TextView statusTV;
    private TextView statusTypeTV;
    private ImageView dutyStatusIcon;
    private CheckBox cbOffRoad;
    private CheckBox cbTollRoad;
    private ImageView countryFlag;
    private AccountPropertyReader acctPropUtils;
    private VtDevicePreferences devicePrefs;
    /**
     * Used only for countdowns under a minute. It prints the seconds field with at least two
     * digits and an s suffix, so 7 seconds prints as 07s. Milliseconds are not appended, so 42.5
     * seconds prints as 42s.
     */
    private final PeriodFormatter durationFormatter = new PeriodFormatterBuilder().printZeroAlways().minimumPrintedDigits(2).appendSeconds().appendSuffix("s").toFormatter();
    private final Runnable brightnessResetAction;
    private final Runnable timerRunnable;
    /**
     * Closes the screen when a local broadcast with action finish_lock_screen arrives; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LockScreenWarningActivity.this.finish();
        }
    };
    /**
     * Single shared instance of the member-less Companion class.
     */
    public static final LockScreenWarningActivity.Companion Companion = new LockScreenWarningActivity.Companion(null);

    /**
     * Both runnables use handler, which is assigned only in onCreate, so they are posted only from
     * onCreate onward.
     */
    public LockScreenWarningActivity() {
        // Dims the screen once it has not been touched for a while
        brightnessResetAction = new Runnable() {
            @Override
            public void run() {
                LockScreenWarningActivity.setScreenBrightness$p(LockScreenWarningActivity.this, 0.1F);
            }
        };
        // Refreshes the violation countdown and schedules itself again
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                LockScreenWarningActivity.refreshViolation$p(LockScreenWarningActivity.this);
                Handler handler = LockScreenWarningActivity.getHandler$p(LockScreenWarningActivity.this);
                Duration interval = LockScreenWarningActivity.getIntervalTimerUpdater$p(LockScreenWarningActivity.this);
                // Reposting itself keeps the refresh going at intervalTimerUpdater until onDestroy
                // clears the handler's queue.
                handler.postDelayed(this, interval.getMillis());
            }
        };
    }

    /**
     * Static accessors through which the anonymous listeners and runnables in this class reach its
     * private fields and methods.
     */
    public static final String getTag$p(LockScreenWarningActivity $this) {
        return $this.tag;
    }

    public static final void setScreenBrightness$p(LockScreenWarningActivity $this, float brightness) {
        $this.setWindowBrightness(brightness);
    }

    public static final void setOnRoad$p(LockScreenWarningActivity $this, boolean onroad) {
        $this.onRoad = onroad;
    }

    public static final CheckBox getCbOffRoad$p(LockScreenWarningActivity $this) {
        return $this.cbOffRoad;
    }

    public static final void setTollRoad$p(LockScreenWarningActivity $this, boolean tollroad) {
        $this.tollRoad = tollroad;
    }

    public static final void openOffRoadDialog(LockScreenWarningActivity $this) {
        $this.showOffRoadDialog();
    }

    public static final CheckBox getCbTollRoad$p(LockScreenWarningActivity $this) {
        return $this.cbTollRoad;
    }

    public static final void openTollRoadDialog(LockScreenWarningActivity $this) {
        $this.showTollRoadDialog();
    }

    public static final boolean isOnRoad$p(LockScreenWarningActivity $this) {
        return $this.onRoad;
    }

    public static final boolean isTollRoad$p(LockScreenWarningActivity $this) {
        return $this.tollRoad;
    }

    public static final void refreshViolation$p(LockScreenWarningActivity $this) {
        $this.updateViolationDisplay();
    }

    public static final Handler getHandler$p(LockScreenWarningActivity $this) {
        return $this.handler;
    }

    public static final Duration getIntervalTimerUpdater$p(LockScreenWarningActivity $this) {
        return $this.intervalTimerUpdater;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.acctPropUtils = this.getAppComponent().getAccountPropertyReader();
        this.devicePrefs = this.getAppComponent().getDevicePreferences();
        this.onRoad = this.getUserPrefs().isOnRoadSaved();
        this.tollRoad = this.getUserPrefs().isTollRoadSaved();
        // Theme and night mode are applied before the layout is inflated so the views pick them
        // up. applyTheme reads devicePrefs, which must be assigned first.
        this.applyTheme();
        // No title bar, full screen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature request above must come before this call, because Android rejects
        // feature requests once content has been added.
        this.setContentView(R.layout.dialog_lock_screen);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Button positive = (Button)this.findViewById(R.id.standardPositiveBtn);
        Button negative = (Button)this.findViewById(R.id.standardCancelBtn);
        Button neutral = (Button)this.findViewById(R.id.standardNeutralBtn);
        // The finish button only closes the screen; whether it is visible is decided further down.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LockScreenWarningActivity.this.finish();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                try {
                    // Launches the partner navigation app through an intent action read from
                    // resources, with NEW_TASK so it starts in its own task. If no app handles the
                    // action, an error dialog is shown, the exception is logged and the lock
                    // screen stays open.
                    String action = LockScreenWarningActivity.this.getString(R.string.partner_app_navigation_launch_activity);
                    Intent intent = new Intent(action);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LockScreenWarningActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ErrorDialogFragment.Companion errorDialogs = ErrorDialogFragment.Companion;
                    String message = LockScreenWarningActivity.this.getString(R.string.partner_app_navigation_error_message);
                    errorDialogs.newInstance(message).show(LockScreenWarningActivity.this.getSupportFragmentManager(), "ActivityNotFoundError");
                    Log.e(LockScreenWarningActivity.getTag$p(LockScreenWarningActivity.this), e.getLocalizedMessage());
                }

            }
        });
        neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Opens the driver switch dialog; the button is shown only when more than one
                // session is logged in.
                DriverSwitchDialogFragment.newInstance().show(LockScreenWarningActivity.this.getSupportFragmentManager(), "SwitchDriver");
            }
        });
        this.timerTitle = (TextView)this.findViewById(R.id.warningTitle);
        this.timerTimeLeft = (TextView)this.findViewById(R.id.warningTimeLeft);
        this.timerMessage = (TextView)this.findViewById(R.id.warningMessage);
        this.statusTV = (TextView)this.findViewById(R.id.statusTV);
        this.statusTypeTV = (TextView)this.findViewById(R.id.statusTypeTV);
        this.dutyStatusIcon = (ImageView)this.findViewById(R.id.lockScreenDutyStatusIcon);
        this.cbOffRoad = (CheckBox)this.findViewById(R.id.cbOffRoad);
        this.cbTollRoad = (CheckBox)this.findViewById(R.id.cbTollRoad);
        this.countryFlag = (ImageView)this.findViewById(R.id.countryFlagIV);
        // Created on the thread running onCreate, so the countdown and dimming callbacks run on
        // the UI thread.
        this.handler = new Handler();

        // Tints the duty status icon green by multiplying its colors.
        this.dutyStatusIcon.setColorFilter(ContextCompat.getColor(this.getAppContext(), R.color.time_remaining_green), PorterDuff.Mode.MULTIPLY);
        // Personal conveyance is shown as off duty and yard moves as on duty, with the sub-status
        // named in statusTypeTV.
        EventType eventType = this.resolveEventType(this.getHosAlg().getLastDutyRecord().getEventType());
        this.statusTV.setText(AppUtils.Companion.getLabelText(this.getAppContext(), eventType.getLabelResourceName(), ""));

        CharSequence statusType;
        if (this.getHosAlg().getLastDutyRecord().isPersonalUse()) {
            statusType = this.getString(R.string.scd_personal_conveyance_label);
        } else if (this.getHosAlg().getLastDutyRecord().isYardMoves()) {
            statusType = this.getString(R.string.scd_yard_moves_label);
        } else {
            statusType = "";
        }

        this.statusTypeTV.setText(statusType);

        // statusTypeTV is hidden when the main status label resolved to empty text, whatever the
        // sub-status text holds.
        CharSequence statusText = this.statusTV.getText();
        boolean statusEmpty;
        if (statusText.length() == 0) {
            statusEmpty = true;
        } else {
            statusEmpty = false;
        }

        this.statusTypeTV.setVisibility(statusEmpty ? View.GONE : View.VISIBLE);
        // Each road checkbox appears only when the account enables that feature.
        this.cbOffRoad.setVisibility(this.acctPropUtils.isOffRoadEnabled() ? View.VISIBLE : View.GONE);
        this.cbTollRoad.setVisibility(this.acctPropUtils.isTollRoadEnabled() ? View.VISIBLE : View.GONE);

        // Reads the last sticky vehicle bus data from the default EventBus; the finish button's
        // visibility depends on its device type.
        VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
        // The finish button is only offered in debug mode or with the simulated vehicle bus
        if (!this.devicePrefs.isDebugMode()
                && !Objects.equals(vbusData.getDeviceType(), VbusDeviceType.Simulator.getLabel())) {
            positive.setVisibility(View.GONE);
        } else {
            positive.setVisibility(View.VISIBLE);
        }

        if (this.getResources().getBoolean(R.bool.support_partner_app_navigation)) {
            negative.setText(this.getString(R.string.partner_app_navigation_fleet_btn));
            negative.setVisibility(View.VISIBLE);
        } else {
            negative.setVisibility(View.GONE);
        }

        if (this.getAppState().getLoggedInSessions().size() > 1) {
            neutral.setText(this.getString(R.string.lsw_access_codriver_logs_button_text));
            neutral.setVisibility(View.VISIBLE);
        } else {
            neutral.setVisibility(View.GONE);
        }

        // Fills the display at once. The timer then refreshes it every second, and the first
        // dimming is due after 15 seconds.
        this.updateViolationDisplay();
        this.handler.postDelayed(this.timerRunnable, this.intervalTimerUpdater.getMillis());
        this.handler.postDelayed(this.brightnessResetAction, this.screenBrightnessTimeout.getMillis());
        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, new IntentFilter("finish_lock_screen"));

        // Each box starts disabled while the other flag is set. This is done explicitly because
        // the change listeners are attached only after these initial setChecked calls, so they do
        // not fire for them.
        this.cbOffRoad.setChecked(this.onRoad);
        this.cbOffRoad.setEnabled(! this.tollRoad);
        this.cbOffRoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Undo the toggle; the confirmation dialog sets the final state
                LockScreenWarningActivity.getCbOffRoad$p(LockScreenWarningActivity.this).setChecked(! LockScreenWarningActivity.getCbOffRoad$p(LockScreenWarningActivity.this).isChecked());
                LockScreenWarningActivity.openOffRoadDialog(LockScreenWarningActivity.this);
            }
        });

        this.cbTollRoad.setChecked(this.tollRoad);
        this.cbTollRoad.setEnabled(! this.onRoad);
        this.cbTollRoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Undo the toggle; the confirmation dialog sets the final state
                LockScreenWarningActivity.getCbTollRoad$p(LockScreenWarningActivity.this).setChecked(! LockScreenWarningActivity.getCbTollRoad$p(LockScreenWarningActivity.this).isChecked());
                LockScreenWarningActivity.openTollRoadDialog(LockScreenWarningActivity.this);
            }
        });

        // Keeps the two road flags exclusive: checking one box disables the other, and unchecking
        // re-enables it. These listeners also fire for the undo in the click listeners and for the
        // dialogs' final setChecked.
        this.cbTollRoad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockScreenWarningActivity.getCbOffRoad$p(LockScreenWarningActivity.this).setEnabled(! isChecked);
            }
        });

        this.cbOffRoad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockScreenWarningActivity.getCbTollRoad$p(LockScreenWarningActivity.this).setEnabled(! isChecked);
            }
        });
    }

    /**
     * Personal conveyance takes precedence when both flags are set; otherwise the recorded event
     * type is returned unchanged.
     */
    private final EventType resolveEventType(EventType eventType) {
        boolean personalConveyance = this.getHosAlg().getLastDutyRecord().isPersonalUse();
        boolean yardMoves = this.getHosAlg().getLastDutyRecord().isYardMoves();
        if (personalConveyance) {
            eventType = EventType.OffDuty;
        } else if (yardMoves) {
            eventType = EventType.OnDuty;
        }

        return eventType;
    }

    /**
     * Title and message are picked from the current onRoad value. On confirm, it fires OnRoadEvent
     * when onRoad is true and OffRoadEvent otherwise, then saves the negated flag. For example,
     * onRoad false fires OffRoadEvent, saves true and leaves cbOffRoad checked.
     */
    private final void showOffRoadDialog() {
        String title = this.getString(this.onRoad ? R.string.on_road : R.string.scd_off_road);
        String message = this.getString(this.onRoad ? R.string.on_road_confirmation_message : R.string.off_road_confirmation_message);
        ConfirmationDialog dialog = ConfirmationDialog.Companion.newInstance(title, message, null);
        dialog.setListener(new ConfirmationDialog.ConfirmationDialogListener() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                VbusData remoteVbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
                if (LockScreenWarningActivity.isOnRoad$p(LockScreenWarningActivity.this)) {
                    IUserSession userSession = LockScreenWarningActivity.this.getUserSession();
                    DateTime now = DateTime.now();
                    new OnRoadEvent(userSession, remoteVbusData, now).execute();
                } else {
                    IUserSession userSession = LockScreenWarningActivity.this.getUserSession();
                    DateTime now = DateTime.now();
                    new OffRoadEvent(userSession, remoteVbusData, now).execute();
                }

                // Reading the flag back from preferences keeps the field, the box and the stored
                // value in agreement.
                LockScreenWarningActivity.this.getUserPrefs().setOnRoadSaved(! LockScreenWarningActivity.isOnRoad$p(LockScreenWarningActivity.this));
                LockScreenWarningActivity.setOnRoad$p(LockScreenWarningActivity.this, LockScreenWarningActivity.this.getUserPrefs().isOnRoadSaved());
                LockScreenWarningActivity.getCbOffRoad$p(LockScreenWarningActivity.this).setChecked(LockScreenWarningActivity.isOnRoad$p(LockScreenWarningActivity.this));
            }

            @Override
            public void onNegativeClicked(DialogFragment dialog) {
                // Cancel and neutral use the interface's default handling, leaving the flag and
                // the box as the click listener's undo set them.
                ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNegativeClicked(this, dialog);
            }

            @Override
            public void onNeutralClicked(DialogFragment dialog) {
                ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutralClicked(this, dialog);
            }
        });
        dialog.show(this.getSupportFragmentManager(), "OffOnRoadConfirmation");
    }

    /**
     * Same flow as showOffRoadDialog for the toll flag. It fires EndTollRoadEvent when tollRoad is
     * already true and StartTollRoadEvent otherwise, then saves the negated flag and copies it
     * into tollRoad and cbTollRoad.
     */
    private final void showTollRoadDialog() {
        String title = this.getString(R.string.toll_road);
        String message = this.getString(this.tollRoad ? R.string.end_toll_road_confirmation_message : R.string.start_toll_road_confirmation_message);
        ConfirmationDialog dialog = ConfirmationDialog.Companion.newInstance(title, message, null);
        dialog.setListener(new ConfirmationDialog.ConfirmationDialogListener() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                VbusData remoteVbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
                if (LockScreenWarningActivity.isTollRoad$p(LockScreenWarningActivity.this)) {
                    IUserSession userSession = LockScreenWarningActivity.this.getUserSession();
                    DateTime now = DateTime.now();
                    new EndTollRoadEvent(userSession, remoteVbusData, now).execute();
                } else {
                    IUserSession userSession = LockScreenWarningActivity.this.getUserSession();
                    DateTime now = DateTime.now();
                    new StartTollRoadEvent(userSession, remoteVbusData, now).execute();
                }

                LockScreenWarningActivity.this.getUserPrefs().setTollRoadSaved(! LockScreenWarningActivity.isTollRoad$p(LockScreenWarningActivity.this));
                LockScreenWarningActivity.setTollRoad$p(LockScreenWarningActivity.this, LockScreenWarningActivity.this.getUserPrefs().isTollRoadSaved());
                LockScreenWarningActivity.getCbTollRoad$p(LockScreenWarningActivity.this).setChecked(LockScreenWarningActivity.isTollRoad$p(LockScreenWarningActivity.this));
            }

            @Override
            public void onNegativeClicked(DialogFragment dialog) {
                ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNegativeClicked(this, dialog);
            }

            @Override
            public void onNeutralClicked(DialogFragment dialog) {
                ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutralClicked(this, dialog);
            }
        });
        dialog.show(this.getSupportFragmentManager(), "TollRoadConfirmation");
    }

    /**
     * With auto day/night disabled, night mode 1 is set as the app-wide default; with it enabled,
     * 0 is set. The saved theme is then applied, and the font style is forced over any theme
     * attributes it also defines.
     */
    private final void applyTheme() {
        int nightMode;
        if (!this.devicePrefs.isDayNightModeAutoEnabled()) {
            nightMode = 1;
        } else {
            nightMode = 0;
        }

        AppCompatDelegate.setDefaultNightMode(nightMode);
        int themeResId = this.devicePrefs.getThemeResId();
        int fontStyleResId = this.devicePrefs.getFontStyleResId();
        this.setTheme(themeResId);
        this.getTheme().applyStyle(fontStyleResId, true);
    }

    /**
     * Runs once from onCreate and then every second from timerRunnable. Without a violation, it
     * shows a zero duration, no title and the no-violation message. With one, the rule type must
     * be a key of drivingRulesWarningTitle, since the looked-up title id is unboxed directly.
     */
    private final void updateViolationDisplay() {
        IDriverViolation violation = this.getUserSession().getHosAlgorithm().getLastDutyRecord().getViolation();
        Duration timeToViolation;
        DateTime startTime;
        if (violation != null) {
            startTime = violation.getTimestamp();
            DrivingRuleType drivingRuleType = violation.getDrivingRuleType();
            Integer titleRes = (Integer)this.drivingRulesWarningTitle.get(drivingRuleType);
            this.timerTitle.setText(this.getString(titleRes.intValue()));
            // Once the violation timestamp has passed, the time left is clamped to zero. Zero is
            // not longer than zero, so it takes the DateFormatter branch below.
            if (startTime.isBeforeNow()) {
                timeToViolation = Duration.ZERO;
            } else {
                timeToViolation = new Duration((ReadableInstant)DateTime.now(), (ReadableInstant)startTime);
            }

            // Under a minute left: show seconds only
            if (timeToViolation.isLongerThan((ReadableDuration)Duration.ZERO) && timeToViolation.isShorterThan((ReadableDuration)Duration.standardMinutes(1L))) {
                this.timerTimeLeft.setText(this.durationFormatter.print((ReadablePeriod)timeToViolation.toPeriod()));
            } else {
                DateFormatter dateFormatter = DateFormatter.INSTANCE;
                this.timerTimeLeft.setText(DateFormatter.formatDuration$default(dateFormatter, timeToViolation, false, 2, null));
            }

            this.timerMessage.setText(this.getString(R.string.lsw_default_warning_msg));
        } else {
            DateFormatter dateFormatter = DateFormatter.INSTANCE;
            Duration zero = Duration.ZERO;
            this.timerTimeLeft.setText(DateFormatter.formatDuration$default(dateFormatter, zero, false, 2, null));
            this.timerTitle.setText("");
            this.timerMessage.setText(this.getString(R.string.lsw_no_upcoming_violation_msg));
        }

        // Only USA and Canada set a flag; any other country keeps the drawable already shown. This
        // check repeats on every refresh.
        Country country = this.getUserPrefs().getCountry();
        if (country == Country.USA) {
            this.countryFlag.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_us_flag, null));
        } else {
            country = this.getUserPrefs().getCountry();
            if (country == Country.Canada) {
                this.countryFlag.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_ca_flag, null));
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, which stops both the countdown loop and the
        // dimming.
        this.handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Restore the default brightness and dim again after the timeout
        this.setWindowBrightness(-1.0F);
        this.handler.postDelayed(this.brightnessResetAction, this.screenBrightnessTimeout.getMillis());
        return super.onTouchEvent(event);
    }

    /**
     * Changes brightness for this window only, by writing its layout attributes back; 0.1 dims the
     * screen.
     */
    private final void setWindowBrightness(float brightness) {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.screenBrightness = brightness;
        Window window = this.getWindow();
        window.setAttributes(params);
    }

    /**
     * Looks up a view by id once and caches it. A null result is stored too and reads back as
     * null, so an id with no view is searched again on every call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Holds no members; the public constructor ignores its argument and calls the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(Object marker) {
            this();
        }
    }
}
