/*
 * Shows a dialog for creating a new duty-status event on one log day, or for changing,
 * deactivating or reactivating an existing one. onCreateDialog reads the arguments built by the
 * companion factories and fills the event time, type, location, odometer and flags. A new event
 * takes them from live GPS, vehicle-bus and preference state; an existing one takes them from its
 * stored history record. The arrow buttons and the time picker move the timestamp, and that
 * timestamp drives the duration text, the event type list and whether an edit reason is required.
 * Publishing runs a chain of checks, then saveChanges validates and hands off to saveNewEvent or
 * saveModifiedEvent. While a new event sits at the current time, a Handler advances it every
 * minute until the user moves it, and that tick is cleared on time edits, dismiss and detach.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.solnonia.drivertraq.widget.EditReasonAdapter
import com.solnonia.drivertraq.widget.EventTypeAdapter
import com.solnonia.geospatial.StateBoundariesUtil
import com.solnonia.hos.exemptions.LatLonFormatter
import com.solnonia.hos.exemptions.UnitConstants
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.GpsSource
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.OdometerSource
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RecordOrigin
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.getAssetStatus
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.driverhistory.DriverHistoryManager
import com.solnonia.vtlib.driverevent.ClearPersonalUseEvent
import com.solnonia.vtlib.driverevent.ClearYardMovesEvent
import com.solnonia.vtlib.driverevent.EditEvent
import com.solnonia.vtlib.driverevent.PersonalUseEvent
import com.solnonia.vtlib.driverevent.YardMovesEvent
import com.solnonia.vtlib.event.RemovedExceptionsEvent
import com.solnonia.vtlib.events.ConnectionStatusEvent
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.model.impl.ConnectionStatus
import com.solnonia.vtlib.model.impl.DriverHistory
import com.solnonia.vtlib.model.impl.EditReason
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.HosHistoryUtils
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.extensions.TextChangeListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.Period
import org.joda.time.format.PeriodFormatterBuilder
import java.util.EnumSet
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Acts as the listener for its own time picker, both spinners and both checkboxes, so each
 * callback tells its sources apart by view id.
 */
class HistoryChangeDialog : BaseDialogFragment(), TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Bundle key for the selected edit reason text, written in onSaveInstanceState and read back
     * in onCreateDialog so a recreated dialog keeps the reason.
     */
    private val reasonArgKey = "ARG_LAST_SELECTED_EDIT_REASON"
    /**
     * Fragment tag used to find an EditReasonDialog that is already showing, so a second one is
     * not stacked on top.
     */
    private val editReasonDialogTag = "EditReasonDialog"

    private lateinit var devicePrefs: VtDevicePreferences
    /**
     * When true, the latitude/longitude row is shown and saveChanges skips its ELD prior-driving
     * check.
     */
    private var debugMode = false
    /**
     * Created in onCreateDialog; only tickCallback is posted to it, and clearHandlerCallbacks
     * empties it.
     */
    private lateinit var handler: Handler
    private lateinit var eldEventActions: DriverHistoryManager
    /**
     * First target for the notify methods; when it is null they fall back to the target fragment,
     * then the activity.
     */
    private var listener: HistoryChangeDialogListener? = null
    private lateinit var equipmentUtil: AssetManager

    private lateinit var historyChangeTitleTextView: TextView
    /**
     * Event time being edited, kept between logStartTime and logEndTime by the arrows and by
     * onTimeSet.
     */
    private lateinit var timestamp: DateTime
    private lateinit var reasonSpinner: Spinner
    private lateinit var eventTimeTextView: TextView
    private lateinit var durationTextView: TextView
    private lateinit var eventType: EventType
    private lateinit var yardMovesCheckBox: CheckBox
    private lateinit var odometerUnit: OdometerUnits
    private lateinit var latitudeTextView: TextView
    private lateinit var longitudeTextView: TextView
    private lateinit var locationEditText: EditText
    private lateinit var arrowLeftButton: Button
    private lateinit var arrowRightButton: Button
    private lateinit var historySpinner: Spinner
    private lateinit var odometerEditText: EditText
    /**
     * Stays NaN until onCreateDialog fills it; it can later be replaced by UnitConstants.codeX
     * when the location is typed by hand.
     */
    private var latitude = Double.NaN
    private var gpsSource = GpsSource.EITHER_DEVICE
    private var longitude = Double.NaN
    /**
     * Last location text set by code; the location watcher compares the field against it to tell
     * programmatic changes from typing.
     */
    private lateinit var location: String
    /**
     * Start of the edited daily; the left arrow and onTimeSet never place timestamp before it.
     */
    private lateinit var logStartTime: DateTime
    private lateinit var publishButton: MaterialButton
    private lateinit var noteEditText: EditText
    private lateinit var note: String
    /**
     * Consumed by the location watcher: false lets one matching setText pass as programmatic,
     * after which it is true and later changes count as user edits.
     */
    private var suppressLocationWatch = false
    /**
     * Personal-use state when the dialog opened; saveNewEvent compares the checkbox with it to
     * decide whether to start or clear personal use.
     */
    private var personalUse: Boolean = false
    private var yardMoves: Boolean = false
    private lateinit var personalUseCheckBox: CheckBox
    private var asset: IAsset? = null
    /**
     * Kept in kilometres without the asset offset; the field shows it offset and in the user's
     * unit, and saveChanges replaces it with the typed value passed through
     * OdometerCalculator.convert.
     */
    private var odometer = 0.0
    private var odometerSource = OdometerSource.Manual
    private lateinit var cancelButton: MaterialButton
    private lateinit var toggleActiveButton: MaterialButton
    private lateinit var changeType: ChangeType
    private lateinit var daily: IDriverDaily
    private lateinit var logEndTime: DateTime
    private lateinit var history: IDriverHistory
    private var locationSubscription: Disposable? = null
    private lateinit var editDate: LocalDate
    /**
     * True for every modified event and for new events not at the current minute; it shows and
     * requires the edit reason and turns off Not CMV handling.
     */
    private var isPastEvent: Boolean = false
    private lateinit var editReasonFieldWrapper: LinearLayout
    private lateinit var editReasonAdapter: EditReasonAdapter
    private lateinit var stateBoundariesUtil: StateBoundariesUtil
    /**
     * Set only for new events from the user's exceptions; with a current Driving event it triggers
     * confirmation and removal of the Not CMV exception.
     */
    private var hasNotCmvException = false
    private lateinit var driverDailyUtil: DriverDailyManager
    private lateinit var syncHelper: SyncHelper
    /**
     * End of the edited range passed to HosHistoryUtils.hasStartOfDayOdometer: the record's end
     * time when modifying, the initial timestamp when creating.
     */
    private var referenceTime: DateTime = DateTime.now()
    /**
     * Shared, mutated list behind the event type spinner; entries are removed or added by the
     * connection check and by populateEventTypeSpinner.
     */
    private val eventTypes = mutableListOf(EventType.OffDuty, EventType.Sleeper, EventType.Driving, EventType.OnDuty)
    /**
     * Whether the time, location, odometer, checkboxes and type may be changed; computed in
     * onCreateDialog and applied in updateEnabledState and the arrow state.
     */
    private var editable = true

    // Moves the event time to the current minute and reschedules itself for the next minute
    private val tickCallback: () -> Unit = {
        this.timestamp = DateTime.now()
        updateTimeViews()
        scheduleMinuteTick()
    }

    /**
     * Callbacks for the screen hosting this dialog; notify methods deliver each one to the first
     * available listener only.
     */
    interface HistoryChangeDialogListener {
        fun onHistoryChangeSaved(dialog: Dialog, history: IDriverHistory, daily: IDriverDaily)

        fun onCancelled()

        fun onEventTypeSelected(eventType: EventType)
    }

    /**
     * Stored in the arguments as a Serializable and read back in onCreateDialog, defaulting to
     * CREATE_NEW_EVENT when missing.
     */
    private enum class ChangeType {

        /**
         * Creating a new event.
         */
        CREATE_NEW_EVENT,

        /**
         * Modifying an existing event.
         */
        MODIFY_EXISTING_EVENT
    }

    /**
     * Pulls dependencies and unit settings from the app component before onCreateDialog runs,
     * which relies on all of them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        devicePrefs = appComponent.devicePreferences
        driverDailyUtil = appComponent.driverDailyManager
        eldEventActions = DriverHistoryManager(userSession)
        equipmentUtil = appComponent.assetManager
        debugMode = devicePrefs.isDebugMode
        odometerUnit = userPreferences.odometerUnits
        stateBoundariesUtil = appComponent.stateBoundariesUtil
        syncHelper = appComponent.syncHelper
    }

    /**
     * Stops the minute tick and disposes any pending reverse-geocode subscription so no result is
     * written into views after detach.
     */
    override fun onDetach() {
        super.onDetach()

        clearHandlerCallbacks(handler)

        if (locationSubscription != null) {
            locationSubscription!!.dispose()
        }
    }

    /**
     * Builds the view, loads the event state for the change type, wires listeners and returns the
     * AlertDialog; enabled state and time text are applied later in onStart.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val li = activity.layoutInflater
        val view = li.inflate(R.layout.dialog_drivertraq_history_change, null)

        val args = requireNotNull(arguments) { "Arguments required" }

        // The factory stores a blank string when no date was given, which falls back to the log
        // date that hosAlgorithm assigns to now.
        val editDateStr = args.getSerializable("editDate") as String?
        editDate = if (editDateStr.isNullOrBlank()) hosAlgorithm.getLogDate(DateTime.now()) else LocalDate.parse(editDateStr)

        var selectedEditReason: String = ""
        var distanceSinceLastGpsFix = 0.0
        handler = Handler()

        changeType = args.getSerializable("changeType") as ChangeType? ?: ChangeType.CREATE_NEW_EVENT

        daily = hosAlgorithm.getDriverDaily(editDate)
        // logEndTime is one millisecond before the end of the day so clamping keeps timestamp
        // inside this daily.
        logStartTime = daily.toStartOfDay()
        logEndTime = daily.toEndOfDay().minus(1)

        locationEditText = view.findViewById(R.id.locationET)

        // done on both cases
        noteEditText = view.findViewById(R.id.noteET)
        arrowLeftButton = view.findViewById(R.id.arrow_leftIB)
        arrowLeftButton.setOnClickListener(arrowLeftListener)
        arrowRightButton = view.findViewById(R.id.arrow_rightIB)
        arrowRightButton.setOnClickListener(arrowRightListener)
        durationTextView = view.findViewById(R.id.editOnGridDurationHandleTV)
        eventTimeTextView = view.findViewById(R.id.event_timeTV)
        eventTimeTextView.setOnClickListener { showDatePicker() }
        editReasonFieldWrapper = view.findViewById(R.id.editReasonFieldWrapper)
        reasonSpinner = view.findViewById(R.id.history_change_reasonSP)
        reasonSpinner.onItemSelectedListener = this
        historyChangeTitleTextView = view.findViewById(R.id.historyChangeTitle)
        historySpinner = view.findViewById(R.id.history_changeSP)
        historySpinner.onItemSelectedListener = this
        personalUseCheckBox = view.findViewById(R.id.personalConveyanceCB)
        yardMovesCheckBox = view.findViewById(R.id.yardMoves)
        latitudeTextView = view.findViewById(R.id.latitudeET)
        longitudeTextView = view.findViewById(R.id.longitudeET)
        val distLastGpsFixTV = view.findViewById<TextView>(R.id.distSinceLastGpsFixET)

        val llLatLon = view.findViewById<LinearLayout>(R.id.latlonLL)
        // Raw coordinates are visible only in debug mode.
        llLatLon.visibility = if (debugMode) View.VISIBLE else View.GONE

        val connectionStatusEvent = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent::class.java)
        // When driving requires a connection and the selected motorized vehicle is not connected,
        // Driving is dropped from eventTypes before the spinner is built, and the error text is
        // shown.
        if (accountPreferences.drivingRequiresConnection) {
            val asset = appState.selectedAsset
            if (asset != null && asset.isMotorized) {
                val isVehicleConnected = connectionStatusEvent.connectionStatus == ConnectionStatus.CONNECTED
                if (!isVehicleConnected) {
                    // hide Driving event type if motorized vehicle is not connected
                    eventTypes.remove(EventType.Driving)
                    val errorMessageTv = view.findViewById<TextView?>(R.id.errorMessageTv)
                    errorMessageTv?.visibility = View.VISIBLE
                }
            }
        }

        // some setup is based on whether it's a new event or modify existing event
        when (changeType) {

            ChangeType.CREATE_NEW_EVENT -> {
                // Places the current clock time on the edit date; a time earlier than the user's
                // day start belongs to the next calendar date. For example, with a 06:00 day
                // start, edit date the 10th and now 02:00, the timestamp becomes the 11th at
                // 02:00.
                val now = LocalTime.now()
                timestamp = editDate.toDateTime(now)

                if (now < userPreferences.dayStartTime) {
                    timestamp = timestamp.plusDays(1)
                }

                referenceTime = timestamp
                // A new event counts as past only when its log date is before today's calendar
                // date; the arrows and the time picker can change this later.
                isPastEvent = editDate < LocalDate.now()
                asset = appState.selectedAsset
                eventType = args.getSerializable("eventType") as EventType? ?: defaultEventType()
                hasNotCmvException = userPreferences.hosExceptions.contains(HosException.NotCmv)
                personalUse = userPreferences.isPersonalUseActive
                yardMoves = userPreferences.isYardMovesActive

                // After the vehicle bus has started, the odometer comes from the sticky
                // VbusDataEvent, sourced as GPS when the asset has a GPS odometer and as ECU
                // otherwise. Without it, the asset status total or 0.0 is used, marked Manual.
                if (devicePrefs.isVbusPreviouslyStarted) {
                    val asset = appState.selectedAsset
                    odometerSource = if (asset?.hasGpsOdometer == true) OdometerSource.GPS else OdometerSource.ECU
                    val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
                    odometer = vbusData.odometer ?: 0.0
                } else {
                    odometerSource = OdometerSource.Manual
                    val assetStatus = appState.getAssetStatus()
                    odometer = if (assetStatus != null) assetStatus.totalOdometerKm else 0.0
                }

                val gpsLoc = appState.gpsStatus
                gpsSource = gpsLoc.gpsSource
                latitude = gpsLoc.latitude
                longitude = gpsLoc.longitude

                // Outside Canada and AOBRD lookup, describe the GPS location; otherwise look it up asynchronously.
                val regulationMode = if (hosCountryIsCanada()) null else appState.selectedAsset?.regulationMode
                if (!hosCountryIsCanada() && (regulationMode != RegulationMode.AOBRD || !accountPreferences.useReverseGeocoding)) {
                    location = gpsLoc.formatLocation(userPreferences.isPersonalUseActive, odometerUnit)
                } else {
                    // Starts blank and is filled when the reverse-geocode result arrives on the
                    // main thread; setting location first lets the watcher compare against it.
                    location = ""
                    locationSubscription = gpsLoc.reverseGeocode(userPreferences.odometerUnits)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { result ->
                                location = result.address
                                locationEditText.setText(location)
                            }
                }

                distanceSinceLastGpsFix = gpsLoc.distance

                // A saved reason from before recreation takes effect for new events; otherwise it
                // stays blank and the prompt is selected.
                if (savedInstanceState != null) {
                    selectedEditReason = savedInstanceState.getString(reasonArgKey, "")
                }

                editable = userPreferences.canEditLogs && accountPreferences.logEditingEnabled

                // Only new events tick forward with the clock; modified events keep their recorded
                // time.
                scheduleMinuteTick()
            }

            ChangeType.MODIFY_EXISTING_EVENT -> {
                val historyId = args.getLong("historyId")
                // historyId must name an existing record, since a null lookup result throws here.
                history = hosAlgorithm.getHistoryById(historyId)!!
                referenceTime = history.endTimestamp
                isPastEvent = true
                asset = equipmentUtil.getAsset(history.assetId)
                eventType = history.eventType
                timestamp = history.timestamp
                odometer = history.odometer
                odometerSource = history.odometerSource
                gpsSource = history.gpsSource
                latitude = history.latitude
                longitude = history.longitude
                location = history.location
                distanceSinceLastGpsFix = history.distanceSinceLastGpsFix
                // A reason saved across recreation wins over the one stored on the record.
                selectedEditReason = savedInstanceState?.getString(reasonArgKey, "") ?: history.editReason
                noteEditText.setText(history.note)
                personalUse = history.isPersonalUse
                yardMoves = history.isYardMoves
                // Auto-recorded Driving follows canEditAutoDriving; every other record needs
                // canEditLogs together with account-level log editing.
                editable = if (history.recordOrigin == RecordOrigin.Auto) {
                    if (history.eventType == EventType.Driving) {
                        userPreferences.canEditAutoDriving
                    } else {
                        userPreferences.canEditLogs && accountPreferences.logEditingEnabled
                    }
                } else {
                    userPreferences.canEditLogs && accountPreferences.logEditingEnabled
                }
            }
        }

        // The formatter receives personalUse so it can show a code in place of the raw value.
        latitudeTextView.text = LatLonFormatter.formatValueOrCode(latitude, personalUse)
        longitudeTextView.text = LatLonFormatter.formatValueOrCode(longitude, personalUse)

        // Set before the watcher is attached, so this first value is not seen by it.
        locationEditText.setText(location)
        // A change counts as programmatic only while suppressLocationWatch is false and the
        // trimmed text equals location, and that case consumes the flag. Any other change sets
        // both coordinates to codeX, unless either holds codeE, and disposes a pending reverse
        // geocode.
        locationEditText.addTextChangedListener(object : TextChangeListener {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Don't treat this as a user event if it's just us setting the value
                if (!suppressLocationWatch && location == s.toString().trim { it <= ' ' }) {
                    suppressLocationWatch = true
                    return
                }

                val isExemptLatLon = latitude == UnitConstants.codeE || longitude == UnitConstants.codeE

                if (!isExemptLatLon) {
                    // Location manually set; clear the coordinates.
                    longitude = UnitConstants.codeX
                    latitude = UnitConstants.codeX
                    latitudeTextView.text = LatLonFormatter.formatValueOrCode(latitude, personalUse)
                    longitudeTextView.text = LatLonFormatter.formatValueOrCode(longitude, personalUse)
                }

                suppressLocationWatch = true
                locationSubscription?.dispose()
            }
        })

        odometerEditText = view.findViewById(R.id.odometerET)

        val odometerOffsetKm = OdometerCalculator.withAssetOffset(odometer, asset)
        val converted = AppUtils.convertOdometer(odometerOffsetKm, OdometerUnits.KILOMETERS, odometerUnit)

        odometerEditText.setText(String.format(Locale.US, "%.1f", converted))
        odometerEditText.addTextChangedListener(object : TextChangeListener {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Compares against the unrounded converted value. A stored 621.37 shows as
                // "621.4", so any later change of the text, even back to "621.4", marks the source
                // Manual.
                if (converted != s.toString().toDoubleOrNull()) {
                    odometerSource = OdometerSource.Manual
                }
            }
        })

        val odometerUnits = odometerUnit.label
        (view.findViewById<View>(R.id.odometerUnitTV) as TextView).text = odometerUnits

        // The distance is stored in kilometres and shown in the user's unit with its label
        // appended.
        val distSinceLastGpsFix = AppUtils.convertOdometer(distanceSinceLastGpsFix, OdometerUnits.KILOMETERS, odometerUnit)
        distLastGpsFixTV.text = String.format(Locale.getDefault(), "%.1f%s", distSinceLastGpsFix, odometerUnit.label)

        cancelButton = view.findViewById(R.id.CancelBtn)
        // cancel() runs onCancel, which reports onCancelled; plain dismiss() paths do not.
        cancelButton.setOnClickListener {
            Toast.makeText(activity, getString(R.string.user_canceled), Toast.LENGTH_SHORT).show()
            dialog!!.cancel()
        }

        publishButton = view.findViewById(R.id.PositiveBtn)
        // Checks run in order, and the first failure shows its message and returns without saving:
        // Driving permission, note length with personal use or yard moves, the ELD edit reason for
        // past events, a vehicle for new Driving, then Not CMV confirmation.
        publishButton.setOnClickListener(View.OnClickListener {

            // The event type is read from the spinner at publish time rather than trusting the
            // field.
            eventType = historySpinner.selectedItem as EventType
            val reason = (reasonSpinner.selectedItem as EditReason).reason

            // Make sure the selected event type is allowed to be Driving
            if (eventType == EventType.Driving && !isDrivingAllowed()) {
                MessageDialog.newInstance(getString(R.string.error_invalid_event_title),
                        getString(R.string.duty_history_driving_invalid),
                        getString(R.string.ok),
                        null).show(requireFragmentManager(), null)
                return@OnClickListener
            }

            // Personal use and yard moves require a note.
            if ((personalUseCheckBox.isChecked || yardMovesCheckBox.isChecked) && noteEditText.text.length < 4) {
                noteEditText.error = getString(R.string.scd_note_char_limit_error)
                noteEditText.requestFocus()
                return@OnClickListener
            }

            // For past edits on ELD assets, the reason must not be the prompt entry and must have
            // at least 4 characters. A blank reason gets scd_reason_error; a prompt or short one
            // gets scd_reason_not_selected.
            if (isPastEvent) {
                val regulationMode = appState.selectedAsset?.regulationMode
                if (regulationMode == RegulationMode.ELD &&
                        (reason == appContext.getString(R.string.select_reason_for_edit) ||
                                reason.isBlank() || reason.length < 4)) {
                    val errorString = if (reason.isBlank()) R.string.scd_reason_error else R.string.scd_reason_not_selected
                    ErrorDialogFragment.newInstance(appContext.getString(errorString)).show(requireFragmentManager(), null)
                    return@OnClickListener
                }
            }

            // Don't allow creating a Driving duty status without a selected vehicle.
            if (changeType == ChangeType.CREATE_NEW_EVENT && eventType == EventType.Driving &&
                    appState.selectedAsset == null) {

                ErrorDialogFragment.newInstance(appContext.getString(R.string.error_select_vehicle_first)).show(requireFragmentManager(), null)
                return@OnClickListener
            }

            // Only a current Driving event with the Not CMV exception asks first; the
            // confirmation's positive button saves, then closes the confirmation.
            if (!isPastEvent && eventType == EventType.Driving && hasNotCmvException) {
                // Driving removes the Not CMV exception, so ask for confirmation first.

                val title = appContext.getString(R.string.warning)
                val msg = appContext.getString(R.string.confirm_remove_not_cmv_exception)
                val dialog = ConfirmationDialog.newInstance(title, msg)
                dialog.setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                    override fun onPositiveClicked(dialog: DialogFragment) {
                        saveChanges()
                        dialog.dismiss()
                    }
                })

                dialog.show(requireFragmentManager(), null)
            } else {
                saveChanges()
            }
        })

        toggleActiveButton = view.findViewById(R.id.NeutralBtn)
        // Reads history, which is set only when modifying; the button is made visible only in that
        // branch below. It then closes the dialog without a cancel callback.
        toggleActiveButton.setOnClickListener {
            if (history.recordStatus == RecordStatus.Active) {
                deactivateEvent()
            } else {
                reactivateEvent()
            }
            dialog!!.dismiss()
        }

        val dialogBuilder = AlertDialog.Builder(requireContext(), R.style.AppBaseTheme_Dialog_HistoryChange)
                .setView(view)

        // The spinners are filled after eventType and the reason are known. The checkboxes get
        // their values before their listener is attached, so the initial state does not run
        // onCheckedChanged and force an event type.
        populateEventTypeSpinner(eventType)
        populateReasonSpinner(selectedEditReason)
        personalUseCheckBox.isChecked = personalUse
        yardMovesCheckBox.isChecked = yardMoves
        personalUseCheckBox.setOnCheckedChangeListener(this)
        yardMovesCheckBox.setOnCheckedChangeListener(this)
        updatePersonalUseVisibility()

        when (changeType) {
            ChangeType.CREATE_NEW_EVENT -> {
                historyChangeTitleTextView.text = String.format(getString(R.string.create_event_title_format), DateFormatter.formatDayOfWeekDate(editDate))
            }
            else -> {
                historyChangeTitleTextView.text = String.format(getString(R.string.modify_event_title_format), DateFormatter.formatDayOfWeekDate(editDate))
                val isActive = history.recordStatus == RecordStatus.Active
                toggleActiveButton.visibility = View.VISIBLE
                toggleActiveButton.text = if (isActive) getString(R.string.deactivate) else getString(R.string.reactivate)
            }
        }

        return dialogBuilder.create()
    }

    private fun hosCountryIsCanada(): Boolean = userPreferences.country == Country.Canada

    /**
     * Enabled state is applied first, then updateTimeViews refines the arrow buttons against the
     * log-day bounds and the current time.
     */
    override fun onStart() {
        super.onStart()
        updateEnabledState()
        updateTimeViews()
    }

    /**
     * Reached through cancelButton or a back/outside cancel; this is where hosts learn the dialog
     * closed without saving.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        notifyCancelled()
    }

    /**
     * Any dismissal, including after a save, stops the minute tick.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        clearHandlerCallbacks(handler)
    }

    /**
     * Stores the reason text, not its position, because populateReasonSpinner rebuilds the list
     * and finds the entry by text.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val editReason = reasonSpinner.selectedItem as EditReason
        outState.putString(reasonArgKey, editReason.reason)

        super.onSaveInstanceState(outState)
    }

    /**
     * Both spinners share this listener. For the type spinner the host is notified before
     * eventType is updated. For the reason spinner, the account's "other" reason, matched
     * case-insensitively, opens a free-text dialog.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        if (parent.id == R.id.history_changeSP) {
            val selectedEventType = parent.getItemAtPosition(position) as EventType
            notifyEventTypeSelected(selectedEventType)
            eventType = selectedEventType
        } else if (parent.id == R.id.history_change_reasonSP) {
            val editReason = parent.getItemAtPosition(position) as EditReason
            if (editReason.reason.equals(appContext.getString(R.string.other_reason), ignoreCase = true)) {
                showOtherReasonDialog()
            }
        }
    }

    /**
     * Reuses a dialog already registered under the tag and always re-attaches the listener so its
     * answer reaches this instance. It shows the dialog only when none is added yet. An entered
     * reason is inserted and selected; cancelling falls back to the prompt entry.
     */
    private fun showOtherReasonDialog() {
        var dialog = requireFragmentManager().findFragmentByTag(editReasonDialogTag) as EditReasonDialog?

        if (dialog == null) {
            dialog = EditReasonDialog.newInstance()
        }

        dialog.setListener(object : EditReasonDialog.EditReasonDialogListener {
            override fun onReasonEntered(editReason: String) {
                populateReasonSpinner(editReason)
            }

            override fun onCancel() {
                // Clear the edit reason
                populateReasonSpinner("")
            }
        })

        if (requireFragmentManager().findFragmentByTag(editReasonDialogTag) == null) {
            dialog.show(requireFragmentManager(), editReasonDialogTag)
        }
    }

    /**
     * Shows a long toast whenever a spinner reports no selection, as long as it still has a
     * context.
     */
    override fun onNothingSelected(arg0: AdapterView<*>) {
        if (arg0.context != null) {
            Toast.makeText(activity, getString(R.string.nothing_selected), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Each change first re-enables both checkboxes and the type spinner. Ticking one then unticks
     * and disables the other and forces the type: personal use gives OffDuty, yard moves gives
     * OnDuty. Unticking leaves everything enabled.
     */
    override fun onCheckedChanged(cb: CompoundButton, isChecked: Boolean) {
        val cbId = cb.id
        yardMovesCheckBox.isEnabled = true
        personalUseCheckBox.isEnabled = true
        historySpinner.isEnabled = true

        if (cbId == personalUseCheckBox.id) {
            if (isChecked) {
                // Disable yard moves as well if it's checked
                yardMovesCheckBox.isChecked = false
                yardMovesCheckBox.isEnabled = false
                populateEventTypeSpinner(EventType.OffDuty)
            }

            // Runs on both ticking and unticking, because the formatted location depends on the
            // personal-use state.
            refreshLocationText()
        } else if (cbId == yardMovesCheckBox.id) {
            if (isChecked) {
                // Disable personal use as well if it's checked
                personalUseCheckBox.isChecked = false
                personalUseCheckBox.isEnabled = false
                populateEventTypeSpinner(EventType.OnDuty)
            }
        }
    }

    /**
     * Refreshes the location text to match the personal use checkbox state.
     */
    private fun refreshLocationText() {
        // Refreshes only while coordinates are real rather than codeX, outside Canada, and not for
        // AOBRD assets using reverse geocoding. It clears suppressLocationWatch so the watcher
        // treats the following setText as programmatic.
        if (latitude != UnitConstants.codeX && longitude != UnitConstants.codeX && userPreferences.country != Country.Canada) {
            val regulationMode = appState.selectedAsset
            if (regulationMode?.regulationMode != RegulationMode.AOBRD || !accountPreferences.useReverseGeocoding) {
                val gpsLocation = appState.gpsStatus
                location = gpsLocation.formatLocation(personalUseCheckBox.isChecked, odometerUnit)
                suppressLocationWatch = false
                locationEditText.setText(location)
            }
        }
    }

    /**
     * Both checkboxes appear only for new events, and only when the account allows the feature and
     * the user currently has it active.
     */
    private fun updatePersonalUseVisibility() {
        val personalUseVisibleFeature = accountPreferences.personalUseAllowed && userPreferences.isPersonalUseActive
        val yardMovesVisibleFeature = accountPreferences.yardMovesAllowed && userPreferences.isYardMovesActive

        personalUseCheckBox.visibility = if (personalUseVisibleFeature && changeType == ChangeType.CREATE_NEW_EVENT) View.VISIBLE else View.GONE
        yardMovesCheckBox.visibility = if (yardMovesVisibleFeature && changeType == ChangeType.CREATE_NEW_EVENT) View.VISIBLE else View.GONE
    }

    /**
     * Steps run in order: an optional certification reminder, a toast, start or clear events for
     * personal use and yard moves, Not CMV removal, and finally the EditEvent whose result goes to
     * the listener.
     */
    private fun saveNewEvent() {
        if (HosHistoryUtils.shouldRemindCertification(userSession, daily)) showLogCertificationReminder()

        Toast.makeText(activity, getString(R.string.alert_created_new_event), Toast.LENGTH_SHORT).show()
        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

        // Each special-driving event fires only on a change from the state at opening. For
        // example, opening with personal use on and unticking it emits ClearPersonalUseEvent,
        // while leaving it ticked emits nothing.
        if (!personalUseCheckBox.isChecked && personalUse) {
            // user originally had Personal Use set, but clicked the checkbox to turn it off
            ClearPersonalUseEvent(userSession, vbusData, timestamp, note).execute()
        }

        if (!yardMovesCheckBox.isChecked && yardMoves) {
            // user originally had Yard Moves set, but clicked the checkbox to turn it off
            ClearYardMovesEvent(userSession, vbusData, timestamp, note).execute()
        }

        if (personalUseCheckBox.isChecked && !personalUse) {
            // User is switching on personal use
            PersonalUseEvent(userSession, vbusData, timestamp, location, note).execute()
        }

        if (yardMovesCheckBox.isChecked && !yardMoves) {
            YardMovesEvent(userSession, vbusData, timestamp, location, note).execute()
        }

        // Past events skip this, because only a current Driving status ends the Not CMV exception.
        if (!isPastEvent) {
            if (eventType == EventType.Driving && hasNotCmvException) {
                // Driving ends the Not CMV exception; remove it, sync and record the removal.
                val exceptions = daily.hosExceptions
                // The daily's exception set is edited, saved through driverDailyUtil and copied
                // into user preferences, then a sync is requested and the removal is recorded as
                // an event.
                exceptions.remove(HosException.NotCmv)
                daily.hosExceptions = exceptions

                driverDailyUtil.updateDaily(userSession, daily)
                userSession.userPreferences.hosExceptions = exceptions

                syncHelper.requestSync(RequestType.INCREMENTAL_SYNC, userSession)

                val exceptionSet = EnumSet.of(HosException.NotCmv)
                RemovedExceptionsEvent(userSession, vbusData, timestamp, exceptionSet).execute()
            }
        }

        // Current-time events carry an empty reason; only past ones take the spinner's value.
        val reason = if (isPastEvent) (reasonSpinner.selectedItem as EditReason).reason else ""
        notifyHistoryChangeSaved(EditEvent(userSession, vbusData, isPastEvent, eventType, reason, latitude, longitude, location, note, odometer, odometerSource, timestamp).execute())
    }

    private fun isDrivingAllowed(): Boolean {
        // Driving is allowed when the session permits it, or when modifying an event
        // from before the account's log start time (the first event the account session recorded).
        val accountLogStartTime = appState.getAccountSession()?.hosAlgorithm?.lastDutyRecord?.timestamp
        return userSession.isDrivingPermitted
                || changeType == ChangeType.MODIFY_EXISTING_EVENT && accountLogStartTime != null && history.timestamp < accountLogStartTime
    }

    /**
     * Mutates the shared eventTypes and rebuilds the adapter each call, so the list follows the
     * current permissions and exceptions.
     */
    private fun populateEventTypeSpinner(eventType: EventType) {
        // hide Driving event if it's not allowed
        if (!isDrivingAllowed()) {
            eventTypes.remove(EventType.Driving)
        }

        if (userPreferences.hosExceptions.contains(HosException.CanOilWellServicePermit) || userPreferences.hosExceptions.contains(HosException.OilFieldOperations)) {
            if (!eventTypes.contains(EventType.WaitingAtSite)) {
                eventTypes.add(EventType.WaitingAtSite)
            }
        } else {
            // only show Waiting At Site duty status if user has these exemptions
            eventTypes.remove(EventType.WaitingAtSite)
        }

        // Always place currently selected event in list otherwise it will end up being the first item
        if (!eventTypes.contains(eventType)) {
            eventTypes.add(eventType)
        }

        // The adapter is given the timestamp and daily, so it is rebuilt whenever the time moves.
        val adapter = EventTypeAdapter(requireContext(), timestamp, R.layout.lesspadding_spinner_item, android.R.id.text1, eventTypes, daily)
        historySpinner.adapter = adapter
        val selectedIndex = eventTypes.indexOf(eventType)

        historySpinner.setSelection(selectedIndex)
    }

    /**
     * Waits only for the seconds left in the minute: at second 42 the tick fires after 18000 ms.
     * Milliseconds are ignored, so the tick can land slightly after the minute boundary.
     */
    private fun scheduleMinuteTick() {
        val millisUntilNextMinute = ((60 - timestamp.secondOfMinute) * 1000).toLong()
        handler.postDelayed(tickCallback, millisUntilNextMinute)
    }

    /**
     * A null token removes every pending callback and message on this handler, which here means
     * any scheduled tick.
     */
    private fun clearHandlerCallbacks(handler: Handler) {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Stops ticking and rebuilds the time as editDate at the picked hour and minute. A time before
     * the log start moves to the next date; for example, a 06:00 day start and 03:30 picked gives
     * 03:30 on the following date. A future time snaps to now and resumes ticking.
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        clearHandlerCallbacks(handler)
        timestamp = editDate.toDateTime(LocalTime.now()).withTimeAtStartOfDay()
        timestamp = timestamp.plusHours(hourOfDay).plusMinutes(minute)

        if (timestamp < logStartTime) {
            timestamp = timestamp.plusDays(1)
        }

        if (timestamp.millis > DateTime.now().millis) {
            timestamp = DateTime.now()
            scheduleMinuteTick()
        }

        // Past means an earlier minute of the day or any other calendar date. The reason spinner
        // is then rebuilt so the reason field shows or hides while keeping the current selection.
        isPastEvent = timestamp.minuteOfDay < DateTime.now().minuteOfDay
                || timestamp.toLocalDate() != LocalDate.now()

        updateTimeViews()

        val reason = (reasonSpinner.selectedItem as EditReason).reason
        populateReasonSpinner(reason)
    }

    private fun showLogCertificationReminder() {
        // The reminder is shown only when the dailies up to this log date are incomplete according
        // to DriverDailyManager.
        val isComplete = DriverDailyManager.hasNoMissingDailies(userSession, daily.logDate)

        if (!isComplete) {
            MessageDialog.newInstance(
                    getString(R.string.warning_log_certification_title),
                    getString(R.string.warning_log_certification),
                    null, null)
                    .show(requireFragmentManager(), "LogCertificationReminder")
        }
    }

    /**
     * Add record to edit reasons dropdown list.
     * @param reason - the edit reason description
     */
    private fun populateReasonSpinner(reason: String) {
        // Rebuilds the list from the enabled account reasons each time, and toggles the whole
        // reason field on isPastEvent.
        val reasons = editReasons.toMutableList()
        editReasonFieldWrapper.visibility = if (isPastEvent) View.VISIBLE else View.GONE

        // Add prompt entry at index 0 to ask the user to select a reason
        reasons.add(0, EditReason(appContext.getString(R.string.select_reason_for_edit), "", "", false, true))

        // A reason not in the list, such as free text from the other-reason dialog or a stored
        // one, is inserted at index 1 right after the prompt; matching ignores case.
        if (!reason.isBlank() && !reasons.any { it.reason.equals(reason, true) }) {
            reasons.add(1, EditReason(reason, "", "", false, true))
        }

        editReasonAdapter = EditReasonAdapter(requireContext(), R.layout.lesspadding_spinner_item, android.R.id.text1, reasons, devicePrefs)
        reasonSpinner.adapter = editReasonAdapter

        // A blank reason selects the prompt at 0; any other finds its entry case-insensitively,
        // which exists because of the insertion above.
        val selectedPosition = if (reason.isBlank()) 0 else reasons.indexOfFirst { it.reason.equals(reason, true) }

        reasonSpinner.setSelection(selectedPosition)
    }

    private val editReasons: List<EditReason>
        get() = accountPreferences.editReasons.filter { it.isEnabled }

    private fun saveChanges() {
        // Outside debug mode, ELD edits other than Remarks are refused when hasStartOfDayOdometer
        // reports a conflict between the new timestamp and referenceTime.
        if (!debugMode) {
            // Block ELD edits that would shorten prior driving.
            val useCase = appState.selectedAsset?.regulationMode
            if (RegulationMode.ELD == useCase && eventType != EventType.Remark) {
                val history = hosAlgorithm.histories
                if (HosHistoryUtils.hasStartOfDayOdometer(history, timestamp, referenceTime)) {
                    ErrorDialogFragment.newInstance(appContext.getString(R.string.error_shortening_of_prior_driving_message))
                            .show(requireFragmentManager(), "ErrorDialog")
                    return
                }
            }
        }

        // A location field that differs from the last programmatic value becomes the location, and
        // both coordinates become codeX.
        val locationEditTextVal = locationEditText.text.toString().trim { it <= ' ' }
        if (location != locationEditTextVal) {
            location = locationEditTextVal
            longitude = UnitConstants.codeX // manually edited location no longer matches the coordinates
            latitude = UnitConstants.codeX
        }

        note = noteEditText.text.toString().trim { it <= ' ' }

        // validateInputs returns true on error; it has already shown the message and focused the
        // field.
        if (validateInputs()) {
            return
        }

        // An empty or unparsable odometer becomes 0.0. That can only reach here for non-Driving
        // types, since validation rejects it for Driving.
        val odometerText = odometerEditText.text.toString().toDoubleOrNull() ?: 0.0
        odometer = OdometerCalculator.convert(odometerText, odometerUnit, asset)

        if (changeType == ChangeType.CREATE_NEW_EVENT) {
            saveNewEvent()
        } else {
            saveModifiedEvent()
        }

        // Closes with dismiss, so onCancelled is not sent after a save.
        dismiss()
    }

    /**
     * Returns true when input is invalid and reports only the first failure. Driving needs a
     * numeric odometer, and ELD assets need a location of at least 5 trimmed characters. For
     * example, Driving with an empty odometer and a short location flags only the odometer.
     */
    private fun validateInputs(): Boolean {
        var hasErrors = false
        val odo = odometerEditText.text.toString().toDoubleOrNull()

        if (eventType == EventType.Driving && odo == null) {
            odometerEditText.error = getString(R.string.es_error_odometer_empty)
            hasErrors = true
            odometerEditText.requestFocus()
        } else if (appState.selectedAsset?.regulationMode == RegulationMode.ELD && locationEditText.text.trim().length < 5) {
            locationEditText.error = getString(R.string.es_error_message_location_too_short)
            hasErrors = true
            locationEditText.requestFocus()
        }
        return hasErrors
    }

    private fun saveModifiedEvent() {
        // The state code is looked up from the current coordinates, which may be codeX after a
        // manual location edit.
        val boundaryState = stateBoundariesUtil.findState(latitude, longitude)
        val reason = (reasonSpinner.selectedItem as EditReason).reason

        val noteChanged = history.note != note
        val reasonChanged = history.editReason != reason

        // Odometers are compared after rounding, so 1000.4 against 1000.2 counts as unchanged, and
        // a smaller edit does not trigger a replace.
        val originalValsChanged = history.timestamp != timestamp
                || history.eventType != eventType
                || history.location != location
                || history.odometer.roundToInt() != odometer.roundToInt()

        // With nothing changed, it returns without a toast; saveChanges still dismisses the
        // dialog.
        if (!noteChanged && !reasonChanged && !originalValsChanged) {
            // no changes were actually made
            return
        }

        // only the note or the edit reason changed
        val annotationOnly = (noteChanged || reasonChanged) && !originalValsChanged

        // The builder starts from the stored record and overwrites every editable field, whichever
        // path below is taken.
        val editedHistory = DriverHistory.Builder(history)
                .editReason(reason)
                .timestamp(timestamp)
                .eventType(eventType)
                .stateCode(boundaryState?.state)
                .isEdit(isPastEvent)
                .gpsSource(gpsSource)
                .latitude(latitude)
                .longitude(longitude)
                .location(location)
                .note(note)
                .odometer(odometer)
                .odometerSource(odometerSource)

        // Note or reason-only changes go through markAutomaticHistory and keep the record origin.
        // Any other change marks the record as driver-originated and replaces it.
        if (annotationOnly) {
            val h = editedHistory.build()
            eldEventActions.markAutomaticHistory(h)
        } else {
            editedHistory.recordOrigin(RecordOrigin.Driver)
            val h = editedHistory.build()
            eldEventActions.replaceHistory(h)
        }

        Toast.makeText(activity, getString(R.string.alert_modified_exiting_event), Toast.LENGTH_SHORT).show()
    }

    /**
     * Applies editable to the time and input controls. Remarks whose note begins "Added " or
     * "Removed " also lock the note, type and toggle; ClearPU records lock only the type. The note
     * field ignores editable.
     */
    private fun updateEnabledState() {
        arrowLeftButton.isEnabled = editable
        arrowRightButton.isEnabled = editable
        eventTimeTextView.isEnabled = editable
        locationEditText.isEnabled = editable
        odometerEditText.isEnabled = editable
        personalUseCheckBox.isEnabled = editable
        yardMovesCheckBox.isEnabled = editable

        val isEditRemark = changeType == ChangeType.MODIFY_EXISTING_EVENT && history.eventType == EventType.Remark
                && (history.note.startsWith("Added ") || history.note.startsWith("Removed "))

        val isClearPu = changeType == ChangeType.MODIFY_EXISTING_EVENT &&
                history.eventType == EventType.ClearPU

        noteEditText.isEnabled = !isEditRemark
        historySpinner.isEnabled = editable && !isEditRemark && !isClearPu
        toggleActiveButton.isEnabled = editable && !isEditRemark
    }

    /**
     * Left is disabled at or before the log start, and right at the current minute today or past
     * the log end; otherwise both follow editable.
     */
    private fun updateTimeViews() {
        val now = DateTime.now()
        arrowLeftButton.isEnabled = if (timestamp <= logStartTime) false else editable

        val isNow = timestamp.minuteOfDay >= now.minuteOfDay && timestamp.toLocalDate() == LocalDate.now()
        arrowRightButton.isEnabled = if (isNow || timestamp > logEndTime) false else editable

        // The duration runs from timestamp to nextTimestamp, which defaults to now. When a
        // previous history index is found, a new event uses that event's start, and a modified one
        // uses its end unless the end is the far-future marker.
        val prevHistoryIndex = HosHistoryUtils.getPrevHistoryIndex(hosAlgorithm.histories, timestamp, true)
        val prevEvent = if (prevHistoryIndex == null) null else hosAlgorithm.histories[prevHistoryIndex]

        var nextTimestamp = now
        if (prevEvent != null) {
            if (changeType == ChangeType.CREATE_NEW_EVENT) {
                nextTimestamp = prevEvent.timestamp
            } else if (prevEvent.endTimestamp != DateFormatter.getFarFuture()) {
                nextTimestamp = prevEvent.endTimestamp
            }
        }

        // Zero fields are never printed, so 1 hour 30 minutes prints only the hours and minutes
        // parts, each followed by its localized suffix.
        val durationFormat = PeriodFormatterBuilder()
                .appendYears().appendSuffix(" " + getString(R.string.years) + " ")
                .appendMonths().appendSuffix(" " + getString(R.string.months) + " ")
                .appendWeeks().appendSuffix(" " + getString(R.string.weeks) + " ")
                .appendDays().appendSuffix(" " + getString(R.string.days) + " ")
                .appendHours().appendSuffix(" " + getString(R.string.hours) + " ")
                .appendMinutes().appendSuffix(" " + getString(R.string.minutes) + " ")
                .printZeroNever()
                .toFormatter()
        var diff: Period = Period.ZERO
        diff = Period(timestamp, nextTimestamp)

        // At the current minute the period is zero and would print nothing, so an explicit "0"
        // minutes text is used.
        val durationStr = if (isNow) {
            String.format("0 %s", getString(R.string.minutes))
        } else {
            durationFormat.print(diff)
        }

        durationTextView.text = durationStr
        eventTimeTextView.text = DateFormatter.formatTime(timestamp, DateFormat.is24HourFormat(appContext))
    }

    private fun deactivateEvent() {
        // Deactivation goes through DriverHistoryManager; the toggle handler dismisses the dialog
        // afterwards.
        eldEventActions.deactivateHistory(history)
        Toast.makeText(activity, getString(R.string.alert_event_made_inactive), Toast.LENGTH_SHORT).show()
    }

    private fun reactivateEvent() {
        eldEventActions.activateHistory(history)
        Toast.makeText(activity, getString(R.string.alert_event_made_active), Toast.LENGTH_SHORT).show()
    }

    /**
     * Delivers to the first of the explicit listener, the target fragment or the activity that can
     * receive it; the later ones are not called.
     */
    private fun notifyEventTypeSelected(eventType: EventType) {
        if (listener != null) {
            listener!!.onEventTypeSelected(eventType)
        } else if (targetFragment is HistoryChangeDialogListener) {
            (targetFragment as HistoryChangeDialogListener).onEventTypeSelected(eventType)
        } else if (activity is HistoryChangeDialogListener) {
            (activity as HistoryChangeDialogListener).onEventTypeSelected(eventType)
        }
    }

    private fun notifyHistoryChangeSaved(history: IDriverHistory?) {
        // A null result from EditEvent.execute is not reported to any listener.
        if (history == null) {
            return
        }

        if (listener != null) {
            listener!!.onHistoryChangeSaved(dialog!!, history, daily)
        } else if (targetFragment is HistoryChangeDialogListener) {
            (targetFragment as HistoryChangeDialogListener).onHistoryChangeSaved(dialog!!, history, daily)
        } else if (activity is HistoryChangeDialogListener) {
            (activity as HistoryChangeDialogListener).onHistoryChangeSaved(dialog!!, history, daily)
        }
    }

    private fun notifyCancelled() {
        if (listener != null) {
            listener!!.onCancelled()
        } else if (targetFragment is HistoryChangeDialogListener) {
            (targetFragment as HistoryChangeDialogListener).onCancelled()
        } else if (activity is HistoryChangeDialogListener) {
            (activity as HistoryChangeDialogListener).onCancelled()
        }
    }

    private fun defaultEventType(): EventType {
        // A new event defaults to Sleeper when the daily has a sleeper berth and the latest event
        // is Off Duty, to On Duty while yard moves is active, and otherwise to Off Duty.
        // The daily has a sleeper berth when sleeper time was logged on it.
        val hasSleeperBerth = daily.sleeperTime?.isLongerThan(Duration.ZERO) == true
        return if (hasSleeperBerth && hosAlgorithm.latestHistory.eventType == EventType.OffDuty) {
            EventType.Sleeper
        } else if (userPreferences.isYardMovesActive) {
            EventType.OnDuty
        } else {
            EventType.OffDuty
        }
    }

    /**
     * Rounds to the nearest minute, then steps back to the previous quarter hour, or a full 15
     * minutes when already on one. For example, 10:07:40 rounds to 10:08 and becomes 10:00, while
     * 10:00:10 becomes 09:45. The result is clamped to the log start and always counts as past.
     */
    private val arrowLeftListener = View.OnClickListener {
        clearHandlerCallbacks(handler)

        timestamp = timestamp.plusSeconds(30)
        timestamp = timestamp.minusMillis((timestamp.millis % 60000).toInt())
        var subtracted = timestamp.minuteOfHour % 15
        subtracted = if (subtracted == 0) 15 else subtracted
        timestamp = timestamp.minusMinutes(subtracted)
        if (timestamp < logStartTime) {
            timestamp = logStartTime
        }
        isPastEvent = true

        updateTimeViews()
        // Both spinners are rebuilt because the allowed types and the reason requirement depend on
        // the new time.
        populateEventTypeSpinner(eventType)
        populateReasonSpinner((reasonSpinner.selectedItem as EditReason).reason)
    }

    /**
     * Rounds to the nearest minute, then moves to the next quarter hour, or a full 15 minutes when
     * already on one. For example, 10:07:40 becomes 10:15 and 10:15:10 becomes 10:30.
     */
    private val arrowRightListener = View.OnClickListener {
        timestamp = timestamp.plusSeconds(30)
        timestamp = timestamp.minusMillis((timestamp.millis % 60000).toInt())
        var added = 15 - timestamp.minuteOfHour % 15
        added = if (added == 0) 15 else added
        timestamp = timestamp.plusMinutes(added)
        isPastEvent = true
        // The time is clamped to the log end. Reaching the current minute today snaps to now,
        // marks the event current and resumes ticking; any other past time stops the tick.
        if (timestamp > logEndTime) {
            timestamp = logEndTime
        } else if (timestamp.minuteOfDay >= DateTime.now().minuteOfDay && timestamp.toLocalDate().isEqual(LocalDate.now())) {
            timestamp = DateTime.now()
            isPastEvent = false
            scheduleMinuteTick()
        } else {
            clearHandlerCallbacks(handler)
        }

        updateTimeViews()
        populateEventTypeSpinner(eventType)
        populateReasonSpinner((reasonSpinner.selectedItem as EditReason).reason)
    }

    /**
     * Opens a time picker fragment labelled with the edit date and preset to the current hour and
     * minute, targeting this fragment with request code -1.
     */
    private fun showDatePicker() {
        val editDate = DateFormatter.formatDayOfWeekDate(editDate)
        val hour = timestamp.hourOfDay
        val dialog = TimePickerDialogFragment.newInstance(editDate, hour, timestamp.minuteOfHour)
        dialog.setTargetFragment(this, -1)
        dialog.show(requireFragmentManager(), "Date Picker")
    }

    companion object {

        /**
         * Returns a [androidx.fragment.app.DialogFragment] for editing an existing
         * [com.solnonia.vtlib.model.impl.DriverHistory].
         */
        fun createEditDialog(editDate: LocalDate, historyId: Long): HistoryChangeDialog {
            // Edit dialogs pass no event type; the type comes from the stored record.
            return newInstanceWith(editDate, null, historyId, ChangeType.MODIFY_EXISTING_EVENT)
        }

        /**
         * Returns a [androidx.fragment.app.DialogFragment] for creating a new
         * [com.solnonia.vtlib.model.impl.DriverHistory].
         */
        fun createNewEventDialog(editDate: LocalDate, type: EventType?): HistoryChangeDialog {
            // -1L fills the id slot; onCreateDialog reads historyId only in modify mode.
            return newInstanceWith(editDate, type, -1L, ChangeType.CREATE_NEW_EVENT)
        }

        /**
         * Edits the history with the given id, or creates a new event when the id is null.
         */
        fun newInstance(editDate: LocalDate, historyId: Long?): HistoryChangeDialog =
                if (historyId == null) createNewEventDialog(editDate, null) else createEditDialog(editDate, historyId)

        /**
         * Writes the argument keys that onCreateDialog reads. A null date becomes an empty string,
         * which later means today's log date. The event type is written only when given, so its
         * absence lets defaultEventType choose.
         */
        private fun newInstanceWith(date: LocalDate?, type: EventType?, historyId: Long, changeType: ChangeType): HistoryChangeDialog {
            val args = Bundle()
            args.putSerializable("changeType", changeType)
            args.putSerializable("editDate", date?.toString() ?: "")

            if (type != null) {
                args.putSerializable("eventType", type)
            }

            args.putLong("historyId", historyId)
            val dialog = HistoryChangeDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
