/*
 * Lets the driver choose which hours-of-service exceptions apply to one day's log, with required
 * remarks, and saves the choice. onCreateDialog loads the day's daily record and fills the list.
 * Each checked item may start a follow-up warning or check. OK in onStart validates the input and
 * may ask for confirmation before saveExceptions runs. saveExceptions turns the difference between
 * the old and new sets into add and remove events, then updates the daily, the preferences and the
 * sync. selectedExceptions is the shared state: list clicks, confirmation callbacks and the row
 * adapter all read or change it, and a change to the daily from outside reloads it.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IModel
import com.solnonia.hos.model.impl.Cargo
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.Cycle
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hvat.observer.ModelChangeObserver
import com.solnonia.vtlib.R
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.di.component.DaggerDialogComponent
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.driverhistory.DriverHistoryManager
import com.solnonia.vtlib.driverhistory.EventFactory
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverDailyProvider
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.HosHistoryUtils
import com.solnonia.vtlib.util.RemarkFinder
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import java.util.EnumSet
import javax.inject.Inject

/**
 * Gets its collaborators through inject, and the helpers it uses beyond these (algorithm,
 * userSession, userPreferenceUtil, acctPropUtils, algUpdateManager, appContext) from
 * BaseDialogFragment. It listens for changes to the shown daily through ModelChangeObserver.
 */
open class AddExceptionDialog : BaseDialogFragment(), ModelChangeObserver.DataChangedListener {

    @Inject
    lateinit var driverDailyDbHelper: DriverDailyProvider
    @Inject
    lateinit var driverDailyUtil: DriverDailyManager
    @Inject
    lateinit var eventFactory: EventFactory
    @Inject
    lateinit var devicePrefs: VtDevicePreferences
    @Inject
    lateinit var syncHelper: SyncHelper

    private lateinit var cancelBtn: Button
    private lateinit var okBtn: Button
    private lateinit var lvExceptions: ListView
    private lateinit var etExceptionRemarks: EditText
    /**
     * The three spinners and etCoDriver are set up only in debug mode. Every read of them is
     * guarded by the same isDebugMode check, so outside debug mode they are never touched while
     * uninitialized.
     */
    private lateinit var dvOptionCycleTypeSp: Spinner
    private lateinit var dvOptionCargoTypeSp: Spinner
    private lateinit var dvOptionStartHourOfDay: Spinner
    private lateinit var inputValidationTv: TextView
    private lateinit var etCoDriver: EditText

    /**
     * Holds the exceptions offered in the list, in the same order as the adapter rows.
     * updateExceptionCheck relies on that order to turn an exception into a row index.
     */
    private lateinit var exceptions: EnumSet<HosException>
    /**
     * Holds the exceptions currently checked. Row views take their checkbox state from this set,
     * and saving writes it to the daily and the preferences.
     */
    private val selectedExceptions = EnumSet.noneOf(HosException::class.java)
    private lateinit var daily: IDriverDaily
    private lateinit var date: LocalDate
    private lateinit var country: Country
    private lateinit var dataChangeHelper: ModelChangeObserver<IDriverDaily>

    override fun inject(applicationComponent: AppComponent) {
        DaggerDialogComponent.builder().appComponent(applicationComponent).dialog(this).build().inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_driver_option_add_exception, LinearLayout(activity), false)
        val title = arguments?.getString(ARG_TITLE)
        dialogView.findViewById<TextView>(R.id.addExceptionTitle).setText(title)
        // ARG_DATE is always set by newInstance, so the cast expects a non-null LocalDate.
        date = arguments?.getSerializable(ARG_DATE) as LocalDate
        daily = algorithm.getDriverDaily(date)
        country = algorithm.country

        // Watches the stored record of this daily through the content resolver and calls
        // onValuesChanged when it changes. It is registered only between onResume and onPause.
        dataChangeHelper = ModelChangeObserver(appContext.contentResolver, driverDailyDbHelper, daily as IModel, this)
        cancelBtn = dialogView.findViewById(R.id.exceptionCancelBtn)
        okBtn = dialogView.findViewById(R.id.exceptionOkBtn)
        lvExceptions = dialogView.findViewById(R.id.lvExceptions)


        // Each tap toggles both the row's checkbox and the set. Only a check, never an uncheck,
        // starts the follow-up for the three special exceptions.
        lvExceptions.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, index, l ->
            val cbException = view.findViewById<CheckBox>(R.id.cbException)
            val exception = (adapterView.adapter as ExceptionAdapter).getItem(index)

            if (cbException.isChecked) {
                cbException.isChecked = false
                selectedExceptions.remove(exception)
            } else {
                cbException.isChecked = true
                selectedExceptions.add(exception)

                when (exception) {
                    HosException.Agricultural -> showAgriculturalWarning()
                    HosException.DrivingWindow16Hour -> checkDrivingWindowLimit()
                    // This warning is skipped when the day's cycle is already a 70-hour cycle (see
                    // show70HourWarningDialog).
                    HosException.OilFieldOperations -> show70HourWarningDialog()
                    else -> {
                    }
                }
            }
        }

        etExceptionRemarks = dialogView.findViewById<EditText>(R.id.etExceptionRemarks)
        inputValidationTv = dialogView.findViewById<TextView>(R.id.input_validation)

        // Debug mode shows extra rule controls: cycle, cargo, start hour, co-driver, and a button
        // that deletes all of the day's events.
        if (devicePrefs.isDebugMode) {
            dialogView.findViewById<LinearLayout>(R.id.dvOptionRulesLl).visibility = View.VISIBLE
            dvOptionCycleTypeSp = dialogView.findViewById(R.id.dvOptionCycleTypeSp)
            dvOptionCargoTypeSp = dialogView.findViewById(R.id.dvOptionCargoTypeSp)
            dvOptionStartHourOfDay = dialogView.findViewById(R.id.dvOptionStartHourOfDay)
            etCoDriver = dialogView.findViewById(R.id.dvOptionCoDriverEt)

            dialogView.findViewById<View>(R.id.deleteAllEventsBtn).setOnClickListener {
                val title = appContext.getString(R.string.warning)
                // The date is formatted as weekday, short month name and day of month. The
                // confirmation result comes back through onActivityResult as
                // CONFIRM_DELETE_ALL_EVENTS.
                val message = String.format(appContext.getString(R.string.except_warning_message_delete_all_events),
                        date.toString("EEEE MMM dd"))
                val dialog = ConfirmationDialog.newInstance(title, message)
                dialog.setTargetFragment(this, CONFIRM_DELETE_ALL_EVENTS)
                dialog.show(requireFragmentManager(), "DeleteEvents")
            }
        }

        populateFields()

        return AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .create()
    }

    /**
     * Runs when the dialog is built and again after an outside change to the daily. It rebuilds
     * all widgets from daily and adds the daily's exceptions to selectedExceptions.
     */
    private fun populateFields() {
        if (devicePrefs.isDebugMode) {
            etCoDriver.setText(daily.coDrivers.joinToString(", ") { it.displayName })
            setupCargoSpinner()
            setupCycleSpinner()
            setupStartHourSpinner()
        }

        etExceptionRemarks.setText(daily.exceptionRemarks)
        loadExceptions()
    }

    override fun onStart() {
        super.onStart()
        // okBtn and cancelBtn belong to the inflated layout, not to the AlertDialog's own buttons,
        // so their listeners are attached here once the dialog exists.
        val dialog = dialog as AlertDialog?
        if (dialog != null) {
            okBtn.setOnClickListener {
                val remarks = etExceptionRemarks.text.toString()
                // A remark is required whenever at least one exception is checked. Whitespace-only
                // text counts as blank and is cleared before the hint is shown.
                if (selectedExceptions.size > 0 && remarks.isBlank()) {
                    etExceptionRemarks.setText("")
                    inputValidationTv.visibility = View.VISIBLE
                    etExceptionRemarks.requestFocus()
                    return@setOnClickListener
                }

                // Leaving Oil Field Operations unchecked while the day has Waiting At Site events
                // needs confirmation first. The answer reaches onActivityResult as
                // CONFIRM_CHANGE_EXCEPTION.
                if (!selectedExceptions.contains(HosException.OilFieldOperations) && hasWaitingAtSite()) {
                    val title = appContext.getString(R.string.warning)
                    val message = appContext.getString(R.string.except_warning_message_convert_waitingAtSite)
                    val dialogConfirm = ConfirmationDialog.newInstance(title, message)
                    dialogConfirm.setTargetFragment(this, CONFIRM_CHANGE_EXCEPTION)
                    dialogConfirm.show(requireFragmentManager(), "ChangeException")
                    return@setOnClickListener
                }

                applyAndDismiss()
            }

            cancelBtn.setOnClickListener { dismiss() }
        }
    }

    /**
     * Looks only at the algorithm's histories that fall between the daily's start and end times,
     * and stops at the first Waiting At Site event.
     */
    private fun hasWaitingAtSite(): Boolean {
        val histories = algorithm.histories
        val filteredHistories = HosHistoryUtils.getFilteredHistory(histories, daily.startTime, daily.endTime)

        for (history in filteredHistories) {
            if (history.eventType == EventType.WaitingAtSite) {
                return true
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // On confirmation the save goes ahead. Any other result re-checks Oil Field Operations
            // and adds it back to the set.
            CONFIRM_CHANGE_EXCEPTION -> if (resultCode == Activity.RESULT_OK) {
                applyAndDismiss()
            } else {
                updateExceptionCheck(HosException.OilFieldOperations, true)
            }
            CONFIRM_DELETE_ALL_EVENTS -> if (resultCode == Activity.RESULT_OK) {
                // Deleting the day's events changes nothing in this dialog directly. The
                // confirmation only hands the daily to DriverHistoryManager.
                val driverHistoryManager = DriverHistoryManager(userSession)
                driverHistoryManager.deleteHistoriesInDay(daily)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        dataChangeHelper.register()
    }

    override fun onPause() {
        super.onPause()
        dataChangeHelper.unregister()
    }

    /**
     * The save runs before the target fragment gets RESULT_OK with an empty Intent, so the daily
     * is already updated when the target is notified.
     */
    private fun applyAndDismiss() {
        saveExceptions()
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        dismiss()
    }

    private fun saveExceptions() {
        // Example: daily has {A, B} and the user checked {B, C}, so addedEvents is {C} and
        // removedEvents is {A}. An unchanged set produces no events.
        val addedEvents = EnumSet.copyOf(selectedExceptions)
        addedEvents.removeAll(daily.exceptions)
        val removedEvents = EnumSet.copyOf(daily.exceptions)
        removedEvents.removeAll(selectedExceptions)

        // In debug mode the spinner values overwrite the daily's cycle, cargo and start time. The
        // country comes from the chosen cycle. The spinner position is used as the start hour, so
        // position 6 gives 06:00.
        if (devicePrefs.isDebugMode) {
            val cycle = dvOptionCycleTypeSp.selectedItem as Cycle
            val cargo = dvOptionCargoTypeSp.selectedItem as Cargo
            val country = cycle.country
            val hourOfDay = dvOptionStartHourOfDay.selectedItemPosition

            daily.setOriginalCycle(cycle)
            daily.cargo = cargo
            daily.startLocalTime = LocalTime(hourOfDay, 0)

            val today = algorithm.toLocalDate(DateTime.now())

            // The preferences change only when the edited day is today in the algorithm's time
            // zone. Edits to past days touch only that daily.
            if (today == date) {
                userPreferenceUtil.cycle = cycle
                userPreferenceUtil.cargo = cargo
                userPreferenceUtil.country = country
                userPreferenceUtil.dayStartTime = LocalTime(hourOfDay, 0)
            }
        }

        // One timestamp, the daily's log date at the current time of day as passed through
        // nextDayIfBefore, is used for every event created in this save.
        val datetime = DriverDailyManager.nextDayIfBefore(daily, daily.logDate.toDateTimeAtCurrentTime())
        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

        if (addedEvents.isNotEmpty()) {
            eventFactory.createExceptionAddEvent(userSession, vbusData, datetime, addedEvents).save()
            // Newly adding Not CMV may also add an On Duty event at the same time (see
            // addEventIfNotOnDuty).
            if (addedEvents.contains(HosException.NotCmv)) {
                addEventIfNotOnDuty(datetime, vbusData)
            }
        }
        if (removedEvents.isNotEmpty()) {
            eventFactory.createExceptionRemoveEvent(userSession, vbusData, datetime, removedEvents).save()
        }

        // oldExceptions is read before the daily is overwritten, so exceptionChanged compares the
        // old set with the new one.
        val oldExceptions = daily.exceptions
        val exceptionChanged = oldExceptions != selectedExceptions
        daily.exceptions = selectedExceptions
        daily.exceptionRemarks = etExceptionRemarks.text.toString()

        driverDailyUtil.updateDaily(userSession, daily)
        userPreferenceUtil.hosExceptions = selectedExceptions

        syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, userSession)

        // Recalculation from the daily's start runs only when the set actually changed. A save
        // that changes only the remarks or the debug options does not trigger it.
        if (exceptionChanged) {
            algUpdateManager.recalculateFrom(daily.startTime)
        }
    }

    /**
     * Takes the history that comes before datetime. If that history is not On Duty, saves an On
     * Duty event with empty text at datetime.
     */
    private fun addEventIfNotOnDuty(datetime: DateTime, vbusData: VbusData) {
        val phi = HosHistoryUtils.getPrevHistoryIndex(algorithm.histories, datetime)
        if (algorithm.histories[phi].eventType != EventType.OnDuty) {
            eventFactory.createOnDutyEvent(userSession, vbusData, "", datetime).save()
        }
    }

    private fun loadExceptions() {
        // Outside debug mode, the list is the account's allowed exceptions plus those for the
        // user's preferred cycle. In debug mode it is only the cycle's exceptions.
        var exceptions = acctPropUtils.allowedExceptions

        val cycleExcept = HosException.getExceptionsFor(userPreferenceUtil.cycle)
        if (devicePrefs.isDebugMode) {
            exceptions = cycleExcept
        } else {
            exceptions.addAll(cycleExcept as Iterable<HosException>)
        }

        if (daily.exceptions.contains(HosException.ShortHaul12HourNoBreak)) {
            if (country === Country.USA) {
                exceptions.add(HosException.ShortHaul12HourNoBreak)
            }
        }

        // The daily's own exceptions are always listed and start out selected.
        exceptions.addAll(daily.exceptions)
        selectedExceptions.addAll(daily.exceptions)

        this.exceptions = exceptions

        val listOfExceptions = exceptions.toList()

        val adapter = ExceptionAdapter(listOfExceptions)
        lvExceptions.adapter = adapter
    }

    private fun updateExceptionCheck(exception: HosException, check: Boolean) {
        // indexOf follows the EnumSet's iteration order, which is also the order of the list given
        // to the adapter. Example: index 7 with firstVisiblePosition 4 gives child view 3.
        val index = exceptions.indexOf(exception)
        // List child views are indexed relative to the first visible row
        lvExceptions.getChildAt(index - lvExceptions.firstVisiblePosition).findViewById<CheckBox>(R.id.cbException).setChecked(check)
        if (check) selectedExceptions.add(exception) else selectedExceptions.remove(exception)
    }

    private fun show70HourWarningDialog() {
        // Users already on the US 70-hour/8-day, Texas 70-hour/7-day or North Dakota 70-hour/7-day
        // cycle see no warning.
        val cycle = daily.getCycleFor(country)
        if (cycle == Cycle.US70hr8days || cycle == Cycle.Texas70hr7days || cycle == Cycle.NorthDakota70hr7days) {
            return
        }

        val titleStr = appContext.getString(R.string.except_warning_title_70hour8days)
        val msgStr = appContext.getString(R.string.except_warning_message_70hour8days)
        val dialog = ConfirmationDialog.newInstance(titleStr, msgStr)
        dialog.setListener(object : ConfirmationDialog.ConfirmationDialogListener {

            override fun onNegativeClicked(dialog: DialogFragment) {
                updateExceptionCheck(HosException.OilFieldOperations, false)
            }

            // Accepting changes the cycle preference, country and original cycle only when the
            // edited date is today. For other dates the exception simply stays checked from the
            // tap.
            override fun onPositiveClicked(dialog: DialogFragment) {
                val today = algorithm.toLocalDate(DateTime.now())

                if (today == date) {
                    updateExceptionCheck(HosException.OilFieldOperations, true)
                    userPreferenceUtil.usaCycle = Cycle.US70hr8days
                    userPreferenceUtil.country = Country.USA
                    daily.setOriginalCycle(userPreferenceUtil.usaCycle)
                }
            }
        })
        dialog.show(requireFragmentManager(), "ChangeException")
    }

    private fun showAgriculturalWarning() {
        val titleStr = appContext.getString(R.string.except_warning_title_70hour8days)
        val msgStr = appContext.getString(R.string.except_warning_message_Agricultural_Operations)
        val dialog = ConfirmationDialog.newInstance(titleStr, msgStr)
        dialog.setListener(object : ConfirmationDialog.ConfirmationDialogListener {

            override fun onNegativeClicked(dialog: DialogFragment) {
                updateExceptionCheck(HosException.Agricultural, false)
            }

            override fun onPositiveClicked(dialog: DialogFragment) {
                updateExceptionCheck(HosException.Agricultural, true)
            }
        })
        dialog.show(requireFragmentManager(), "ChangeException")
    }

    /**
     * Already used means RemarkFinder finds a matching remark for this exception. A daily that
     * already had the exception is allowed to keep it.
     */
    private fun checkDrivingWindowLimit() {
        val exception = HosException.DrivingWindow16Hour
        val remarkFinder = RemarkFinder(algorithm)
        val hasRemark = remarkFinder.hasMatchingRemark(exception)
        if (!daily.exceptions.contains(exception) && hasRemark) {
            val format = getString(R.string.except_error_message_already_used)
            val message = String.format(format, exception.description)
            val dialog = ErrorDialogFragment.newInstance(message)
            dialog.show(requireFragmentManager(), "ErrorExceptionAlreadyUsed")
            selectedExceptions.remove(exception)
            updateExceptionCheck(exception, false)
        }
    }

    private fun setupCargoSpinner() {
        val cargos = Cargo.values()

        // Selects the spinner item equal to the daily's cargo. With no match the spinner keeps its
        // default selection. The same pattern is used for the cycle spinner below.
        val adapter = ArrayAdapter<Cargo>(requireContext(), android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter.addAll(*cargos)

        dvOptionCargoTypeSp.adapter = adapter
        val cargo = daily.cargo

        val length = cargos.size

        for (i in 0 until length) {
            if (cargo == cargos[i]) {
                dvOptionCargoTypeSp.setSelection(i)
            }
        }
    }

    private fun setupCycleSpinner() {
        val cycles = Cycle.values()

        val adapter = ArrayAdapter<Cycle>(requireContext(), android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter.addAll(*cycles)

        dvOptionCycleTypeSp.adapter = adapter
        val cycle = daily.getCycleFor(country)

        val length = cycles.size

        for (i in 0 until length) {
            if (cycle == cycles[i]) {
                dvOptionCycleTypeSp.setSelection(i)
            }
        }
    }

    private fun setupStartHourSpinner() {
        // Picks the 12-hour or 24-hour label array from the device setting. The position is taken
        // as the hour of day, both when setting the selection here and when reading it in
        // saveExceptions.
        val is24HourFormat = android.text.format.DateFormat.is24HourFormat(appContext)
        val adapter = ArrayAdapter.createFromResource(requireContext(),
                if (is24HourFormat) R.array.hos_start_hour_options_24hours_format else R.array.hos_start_hour_options,
                android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        dvOptionStartHourOfDay.adapter = adapter

        dvOptionStartHourOfDay.setSelection(daily.startLocalTime.hourOfDay)
    }

    /**
     * The daily is reloaded when it still exists, and the user is told it changed. The checked set
     * is cleared before populateFields so that choices made against the old record do not survive.
     */
    override fun onValuesChanged(modelId: Long, change: Long) {
        val updatedDaily = driverDailyDbHelper.findById(modelId)
        if (updatedDaily != null) {
            daily = updatedDaily as IDriverDaily
        }

        val message = MessageDialog.newInstance(
                getString(R.string.warning_driver_daily_updated_title),
                getString(R.string.warning_driver_daily_updated_message),
                getString(R.string.ok),
                null)
        message.show(requireFragmentManager(), null)

        selectedExceptions.clear()
        populateFields()
    }

    override fun onDestroyView() {
        // The fragment is retained, so clearing the dismiss message stops the dialog's teardown
        // during a configuration change from dismissing the fragment.
        if (dialog != null && retainInstance) {
            dialog!!.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    private inner class ExceptionAdapter constructor(exceptions: List<HosException>) : ArrayAdapter<HosException>(requireActivity(), R.layout.exception_list_row, exceptions) {
        private val exceptionList: List<HosException> = exceptions

        override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
            // Recycled rows are reused. Setting every field, including the checkbox state from
            // selectedExceptions, keeps a reused row from showing another exception's state.
            val theView = recycledView ?: requireActivity().layoutInflater.inflate(R.layout.exception_list_row, parent, false)

            val cbException = theView.findViewById<CheckBox>(R.id.cbException)
            val tvExceptionSummary = theView.findViewById<TextView>(R.id.tvException)
            val exception = exceptionList[position]
            // The description and summary are looked up by resource name, with the enum's own text
            // passed as the fallback.
            val description = AppUtils.getStringByName(appContext, exception.descriptionResourceName, exception.description)
            val summary = AppUtils.getStringByName(appContext, exception.summaryResourceName, exception.summary)

            cbException.text = description
            cbException.isChecked = selectedExceptions.contains(exception)
            tvExceptionSummary.text = exception.regulation + "  -  " + summary

            return theView
        }
    }

    companion object {

        private val ARG_TITLE = "title"
        private val ARG_DATE = "date"

        /**
         * Request codes let onActivityResult tell apart the two confirmation dialogs that target
         * this fragment.
         */
        private val CONFIRM_CHANGE_EXCEPTION = 1
        private val CONFIRM_DELETE_ALL_EVENTS = 2

        fun newInstance(title: String, date: LocalDate): AddExceptionDialog {
            val fragment = AddExceptionDialog()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putSerializable(ARG_DATE, date)
            fragment.arguments = args
            // retainInstance keeps the fragment, and its selection state, across configuration
            // changes (see onDestroyView).
            fragment.retainInstance = true
            return fragment
        }
    }

}
