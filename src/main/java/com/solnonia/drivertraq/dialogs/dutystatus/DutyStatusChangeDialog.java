/*
 * Builds a duty-status change dialog. The dialog inflates a layout with four radio groups of
 * status buttons and fields for note, odometer, location and break choice, and mirrors each user
 * choice into the injected DutyStatusChangeModel, which the injected presenter submits. onAttach
 * reads device preferences before onCreateDialog runs. Inside onCreateDialog, initModel must fill
 * the model before setupFields copies its values into the widgets. After that, text watchers and
 * the shared radio listener keep the model current as the user edits. The View callbacks at the
 * end show message or error dialogs, or dismiss the dialog.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.hos.exemptions.ReportFormatter;
import com.solnonia.hos.exemptions.UnitConstants;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.dialogs.ConfirmationDialog;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialog;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.gps.GpsLocationResolver;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.OdometerCalculator;
import com.solnonia.vtlib.util.extensions.TextChangeListener;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DoubleCompanionObject;
import kotlin.text.StringsKt;

/**
 * Dialog for creating duty status change records
 */
public class DutyStatusChangeDialog extends BaseDialogFragment implements DutyStatusChangeContract.View {

    /**
     * Holds the factory; the static newInstance below only delegates to it.
     */
    public static final Companion Companion = new Companion();

    public static DutyStatusChangeDialog newInstance(EventType eventType) {
        return Companion.newInstance(eventType);
    }
    /**
     * Argument key for the event type passed to newInstance. The key is absent when newInstance
     * gets null, so onCreateDialog then stores a null previous event type in the model.
     */
    private static final String ARG_EVENT_TYPE = "eventType";

    /**
     * onCreateDialog writes to model on its first lines, so injection must already have happened
     * by then.
     */
    @Inject public DutyStatusChangeModel model;
    @Inject public DutyStatusChangeContract.DutyStatusChangePresenter dutyStatusChangePresenter;

    /**
     * Both flags are read from user preferences in onCreateDialog. When set, the personal use or
     * yard moves button is disabled as the current state. isPersonalUse also decides how
     * coordinates are formatted.
     */
    private boolean isPersonalUse; // personal use rule adoption flag
    private boolean isYardMoves; // yard moves rule adoption flag
    private EditText noteEt;
    private EditText odometerEt;
    private EditText locationEt;
    private TextView latitudeTV;
    private TextView longitudeTV;
    private TextView distLastGpsFixTV;
    private Spinner spinnerBreaks;
    private Switch shouldStartBreakSw; // the alarm switch for start break alarms
    private Button saveBtn;
    private Button cancelBtn;

    private OdometerUnits odometerUnit;
    /**
     * Stays false until the location watcher sees text equal to the model's location. This lets a
     * programmatic setText pass without counting as a manual edit. resetLocation sets it back to
     * false before writing new text.
     */
    private boolean locationLoaded = false;
    /**
     * Reverse-geocode subscription started in initModel. It is disposed once the user types a
     * location so a late result cannot overwrite the typed text.
     */
    private Disposable eldPosReverseGeocodeSubscriber;

    /**
     * Re-entrance guard for the radio listener. It is false while a selection is being handled, so
     * callbacks caused by clearing the other groups return early.
     */
    private boolean isChecking = true;

    private VtDevicePreferences devicePrefs;
    private boolean isDebuggingEnabled;

    private RadioGroup statusRadioGroup1;
    private RadioGroup statusRadioGroup2;
    private RadioGroup statusRadioGroup3;
    private RadioGroup statusRadioGroup4;
    private LinearLayout statusInfoWrapper, startBreakWrapper;

    /**
     * Makes the four radio groups act as one set. For example, tapping sleeperEventCv in group 2
     * clears groups 1, 3 and 4, stores EventType.Sleeper in the model, shows the status info and
     * refreshes the location.
     */
    private final RadioGroup.OnCheckedChangeListener radioGroupCheckChangeListener =
        (group, checkedId) -> {

        // clearCheck reports -1. Ignoring it stops a cleared group from resetting the model.
        if (checkedId == -1) {
            return;
        }

        if (!isChecking) {
            return;
        } else {
            isChecking = false;
        }

        // Save starts disabled and half transparent. The first selection makes it opaque and
        // enables it.
        if (!saveBtn.isEnabled()) {
            saveBtn.setAlpha(1f);
        }
        saveBtn.setEnabled(true);

        if (group.equals(statusRadioGroup1)) {
            statusRadioGroup2.clearCheck();
            statusRadioGroup3.clearCheck();
            statusRadioGroup4.clearCheck();
        } else if (group.equals(statusRadioGroup2)) {
            statusRadioGroup1.clearCheck();
            statusRadioGroup3.clearCheck();
            statusRadioGroup4.clearCheck();
        } else if (group.equals(statusRadioGroup3)) {
            statusRadioGroup1.clearCheck();
            statusRadioGroup2.clearCheck();
            statusRadioGroup4.clearCheck();
        } else if (group.equals(statusRadioGroup4)) {
            statusRadioGroup1.clearCheck();
            statusRadioGroup2.clearCheck();
            statusRadioGroup3.clearCheck();
        }

        EventType newEvent;

        if (checkedId == R.id.offDutyEventCv) {

            newEvent = EventType.OffDuty;

        } else if (checkedId == R.id.sleeperEventCv) {

            newEvent = EventType.Sleeper;

        } else if (checkedId == R.id.drivingEventCv) {

            newEvent = EventType.Driving;

        } else if (checkedId == R.id.onDutyEventCv) {

            newEvent = EventType.OnDuty;

        } else if (checkedId == R.id.waitingAtWellEventCv) {

            newEvent = EventType.WaitingAtSite;

        } else if (checkedId == R.id.personalUseCv) {

            newEvent = EventType.PersonalUse;

        } else if (checkedId == R.id.yardMovesCv) {

            newEvent = EventType.YardMoves;
        } else {

            // Any id not listed here gives a null event type, including startBreakCv. A start
            // break is tracked separately through setStartBreak below.
            newEvent = null;
        }

        model.setEventType(newEvent);

        // If start break was selected, show the break options instead of the status info
        if (checkedId == R.id.startBreakCv) {
            statusInfoWrapper.setVisibility(View.GONE);
            startBreakWrapper.setVisibility(View.VISIBLE);
            model.setStartBreak(true);
        } else {
            statusInfoWrapper.setVisibility(View.VISIBLE);
            startBreakWrapper.setVisibility(View.GONE);
            model.setStartBreak(false);
        }

        // The location description depends on whether the new event is personal use, so it is
        // derived again on every selection.
        resetLocation();

        isChecking = true;
    };

    public static final class Companion {
        private Companion() {
        }

        /**
         * A null eventType leaves the bundle empty rather than storing null.
         */
        public final DutyStatusChangeDialog newInstance(EventType eventType) {
            Bundle args = new Bundle();

            if (eventType != null) {
                args.putSerializable(ARG_EVENT_TYPE, eventType);
            }

            DutyStatusChangeDialog fragment = new DutyStatusChangeDialog();
            fragment.setArguments(args);
            return fragment;
        }
    }

    public final DutyStatusChangeModel getModel() {
        return model;
    }

    public final DutyStatusChangeContract.DutyStatusChangePresenter getDutyStatusChangePresenter() {
        return dutyStatusChangePresenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog built at the end hosts the view.
        final View view = inflater.inflate(R.layout.duty_status_change_dialog, null);

        Bundle arguments = getArguments();
        // The argument may be missing, and then the previous event type becomes null. Later steps
        // treat null as off duty, for example when deciding whether start break is allowed.
        model.setPreviousEventType((EventType) (arguments != null ? arguments.getSerializable(ARG_EVENT_TYPE) : null));
        odometerUnit = getUserPreferenceUtil().getOdometerUnits();
        isPersonalUse = getUserPreferenceUtil().isPersonalUseActive();
        isYardMoves = getUserPreferenceUtil().isYardMovesActive();

        statusInfoWrapper = view.findViewById(R.id.statusInfoWrapper);
        startBreakWrapper = view.findViewById(R.id.startBreakWrapper);
        statusRadioGroup1 = view.findViewById(R.id.statusRadioGroup1);
        statusRadioGroup2 = view.findViewById(R.id.statusRadioGroup2);
        statusRadioGroup3 = view.findViewById(R.id.statusRadioGroup3);
        statusRadioGroup4 = view.findViewById(R.id.statusRadioGroup4);

        statusRadioGroup1.setOnCheckedChangeListener(radioGroupCheckChangeListener);
        statusRadioGroup2.setOnCheckedChangeListener(radioGroupCheckChangeListener);
        statusRadioGroup3.setOnCheckedChangeListener(radioGroupCheckChangeListener);
        statusRadioGroup4.setOnCheckedChangeListener(radioGroupCheckChangeListener);

        noteEt = view.findViewById(R.id.noteET);
        odometerEt = view.findViewById(R.id.odometerET);
        locationEt = view.findViewById(R.id.locationET);
        latitudeTV = view.findViewById(R.id.latitudeET);
        longitudeTV = view.findViewById(R.id.longitudeET);
        distLastGpsFixTV = view.findViewById(R.id.distSinceLastGpsFixET);
        spinnerBreaks = view.findViewById(R.id.spinnerBreaks);
        shouldStartBreakSw = view.findViewById(R.id.alarmSwitch);
        saveBtn = view.findViewById(R.id.changeStatusSaveBtn);

        // The save steps run in a fixed order: copy the note, check note length, run the NotCmv
        // confirmation, copy the break fields, submit. Any failed check returns before the
        // presenter is called.
        saveBtn.setOnClickListener(view1 -> {
            model.setNote(noteEt.getText().toString());

            //
            // Enforce character limit for certain duty statuses
            //
            if (model.getEventType() == EventType.PersonalUse ||
                model.getEventType() == EventType.YardMoves) {

                // The length is counted after the note is copied. For example, "abc" (3
                // characters) fails and focuses the note field, while "abcd" passes.
                if (model.getNote().length() < 4) {
                    noteEt.setError(getString(R.string.scd_note_char_limit_error));
                    noteEt.requestFocus();
                    return;
                }
            }

            // For Driving with the NotCmv exception active, a confirmation is shown instead of
            // submitting. A positive answer calls submitDutyStatusChange straight from the
            // listener, without the spinner and alarm copy that follows this block.
            if (model.getEventType() == EventType.Driving && getUserPreferenceUtil().getHosExceptions().contains(HosException.NotCmv)) {
                String warningTitle = getAppContext().getString(R.string.warning);

                ConfirmationDialog confirmDialog = ConfirmationDialog.Companion.newInstance(warningTitle,
                    getAppContext().getString(R.string.confirm_remove_not_cmv_exception), null);

                confirmDialog.setListener(new ConfirmationDialog.ConfirmationDialogListener() {
                    @Override
                    public void onNegativeClicked(DialogFragment dialog) {
                        // Negative and neutral answers fall back to the interface's default
                        // handling, so nothing is submitted.
                        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNegativeClicked(this, dialog);
                    }

                    @Override
                    public void onNeutralClicked(DialogFragment dialog) {
                        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutralClicked(this, dialog);
                    }

                    @Override
                    public void onPositiveClicked(DialogFragment dialog) {
                        DutyStatusChangeDialog.this.getDutyStatusChangePresenter().submitDutyStatusChange();
                    }
                });

                confirmDialog.show(requireFragmentManager(), null);
                // Returning here leaves submission to the positive button of the confirmation.
                return;
            }

            // The break id, break note and alarm choice are read only at save time, not tracked as
            // they change.
            model.setBreakId(spinnerBreaks.getSelectedItemId());
            model.setBreakNote(spinnerBreaks.getSelectedItem().toString());
            model.setShouldSetAlarm(shouldStartBreakSw.isChecked());

            dutyStatusChangePresenter.submitDutyStatusChange();
        });

        cancelBtn = view.findViewById(R.id.changeStatusCancelBtn);
        cancelBtn.setOnClickListener(v -> dismiss());

        // Save stays disabled until a status is picked in the radio listener.
        saveBtn.setEnabled(false);

        // Buttons are hidden first, then the one matching the previous status is disabled. Both
        // steps read view state set up above.
        hideUnavailableButtons(view);
        disableCurrentEventButton(view);

        // Disable driving when the asset needs a connected ELD and it isn't connected
        final ConnectionStatusEvent connectionStatusEvent = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class);
        if (getAcctPropUtils().isEldConnectionRequired()) {
            IAsset asset = getAppState().getSelectedAsset();

            // The asset's vbus-connection-required flag is held as its active flag.
            if (asset != null && asset.getVbusConnectionRequired() &&
                connectionStatusEvent.getConnectionStatus() != ConnectionStatus.CONNECTED) {
                // The Driving button stays visible but greyed out, and the error message explains
                // why.
                Button drivingEventCv = view.findViewById(R.id.drivingEventCv);
                drivingEventCv.setEnabled(false);
                drivingEventCv.setTextColor(Color.GRAY);

                TextView errorMessageTv = view.findViewById(R.id.errorMessageTv);
                errorMessageTv.setVisibility(View.VISIBLE);
            }
        }

        // Init model
        initModel();

        // Init view
        setupFields(view);
        // Uses the user's country; setupBreakSpinner throws for any country outside its switch.
        setupBreakSpinner(getUserPreferenceUtil().getCountry());

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
            .setView(view)
            .create();

        return dialog;
    }

    private void hideUnavailableButtons(View view) {
        // If not debug mode, hide latlon fields
        LinearLayout latLonLL = view.findViewById(R.id.latlonLL);
        // The latitude and longitude row is only shown in debug mode, taken from device
        // preferences in onAttach.
        latLonLL.setVisibility(isDebuggingEnabled ? View.VISIBLE : View.GONE);

        if (!getUserSession().isDrivingAllowed()) {
            Button drivingEventCv = view.findViewById(R.id.drivingEventCv);
            drivingEventCv.setVisibility(View.GONE);
        }

        // Personal use needs both the account property and the user preference. Either one being
        // off hides the button.
        if (!getAcctPropUtils().isPersonalUseAllowed() || !getUserPreferenceUtil().isPersonalConveyanceAllowed()) {
            Button personalUseCv = view.findViewById(R.id.personalUseCv);
            personalUseCv.setVisibility(View.GONE);
        }

        if (!getAcctPropUtils().isYardMovesAllowed() || !getUserPreferenceUtil().isYardMoveAllowed()) {
            Button yardMovesCv = view.findViewById(R.id.yardMovesCv);
            yardMovesCv.setVisibility(View.GONE);
        }

        // Waiting at well stays visible if either of the two oil-field exceptions is present.
        if (!getUserPreferenceUtil().getHosExceptions().contains(HosException.CanOilWellServicePermit) &&
            !getUserPreferenceUtil().getHosExceptions().contains(HosException.OilFieldOperations)) {
            Button waitingAtWellCv = view.findViewById(R.id.waitingAtWellEventCv);
            waitingAtWellCv.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the previous event type to its button so that status cannot be chosen again. Types
     * without a case get -1 (View.NO_ID), for which findViewById returns null, so nothing is
     * disabled unless an override below applies.
     */
    private void disableCurrentEventButton(View view) {
        EventType type = model.getPreviousEventType();
        int eventButtonId;
        if (type != null) {
            switch (type) {
                case OffDuty:
                    eventButtonId = R.id.offDutyEventCv;
                    break;
                case Sleeper:
                    eventButtonId = R.id.sleeperEventCv;
                    break;
                case Driving:
                    eventButtonId = R.id.drivingEventCv;
                    break;
                case OnDuty:
                    eventButtonId = R.id.onDutyEventCv;
                    break;
                case WaitingAtSite:
                    eventButtonId = R.id.waitingAtWellEventCv;
                    break;
                default:
                    eventButtonId = -1;
                    break;
            }
        } else {
            eventButtonId = -1;
        }
        Button previousButton = view.findViewById(eventButtonId);

        // Personal use and yard moves take precedence over the previous event's button
        if (isPersonalUse) {
            previousButton = view.findViewById(R.id.personalUseCv);
        }

        if (isYardMoves) {
            previousButton = view.findViewById(R.id.yardMovesCv);
        }

        if (previousButton != null) {
            previousButton.setEnabled(false);
            previousButton.setTextColor(Color.GRAY);
        }

        // Start break is disabled when there is no previous type or the previous type counts as a
        // generic off-duty type.
        boolean isOffDuty = type == null || type.isGenericOffDutyType();

        if (isOffDuty) {
            Button startBreakBtn = view.findViewById(R.id.startBreakCv);
            startBreakBtn.setEnabled(false);
            startBreakBtn.setTextColor(Color.GRAY);
        }
    }

    /**
     * Sets odometer, location and alarm defaults. If the vbus was started before, the odometer
     * source is GPS when the selected asset has a GPS odometer, otherwise ECU, and the value comes
     * from the sticky VbusDataEvent. Otherwise the source is Manual and the value comes from the
     * stored asset status. A missing value becomes 0.0.
     */
    private void initModel() {

        // Odometer & source
        double odometer = 0.0;
        if (devicePrefs.isVbusPreviouslyStarted()) {
            IAsset asset = getAppState().getSelectedAsset();
            boolean useGps = asset != null
                ? asset.getHasGpsOdometer()
                : false;

            model.setOdometerSource(useGps
                ? OdometerSource.GPS
                : OdometerSource.ECU);

            Double vbusOdometerKm = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData().getOdometerKm();
            odometer = vbusOdometerKm != null
                ? vbusOdometerKm.doubleValue()
                : 0.0;
        } else {
            model.setOdometerSource(OdometerSource.Manual);
            AssetStatus status = getAppState().getAssetStatus(getAppState().getSelectedAssetId());
            odometer = status != null
                ? status.getOdometerKm()
                : 0.0;
        }

        model.setOdometerKm(odometer);

        // Location & source
        GpsLocationResolver gpsResolver = getAppState().getGpsStatus();

        model.setGpsSource(gpsResolver.getGpsSource());
        model.setLatitude(gpsResolver.getLatitude());
        model.setLongitude(gpsResolver.getLongitude());

        IAsset currentAsset = getAppState().getSelectedAsset();
        // Because && binds tighter than ||, this reads as Canada, or an AOBRD asset with reverse
        // geocoding enabled. In that case the location starts empty and is filled on the main
        // thread when geocoding returns.
        if (getUserPreferenceUtil().getCountry() == Country.Canada ||
            currentAsset != null && currentAsset.getRegulationMode() == RegulationMode.AOBRD
            && getAcctPropUtils().isAobrdReverseGeocodeEnabled()) {

            model.setLocation("");

            eldPosReverseGeocodeSubscriber = gpsResolver.reverseGeocode(getUserPreferenceUtil().getOdometerUnits())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(geocodeResult -> {
                    model.setLocation(geocodeResult.getAddress());
                    // This setText runs the location watcher while locationLoaded is false. The
                    // text equals the model's location, so the watcher only marks it loaded and
                    // keeps the coordinates.
                    locationEt.setText(model.getLocation());
                });

        } else {
            // Otherwise the description is produced at once from the current GPS state, always in
            // miles.
            model.setLocation(gpsResolver.getLocationDescription(getUserPreferenceUtil().isPersonalUseActive(), OdometerUnits.MILES));
        }

        model.setDistLastGpsFixKm(gpsResolver.getDistLastGpsFixKm());

        // The alarm default comes from user preferences. setupFields sets the switch from the same
        // preference.
        model.setShouldSetAlarm(getUserPreferenceUtil().isStartBreakAlarmEnabled());
    }

    //
    // Initialize UI elements
    //
    private void setupFields(View view) {

        // Copies the note into the model on every keystroke; save copies it once more before
        // checking its length.
        noteEt.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                TextChangeListener.DefaultImpls.afterTextChanged(this, s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                TextChangeListener.DefaultImpls.beforeTextChanged(this, s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.setNote(noteEt.getText().toString());
            }
        });

        latitudeTV.setText(ReportFormatter.INSTANCE.formatCoordinate(model.getLatitude(), isPersonalUse));
        longitudeTV.setText(ReportFormatter.INSTANCE.formatCoordinate(model.getLongitude(), isPersonalUse));
        locationEt.setText(model.getLocation());

        locationEt.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                TextChangeListener.DefaultImpls.afterTextChanged(this, s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                TextChangeListener.DefaultImpls.beforeTextChanged(this, s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Skips the first callback whose trimmed text equals the model's location. For
                // example, setText("Depot") with model location "Depot" returns here, leaving the
                // coordinates unchanged.
                if (!locationLoaded) {
                    String loadedLocation = model.getLocation();

                    String currentLocation = s.toString().trim();

                    if (currentLocation.equals(loadedLocation)) {
                        locationLoaded = true;
                        return;
                    }
                }

                // A manual location edit replaces both coordinates with the codeM constant, unless
                // either one already equals the codeE constant. The shown values are then
                // refreshed.
                if (model.getLatitude() != UnitConstants.INSTANCE.getCodeE() && model.getLongitude() != UnitConstants.INSTANCE.getCodeE()) {
                    model.setLongitude(UnitConstants.INSTANCE.getCodeM());
                    model.setLatitude(UnitConstants.INSTANCE.getCodeM());

                    latitudeTV.setText(ReportFormatter.INSTANCE.formatCoordinate(model.getLatitude(), isPersonalUse));
                    longitudeTV.setText(ReportFormatter.INSTANCE.formatCoordinate(model.getLongitude(), isPersonalUse));
                }

                model.setLocation(locationEt.getText().toString());
                locationLoaded = true;

                // Unsubscribe from geocode service when manually changing location
                if (eldPosReverseGeocodeSubscriber != null) {
                    // Disposing stops a pending geocode result from replacing the text the user
                    // typed.
                    eldPosReverseGeocodeSubscriber.dispose();
                }
            }
        });

        AppUtils.Companion util = AppUtils.Companion;

        // The model holds kilometres. The value is turned into a display odometer for the selected
        // asset, converted to the user's unit, then rounded. For example, 12345.6 is shown as
        // 12346.
        double odometerKm = OdometerCalculator.INSTANCE.toDisplayOdometer(model.getOdometerKm(), getAppState().getSelectedAsset());
        double odometerVal = util.convertDistance(odometerKm, OdometerUnits.KILOMETERS, odometerUnit);
        long odometerRounded = Math.round(odometerVal);

        // Save is still disabled at this point, so it shows at half opacity until a status is
        // picked.
        if (!saveBtn.isEnabled()) {
            saveBtn.setAlpha(0.5f);
        } else {
            saveBtn.setAlpha(1f);
        }

        odometerEt.setText(String.valueOf(odometerRounded));

        odometerEt.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                TextChangeListener.DefaultImpls.afterTextChanged(this, s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                TextChangeListener.DefaultImpls.beforeTextChanged(this, s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Returns early only when the typed number equals the unrounded converted value.
                // Any other change marks the source as Manual and stores the entry converted back
                // to kilometres.
                Double typedVal = StringsKt.toDoubleOrNull(s.toString());
                if (typedVal != null && typedVal == odometerVal) {
                    return;
                }

                Double enteredVal = StringsKt.toDoubleOrNull(odometerEt.getText().toString());
                model.setOdometerSource(OdometerSource.Manual);

                double newOdometerReading;

                if (enteredVal == null) {
                    // An empty or non-numeric entry is stored as NaN rather than zero.
                    newOdometerReading = DoubleCompanionObject.INSTANCE.getNaN();
                } else {
                    newOdometerReading = OdometerCalculator.INSTANCE.toOdometerKm(enteredVal, odometerUnit, getAppState().getSelectedAsset());
                }
                model.setOdometerKm(newOdometerReading);
            }
        });

        // Unit label
        String unit = odometerUnit.getLabel();
        TextInputLayout odometerLabel = view.findViewById(R.id.odometerLabel);
        // The hint includes the unit label, so it matches the converted odometer value.
        odometerLabel.setHint(getString(R.string.scd_odometer_with_units, unit));

        double gpsFixDistKm = model.getDistLastGpsFixKm();
        double gpsFixDistVal = util.convertDistance(gpsFixDistKm, OdometerUnits.KILOMETERS, odometerUnit);

        // Formatted with one decimal and the unit label. For example, a converted distance of 2.46
        // shows as 2.5 followed by the label.
        distLastGpsFixTV.setText(String.format(Locale.getDefault(), "%.1f%s", gpsFixDistVal, odometerUnit.getLabel()));

        // Start break alarm status from user prefs
        shouldStartBreakSw.setChecked(getUserPreferenceUtil().isStartBreakAlarmEnabled());
    }

    /**
     * Canada gets its own option list, while Mexico and USA share the USA list. Any other value
     * throws NoWhenBranchMatchedException.
     */
    private void setupBreakSpinner(Country country) {
        int spinnerArray;
        switch (country) {
            case Canada:
                spinnerArray = R.array.hos_start_break_canada_options;
                break;
            case Mexico:
                spinnerArray = R.array.hos_start_break_usa_options;
                break;
            case USA:
                spinnerArray = R.array.hos_start_break_usa_options;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(), spinnerArray, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerBreaks.setAdapter(adapter);

        if (country == Country.Canada) {

            // For Canada, the Alberta cycle selects the first option and every other cycle selects
            // the second.
            if (getUserPreferenceUtil().getCycle() == Cycle.Alberta) {
                spinnerBreaks.setSelection(0);
            } else {
                spinnerBreaks.setSelection(1);
            }
        }
    }

    @Override
    protected void inject(AppComponent applicationComponent) {
        // Builds the settings subcomponent for this dialog and fills the @Inject fields.
        applicationComponent.getSettingsComponentBuilder().dialog(this)
            .build().inject(this);
    }

    /**
     * Runs before onCreateDialog, so devicePrefs and isDebuggingEnabled are set before initModel
     * and hideUnavailableButtons read them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        VtDevicePreferences preferences = this.getAppComponent().getDevicePreferences();

        devicePrefs = preferences;
        isDebuggingEnabled = devicePrefs.isDebugMode();
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }

    /**
     * Does nothing when either coordinate equals codeM, which the location watcher sets after a
     * manual edit. It also skips Canada and AOBRD assets with reverse geocoding, whose location
     * comes from the geocode subscription.
     */
    private void resetLocation() {
        // Reset Location
        if (!(model.getLatitude() == UnitConstants.INSTANCE.getCodeM() ||
            model.getLongitude() == UnitConstants.INSTANCE.getCodeM())) {

            Country country = getUserPreferenceUtil().getCountry();
            boolean isCanada = country == Country.Canada;
            boolean isAoBrdMode = false;

            IAsset asset = getAppState().getSelectedAsset();
            if (asset != null && asset.getRegulationMode() == RegulationMode.AOBRD) {
                isAoBrdMode = true;
            }

            if (!isCanada && !(isAoBrdMode && getAcctPropUtils().isAobrdReverseGeocodeEnabled())) {

                GpsLocationResolver gpsResolver = getAppState().getGpsStatus();

                // Unlike the isPersonalUse field, this local uses the newly selected event, so
                // choosing Personal Use changes the description.
                boolean isPersonalUse = model.getEventType() == EventType.PersonalUse;

                model.setLocation(gpsResolver.getLocationDescription(isPersonalUse, this.odometerUnit));
                // Cleared so the following setText is treated as loaded text, not a manual edit.
                locationLoaded = false;
                locationEt.setText(model.getLocation());
            }
        }
    }

    @Override
    public void showLoading() {
        // Shows the invalid-driving message only while the fragment is resumed, so no dialog is
        // shown from a paused screen.
        if (isResumed()) {
            MessageDialog.Companion.newInstance(getString(R.string.error_invalid_event_title),
                getString(R.string.duty_history_driving_invalid),
                getString(android.R.string.ok),
                null).show(requireFragmentManager(), null);
        }
    }

    @Override
    public void hideLoading() {
        // Shows the log certification reminder without a resumed check, tagged so it can be found
        // in the fragment manager.
        MessageDialog.Companion.newInstance(getString(R.string.warning_log_certification_title),
            getString(R.string.warning_log_certification),
            null, null).show(requireFragmentManager(), "LogCertificationReminder");
    }

    @Override
    public void showError(String message) {
        ErrorDialogFragment.Companion.newInstance(message).show(requireFragmentManager(), "ErrorDialog");
    }

    @Override
    public void showDefaultValues() {
        // Shows the select-vehicle-first message only while resumed.
        if (isResumed()) {
            // Ask the user to select a vehicle before changing duty status
            MessageDialog.Companion.newInstance(getString(R.string.error),
                getString(R.string.error_select_vehicle_first),
                getString(android.R.string.ok),
                null).show(requireFragmentManager(), null);
        }
    }

    // View cache
    private HashMap viewCache;

    /**
     * Creates the map on first use and caches each lookup under its id. Before the view exists it
     * returns null and caches nothing. A null lookup result is stored but looked up again on the
     * next call, since get returns null.
     */
    @Override
    public View findViewCached(int id) {
        View viewById;
        if (viewCache == null) {
            this.viewCache = new HashMap();
        }

        View value = (View) viewCache.get(id);
        if (value == null) {
            viewById = this.getView();
            if (viewById == null) {
                return null;
            }

            value = viewById.findViewById(id);
            viewCache.put(id, value);
        }

        return value;
    }

    @Override
    public void clearViewCache() {
        // Safe to call before any lookup, because the map is only cleared when it was created.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed view, so clearing stops a recreated view from
        // getting stale references.
        this.clearViewCache();
    }
}
