/*
 * Shows one day of a driver's hours-of-service log as a grid, a header, an expandable event list,
 * violations, exceptions and co-drivers, and lets the driver create or edit a duty-status record
 * by moving two grid handles. refreshData recomputes the day's time range and filtered history and
 * redraws every panel in a fixed order. It runs on each emission of the view model's histories
 * LiveData and on a one-minute Handler tick while the fragment is resumed. Grid edit mode lives in
 * isPastEvent and the edit* fields: showEditDialog or showDutyChangeOptions fill them,
 * updateEditMode shows them, and the edit-panel buttons hand them to the view model and leave edit
 * mode.
 */
package com.solnonia.drivertraq.viewlog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import com.solnonia.drivertraq.dialogs.AddExceptionDialog
import com.solnonia.drivertraq.dialogs.AnnotationDialog
import com.solnonia.drivertraq.dialogs.DriverOptionRemarkDialog
import com.solnonia.drivertraq.dialogs.EditReasonDialog
import com.solnonia.drivertraq.dialogs.HistoryChangeDialog
import com.solnonia.drivertraq.dialogs.ReassignDrivingTimeDialog
import com.solnonia.drivertraq.dialogs.TimePickerDialogFragment
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog
import com.solnonia.drivertraq.grid.GridView
import com.solnonia.drivertraq.widget.DebounceGuard
import com.solnonia.drivertraq.widget.DebouncedClickListener
import com.solnonia.drivertraq.widget.EditReasonAdapter
import com.solnonia.hos.exemptions.HosExemptions
import com.solnonia.hos.exemptions.UnitConstants
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.IDriverViolation
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.Cycle
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.OdometerSource
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RecordOrigin
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.driverhistory.DriverHistoryManager
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.model.impl.EditReason
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.HosHistoryUtils
import com.solnonia.vtlib.util.MaterialButtonCompat
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.ToolTipHelper
import com.solnonia.vtlib.util.ViolationCirclesRenderer
import com.solnonia.vtlib.util.extensions.ItemSelectedListener
import com.solnonia.vtlib.util.extensions.TextChangeListener
import com.solnonia.vtlib.util.extensions.fromHtml
import com.solnonia.vtlib.util.extensions.isPowerOnOrOff
import com.solnonia.vtlib.util.extensions.maxDateTime
import com.solnonia.vtlib.util.extensions.minDateTime
import com.solnonia.vtlib.view.WrapContentLinearLayoutManager
import dagger.android.support.AndroidSupportInjection
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.SortedSet
import javax.inject.Inject
import kotlin.properties.Delegates
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.Interval
import org.joda.time.LocalDate
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder
import com.solnonia.hos.model.IUser
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Besides being the fragment, it is the Handler callback for periodic refreshes and the listener
 * for the show-all switch, the edit-reason spinner, the time pickers and the grid view, so all of
 * those callbacks arrive here.
 */
class ViewLogFragment : BaseFragment(),
        Handler.Callback,
        CompoundButton.OnCheckedChangeListener,
        ExpandableListView.OnGroupClickListener,
        TimePickerDialogFragment.TimeSetCallback,
        GridView.GridViewListener,
        ItemSelectedListener {
    /**
     * View lookups keyed by resource id. findViewCached fills it lazily and onDestroyView empties
     * it, because the retained instance outlives its view hierarchy and stale entries would point
     * at destroyed views.
     */
    private val cachedViews = HashMap<Int, View>()
    /**
     * Created in onAttach from the injected factory. It supplies the histories LiveData and
     * performs every save, deactivate, reactivate, delete and overlap check made from this screen.
     */
    private lateinit var logFragmentViewModel: DriverHistoryEditor
    private lateinit var driverCalcDbHelper: DriverCalcDbHelper

    /**
     * Shared by the new-event button, the exceptions button and all four floating buttons, it
     * dispatches on the clicked view id after two guards. A certified day never reaches the
     * dialogs: the uncertify prompt is shown instead and the floating menu is left as it was.
     */
    private val newEventClickListener = View.OnClickListener { v ->
        if (DebounceGuard.isRapidRepeat()) {
            return@OnClickListener
        }

        // The daily record for editDate is read fresh on each click, so a certification changed by
        // another dialog is seen at once.
        val dd = hosAlg.getDriverDaily(editDate)
        if (dd.isCertified) {
            showUncertifyDialog()
            return@OnClickListener
        }

        // Closes the floating menu without animation so it is not left expanded behind the dialog
        // that follows.
        val fabMenu = findViewCached(R.id.fabMenu) as FloatingActionMenu
        fabMenu.close(false)

        when (v.id) {
            R.id.fabChangeCurrentDutyButton -> showDutyStatusChangeDialog()

            // With grid editing enabled, a new record is drawn on the grid through
            // showDutyChangeOptions. Otherwise HistoryChangeDialog opens without a record id,
            // while the edit path passes one.
            R.id.fabCreateDutyButton, R.id.newEventBt -> if (userPrefs.isGridEditEnabled)
                showDutyChangeOptions(dd)
            else
                showHistoryChangeDialog()

            R.id.fabRemarkButton -> DriverOptionRemarkDialog.newInstance(editDate).show(requireFragmentManager(), null)

            // The add-exception dialog targets this fragment, so its result arrives in
            // onActivityResult under ADD_EXCEPTION_REQUEST_CODE.
            R.id.fabExceptionButton, R.id.launchExceptionsDialogBtn -> {
                val frag = AddExceptionDialog.newInstance(getString(R.string.add_exception), editDate)
                frag.setTargetFragment(this, ADD_EXCEPTION_REQUEST_CODE)
                frag.show(requireFragmentManager(), "AddException")
            }
        }
    }

    /**
     * Handler(this) delivers to handleMessage on the looper of the thread that creates the
     * fragment. The only message used is what = 0, queued by scheduleRefresh and by handleMessage
     * itself.
     */
    private val handler: Handler = Handler(this)
    /**
     * Created in onViewCreated and reused to draw violation circles both in the header and in
     * every list row.
     */
    private lateinit var dlViolationCircle: ViolationCirclesRenderer
    private var toolTipHelper: ToolTipHelper? = null

    /**
     * True while grid edit mode is active. In that mode the edit panel replaces the event list,
     * the handles show, and Back leaves the mode instead of the screen.
     */
    private var isPastEvent: Boolean = false
    private var debugMode: Boolean = false
    /**
     * Read once in onCreate, so a change to the system 12/24-hour setting shows only when the
     * fragment is created again.
     */
    private var is24HourFormat: Boolean = false

    /**
     * Day shown on screen. Only onCreate and the arrow buttons change it.
     */
    private lateinit var editDate: LocalDate
    /**
     * beginTime and endTime are set by updateTimeRange at the start of every refreshData, before
     * anything reads them.
     */
    private lateinit var beginTime: DateTime
    private lateinit var endTime: DateTime

    /**
     * Captured when edit mode is entered and passed to hasOverlap on save, so the overlap check
     * uses the moment editing began, not the moment of saving.
     */
    private var currentTime = DateTime.now()
    private lateinit var country: Country
    private lateinit var regulationMode: RegulationMode
    private lateinit var equipmentUtil: AssetManager
    private lateinit var devicePrefs: VtDevicePreferences
    /**
     * Violations for the shown day, set by updateHeaderInfo. updateViolations reads it, so it must
     * run after updateHeaderInfo or the lateinit access throws.
     */
    private lateinit var allViolations: List<IDriverViolation>
    /**
     * Record highlighted on the grid and in the list. The grid reads it back through
     * getHighlightedHistory.
     */
    private var selectedHistory: IDriverHistory? = null
    /**
     * Record being edited on the grid. It is null while a new record is being created, and the
     * save toast uses that to tell creation from modification.
     */
    private var editedHistory: IDriverHistory? = null

    /**
     * The edit-panel values are loaded from the edited record or reset for a new one.
     * validateInputs refreshes location, note and odometer from the widgets before saveEdit reads
     * them.
     */
    private var editReason: String = ""
    private var editLocation: String = ""
    private var editNote: String = ""
    private var editStartOdometer = Double.MAX_VALUE
    private var editEndOdometer = Double.MAX_VALUE
    /**
     * Odometer in kilometres without the asset offset. updateEditMode adds the offset and converts
     * to the user's units for display, and validateInputs converts the typed value back.
     */
    private var odometer: Double = 0.toDouble()
    /**
     * Source saved with the odometer. The odometer watcher switches it to Manual once the typed
     * value differs from the displayed one.
     */
    private var odometerSource: OdometerSource? = OdometerSource.Manual
    /**
     * Kept so updateEditMode can detach the previous watcher before it rewrites the odometer text.
     */
    private var odometerWatcher: TextChangeListener? = null
    /**
     * Every assignment reselects the matching radio button through selectStatusRadio, so code that
     * sets the type directly keeps the radio group in step.
     */
    private var editEventType: EventType? by Delegates.observable<EventType?>(null) { _, _, _ ->
        selectStatusRadio()
    }

    /**
     * Event types for which updateEditMode never offers the deactivate button.
     */
    private val nonEditableEventTypes = setOf(EventType.Inter, EventType.Login, EventType.Logout,
            EventType.PowerOff, EventType.PowerOffRP,
            EventType.PowerOn, EventType.PowerOnRP)

    /**
     * Replaced on each refreshData by setupLogList. onHistorySelected notifies it, so it must have
     * been built by a refresh before a selection is made.
     */
    private lateinit var logExpandableAdapter: LogExpandableAdapter
    /**
     * Replaced each time setEditReasonSpinner rebuilds the spinner.
     */
    private lateinit var editReasonAdapter: EditReasonAdapter

    /**
     * Set by AndroidSupportInjection at the start of onAttach.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Injection runs before super.onAttach so that viewModelFactory is set when the view model is
     * requested. Each histories emission then triggers refreshData, which does nothing until a
     * value exists.
     */
    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        // ViewModelProviders.of(this) scopes the view model to this fragment, which is retained
        // across configuration changes.
        logFragmentViewModel = ViewModelProviders.of(this, viewModelFactory).get(DriverHistoryEditor::class.java)
        logFragmentViewModel.histories.observe(this, Observer<List<IDriverHistory>> { _ -> refreshData() })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps the keyboard hidden on entry and resizes the layout when it opens, so the edit
        // panel's text fields stay reachable.
        requireActivity().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained instance keeps editDate, the edit state and the handler across
        // configuration changes. Only the view is rebuilt.
        retainInstance = true
        driverCalcDbHelper = appComponent.driverCalcDbHelper
        devicePrefs = appComponent.devicePreferences
        equipmentUtil = appComponent.assetManager

        val activeAsset = appComponent.assetManager.activeAsset
        // Without an active asset the screen runs in ELD mode, which turns on the location,
        // overlap and reason checks in validateInputs.
        regulationMode = activeAsset?.regulationMode ?: RegulationMode.ELD

        // newInstance stores an empty string for a null date, and a blank value falls back to
        // today as hosAlg.toLocalDate computes it. Any other value must be a parseable ISO date.
        val date = arguments?.getSerializable(ARG_VIEW_DATE) as? String
        editDate = if (date == null || date.isBlank()) hosAlg.toLocalDate(DateTime.now()) else LocalDate.parse(date)

        country = userPrefs.country
        toolTipHelper = ToolTipHelper()

        debugMode = devicePrefs.isDebugMode()
        is24HourFormat = DateFormat.is24HourFormat(appContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_log, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Wires every button, switch, spinner and grid listener once per view. The grid-edit
        // setting decides whether the new-event and exceptions buttons are shown or the floating
        // menu and grid handles are used instead. The mileage header reads odometer in ELD mode
        // and miles driven in other modes.
        super.onViewCreated(view, savedInstanceState)

        (findViewCached(R.id.newEventBt) as Button).setOnClickListener(newEventClickListener)
        (findViewCached(R.id.launchExceptionsDialogBtn) as Button).setOnClickListener(newEventClickListener)

        (findViewCached(R.id.newEventBt) as Button).visibility = if (userPrefs.isGridEditEnabled) View.GONE else View.VISIBLE
        (findViewCached(R.id.launchExceptionsDialogBtn) as Button).visibility = if (userPrefs.isGridEditEnabled) View.GONE else View.VISIBLE

        (findViewCached(R.id.headerMileageLabel) as TextView).text = if (RegulationMode.ELD == regulationMode) appContext.getString(R.string.dl_odometer) else appContext.getString(R.string.dl_miles_driven)

        (findViewCached(R.id.fabChangeCurrentDutyButton) as FloatingActionButton).setOnClickListener(newEventClickListener)
        (findViewCached(R.id.fabCreateDutyButton) as FloatingActionButton).visibility = if (userPrefs.canEditLogs && acctPropUtils.isLogEditAllowed) View.VISIBLE else View.GONE
        (findViewCached(R.id.fabCreateDutyButton) as FloatingActionButton).setOnClickListener(newEventClickListener)
        (findViewCached(R.id.fabRemarkButton) as FloatingActionButton).setOnClickListener(newEventClickListener)
        (findViewCached(R.id.fabExceptionButton) as FloatingActionButton).setOnClickListener(newEventClickListener)

        val fabMenu = findViewCached(R.id.fabMenu) as FloatingActionMenu
        fabMenu.setClosedOnTouchOutside(true)

        // The floating buttons depend on whether editDate is today. refreshData repeats this
        // later.
        updateFabVisibility(hosAlg.getDriverDaily(editDate))

        //previous day button
        (findViewCached(R.id.viewLogLeftArrowIB) as ImageButton).setOnClickListener(arrowClickListener)
        //next day button
        (findViewCached(R.id.viewLogRightArrowIB) as ImageButton).setOnClickListener(arrowClickListener)
        (findViewCached(R.id.gridView) as GridView).gridViewListener = this

        dlViolationCircle = ViolationCirclesRenderer()

        (findViewCached(R.id.list) as RecyclerView).isClickable = true

        (findViewCached(R.id.showAllEventsSwitch) as SwitchCompat).isChecked = userPrefs.showAllEvents
        (findViewCached(R.id.showAllEventsSwitch) as SwitchCompat).setOnCheckedChangeListener(this)

        (findViewCached(R.id.historyChangeReasonSp) as Spinner).onItemSelectedListener = this

        (findViewCached(R.id.editOnGridLeftHandleTimeTv) as TextView).setOnClickListener {
            // The picker result comes back through onTimeSelected, and the request code is the
            // only thing that tells the left handle from the right one.
            val picker = TimePickerDialogFragment.newInstance("Begin Time", getLeftHandleTime().hourOfDay, getLeftHandleTime().minuteOfHour)
            picker.setTargetFragment(this@ViewLogFragment, LEFT_HANDLE_PICKER_REQUEST_CODE)
            picker.show(requireFragmentManager(), null)
        }

        (findViewCached(R.id.editOnGridRightHandleTimeTv) as TextView).setOnClickListener {
            val picker = TimePickerDialogFragment.newInstance("End Time", getRightHandleTime().hourOfDay, getRightHandleTime().minuteOfHour)
            picker.setTargetFragment(this@ViewLogFragment, RIGHT_HANDLE_PICKER_REQUEST_CODE)
            picker.show(requireFragmentManager(), null)
        }

        (findViewCached(R.id.editEventLocationEt) as TextInputEditText).addTextChangedListener(object : TextChangeListener {
            // If both stored odometer-related values differ from NO_VALUE, any location edit
            // replaces both with RESET_VALUE before they reach saveEdit.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (editStartOdometer != UnitConstants.NO_VALUE && editEndOdometer != UnitConstants.NO_VALUE) {
                    editStartOdometer = UnitConstants.RESET_VALUE
                    editEndOdometer = UnitConstants.RESET_VALUE
                }
            }
        })

        (findViewCached(R.id.statusRadioGroup) as RadioGroup).setOnCheckedChangeListener(statusChangeListener)

        (findViewCached(R.id.editHistoryCancelBtn) as MaterialButton).setOnClickListener(editHistoryClickListener)
        (findViewCached(R.id.editHistorySaveBtn) as MaterialButton).setOnClickListener(editHistoryClickListener)
        (findViewCached(R.id.editHistoryDeActivateBtn) as MaterialButton).setOnClickListener(editHistoryClickListener)
        (findViewCached(R.id.editHistoryDeleteBtn) as MaterialButton).setOnClickListener(editHistoryClickListener)
        (findViewCached(R.id.editHistoryReActivateBtn) as MaterialButton).setOnClickListener(editHistoryClickListener)
    }

    /**
     * Handles the edit panel's buttons. Every branch except a failed save falls through to clear
     * editedHistory, leave edit mode and refresh. A save that fails validation or is refused by
     * saveEdit returns early, so the panel stays open with the driver's input.
     */
    private val editHistoryClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.editHistoryDeActivateBtn -> {
                // The button is only visible for active ELD records that are not diagnostic,
                // malfunction, automatic or of a non-editable type.
                logFragmentViewModel.deactivateFollowingSegments(editedHistory)
                Toast.makeText(appContext, getString(R.string.alert_event_made_inactive), Toast.LENGTH_SHORT).show()
            }
            R.id.editHistoryReActivateBtn -> {
                logFragmentViewModel.reactivateRecord(editedHistory)
                Toast.makeText(appContext, getString(R.string.alert_event_made_active), Toast.LENGTH_SHORT).show()
            }
            R.id.editHistoryDeleteBtn -> {
                // The delete button is only shown in AOBRD mode, and it reports with the same
                // inactive message as deactivation.
                logFragmentViewModel.deleteFollowingSegments(editedHistory)
                Toast.makeText(appContext, getString(R.string.alert_event_made_inactive), Toast.LENGTH_SHORT).show()
            }
            R.id.editHistoryCancelBtn -> {
                editedHistory = null
            }
            R.id.editHistorySaveBtn -> {
                var result = false
                val editEventOdometerEt = findViewCached(R.id.editEventOdometerEt) as TextInputEditText
                // Odometer text that is not a number becomes null. validateInputs rejects that
                // only for Driving; other types continue with 0.0 as the typed value.
                if (validateInputs(editEventOdometerEt.text.toString().toDoubleOrNull()))
                    // editEventType is non-null here because validateInputs returns false whenever
                    // it is null.
                    result = logFragmentViewModel.saveEdit(editedHistory, editEventType!!, getLeftHandleTime(), getRightHandleTime(), editReason, editStartOdometer,
                            editEndOdometer, editLocation, editNote, odometer, odometerSource ?: OdometerSource.Manual, editDate)
                if (result) {
                    if (editedHistory != null) {
                        Toast.makeText(appContext, getString(R.string.alert_modified_exiting_event), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(appContext, getString(R.string.alert_created_new_event), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    return@OnClickListener
                }
            }
        }
        editedHistory = null
        updateEditMode(false, getLeftHandleTime(), getRightHandleTime())
        refreshData()
    }

    /**
     * Refreshes at once, restarts the one-minute timer and reapplies the current edit state to the
     * view, which matters after the view is rebuilt for the retained instance.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
        scheduleRefresh()
        updateEditMode(isPastEvent, getLeftHandleTime(), getRightHandleTime())
    }

    /**
     * Stops the timer, so no refresh runs while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        cancelRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cachedViews.clear()
    }

    /**
     * Only results from dialogs that set this fragment as their target arrive here, keyed by the
     * request codes in the companion object.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            ADD_EXCEPTION_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(activity, getString(R.string.alert_exception_saved), Toast.LENGTH_LONG).show()
                }
            }

            DELETE_HISTORY_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                // A missing result intent yields -1, which is passed on to closeHistoryById
                // unchanged.
                val historyId = if (data != null) data.getLongExtra(EXTRA_HISTORY_TO_DELETE, -1L) else -1L
                DriverHistoryManager(userSession).closeHistoryById(historyId)
                Toast.makeText(activity, getString(R.string.deleted_event), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Returning true consumes every group click, so an ExpandableListView using this listener
     * never expands a group through a click.
     */
    override fun onGroupClick(parent: ExpandableListView, v: View, groupPosition: Int, id: Long): Boolean {
        return true
    }

    /**
     * Only the edit-reason spinner is handled. Choosing the entry that matches the other-reason
     * string, ignoring case, opens a free-text dialog whose answer then rebuilds the spinner.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent != null && parent.id == R.id.historyChangeReasonSp) {
            val reason = parent.getItemAtPosition(position) as EditReason
            editReason = reason.reason
            if (editReason.equals(appContext.getString(R.string.other_reason), ignoreCase = true))
                showOtherReasonDialog()
        }
    }

    /**
     * Saves the show-all choice and refreshes, which rebuilds both the filtered history and the
     * list groups.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.id == (findViewCached(R.id.showAllEventsSwitch) as SwitchCompat).id) {
            userPrefs.showAllEvents = isChecked
            refreshData()
        }
    }

    /**
     * Refreshes and queues the next tick, so ticks repeat every REFRESH_DELAY_MS until
     * cancelRefresh removes them.
     */
    override fun handleMessage(message: Message): Boolean {
        refreshData()
        handler.sendEmptyMessageDelayed(0, REFRESH_DELAY_MS.millis)
        return false
    }

    /**
     * A tap on an empty part of the grid opens the create dialog, with the same rapid-repeat guard
     * as the buttons.
     */
    override fun onEmptyTap() {
        if (DebounceGuard.isRapidRepeat()) {
            return
        }

        showHistoryChangeDialog()
    }

    /**
     * Handle moves change the stored times only while the handles are visible. updateEditMode also
     * calls this after placing the handles, to sync the labels.
     */
    override fun onHandlesChanged(handlesVisible: Boolean, leftHandleTs: DateTime, rightHandleTs: DateTime) {
        if (handlesVisible) {
            setLeftHandleTime(leftHandleTs)
            setRightHandleTime(rightHandleTs)
            updateHandleLabels()
        }
    }

    override fun onEditClick(history: IDriverHistory) {
        if (DebounceGuard.isRapidRepeat()) {
            return
        }

        showEditDialog(history)
    }

    /**
     * Any request code other than the left one is treated as the right handle.
     */
    override fun onTimeSelected(requestCode: Int, picker: TimePicker?, hour: Int, minute: Int) {
        updateHandlesFromPicker(requestCode == LEFT_HANDLE_PICKER_REQUEST_CODE, hour, minute)
    }

    private fun setLeftHandleTime(time: DateTime) {
        (findViewCached(R.id.gridView) as GridView).leftHandleTs = time
    }

    private fun setRightHandleTime(time: DateTime) {
        (findViewCached(R.id.gridView) as GridView).rightHandleTs = time
    }

    /**
     * The grid view owns the handle times. These accessors read and write them directly, so they
     * need the view to exist.
     */
    private fun getLeftHandleTime(): DateTime = (findViewCached(R.id.gridView) as GridView).leftHandleTs

    private fun getRightHandleTime(): DateTime = (findViewCached(R.id.gridView) as GridView).rightHandleTs

    /**
     * Called by the grid and by code that clears the selection. Notifying the adapter and
     * invalidating the grid repaints the highlight in both places.
     */
    override fun onHistorySelected(history: IDriverHistory?) {
        selectedHistory = history
        logExpandableAdapter.notifyDataSetChanged()
        (findViewCached(R.id.gridView) as GridView).invalidate()
    }

    override fun getHighlightedHistory(): IDriverHistory? {
        return selectedHistory
    }

    /**
     * Leaves grid edit mode if it is active.
     *
     * @return true if edit mode was left
     */
    fun onBackPressed(): Boolean {
        // Clears the highlight, leaves edit mode with the current handle times and refreshes. The
        // activity falls back to its own Back handling only when this returns false.
        if (isPastEvent) {
            onHistorySelected(null)
            updateEditMode(false, getLeftHandleTime(), getRightHandleTime())
            refreshData()
            return true
        }
        return false
    }

    /**
     * Applies a picked hour and minute to one handle on that handle's own date and clamps it to
     * the grid's end time. It then moves the other handle so begin never passes end. For example,
     * with handles at 08:00 and 09:00, picking 10:00 for the left one puts both at 10:00, and
     * picking 07:00 for the right one puts both at 07:00.
     */
    private fun updateHandlesFromPicker(isLeft: Boolean, hour: Int, minute: Int) {
        if (isLeft) {
            setLeftHandleTime(getLeftHandleTime().withTime(hour, minute, 0, 0))
            setLeftHandleTime(minDateTime((findViewCached(R.id.gridView) as GridView).endTime, getLeftHandleTime()))
            setRightHandleTime(maxDateTime(getRightHandleTime(), getLeftHandleTime()))
        } else {
            setRightHandleTime(getRightHandleTime().withTime(hour, minute, 0, 0))
            setRightHandleTime(minDateTime((findViewCached(R.id.gridView) as GridView).endTime, getRightHandleTime()))
            setLeftHandleTime(minDateTime((getRightHandleTime()), getLeftHandleTime()))
        }

        updateEditMode(isPastEvent, getLeftHandleTime(), getRightHandleTime())
    }

    /**
     * Central switch for grid edit mode, used both to enter it and to leave it. It records the
     * flag, places the grid handles and hides the floating menu while editing. It then chooses
     * which record-status buttons show, fills the panel fields from the edit* values and syncs the
     * handle labels through onHandlesChanged.
     */
    private fun updateEditMode(isEdit: Boolean, beginTs: DateTime, endTs: DateTime) {
        isPastEvent = isEdit
        if (isPastEvent) {
            // Only entering edit mode restamps currentTime. Leaving keeps the old value.
            currentTime = DateTime.now()
        }
        (findViewCached(R.id.gridView) as GridView).setHandles(isEdit, beginTs, endTs)

        val fabMenu = findViewCached(R.id.fabMenu) as FloatingActionMenu
        fabMenu.visibility = if (userPrefs.isGridEditEnabled && !isEdit) View.VISIBLE else View.GONE

        (findViewCached(R.id.editHistoryDeActivateBtn) as MaterialButton).visibility = View.GONE
        (findViewCached(R.id.editHistoryDeleteBtn) as MaterialButton).visibility = View.GONE
        (findViewCached(R.id.editHistoryReActivateBtn) as MaterialButton).visibility = View.GONE
        // Copied to a local so the smart cast holds. In AOBRD mode only delete is offered; in
        // other modes an active record may get deactivate and an inactive one reactivate.
        val history = editedHistory
        if (history != null) {
            if (regulationMode == RegulationMode.AOBRD) {
                (findViewCached(R.id.editHistoryDeleteBtn) as MaterialButton).visibility = View.VISIBLE
            } else {
                if (history.recordStatus == RecordStatus.Active) {
                    //hide deactivate button for diagnostic and malfunction events
                    if (!history.eventType.isDiagnostic && !history.eventType.isMalfunction)
                    //hide deactivate button for automatically created records
                        if (history.recordOrigin != RecordOrigin.Auto)
                        //hide deactivate button for non-editable event types
                            if (!nonEditableEventTypes.contains(history.eventType)) {
                                (findViewCached(R.id.editHistoryDeActivateBtn) as MaterialButton).visibility = View.VISIBLE
                            }
                } else {
                    (findViewCached(R.id.editHistoryReActivateBtn) as MaterialButton).visibility = View.VISIBLE
                }
            }
        }
        (findViewCached(R.id.editEventLocationEt) as TextInputEditText).setText(editLocation)
        (findViewCached(R.id.editEventNoteEt) as TextInputEditText).setText(editNote)
        setEditReasonSpinner(editReason)

        val units = userPrefs.odometerUnits
        // A new record has no asset id, so asset 0 is looked up for the offset.
        val asset = equipmentUtil.getAsset(editedHistory?.assetId ?: 0L)
        val b = AppUtils.convertDistance(OdometerCalculator.applyOffset(odometer, asset), OdometerUnits.KILOMETERS, units)
        // The previous watcher is removed first, so setText below does not run it against an old
        // display value.
        odometerWatcher?.let { (findViewCached(R.id.editEventOdometerEt) as TextInputEditText).removeTextChangedListener(it) }
        (findViewCached(R.id.editEventOdometerEt) as TextInputEditText).setText(String.format(Locale.US, "%.1f", b))
        // Compares against this call's display value b. Typing anything that parses to a different
        // number marks the reading Manual, and typing the original number back does not undo that.
        val watcher = object : TextChangeListener {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (b != s.toString().toDoubleOrNull())
                    odometerSource = OdometerSource.Manual
            }
        }
        odometerWatcher = watcher
        (findViewCached(R.id.editEventOdometerEt) as TextInputEditText).addTextChangedListener(watcher)

        val odometerLabel = findViewCached(R.id.odometerLabel) as TextInputLayout
        odometerLabel.hint = getString(R.string.scd_odometer_with_units, units)
        // With isEdit false the handle labels are left as they are.
        onHandlesChanged(isEdit, beginTs, endTs)
    }

    /**
     * Rebuilds the spinner from a fresh list of the enabled account reasons. The placeholder goes
     * first, then reasonText if it is not already in the list, and reasonText is selected. For
     * example, with reasons A and B and reasonText 'Flat tire', the items become placeholder, Flat
     * tire, A, B and position 1 is selected. A blank reasonText selects the placeholder.
     */
    private fun setEditReasonSpinner(reasonText: String) {
        val dynEditReasons = editReasons
        val editReason = EditReason(appContext.getString(R.string.select_reason_for_edit), "", "", false, true)
        dynEditReasons.add(0, editReason)
        if (reasonText.isNotBlank())
            if (dynEditReasons.none { e -> e.reason.equals(reasonText, ignoreCase = true) }) {
                dynEditReasons.add(1, EditReason(reasonText, "", "", false, true))
            }

        editReasonAdapter = EditReasonAdapter(requireContext(),
                R.layout.lesspadding_spinner_item,
                android.R.id.text1,
                dynEditReasons,
                devicePrefs)

        (findViewCached(R.id.historyChangeReasonSp) as Spinner).adapter = editReasonAdapter
        var position = 0
        if (reasonText.isNotBlank()) {
            position = dynEditReasons.indexOfFirst { e -> e.reason.equals(reasonText, ignoreCase = true) }
        }
        (findViewCached(R.id.historyChangeReasonSp) as Spinner).setSelection(position)
    }

    /**
     * Built anew on each read through filter, so inserting the placeholder never changes the
     * account's own list.
     */
    private val editReasons: MutableList<EditReason>
        get() {
            val editReasons = acctPropUtils.editReasons
                    .filter { it.isEnabled }
                    .toMutableList()
            return editReasons
        }

    /**
     * Reuses a dialog already shown under the tag and shows a new one only when none exists, so
     * repeated selections don't stack dialogs. The listener is set in both cases: entered text
     * rebuilds the spinner with it, and cancelling returns it to the placeholder.
     */
    private fun showOtherReasonDialog() {
        var dialog: EditReasonDialog? = requireFragmentManager().findFragmentByTag("EditReasonDialog") as EditReasonDialog?
        if (dialog == null) {
            dialog = EditReasonDialog.newInstance()
        }
        dialog.setListener(object : EditReasonDialog.EditReasonDialogListener {
            override fun onReasonEntered(editReason: String) {
                setEditReasonSpinner(editReason)
            }

            override fun onCancel() {
                setEditReasonSpinner("")
            }
        })
        if (requireFragmentManager().findFragmentByTag("EditReasonDialog") == null) {
            dialog.show(requireFragmentManager(), "EditReasonDialog")
        }
    }

    /**
     * Passes the type of the current active record, taken from the algorithm rather than from the
     * shown day.
     */
    private fun showDutyStatusChangeDialog() {
        DutyStatusChangeDialog.newInstance(hosAlg.firstActiveRecord.eventType)
                .show(requireFragmentManager(), "DutyStatusChangeDialog")
    }

    private fun showHistoryChangeDialog() {
        HistoryChangeDialog.newInstance(editDate, null)
                .show(requireFragmentManager(), "HistoryChangeDialog")
    }

    private fun showUncertifyDialog() {
        UncertifyLogDialog.newInstance(editDate)
                .show(requireFragmentManager(), "ConfirmUncertifyDialog")
    }

    /**
     * Routes an edit by record. Outside debug mode, automatic driving records go to reassignment
     * and annotate-only types go to the annotation dialog. Otherwise the five duty statuses are
     * edited on the grid when grid editing is on: the record is copied into the edit* fields and
     * edit mode opens on its start and end. Every other case opens HistoryChangeDialog with the
     * record id.
     */
    private fun showEditDialog(history: IDriverHistory) {
        if (!debugMode && history.recordOrigin == RecordOrigin.Auto && history.eventType == EventType.Driving) {
            showReassignDrivingTimeDialog(history)
        } else if (!debugMode && history.eventType.isAnnotateEditOnly) {
            showAnnotationDialog(history)
        } else {
            val editableEventType = (history.eventType == EventType.OffDuty
                    || history.eventType == EventType.Sleeper
                    || history.eventType == EventType.Driving
                    || history.eventType == EventType.OnDuty
                    || history.eventType == EventType.WaitingAtSite)

            if (userPrefs.isGridEditEnabled && editableEventType) {
                editedHistory = history
                editEventType = history.eventType
                editLocation = history.location
                editStartOdometer = history.latitude
                editEndOdometer = history.longitude
                editReason = history.editReason
                editNote = history.note
                odometer = history.odometer
                odometerSource = history.odometerSource
                setEditReasonSpinner(editReason)
                updateEditMode(true, history.startTime, history.endTime)
                refreshData()
            } else {
                HistoryChangeDialog.newInstance(editDate, history.id)
                        .show(requireFragmentManager(), "HistoryChangeDialog")
            }
        }
    }

    private fun showReassignDrivingTimeDialog(history: IDriverHistory) {
        ReassignDrivingTimeDialog.newInstance(history.id)
                .show(requireFragmentManager(), "ReassignDrivingTime")
    }

    private fun showAnnotationDialog(history: IDriverHistory) {
        AnnotationDialog.newInstance(history.id)
                .show(requireFragmentManager(), "AnnotateEvent")
    }

    /**
     * Prepares a blank new record and enters edit mode with a default window on the day. The
     * waiting-at-site option appears only when the day's exemptions allow it.
     */
    private fun showDutyChangeOptions(dd: IDriverDaily) {
        editedHistory = null
        editEventType = null
        onHistorySelected(null)
        editReason = appContext.getString(R.string.select_reason_for_edit)
        editLocation = ""
        editNote = ""
        odometer = 0.0
        val ex = HosExemptions(dd, country)
        (findViewCached(R.id.waitingAtWellEventCv) as RadioButton).visibility = if (ex.allowsWaitingAtSite) View.VISIBLE else View.GONE

        val st: DateTime
        val et: DateTime

        // For today the window is placed inside the part of the day that has passed; for other
        // days the whole day counts.
        val now = if (dd.isToday) DateTime.now() else dd.toEndOfDay()
        val t = now.millis - dd.toStartOfDay().millis
        // With at least two hours elapsed, the window is two hours centred on the midpoint: at
        // 10:00, t is 10 h and the window runs 04:00 to 06:00. With less, it is the middle third:
        // at 01:30 the window runs 00:30 to 01:00. The millisecond values fit in Int because a day
        // is 86,400,000 ms.
        if (t >= Duration.standardHours(2).millis) {
            val diff = t / 2
            st = dd.toStartOfDay().plusMillis((diff - Duration.standardHours(1).millis).toInt())
            et = st.plusMillis(Duration.standardHours(2).millis.toInt())
        } else {
            val diff = (t / 3).toInt()
            st = dd.toStartOfDay().plusMillis(diff)
            et = st.plusMillis(diff)
        }

        updateEditMode(true, st, et)
        refreshData()
    }

    /**
     * Maps the checked radio button to editEventType. Clearing the group sets it to null, which
     * validateInputs later rejects.
     */
    private val statusChangeListener = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        editEventType = when (checkedId) {
            R.id.offDutyEventCv -> EventType.OffDuty
            R.id.sleeperEventCv -> EventType.Sleeper
            R.id.drivingEventCv -> EventType.Driving
            R.id.onDutyEventCv -> EventType.OnDuty
            R.id.waitingAtWellEventCv -> EventType.WaitingAtSite
            else -> null
        }
    }

    /**
     * Debounced day navigation. Moving to another day discards any edit or selection and leaves
     * edit mode. Stepping right past today snaps back to today and keeps the current state.
     */
    private val arrowClickListener = object : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            when (v.id) {
                R.id.viewLogLeftArrowIB -> {
                    editDate = editDate.minusDays(1)
                    editedHistory = null
                    selectedHistory = null
                    updateEditMode(false, getLeftHandleTime(), getRightHandleTime())
                }

                R.id.viewLogRightArrowIB -> {
                    editDate = editDate.plusDays(1)
                    val now = DateTime.now()
                    // Clamps to today as hosAlg defines the local date, so the right arrow never
                    // shows a future day.
                    if (editDate.compareTo(hosAlg.toLocalDate(now)) > 0) {
                        editDate = hosAlg.toLocalDate(DateTime.now())
                    } else {
                        editedHistory = null
                        selectedHistory = null
                        updateEditMode(false, getLeftHandleTime(), getRightHandleTime())
                        (findViewCached(R.id.gridView) as GridView).setShowHandles(false)
                    }
                }
            }
            (findViewCached(R.id.fabMenu) as FloatingActionMenu).showMenu(true)
            refreshData()
        }
    }

    /**
     * Redraws the whole screen for editDate, and the order matters. updateTimeRange sets beginTime
     * and endTime, which getDailyHistory, the header, the list rows and filterViolations use.
     * updateHeaderInfo sets allViolations before updateViolations reads it.
     */
    private fun refreshData() {
        val events = logFragmentViewModel.histories.value
        // Nothing is drawn until the LiveData has produced a first list. The observer from
        // onAttach calls back once it does.
        if (events == null) {
            return
        }
        val dd = hosAlg.getDriverDaily(editDate)

        updateTimeRange(dd)
        val posMacAddress = appComponent.userSessionManager.hasPosMacAddress
        // The last argument is the inverse of the show-all switch.
        val dailyHistory = HosHistoryUtils.getDailyHistory(events, beginTime, endTime, posMacAddress,
                !userPrefs.showAllEvents)
        updateHeaderInfo(regulationMode, dd, dailyHistory)

        // Handle labels and enabled states only matter while the edit panel is visible.
        if (isPastEvent) {
            updateHandleLabels()
            updateEditEnabled()
        }
        updateFabVisibility(dd)
        toggleEditPanel()
        updateNavArrows()
        updateGridAndDaily()
        updateCoDrivers(dd)

        // Keyed by record id, so list rows can find their record from the group title. A later
        // record with the same id replaces the earlier one.
        val listDailyHistory: MutableMap<Long, IDriverHistory> = mutableMapOf()
        dailyHistory.forEach { h -> listDailyHistory[h.id] = h }

        setupLogList(listDailyHistory)
        updateViolations()
        updateExceptions()
    }

    /**
     * Without edit permission from both the user and the account, the panel stays visible but its
     * inputs and status buttons are disabled. Save and cancel are not touched here.
     */
    private fun updateEditEnabled() {
        val enabled = userPrefs.canEditLogs && acctPropUtils.isLogEditAllowed
        (findViewCached(R.id.editOnGridLeftHandleTimeTv) as TextView).isEnabled = enabled
        (findViewCached(R.id.editOnGridRightHandleTimeTv) as TextView).isEnabled = enabled
        (findViewCached(R.id.editEventLocationEt) as TextInputEditText).isEnabled = enabled
        (findViewCached(R.id.editEventOdometerEt) as TextInputEditText).isEnabled = enabled
        (findViewCached(R.id.editHistoryDeActivateBtn) as MaterialButton).isEnabled = enabled
        (findViewCached(R.id.editHistoryDeleteBtn) as MaterialButton).isEnabled = enabled
        (findViewCached(R.id.editHistoryReActivateBtn) as MaterialButton).isEnabled = enabled
        val rg = findViewCached(R.id.statusRadioGroup) as RadioGroup
        for (i in 0 until rg.childCount) {
            val child = rg.getChildAt(i)
            if (child is RadioButton) {
                child.isEnabled = enabled
            }
        }
    }

    /**
     * For today, the current-duty and exception buttons are VISIBLE only while the menu is open
     * and INVISIBLE otherwise. On other days both are GONE.
     */
    private fun updateFabVisibility(dailyDriver: IDriverDaily) {
        if (dailyDriver.isToday) {
            (findViewCached(R.id.fabChangeCurrentDutyButton) as FloatingActionButton).visibility =
                    if ((findViewCached(R.id.fabMenu) as FloatingActionMenu).isOpened()) View.VISIBLE else View.INVISIBLE
            (findViewCached(R.id.fabExceptionButton) as FloatingActionButton).visibility =
                    if (!(findViewCached(R.id.fabMenu) as FloatingActionMenu).isOpened()) View.INVISIBLE else View.VISIBLE
        } else {
            (findViewCached(R.id.fabChangeCurrentDutyButton) as FloatingActionButton).visibility = View.GONE
            (findViewCached(R.id.fabExceptionButton) as FloatingActionButton).visibility = View.GONE
        }
    }

    /**
     * A certified or past day runs from start to end of day. Today's uncertified log ends at now,
     * so the grid and list stop at the present.
     */
    private fun updateTimeRange(dd: IDriverDaily) {
        beginTime = dd.toStartOfDay()
        endTime = if (dd.isCertified || dd.isToday == false) dd.toEndOfDay() else DateTime.now()
    }

    /**
     * Fills the header and legends and recomputes allViolations for the current interval.
     */
    private fun updateHeaderInfo(mode: RegulationMode, dd: IDriverDaily, dailyHistory: List<IDriverHistory>) {
        (findViewCached(R.id.historyEditLegendsLL) as LinearLayout).visibility =
                if (mode == RegulationMode.ELD) View.VISIBLE else View.GONE

        allViolations = HosHistoryUtils.getViolations(dailyHistory, Interval(beginTime, endTime))

        (findViewCached(R.id.viewLogDateTV) as TextView).text = DateFormatter.formatDate(editDate)

        val startHourTvFormat = resources.getString(R.string.dl_start_hour_default)
        val hourFormat = getString(if (is24HourFormat) R.string.dl_start_hour_24hours_format else R.string.dl_start_hour_format)

        (findViewCached(R.id.cycleTV) as TextView).text = dd.getCycleFor(hosAlg.country).label
        val startHourTv = findViewCached(R.id.startHourTV) as TextView
        startHourTv.text = String.format(startHourTvFormat, beginTime.toString(hourFormat))

        val previousDay = hosAlg.getDriverDaily(editDate.minusDays(1))
        val deferral = findViewCached(R.id.tvOffDutyDeferral) as TextView
        // Uses the day 1 wording when this day has an off-duty deferral, and the day 2 wording
        // when only the previous day has one.
        if (dd.canOffDutyDeferral != null) {
            deferral.visibility = View.VISIBLE
            deferral.text = String.format(resources.getString(R.string.dl_off_duty_deferral), getString(R.string.day_1))
        } else if (previousDay.canOffDutyDeferral != null) {
            deferral.visibility = View.VISIBLE
            deferral.text = String.format(resources.getString(R.string.dl_off_duty_deferral), getString(R.string.day_2))
        } else {
            deferral.visibility = View.GONE
        }

        val puYmLegendTv = findViewCached(R.id.puYmLegendTv) as TextView
        puYmLegendTv.visibility = View.GONE

        // A null legend leaves the text view hidden.
        val puYmEvents = appComponent.puYmLegendBuilder.build(dailyHistory)

        puYmEvents?.let {
            puYmLegendTv.visibility = View.VISIBLE
            puYmLegendTv.text = it
        }
    }

    /**
     * The open-ended marker DateFormatter.ongoingEndTime is shown as now, so an ongoing record
     * gets a growing duration and a real end label.
     */
    private fun updateHandleLabels() {
        val proxyEndTime = if (getRightHandleTime() == DateFormatter.ongoingEndTime) DateTime.now() else getRightHandleTime()
        val duration = Interval(getLeftHandleTime(), proxyEndTime).toDuration()
        (findViewCached(R.id.editOnGridDurationHandleEt) as TextView).text = DateFormatter.formatDuration(duration)
        (findViewCached(R.id.editOnGridLeftHandleTimeTv) as TextView).text = DateFormatter.formatTime(getLeftHandleTime(), this.is24HourFormat)
        (findViewCached(R.id.editOnGridRightHandleTimeTv) as TextView).text = DateFormatter.formatTime(proxyEndTime, this.is24HourFormat)
        selectStatusRadio()
    }

    /**
     * The right arrow is disabled on today. The left arrow stays enabled while editDate is no
     * earlier than today minus cycleMax − 1 days. For Alberta's 3, left works on today, today−1
     * and today−2, so the earliest day reachable is today−3. Other cycles use the larger of the
     * day's cycle length and the account's minimum log days.
     */
    private fun updateNavArrows() {
        val dailyDriver = hosAlg.getDriverDaily(editDate)
        val cycle = userPrefs.cycle
        val daysInCycle = DriverDailyManager.daysInCycle(dailyDriver, hosAlg.country)

        val cycleMax = when (cycle) {
            Cycle.Alberta -> 3
            else -> maxOf(daysInCycle, acctPropUtils.minLogDays)
        }
        (findViewCached(R.id.viewLogRightArrowIB) as ImageButton).isEnabled = editDate != hosAlg.toLocalDate(DateTime.now())
        (findViewCached(R.id.viewLogLeftArrowIB) as ImageButton).isEnabled = editDate >= hosAlg.toLocalDate(DateTime.now()).minusDays(cycleMax - 1)
    }

    /**
     * Hands the day's daily record to the grid and, for a certified day, disables the list
     * container.
     */
    private fun updateGridAndDaily() {
        val dd = hosAlg.getDriverDaily(editDate)
        (findViewCached(R.id.gridView) as GridView).setDaily(dd).invalidate()
        if (dd.isCertified) {
            disableListView()
        }
    }

    private fun disableListView() {
        (findViewCached(R.id.llListView) as LinearLayout).isEnabled = false
    }

    /**
     * A new adapter is created on every refresh, so groups start out collapsed again after each
     * refresh.
     */
    private fun setupLogList(listDailyHistory: Map<Long, IDriverHistory>) {
        logExpandableAdapter = LogExpandableAdapter(buildGroups(listDailyHistory.values))
        logExpandableAdapter.dataSet = listDailyHistory

        (findViewCached(R.id.list) as RecyclerView).layoutManager = WrapContentLinearLayoutManager(requireContext())
        (findViewCached(R.id.list) as RecyclerView).adapter = logExpandableAdapter
    }

    /**
     * Builds one list group per record, titled with its id and holding its past versions as
     * children. A record is added whenever it is active or has no active edit. With show-all off,
     * only records passing isSpecialEventType reach the status switch, which may add them again. A
     * LinkedHashMap keeps a key's first insertion position when the key is reassigned, so groups
     * follow the order of collection.
     */
    private fun buildGroups(collection: Collection<IDriverHistory>): List<HistoryExpandableGroup> {
        val algorithm = userSession.hosAlgorithm

        val dataSet = LinkedHashMap<IDriverHistory, List<HistoryId>>()
        for (history in collection) {
            if ((history.recordStatus == RecordStatus.Active) ||
                    (HosHistoryUtils.findActiveEdit(algorithm, history) == null)) {
                dataSet[history] = buildRowItems(history.regulationMode, algorithm, history)
            }

            if (!userPrefs.showAllEvents && !isSpecialEventType(history.eventType))
                continue

            if ((history.recordStatus == RecordStatus.Active) ||
                    (!HosHistoryUtils.isEditPending(algorithm, history))) {
                when (history.recordStatus) {

                    RecordStatus.Active -> dataSet[history] = buildRowItems(history.regulationMode, algorithm, history)
                    RecordStatus.InactiveChanged,
                    RecordStatus.InactiveChangeRejected,
                    RecordStatus.InactiveChangeRequested ->
                        if (HosHistoryUtils.findActiveEdit(algorithm, history) == null)
                            dataSet[history] = buildRowItems(history.regulationMode, algorithm, history)
                    else -> {
                    }
                }
            }
        }

        val p = mutableListOf<HistoryExpandableGroup>()
        for ((key, value) in dataSet.entries) {
            p.add(HistoryExpandableGroup(key.id.toString(), value))
        }
        return p
    }

    /**
     * Only ELD-mode records get children here; each past version becomes a HistoryId child.
     */
    private fun buildRowItems(mode: RegulationMode, algorithm: IHosAlgorithm, history: IDriverHistory): List<HistoryId> {
        return if (RegulationMode.ELD == mode) {
            HosHistoryUtils.getEditHistory(algorithm, history).map { ph -> HistoryId(ph.id) }
        } else {
            emptyList()
        }
    }

    /**
     * Rebuilds the co-driver chips from scratch on each refresh and hides the section when there
     * are none.
     */
    private fun updateCoDrivers(dd: IDriverDaily) {
        (findViewCached(R.id.chipGroupCoDrivers) as ChipGroup).removeAllViews()
        when {
            dd.coDriverHistory.isEmpty() -> {
                (findViewCached(R.id.llCoDrivers) as LinearLayout).visibility = View.GONE
                dd.coDriverHistory.joinToString(", ") { it.displayName }
            }
            else -> {
                (findViewCached(R.id.llCoDrivers) as LinearLayout).visibility = View.VISIBLE
                for (user in dd.coDriverHistory) {
                    val chip = Chip(ContextThemeWrapper(requireContext(), R.style.Widget_MaterialComponents_Chip_Entry))
                    chip.text = user.displayName
                    (findViewCached(R.id.chipGroupCoDrivers) as ChipGroup).addView(chip)
                }
            }
        }
    }

    private fun updateViolations() {
        (findViewCached(R.id.llViolationsParent) as LinearLayout).visibility = if (allViolations.isEmpty()) View.GONE else View.VISIBLE
        val layout = findViewCached(R.id.llViolationsWrapper) as LinearLayout
        showViolations(allViolations, layout)
    }

    /**
     * The exception flags go through the US table for USA and the Canada table for any other
     * country, and each result becomes a chip. The section hides when none apply.
     */
    private fun updateExceptions() {
        val daily = hosAlg.getDriverDaily(editDate)
        val exceptions = if (country == Country.USA) {
            HosException.usExceptions(daily.exceptionFlags)
        } else {
            HosException.canadaExceptions(daily.exceptionFlags)
        }

        (findViewCached(R.id.chipGroupExceptions) as ChipGroup).removeAllViews()
        (findViewCached(R.id.llExceptions) as LinearLayout).visibility = if (exceptions.isEmpty()) View.GONE else View.VISIBLE
        for (e in exceptions) {
            val exceptionText = AppUtils.getStringByName(appContext, e.summaryResourceName, e.summary)
            val chip = Chip(ContextThemeWrapper(requireContext(), R.style.Widget_MaterialComponents_Chip_Entry))
            chip.text = exceptionText
            (findViewCached(R.id.chipGroupExceptions) as ChipGroup).addView(chip)
        }
    }

    private fun showViolations(violations: List<IDriverViolation>, layout: LinearLayout) {
        dlViolationCircle.render(violations, layout)
    }

    /**
     * Keeps violations whose timestamp lies in the shown day's interval, start included and end
     * excluded as Joda Interval.contains defines it. It runs once per list row.
     */
    fun filterViolations(list: SortedSet<IDriverViolation>): List<IDriverViolation> {
        val logInterval = Interval(beginTime, endTime)

        return list
                .filterTo(mutableListOf()) { logInterval.contains(it.timestamp) }
    }

    /**
     * Removing pending ticks first keeps a repeated onResume from starting two timers.
     */
    private fun scheduleRefresh() {
        handler.removeMessages(0)
        handler.sendEmptyMessageDelayed(0, REFRESH_DELAY_MS.millis)
    }

    private fun cancelRefresh() {
        // A null token removes every message and callback, so a refresh queued by handleMessage
        // cannot fire after onPause.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The edit panel and the event list are never shown together; isPastEvent picks which one is
     * visible.
     */
    private fun toggleEditPanel() {
        (findViewCached(R.id.editEventsOnGridLL) as LinearLayout).visibility = if (isPastEvent) View.VISIBLE else View.GONE
        (findViewCached(R.id.logsViewLL) as LinearLayout).visibility = if (isPastEvent) View.GONE else View.VISIBLE
    }

    /**
     * True for the numeric type codes listed and for power-on/off types. With show-all off, only
     * these records can be added again by buildGroups' status check.
     */
    private fun isSpecialEventType(type: EventType): Boolean {
        return type.type == 1
                || type.type == 2
                || type.type == 3
                || type.type == 4
                || type.type == 5
                || type.isPowerOnOrOff
                || type.type == 8
    }

    private fun selectStatusRadio() {
        // RadioGroup.check(-1) calls the listener even when nothing is checked, and the listener
        // assigns this field again, so check only a change.
        val id = when (editEventType) {
            EventType.OffDuty -> (findViewCached(R.id.offDutyEventCv) as RadioButton).id
            EventType.Sleeper -> (findViewCached(R.id.sleeperEventCv) as RadioButton).id
            EventType.Driving -> (findViewCached(R.id.drivingEventCv) as RadioButton).id
            EventType.OnDuty -> (findViewCached(R.id.onDutyEventCv) as RadioButton).id
            EventType.WaitingAtSite -> (findViewCached(R.id.waitingAtWellEventCv) as RadioButton).id
            else -> -1
        }
        val radioGroup = findViewCached(R.id.statusRadioGroup) as RadioGroup
        if (radioGroup.checkedRadioButtonId != id) radioGroup.check(id)
    }

    /**
     * Checks the edit panel in a fixed order and stops at the first failure, showing a toast, a
     * field error or a dialog. The checks are: a status is chosen; Driving has an odometer; then,
     * in ELD mode, a trimmed location of at least MIN_LOCATION_LENGTH characters, no overlap
     * outside debug mode, and a reason other than the placeholder. Only on success does it copy
     * location, note and odometer into the fields that saveEdit reads.
     */
    private fun validateInputs(odometerValue: Double?): Boolean {
        val eventType = editEventType
        if (eventType == null) {
            Toast.makeText(appContext, getString(R.string.es_error_message_status_unselected), Toast.LENGTH_LONG).show()
            return false
        } else if (eventType == EventType.Driving && odometerValue == null) {
            (findViewCached(R.id.editEventOdometerEt) as TextInputEditText).error = getString(R.string.es_error_odometer_empty)
            (findViewCached(R.id.editEventOdometerEt) as TextInputEditText).requestFocus()
            return false
        } else {
            val location: CharSequence = (findViewCached(R.id.editEventLocationEt) as TextInputEditText).text ?: ""
            // For example, ' abcd ' trims to 4 characters and is rejected, while 'abcde' passes.
            if (regulationMode == RegulationMode.ELD && location.trim().length < MIN_LOCATION_LENGTH) {
                (findViewCached(R.id.editEventLocationEt) as TextInputEditText).error = getString(R.string.es_error_message_location_too_short)
                (findViewCached(R.id.editEventLocationEt) as TextInputEditText).requestFocus()
                return false
            } else if (!debugMode && regulationMode == RegulationMode.ELD && eventType != EventType.Remark
                    && logFragmentViewModel.hasOverlap(getLeftHandleTime(), getRightHandleTime(), currentTime)) {
                ErrorDialogFragment.newInstance(appContext.getString(R.string.error_shortening_of_prior_driving_message))
                        .show(requireFragmentManager(), "ErrorDialog")
                return false
            } else if (regulationMode == RegulationMode.ELD && editReason == appContext.getString(R.string.select_reason_for_edit)) {
                ErrorDialogFragment.newInstance(appContext.getString(if (editReason.isBlank())
                    R.string.scd_reason_error else R.string.scd_reason_not_selected)).show(requireFragmentManager(), null)
                return false
            }

            editLocation = (findViewCached(R.id.editEventLocationEt) as TextInputEditText).text.toString().trim()
            editNote = (findViewCached(R.id.editEventNoteEt) as TextInputEditText).text.toString().trim()

            val asset = equipmentUtil.getAsset(editedHistory?.assetId ?: 0L)

            // Stored in kilometres; a missing value is saved as 0.0 converted from the user's
            // units.
            odometer = OdometerCalculator.toKilometers((odometerValue ?: 0.0), userPrefs.odometerUnits, asset)

            return true
        }
    }

    /**
     * Returns the cached view for an id, looking it up in the current view on first use. It
     * returns null before onCreateView and after onDestroyView, and callers' non-null casts then
     * throw, so it may only be used while the view exists. Null results are not cached, so a later
     * call tries again.
     */
    private fun findViewCached(id: Int): View? {
        var view = cachedViews[id]
        if (view == null) {
            view = getView()?.findViewById(id) ?: return null
            cachedViews[id] = view
        }
        return view
    }

    /**
     * Group whose title is the record id as a string. LogExpandableAdapter parses it back with
     * toLong to find the record.
     */
    private class HistoryExpandableGroup(title: String, parcelableHistories: List<HistoryId>)
        : ExpandableGroup<HistoryId>(title, parcelableHistories)

    /**
     * Views shared by group and child rows, which lets bindRow fill either kind. Both holders
     * inflate the same row layout.
     */
    private interface HistoryRowViews {
        val beginTimeTv: TextView
        val durationTv: TextView
        val dutyChip: Chip
        val locationTv: TextView
        val odometerTv: TextView
        val notesTv: TextView
        val cycleResetStatusTv: TextView
        val cycleResetTimestampTv: TextView
        val cycleHoursTv: TextView
        val cycleTextTv: TextView
        val deleteButton: Button
        val editButton: Button
        val violationsLayout: LinearLayout
        val cycleResetLayout: LinearLayout
        val nonCycleResetLayout: LinearLayout
    }

    /**
     * Expand and collapse swap the two buttons, so only the action that applies is visible.
     */
    private class HistoryGroupViewHolder(row: View) : GroupViewHolder(row), HistoryRowViews {
        val rowNumberTv: TextView = row.findViewById(R.id.listViewRowNumTV)
        override val beginTimeTv: TextView = row.findViewById(R.id.listViewBeginTimeTV)
        override val durationTv: TextView = row.findViewById(R.id.listViewDurationTV)
        override val dutyChip: Chip = row.findViewById(R.id.listViewDutyChip)
        override val locationTv: TextView = row.findViewById(R.id.listViewLocationTV)
        override val odometerTv: TextView = row.findViewById(R.id.listViewOdometerTV)
        override val notesTv: TextView = row.findViewById(R.id.listViewNotesTV)
        override val cycleResetStatusTv: TextView = row.findViewById(R.id.tvCycleResetStatus)
        override val cycleResetTimestampTv: TextView = row.findViewById(R.id.tvCycleResetTimestamp)
        override val cycleHoursTv: TextView = row.findViewById(R.id.tvCycleHours)
        override val cycleTextTv: TextView = row.findViewById(R.id.tvCycleText)
        /**
         * Looked up as MaterialButtonCompat and exposed as a plain Button.
         */
        override val deleteButton: Button = row.findViewById<MaterialButtonCompat>(R.id.deleteEventsBtn)
        override val editButton: Button = row.findViewById<MaterialButtonCompat>(R.id.editEventsBtn)
        val expandButton: Button = row.findViewById(R.id.expandEditHistoryBtn)
        val collapseButton: Button = row.findViewById(R.id.collapseEditHistoryBtn)
        override val violationsLayout: LinearLayout = row.findViewById(R.id.llViolationsWrapper)
        override val cycleResetLayout: LinearLayout = row.findViewById(R.id.listViewCycleResetLL)
        override val nonCycleResetLayout: LinearLayout = row.findViewById(R.id.listViewNonCycleResetLL)
        val editHistoryLayout: LinearLayout = row.findViewById(R.id.llEditHistory)

        override fun expand() {
            super.expand()
            expandButton.visibility = View.GONE
            collapseButton.visibility = View.VISIBLE
        }

        override fun collapse() {
            super.collapse()
            expandButton.visibility = View.VISIBLE
            collapseButton.visibility = View.GONE
        }
    }

    private class HistoryChildViewHolder(row: View) : ChildViewHolder(row), HistoryRowViews {
        private val rowNumberTv: TextView = row.findViewById(R.id.listViewRowNumTV)
        override val beginTimeTv: TextView = row.findViewById(R.id.listViewBeginTimeTV)
        override val durationTv: TextView = row.findViewById(R.id.listViewDurationTV)
        override val dutyChip: Chip = row.findViewById(R.id.listViewDutyChip)
        override val locationTv: TextView = row.findViewById(R.id.listViewLocationTV)
        override val odometerTv: TextView = row.findViewById(R.id.listViewOdometerTV)
        override val notesTv: TextView = row.findViewById(R.id.listViewNotesTV)
        override val cycleResetStatusTv: TextView = row.findViewById(R.id.tvCycleResetStatus)
        override val cycleResetTimestampTv: TextView = row.findViewById(R.id.tvCycleResetTimestamp)
        override val cycleHoursTv: TextView = row.findViewById(R.id.tvCycleHours)
        override val cycleTextTv: TextView = row.findViewById(R.id.tvCycleText)
        override val deleteButton: Button = row.findViewById<MaterialButtonCompat>(R.id.deleteEventsBtn)
        override val editButton: Button = row.findViewById<MaterialButtonCompat>(R.id.editEventsBtn)
        private val expandButton: Button = row.findViewById(R.id.expandEditHistoryBtn)
        private val collapseButton: Button = row.findViewById(R.id.collapseEditHistoryBtn)
        override val violationsLayout: LinearLayout = row.findViewById(R.id.llViolationsWrapper)
        override val cycleResetLayout: LinearLayout = row.findViewById(R.id.listViewCycleResetLL)
        override val nonCycleResetLayout: LinearLayout = row.findViewById(R.id.listViewNonCycleResetLL)
        val editHistoryLayout: LinearLayout = row.findViewById(R.id.llEditHistory)
    }

    /**
     * Binds groups to current records and children to their past versions. dataSet must be
     * assigned right after construction, because both bind paths read it.
     */
    private inner class LogExpandableAdapter(groups: List<HistoryExpandableGroup>)
        : ExpandableRecyclerViewAdapter<HistoryGroupViewHolder, HistoryChildViewHolder>(groups) {

        /**
         * Record lookup by id, assigned by setupLogList right after the adapter is created.
         */
        lateinit var dataSet: Map<Long, IDriverHistory>

        private val tag = "ViewLogRecyclerAdapter"

        /**
         * Prints hours, then minutes with at least two digits, so 65 minutes prints as '1h 05m'.
         */
        private val durationFormatter: PeriodFormatter = PeriodFormatterBuilder()
                .appendHours()
                .appendSuffix("h ")
                .printZeroAlways()
                .minimumPrintedDigits(2)
                .appendMinutes()
                .appendSuffix("m")
                .toFormatter()

        override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): HistoryGroupViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_row_view_log, parent, false)
            return HistoryGroupViewHolder(view)
        }

        override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): HistoryChildViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_row_view_log, parent, false)
            return HistoryChildViewHolder(view)
        }

        override fun onBindGroupViewHolder(holder: HistoryGroupViewHolder, flatPosition: Int, group: ExpandableGroup<*>) {
            Log.d(tag, "Element $flatPosition set.")
            val historyGroup = group as HistoryExpandableGroup
            // The group title is parsed back into the record id to fetch the record from dataSet.
            val view = bindRow(holder.itemView, holder, dataSet[historyGroup.title.toLong()])
            // The flat position counts expanded child rows above this one too, so numbers shift as
            // groups open.
            holder.rowNumberTv.text = (flatPosition + 1).toString()
            // INVISIBLE rather than GONE keeps the row's space whether or not the record has past
            // versions. Both the expand and collapse buttons route to the holder's click, which
            // toggles the group.
            holder.editHistoryLayout.visibility = if (historyGroup.itemCount != 0) View.VISIBLE else View.INVISIBLE
            holder.expandButton.setOnClickListener { holder.onClick(view) }
            holder.collapseButton.setOnClickListener { holder.onClick(view) }
        }

        override fun onBindChildViewHolder(holder: HistoryChildViewHolder, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int) {
            val historyId = (group.items[childIndex] as HistoryId).id
            // Past versions may lie outside the day's filtered map, so the algorithm is asked by
            // id as a fallback.
            val history = dataSet[historyId]
            bindRow(holder.itemView, holder, history ?: hosAlg.getHistoryById(historyId))
            // Child rows show past versions, so they never offer edit, delete or their own history.
            holder.editButton.visibility = View.INVISIBLE
            holder.deleteButton.visibility = View.INVISIBLE
            holder.editHistoryLayout.visibility = View.INVISIBLE
        }

        /**
         * Fills one row from a record, clipping its times to the shown day, and wires its edit and
         * delete buttons. A null record throws NullPointerException.
         */
        private fun bindRow(view: View, rows: HistoryRowViews, item: IDriverHistory?): View {
            val history = item ?: throw NullPointerException()
            val daily = hosAlg.getDriverDaily(editDate)
            val isActive = history.recordStatus == RecordStatus.Active
            val cycleResetTime = history.calc.cycleResetTimestamp
            // A cycle-reset timestamp inside the shown day turns on the reset block and tints the
            // row blue.
            val isCycleReset = cycleResetTime != null && Interval(beginTime, endTime).contains(cycleResetTime)

            rows.nonCycleResetLayout.visibility = View.VISIBLE
            rows.cycleResetLayout.visibility = if (isCycleReset) View.VISIBLE else View.GONE
            if (isCycleReset) {
                // The reset's hour count comes from the day's break limit for the user's country.
                // Whether it shows as used comes from a user setting.
                val standardHours = daily.getDriveLimits(country).breakLimit.standardHours
                val status = if (userPrefs.isCycleResetUsed) getString(R.string.used) else getString(R.string.not_used)
                rows.cycleResetStatusTv.text = status.toUpperCase()
                rows.cycleHoursTv.text = standardHours.toString()
                rows.cycleResetTimestampTv.text = DateFormatter.formatTime(cycleResetTime!!, is24HourFormat)
                rows.cycleTextTv.text = String.format(getString(R.string.dl_cycle_text), standardHours)
                view.setBackgroundColor(resources.getColor(R.color.blue50))
            }

            // Rows are clipped to the shown day: a record from 22:00 the day before to 02:00 shows
            // 00:00 with a duration of 2h 00m.
            val rowBegin = maxDateTime(history.startTime, beginTime)
            val rowEnd = minDateTime(history.endTime, endTime)
            rows.beginTimeTv.text = DateFormatter.formatTime(rowBegin, is24HourFormat)
            // A zero-length record shows no duration at all.
            if (history.getDuration().isEqual(Duration.ZERO)) {
                rows.durationTv.text = ""
            } else {
                rows.durationTv.text = durationFormatter.print(Duration(rowBegin, rowEnd).toPeriod())
            }

            val label = AppUtils.getStringByName(appContext, history.eventType.labelResourceName, history.eventType.label)
            // In ELD mode, an active edited ELD record gets a blue asterisk and an inactive record
            // gets its status after a slash. Other modes show the bare label.
            val dutyText = if (RegulationMode.ELD == regulationMode)
                (if (history.regulationMode == RegulationMode.ELD && history.isEdited && isActive) "<font color='#0000EE'>*</font>" else "") +
                        label + (if (isActive) "" else "/" + history.recordStatus.label)
            else
                label
            rows.dutyChip.text = dutyText.fromHtml()
            // The chip is green for Driving, blue for OnDuty and grey for every other type.
            rows.dutyChip.setChipBackgroundColorResource(when (history.eventType) {
                EventType.Driving -> R.color.time_remaining_material_green
                EventType.OnDuty -> R.color.blue500
                else -> R.color.grey600
            })

            if (history.recordStatus == RecordStatus.Active) {
                applyActiveStyle(rows)
            } else {
                applyInactiveStyle(rows)
            }

            // A driving record that began before the shown day shows no location on this day.
            rows.locationTv.text = if (history.eventType == EventType.Driving && history.startTime < beginTime) "" else history.location

            val unitLabel = userPrefs.odometerUnits.label
            // ELD mode shows the absolute reading in user units with one decimal. Otherwise
            // driving rows show distance driven and other rows show zero.
            rows.odometerTv.text = if (RegulationMode.ELD == regulationMode) {
                val odometerValue = AppUtils.convertDistance(
                        OdometerCalculator.applyOffset(history.odometer, equipmentUtil.getAsset(history.assetId)),
                        OdometerUnits.KILOMETERS, userPrefs.odometerUnits)
                String.format(Locale.US, "%.1f", odometerValue) + " " + unitLabel
            } else if (history.eventType == EventType.Driving) {
                "${OdometerCalculator.distanceDriven(history, daily, hosAlg.histories, userPrefs.odometerUnits)}  $unitLabel"
            } else {
                "0 $unitLabel"
            }
            rows.notesTv.text = history.note

            // max is the larger of the cycle length at the start of the day and the account's
            // minimum log days.
            val firstDaily = hosAlg.getDriverDailyAt(beginTime)
            val max = Math.max(DriverDailyManager.daysInCycle(firstDaily, hosAlg.country), acctPropUtils.minLogDays)
            // The delete button, and so the confirmation flow, exists only in debug mode.
            rows.deleteButton.visibility = if (devicePrefs.isDebugMode()) View.VISIBLE else View.GONE
            showViolations(filterViolations(history.calc.violations), rows.violationsLayout)

            // Records starting at epoch 0, or ending more than max days before this day's start,
            // hide the edit button.
            val isOutOfRange = history.startTime == DateTime(0L) || history.endTime < daily.toStartOfDay().minusDays(max)
            val isPendingChange = history.recordStatus == RecordStatus.InactiveChangeRejected
                    || history.recordStatus == RecordStatus.InactiveChangeRequested
            val isInactiveAutoDriving = !isActive && history.recordOrigin == RecordOrigin.Auto && history.eventType == EventType.Driving
            rows.editButton.visibility = if (isOutOfRange) View.INVISIBLE else View.VISIBLE
            // Edit is disabled on a certified day, for inactive automatic driving, and while a
            // change is requested or rejected.
            rows.editButton.isEnabled = !(daily.isCertified || isInactiveAutoDriving || isPendingChange)
            rows.editButton.setOnClickListener {
                if (!DebounceGuard.isRapidRepeat()) {
                    // The record's own start date is checked, so editing a record from a certified
                    // earlier day asks to uncertify that day first.
                    val historyDailyDate = history.startTime.toLocalDate()
                    val historyDaily = hosAlg.getDriverDaily(historyDailyDate)
                    // The waiting-at-site option follows the exemptions of the shown day before
                    // the edit opens.
                    val exemptions = HosExemptions(daily, country)
                    (findViewCached(R.id.waitingAtWellEventCv) as RadioButton).visibility =
                            if (exemptions.allowsWaitingAtSite) View.VISIBLE else View.GONE
                    if (historyDaily.isCertified) {
                        val bundle = Bundle()
                        bundle.putString("message", resources.getString(R.string.uncertify_log_message_previous_day))
                        UncertifyLogDialog.newInstance(historyDailyDate, bundle)
                                .show(requireFragmentManager(), "ConfirmUncertifyDialog")
                    } else {
                        showEditDialog(history)
                    }
                }
            }
            rows.deleteButton.setOnClickListener {
                if (!DebounceGuard.isRapidRepeat()) {
                    val bundle = Bundle()
                    // The record id travels in the confirmation dialog's bundle. onActivityResult
                    // reads it under the same key from the result intent.
                    bundle.putSerializable(EXTRA_HISTORY_TO_DELETE, history.id)
                    val dialog = ConfirmationDialog.newInstance(getString(R.string.delete_event),
                            getString(R.string.delete_event_message), bundle)
                    dialog.setTargetFragment(this@ViewLogFragment, DELETE_HISTORY_REQUEST_CODE)
                    dialog.show(requireFragmentManager(), null)
                }
            }
            return view
        }

        /**
         * Active rows get normal text, and strike-through is cleared by masking out just that
         * flag, keeping the other paint flags.
         */
        private fun applyActiveStyle(rows: HistoryRowViews) {
            for (textView in listOf(rows.beginTimeTv, rows.durationTv, rows.dutyChip, rows.locationTv, rows.notesTv)) {
                textView.setTypeface(null, Typeface.NORMAL)
                textView.paintFlags = textView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        }

        /**
         * Inactive rows are italic and struck through. The bitwise OR keeps the view's other paint
         * flags.
         */
        private fun applyInactiveStyle(rows: HistoryRowViews) {
            for (textView in listOf(rows.beginTimeTv, rows.durationTv, rows.dutyChip, rows.locationTv, rows.notesTv)) {
                textView.setTypeface(null, Typeface.ITALIC)
                textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
    }

    private object UserNameMapper : Function1<IUser, String> {
        override fun invoke(user: IUser): String = user.displayName
    }
    
    private class ClickForwarder(
        private val holder: HistoryGroupViewHolder,
        private val view: View
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            holder.onClick(view)
        }
    }
    
    private class ClickForwarderSecond(
        private val holder: HistoryGroupViewHolder,
        private val view: View
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            holder.onClick(view)
        }
    }
    
    private class EditEventTypeObserver(
        private val fragment: ViewLogFragment,
        initialValue: EventType?
    ) : ObservableProperty<EventType?>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: EventType?, newValue: EventType?) {
            val gridView = fragment.requireView().findViewById<GridView>(R.id.gridView)
            gridView.setEditEventType(newValue)
        }
    }

    companion object {

        /**
         * Time between automatic refreshes.
         */
        private val REFRESH_DELAY_MS = Duration.standardMinutes(1)

        /**
         * These request codes tell apart the two time pickers in onTimeSelected and the two
         * result-returning dialogs in onActivityResult.
         */
        private const val LEFT_HANDLE_PICKER_REQUEST_CODE = 3
        private const val RIGHT_HANDLE_PICKER_REQUEST_CODE = 4
        private const val ADD_EXCEPTION_REQUEST_CODE = 1
        private const val DELETE_HISTORY_REQUEST_CODE = 2
        private const val EXTRA_HISTORY_TO_DELETE = "history_to_delete"

        /**
         * Minimum trimmed location length that validateInputs accepts in ELD mode.
         */
        private const val MIN_LOCATION_LENGTH = 5

        /**
         * Argument key for the date string. It equals the activity's extra key but lives in the
         * fragment's own arguments bundle.
         */
        private const val ARG_VIEW_DATE = "viewDate"

        /**
         * When the day's exemptions restrict duty statuses, Driving maps to OnDuty and
         * WaitingAtSite or Sleeper map to OffDuty. Otherwise the type is returned unchanged.
         */
        fun defaultEventType(dailyDriver: IDriverDaily, country: Country, eventType: EventType): EventType {
            val ex = HosExemptions(dailyDriver, country)
            if (ex.restrictsDutyStatuses) {
                if (eventType == EventType.Driving) {
                    return EventType.OnDuty
                } else if (eventType == EventType.WaitingAtSite || eventType == EventType.Sleeper) {
                    return EventType.OffDuty
                }
            }

            return eventType
        }

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param date date to display logs for
         * @return A new instance of fragment ViewLogFragment.
         */
        fun newInstance(date: LocalDate?): ViewLogFragment {
            // Stores the date as an ISO string, or an empty string for null, which onCreate turns
            // into today.
            val fragment = ViewLogFragment()
            val args = Bundle()
            args.putSerializable(ARG_VIEW_DATE, date?.toString() ?: "")
            fragment.arguments = args
            return fragment
        }
    }
}
