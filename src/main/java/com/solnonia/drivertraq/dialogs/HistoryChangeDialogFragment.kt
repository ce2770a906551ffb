/*
 * Shows one requested driver-history record, looked up by the id in the fragment arguments, and
 * lets the user accept it, reject it or only view it. onCreate takes its services from
 * appComponent. onCreateDialog then reads the arguments, loads the record and fills the common
 * rows. It calls at most one populate helper, chosen by whether the record belongs to the current
 * driver or by its record origin. onStart replaces the button click handlers so a failed check
 * keeps the dialog open, and a passing click saves the note as the record's comment and hands the
 * record to DriverHistoryManager.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RecordOrigin
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.driverhistory.DriverHistoryManager
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.HosHistoryUtils
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.UserUtils
import org.joda.time.DateTime
import java.util.Locale

/**
 * AlertDialog for displaying pertinent event information of a requested history change.
 */
class HistoryChangeDialogFragment : BaseDialogFragment() {

    /**
     * Prefixes the messages of the exceptions thrown from onCreateDialog.
     */
    private val tag = HistoryChangeDialogFragment::class.java.simpleName

    private lateinit var driverHistoryDbHelper: DriverHistoryProvider

    /**
     * Set from the system clock setting in onCreateDialog before any populate helper runs, because
     * every date shown here, including those in the helpers, is formatted with it.
     */
    private var is24HourFormat: Boolean = false

    /**
     * Server id of the session user. A record with this driverId takes the unidentified branch and
     * is exempt from the driving-shortening check on accept.
     */
    private var driverId: Long = 0

    /**
     * Assigned from the arguments in onCreateDialog and read again by the click handler in
     * onStart, so it relies on the dialog having been created first.
     */
    private lateinit var changeType: ChangeType

    private lateinit var equipmentUtil: AssetManager

    private lateinit var devicePrefs: VtDevicePreferences

    /**
     * onCreateDialog throws rather than leave this unset, so later code can use it without a
     * check.
     */
    private lateinit var requestedHistory: IDriverHistory

    /**
     * Hidden until the positive click finds the note empty.
     */
    private lateinit var inputValidationTv: TextView

    /**
     * When true, the ELD driving-shortening check on accept is skipped entirely.
     */
    private var debugMode: Boolean = false

    private lateinit var userUtils: UserUtils

    /**
     * Its visibility decides two things: whether a note is required on the positive click, and
     * whether onCancel toggles the soft keyboard.
     */
    private lateinit var noteEt: EditText

    /**
     * Null when no asset matches the record's vehicleId. It is passed as is to every
     * withAssetOffset call.
     */
    private var equipmentAsset: IAsset? = null

    /**
     * Each value's title resource serves as both the dialog title and, lowercased and cut at the
     * first space, the verb in the confirmation message. VIEW also hides the note field and gets
     * no positive button.
     */
    enum class ChangeType(val dialogTitleResId: Int) {
        ACCEPT(R.string.es_dialog_accept_title),
        REJECT(R.string.es_dialog_reject_title),
        VIEW(R.string.es_dialog_view_title)
    }

    /**
     * These services must be fetched before onCreateDialog, which reads devicePrefs and
     * driverHistoryDbHelper straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        devicePrefs = appComponent.devicePreferences
        driverHistoryDbHelper = appComponent.driverHistoryProvider
        equipmentUtil = appComponent.assetManager
        debugMode = devicePrefs.isDebugMode
        userUtils = appComponent.userUtils
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val themeResId = devicePrefs.themeResId
        // Inflating through a ContextThemeWrapper makes the layout follow the theme stored in the
        // device preferences.
        val layoutInflater = LayoutInflater.from(ContextThemeWrapper(activity, themeResId))
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_accept_history, null)

        val args = arguments ?: throw IllegalArgumentException("$tag Arguments are required")
        // Missing arguments default to VIEW. A name that matches no value makes valueOf throw
        // IllegalArgumentException.
        val changeTypeName = args.getString(CHANGE_TYPE_KEY, ChangeType.VIEW.name)
        changeType = ChangeType.valueOf(changeTypeName)
        is24HourFormat = DateFormat.is24HourFormat(appContext)

        val historyId = args.getLong(HISTORY_ID_KEY)
        // A missing record ends dialog creation with a RuntimeException instead of showing an
        // empty dialog.
        val historyOpt = driverHistoryDbHelper.findById(historyId)
        if (historyOpt != null) {
            requestedHistory = historyOpt as IDriverHistory
        } else throw RuntimeException("$tag requestedHistory")

        equipmentAsset = equipmentUtil.findAssetById(requestedHistory.vehicleId)
        val historyOrigin = requestedHistory.recordOrigin
        // The heading values are treated as kilometers and converted to this user-selected unit
        // before display.
        val units = userPreferenceUtil.odometerUnits

        inputValidationTv = dialogLayout.findViewById(R.id.input_validation)

        val fromChangesTV = dialogLayout.findViewById<TextView>(R.id.eventFromChangesTV)
        val noteChangesTV = dialogLayout.findViewById<TextView>(R.id.eventNoteChangesTV)
        val odometerChangesTV = dialogLayout.findViewById<TextView>(R.id.eventOdometerChangesTV)
        val reasonChangesTV = dialogLayout.findViewById<TextView>(R.id.eventReasonChangesTV)
        val startTimeChangesTV = dialogLayout.findViewById<TextView>(R.id.eventStartTimeChangesTV)
        val typeChangesTV = dialogLayout.findViewById<TextView>(R.id.eventTypeChangesTV)

        val actionMessageTV = dialogLayout.findViewById<TextView>(R.id.actionMessageTV)

        noteEt = dialogLayout.findViewById(R.id.noteET)

        // This requires an active session: the !! throws NullPointerException otherwise.
        with(appState.userSession!!) {
            val userPreferences = getUserPreferences()
            driverId = userPreferences.userServerId
        }

        //  Check if the drivers can receive Unidentified event and update with proper data
        val historyFrom = when {
            // The order matters. A record whose driverId equals the current user's is shown as
            // unidentified even if its origin is EditRequest or Driver. Only one helper runs, and
            // other origins get no extra rows, only their label.
            driverId == requestedHistory.driverId -> {
                populateUnidentifiedFields(dialogLayout)
                getString(R.string.unidentified)
            }
            historyOrigin == RecordOrigin.EditRequest -> {
                populateEditRequestFields(dialogLayout)
                getString(R.string.personnel)
            }
            historyOrigin == RecordOrigin.Driver -> {
                populateDriverFields(dialogLayout)
                getString(R.string.co_driver)
            }
            else -> historyOrigin.label
        }

        fromChangesTV.text = historyFrom
        noteChangesTV.text = requestedHistory.recordLabel

        // The same path is used for the original record in populateEditRequestFields: asset offset
        // first, then conversion from kilometers to the chosen unit.
        val historyOdometer = OdometerCalculator.withAssetOffset(requestedHistory.heading, equipmentAsset)
        val finalHistoryOdometer =
            AppUtils.convertOdometer(historyOdometer, OdometerUnits.KILOMETERS, units)

        val historyEventType = requestedHistory.getEventType()
        val labelResourceName = historyEventType.getLabelResourceName()
        val historyEventTypeLabel =
            AppUtils.getStringResource(appContext, labelResourceName, historyEventType.label)

        // Locale.US keeps the digits ASCII whatever the device locale. Math.round turns a
        // converted 123.6 into 124, followed by the unit label.
        odometerChangesTV.text = String.format(Locale.US, "%d %s", Math.round(finalHistoryOdometer), "${units.label}")
        reasonChangesTV.text = requestedHistory.source
        startTimeChangesTV.text = DateFormatter.formatDateTimeLong(requestedHistory.windowStart, is24HourFormat)
        typeChangesTV.text = historyEventTypeLabel

        val confirmationString = appContext.getString(R.string.es_confirmation_message)
        // The title is lowercased in the default locale and only the part before the first space
        // fills the message. A title of "Accept Event" would give "accept".
        val settingsValue = appContext.getString(changeType.dialogTitleResId).lowercase(Locale.getDefault())
        val confirmationMessage = String.format(confirmationString, settingsValue.substringBefore(" "))
        actionMessageTV.text = confirmationMessage

        val alertDialogBuilder = AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog_Large)
            .setView(dialogLayout)

        alertDialogBuilder.setTitle(changeType.dialogTitleResId)

        // A null listener here is replaced in onStart, so cancelling runs through onCancel.
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null)

        // VIEW hides the confirmation text and the note and adds no positive button, so it can
        // only be cancelled.
        when (changeType) {
            ChangeType.VIEW -> {
                actionMessageTV.visibility = View.GONE
                noteEt.visibility = View.GONE
            }
            else -> alertDialogBuilder.setPositiveButton(getString(R.string.yes), null)
        }

        return alertDialogBuilder.create()
    }

    /**
     * The buttons exist only once the dialog is shown, so the listeners are attached here. Setting
     * them directly on the buttons replaces AlertDialog's default handling, which would dismiss
     * the dialog on every click.
     */
    override fun onStart() {
        super.onStart()

        //  Override the positive button click to prevent dialog from closing
        val alertDialog = dialog as AlertDialog
        val positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE)
        val negativeButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE)

        positiveButton.setOnClickListener {

            //  restriction only works in 'production' mode, not in 'debug' mode
            //  user cannot accept event if it shortens event prior to Driving event
            //  unless current event is 'Remark' or the event is an unidentified one
            if (changeType == ChangeType.ACCEPT) {
                // An accept is blocked only when all of these hold: not debug mode, the selected
                // asset is in ELD mode, the event is not a Remark, the record is not the current
                // driver's, and its windowStart lies inside an automatic driving event, which is
                // checked by passing windowStart as both ends of the range. The error dialog then
                // appears and this dialog stays open.
                if (!debugMode) {
                    if (RegulationMode.ELD == appState.selectedAsset?.regulationMode) {
                        if (requestedHistory.getEventType() != EventType.Remark) {
                            if (driverId != requestedHistory.driverId) {
                                if (HosHistoryUtils.isInsideAutoDrivingEvent(algorithm.histories,
                                        requestedHistory.windowStart,
                                        requestedHistory.windowStart)) {
                                    val errorMessage = appContext.getString(R.string.error_shortening_of_prior_driving_message)
                                    ErrorDialogFragment.newInstance(errorMessage).show(requireFragmentManager(), "ErrorDialog")
                                    return@setOnClickListener
                                }
                            }
                        }
                    }
                }
            }


            val annotationEntered = noteEt.text.toString()

            // The note is visible for ACCEPT and REJECT only, and there text made only of
            // whitespace counts as empty. After an error the validation hint stays visible, and
            // focus returns to the note.
            if (noteEt.visibility != View.GONE) {
                if (TextUtils.isEmpty(annotationEntered.trim())) {
                    val errorMessage = resources.getString(R.string.es_error_message_annotation_empty)
                    ErrorDialogFragment.newInstance(errorMessage).show(requireFragmentManager(), "ActionAnnotationEmpty")
                    inputValidationTv.visibility = View.VISIBLE
                    noteEt.requestFocus()

                    return@setOnClickListener
                }
            }

            // The comment is set on the loaded record before the manager receives it. For VIEW
            // nothing further happens.
            requestedHistory.setComment(annotationEntered)

            // A new manager is built from userSession on each successful click.
            val driverHistoryManager = DriverHistoryManager(userSession)

            when (changeType) {
                ChangeType.ACCEPT -> {
                    driverHistoryManager.processRequestedHistory(requestedHistory)
                    // cancel rather than dismiss, so onCancel runs and handles the keyboard.
                    dialog!!.cancel()
                }
                ChangeType.REJECT -> {
                    driverHistoryManager.approveOrRejectHistory(requestedHistory)
                    dialog!!.cancel()
                }
                ChangeType.VIEW -> {
                }
            }
        }

        // Routes the negative button through cancel too, for the same onCancel handling.
        negativeButton.setOnClickListener {
            dialog!!.cancel()
        }
    }

    /**
     * toggleSoftInput flips the keyboard state rather than forcing it shown or hidden, and is
     * called only when the note field was on screen.
     */
    override fun onCancel(dialog: DialogInterface) {
        if (noteEt.visibility == View.VISIBLE) {
            (appContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).
                    toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }
        super.onCancel(dialog)
    }

    /**
     * Fills the unidentified-event rows: start and end location, end time, distance, VIN and
     * equipment. It shows those rows and hides the plain odometer row.
     */
    private fun populateUnidentifiedFields(dialogLayout: View) {
        with (dialogLayout) {

            val eventEndTimeTV = findViewById<TextView>(R.id.eventEndTimeTV)
            val eventLocationFromTV = findViewById<TextView>(R.id.eventLocationFromTV)
            val eventLocationToTV = findViewById<TextView>(R.id.eventLocationToTV)
            val eventVehicleMilesTV = findViewById<TextView>(R.id.eventVehicleMilesTV)
            val eventVinTV = findViewById<TextView>(R.id.eventVinTV)
            val eventEquipmentIdTV = findViewById<TextView>(R.id.eventEquipmentIdTV)

            eventLocationFromTV.text = requestedHistory.description

            val vin = requestedHistory.vin

            // A single leading minus sign is dropped from the VIN before display.
            val vinFinal = if (vin.startsWith("-")) requestedHistory.vin.substring(1) else requestedHistory.vin

            eventVinTV.text = vinFinal
            val equip = equipmentUtil.findAssetById(requestedHistory.vehicleId)
            // When no asset matches, name is null and the TextView shows nothing.
            eventEquipmentIdTV.text = equip?.name

            val algorithm = appState.userSession!!.hosAlgorithm

            // The history after this record's windowStart, if any, supplies the end time, end
            // location and ending heading.
            val historyIndex = HosHistoryUtils.getNextHistoryIndex(algorithm.histories, requestedHistory.windowStart, true)

            var originatingHistory: IDriverHistory? = null

            if (historyIndex != null) {
                originatingHistory = algorithm.histories[historyIndex]
            }

            val edHeading: Double
            val edWindowStart: DateTime
            val edDescription: String

            // No matching history: fall back to the current time and location
            if (originatingHistory == null) {
                edHeading = requestedHistory.heading
                // With no later history the end time is now and the end location is the current
                // GPS position.
                edWindowStart = DateTime.now()
                edDescription = appState.gpsStatus.formatLocation(false, userPreferenceUtil.odometerUnits)
            }
            else {
                edHeading = originatingHistory.heading
                edWindowStart = originatingHistory.windowStart
                edDescription = originatingHistory.description
            }

            eventEndTimeTV.text = DateFormatter.formatDateTimeLong(edWindowStart, is24HourFormat)
            eventLocationToTV.text = edDescription

            // Distance is the next history's odometer minus this one's, offset by the asset, then
            // shown in miles whatever the user's unit setting. For example 1250.0 km minus 1170.0
            // km gives 80 km, which rounds to 50 miles. With no next history edHeading is this
            // event's own odometer, so the difference is zero.
            val finalHistoryOdometer = edHeading - requestedHistory.heading
            val mileageCalculation = OdometerCalculator.withAssetOffset(finalHistoryOdometer, equipmentAsset)
            val eldMilesHistoryOdometer =
                AppUtils.convertOdometer(mileageCalculation, OdometerUnits.KILOMETERS,
                                         OdometerUnits.MILES)

            // Rounded to a whole number with no unit label, because this row is always in miles.
            eventVehicleMilesTV.text = Math.round(eldMilesHistoryOdometer).toString()

            findViewById<View>(R.id.eventEndTimeLL).visibility = View.VISIBLE
            findViewById<View>(R.id.eventLocationFromLL).visibility = View.VISIBLE
            findViewById<View>(R.id.eventLocationToLL).visibility = View.VISIBLE
            findViewById<View>(R.id.eventVehicleMilesLL).visibility = View.VISIBLE
            findViewById<View>(R.id.eventVinLL).visibility = View.VISIBLE
            findViewById<View>(R.id.eventEquipmentIdLL).visibility = View.VISIBLE
            // The distance row replaces the single odometer row for unidentified events.
            findViewById<View>(R.id.eventOdometerLL).visibility = View.GONE
        }
    }

    /**
     * Shows the record that the edit request would replace beside the requested values. When
     * getFirstActiveHistory finds none, nothing here changes and the original column stays hidden.
     */
    private fun populateEditRequestFields(dialogLayout: View) {
        val alg = algorithm
        val originatingHistory = HosHistoryUtils.getFirstActiveHistory(alg, requestedHistory)

        if (originatingHistory != null) {
            with(dialogLayout) {

                val editRequestOriginatingUserTV = this.findViewById<TextView>(R.id.eventFromOriginalTV)
                val editRequestOriginatingRemarkTV =
                        this.findViewById<TextView>(R.id.eventNoteOriginalTV)
                val editRequestOriginatingOdometerTV =
                        this.findViewById<TextView>(R.id.eventOdometerOriginalTV)
                val editRequestOriginatingReasonTV =
                        this.findViewById<TextView>(R.id.eventReasonOriginalTV)
                val editRequestOriginatingStartTimeTV =
                        this.findViewById<TextView>(R.id.eventStartTimeOriginalTV)
                val editRequestOriginatingTypeTV =
                        this.findViewById<TextView>(R.id.eventTypeOriginalTV)

                val units = userPreferenceUtil.odometerUnits
                val historyOdometer = OdometerCalculator.withAssetOffset(originatingHistory.heading, equipmentAsset)
                val finalHistoryOdometer =
                    AppUtils.convertOdometer(historyOdometer, OdometerUnits.KILOMETERS, units)

                editRequestOriginatingUserTV.text = if (originatingHistory.recordOrigin == RecordOrigin.EditRequest)
                    "Personnel"
                else
                    originatingHistory.recordOrigin.label
                editRequestOriginatingRemarkTV.text = originatingHistory.recordLabel
                editRequestOriginatingOdometerTV.text = "${Math.round(finalHistoryOdometer)} ${units.label}"
                editRequestOriginatingReasonTV.text = originatingHistory.source
                editRequestOriginatingStartTimeTV.text = DateFormatter.formatDateTimeLong(originatingHistory.windowStart, is24HourFormat)
                editRequestOriginatingTypeTV.text = originatingHistory.getEventType().label

                // Fields the request leaves unchanged are shaded with the odd_row color; changed
                // fields keep the default background and so stand out.
                val originalFieldColor = ContextCompat.getColor(appContext, R.color.odd_row)

                if (requestedHistory.recordOrigin == originatingHistory.recordOrigin) {
                    findViewById<View>(R.id.eventFromLL).setBackgroundColor(originalFieldColor)
                }
                if (requestedHistory.recordLabel == originatingHistory.recordLabel) {
                    findViewById<View>(R.id.eventNoteLL).setBackgroundColor(originalFieldColor)
                }
                // Exact Double equality, so any difference in the heading counts as a change.
                if (requestedHistory.heading == originatingHistory.heading) {
                    findViewById<View>(R.id.eventOdometerLL).setBackgroundColor(originalFieldColor)
                }
                if (requestedHistory.source == originatingHistory.source) {
                    findViewById<View>(R.id.eventReasonLL).setBackgroundColor(originalFieldColor)
                }
                // Only the minute of the day is compared, so 08:15 on two different dates, both
                // 495, counts as unchanged.
                if (requestedHistory.windowStart.minuteOfDay == originatingHistory.windowStart.minuteOfDay) {
                    findViewById<View>(R.id.eventStartTimeLL).setBackgroundColor(originalFieldColor)
                }
                if (requestedHistory.getEventType() == originatingHistory.getEventType()) {
                    findViewById<View>(R.id.eventTypeLL).setBackgroundColor(originalFieldColor)
                }

                // The header and original-value column are made visible only in this edit-request
                // branch.
                findViewById<View>(R.id.eventHeaderLL).visibility = View.VISIBLE
                editRequestOriginatingUserTV.visibility = View.VISIBLE
                editRequestOriginatingRemarkTV.visibility = View.VISIBLE
                editRequestOriginatingOdometerTV.visibility = View.VISIBLE
                editRequestOriginatingReasonTV.visibility = View.VISIBLE
                editRequestOriginatingStartTimeTV.visibility = View.VISIBLE
                editRequestOriginatingTypeTV.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows a co-driver name only when the record has both tags and linked ids, and uses only the
     * first linked id.
     */
    private fun populateDriverFields(dialogLayout: View) {
        val linkedIdArray = requestedHistory.linkedIds

        if (requestedHistory.tags.isNotEmpty() && linkedIdArray.isNotEmpty()) {
            with(dialogLayout) {
                val eventCoDriverNameTV = this.findViewById<TextView>(R.id.eventCoDriverNameTV)
                eventCoDriverNameTV.text = userUtils.getUserName(linkedIdArray[0])
                findViewById<View>(R.id.eventCoDriverNameLL).visibility = View.VISIBLE
            }
        }
    }

    companion object Factory {

        private const val HISTORY_ID_KEY = "historyId"

        private const val CHANGE_TYPE_KEY = "changeType"

        /**
         * A null change type is stored as VIEW, matching the default used when the arguments are
         * read.
         */
        fun newInstance(historyId: Long, changeType: ChangeType?): HistoryChangeDialogFragment {
            val b = Bundle()
            b.putString(CHANGE_TYPE_KEY, changeType?.name ?: ChangeType.VIEW.name)
            b.putLong(HISTORY_ID_KEY, historyId)

            val fragment = HistoryChangeDialogFragment()
            fragment.arguments = b

            return fragment
        }
    }

}
