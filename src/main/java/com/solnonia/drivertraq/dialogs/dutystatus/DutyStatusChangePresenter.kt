/*
 * Turns the duty status chosen in DutyStatusChangeModel into saved HOS events, or starts a break
 * instead. submitDutyStatusChange runs a chain of early-return checks: a break request, Driving
 * from a non-primary session, Driving with no selected asset, then input validation. After those
 * checks it stamps the model with the current time and calls createEvent. createEvent updates the
 * UI on the calling thread, then saves events on a background thread using vehicle data from the
 * sticky VbusDataEvent. The session, preferences, HOS algorithm and driver daily are captured once
 * at construction and shared by every method.
 */
package com.solnonia.drivertraq.dialogs.dutystatus

import android.widget.Toast
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.R
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.driverhistory.EventFactory
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.util.BreakTimeHelper
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.HosHistoryUtils
import java.util.EnumSet
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

open class DutyStatusChangePresenter(private val dutyStatusChangeView: DutyStatusChangeContract.DutyStatusChangeView,
                                private val model: DutyStatusChangeModel,
                                private val eventFactory: EventFactory,
                                appComponent: AppComponent) : DutyStatusChangeContract.Presenter {

    private val appContext = appComponent.context
    private val applicationState = appComponent.userSessionManager
    private val driverDailyUtil = appComponent.driverDailyManager
    private val syncHelper = appComponent.syncHelper
    private val userSession = applicationState.getForegroundSession()
    private val userPreferences = userSession.userPreferences
    private val hosAlgorithm = userSession.hosAlgUpdateManager.hosAlgorithm
    /**
     * Resolved once, for the local date that the HOS algorithm gives for the moment the presenter
     * is built, so a presenter kept across that day boundary keeps writing to the earlier daily.
     */
    private val driverDaily = hosAlgorithm.getDriverDaily(hosAlgorithm.toLocalDate(DateTime.now()))


    /**
     * The order of checks matters: a break request returns before the alarm preference, asset and
     * validation checks ever run.
     */
    override fun submitDutyStatusChange() {

        if (model.isStartBreak) {
            startBreak()
            return
        }

        // Break requests have already returned, so model.isStartBreak is false here and this
        // always turns the start-break alarm preference off.
        userPreferences.isStartBreakAlarmEnabled = model.isStartBreak

        // Driving from a session that is not primary ends with the view in its loading state and
        // no event saved.
        if (model.eventType == EventType.Driving && !userSession.isPrimary) {
            dutyStatusChangeView.showLoading()
            return
        }

        // Driving needs a selected asset; without one the view is reset to its defaults and
        // nothing is saved.
        if (model.eventType == EventType.Driving && applicationState.selectedAsset == null) {
            dutyStatusChangeView.showDefaultValues()
            return
        }

        // validateInput returns true when input is rejected, and it has already shown the error by
        // then.
        if (validateInput()) return

        // Set only after every check passes, so all events that createEvent saves share this one
        // instant.
        model.timestamp = DateTime.now()
        createEvent()
    }

    /**
     * Stops at the first failure: a NaN odometer is rejected only for Driving, and the location
     * length rule applies only when the selected asset is in ELD mode. For example, "  Ab " trims
     * to length 2 and is rejected, while with no asset the safe call yields null and the location
     * check is skipped.
     */
    private fun validateInput(): Boolean {

        if (model.eventType == EventType.Driving && model.odometerKm.isNaN()) {
            val msg = appContext.getString(R.string.scd_odometer_error)
            dutyStatusChangeView.showError(msg)
            return true
        }

        val selectedAssetKt: IAsset? = applicationState.selectedAsset

        if (selectedAssetKt?.regulationMode == RegulationMode.ELD) {
            if (model.location.trim().length < 5) {
                val msg = appContext.getString(R.string.es_error_message_location_too_short)
                dutyStatusChangeView.showError(msg)
                return true
            }
        }

        return false
    }

    private fun createEvent() {

        if (HosHistoryUtils.HistoryUtils.requiresDailyLog(userSession, driverDaily)) {
            ensureDailyLog()
        }

        // The dialog is dismissed and the toast shown before any event is written, so the
        // confirmation appears even if the background work later fails.
        dutyStatusChangeView.dismissDialog()

        Toast.makeText(appContext,
                       appContext.getString(R.string.alert_created_new_event),
                       Toast.LENGTH_SHORT)
            .show()

        // Everything below runs off the calling thread and may change model.eventType, so the
        // model is not stable for other readers until this finishes.
        thread {
            val noteRequired = userSession.userPreferences.isPersonalUseActive
            val yardMoveRequired = userSession.userPreferences.isYardMovesActive

            // Requires that a VbusDataEvent has already been posted as sticky; every event saved
            // below carries this data.
            val data = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

            // When the personal-use flag is set and the new status is anything else, a note event
            // with the model's note is saved before the status change.
            if ((model.eventType != EventType.PersonalUse) && noteRequired) {
                eventFactory.createNoteEvent(userSession, data, model.timestamp, model.note)
                    .save()
            }

            if ((model.eventType != EventType.YardMoves) && yardMoveRequired) {
                eventFactory.createDriverClearYardMovesEvent(userSession,
                                                             data,
                                                             model.timestamp,
                                                             model.note).save()
            }

            // PersonalUse chosen while the flag is off saves a location event and records the
            // status itself as OffDuty, so the drive-segment check below compares OffDuty, not
            // PersonalUse.
            if ((model.eventType == EventType.PersonalUse) && !noteRequired) {
                eventFactory.createLocationEvent(userSession,
                                                 data,
                                                 model.timestamp,
                                                 model.location,
                                                 model.note).save()

                model.eventType = EventType.OffDuty
            }

            // YardMoves is handled the same way, with OnDuty recorded instead.
            if ((model.eventType == EventType.YardMoves) && !yardMoveRequired) {
                eventFactory.createLocationNoteEvent(userSession,
                                                     data,
                                                     model.timestamp,
                                                     model.location,
                                                     model.note).save()

                model.eventType = EventType.OnDuty
            }

            // If going into non-cmv driving while non-cmv exception is set remove it and create remove exception event.
            if ((model.eventType == EventType.Driving) && userSession.userPreferences.hosExceptions.contains(
                    HosException.NotCmv)) {
                // The daily's exception set is edited in place, then written to the daily, stored
                // in preferences and synced, in that order, before the removal event is saved.
                val exceptions = driverDaily.exceptions
                exceptions.remove(HosException.NotCmv)
                driverDaily.setExceptions(exceptions)
                driverDailyUtil.updateDaily(userSession, driverDaily)

                userSession.userPreferences.hosExceptions = exceptions
                syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, userSession)

                eventFactory.createExceptionRemoveEvent(
                    userSession,
                    data,
                    model.timestamp,
                    EnumSet.of(HosException.NotCmv)).save()
            }

            // Compared after the rewrites above. For example, previous OffDuty plus a choice of
            // PersonalUse with the flag off becomes OffDuty, so no drive-segment event is saved.
            if (model.eventType != model.previousEventType) {

                // Validation only demands an odometer for Driving, so other statuses can arrive
                // with NaN, which is recorded as a distance of 0.0.
                val distance = if (model.odometerKm.isNaN()) 0.0 else model.odometerKm

                eventFactory.createDriveSegmentEvent(userSession,
                                                     data,
                                                     false,
                                                     model.eventType!!,
                                                     model.latitude,
                                                     model.longitude,
                                                     model.location,
                                                     model.note,
                                                     distance,
                                                     model.odometerSource,
                                                     model.timestamp).save()
            }
        }

    }

    /**
     * Break duration and event type are both looked up from the user's country and model.breakId.
     * The event is recorded on the calling thread, after the dialog is gone, and none of the
     * status-change checks apply.
     */
    private fun startBreak() {

        val duration = BreakTimeHelper.getBreakDuration(userPreferences.country,
                                                        model.breakId)
        val type = BreakTimeHelper.getBreakEventType(userPreferences.country, model.breakId)


        userPreferences.isStartBreakAlarmEnabled = model.isShouldSetAlarm
        userPreferences.breakDuration = duration
        dutyStatusChangeView.dismissDialog()

        Toast.makeText(appContext,
                       appContext.resources.getString(R.string.alert_break_time_started),
                       Toast.LENGTH_SHORT).show()

        // The note reads "Starting <breakNote> Break" using model.breakNote.
        BreakTimeHelper.recordBreakEvent(userSession,
                                         hosAlgorithm,
                                         type,
                                         String.format("Starting %s Break", model.breakNote),
                                         eventFactory)
    }

    /**
     * When dailies are missing, this only hides the loading state; createEvent goes on to save
     * events either way.
     */
    private fun ensureDailyLog() {
        if (!DriverDailyManager.DriverDailyHelpers.hasNoMissingDailies(userSession,
                                                                       driverDaily.localDate)) {
            dutyStatusChangeView.hideLoading()
        }
    }
}
