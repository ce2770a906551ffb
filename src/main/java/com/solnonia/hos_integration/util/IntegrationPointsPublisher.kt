/*
 * Publishes hours-of-service, ELD and vehicle-bus events to other apps as Android broadcasts. Each
 * send method builds an Intent with its own fixed action string, fills it with extras, and calls
 * sendBroadcast on the application context. Times and durations go out as Joda ISO strings and
 * enums as their names, so receivers parse text rather than objects. Apart from the constructor's
 * collaborators no state is shared, so the methods are independent and may be called in any order.
 */
package com.solnonia.hos_integration.util

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.solnonia.hos.exemptions.HosExemptions
import com.solnonia.hos.gaintime.GainTimeCalculator
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.IDriverViolation
import com.solnonia.hos.model.IDriverWarning
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.ConnectionStatus
import com.solnonia.vtlib.model.impl.EldMalfunction
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.extensions.maxDuration
import java.util.SortedSet
import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * Only the application context is kept from the passed Context; equipmentUtil is used only to
 * resolve the selected vehicle's name in sendVbusDataUpdate.
 */
class IntegrationPointsPublisher(
    context: Context,
    private val equipmentUtil: AssetManager,
    private val devicePrefs: VtDevicePreferences
) {
    /**
     * Holding the application context instead of the caller's context avoids keeping an Activity
     * alive through a long-lived publisher.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Flattens one history record into DH extras. Distances go out as their raw values, while
     * times and durations are sent as ISO strings.
     */
    fun sendDriverHistoryUpdate(driverHistory: IDriverHistory) {
        // Send a new record of driver history to the bus user's app.
        val intent =
            Intent("com.solnonia.intent.action.HOS_DRIVER_HISTORY_UPDATE")

        intent.putExtra("HOS_EXTRA_DH_DISTANCE_LAST_GPS_KM", driverHistory.distanceLastGpsKm)
        // The engine-hours extra carries totalDuration as a Joda period string; one hour is sent
        // as "PT3600S".
        intent.putExtra("HOS_EXTRA_DH_ENGINE_HOURS", driverHistory.totalDuration.toString())
        intent.putExtra("HOS_EXTRA_DH_EVENT_TYPE", driverHistory.eventType.name)
        intent.putExtra("HOS_EXTRA_DH_EVENT_TIME", driverHistory.windowStart.toString())
        intent.putExtra("HOS_EXTRA_DH_NOTES", driverHistory.recordLabel)
        intent.putExtra("HOS_EXTRA_DH_ODOMETER_KM", driverHistory.odometerKm)
        intent.putExtra("HOS_EXTRA_DH_USERNAME", driverHistory.username)
        intent.putExtra("HOS_EXTRA_DH_VIN", driverHistory.vin)

        appContext.sendBroadcast(intent)
    }

    /**
     * The three available durations and three limits are passed in already computed, and this
     * method only formats them. The optional extras (event subtype, break fields) are added only
     * in some cases, so receivers must treat their absence as meaningful.
     */
    fun sendDriverStatusUpdate(
        availableCycle: Duration,
        availableDrive: Duration,
        availableShift: Duration,
        cycleLimit: Duration,
        driveLimit: Duration,
        shiftLimit: Duration,
        daily: IDriverDaily,
        gta: GainTimeCalculator.GainTimeResult,
        instant: DateTime,
        lastHistoryDuty: IDriverHistory,
        userSession: IUserSession
    ) {
        val algorithm = userSession.hosAlgorithm
        val intent =
            Intent("com.solnonia.intent.action.HOS_DRIVER_STATUS_UPDATE")

        intent.putExtra("HOS_EXTRA_DS_USERNAME", userSession.vtAccount.username)
        intent.putExtra("HOS_EXTRA_DS_EVENT_TIME", lastHistoryDuty.windowStart.toString())
        intent.putExtra("HOS_EXTRA_DS_EVENT_TYPE", lastHistoryDuty.eventType.name)
        intent.putExtra("HOS_EXTRA_DS_AVAILABLE_CYCLE", availableCycle.toString())
        intent.putExtra("HOS_EXTRA_DS_AVAILABLE_SHIFT", availableShift.toString())
        intent.putExtra("HOS_EXTRA_DS_AVAILABLE_DRIVE", availableDrive.toString())
        intent.putExtra("HOS_EXTRA_DS_CYCLE_LIMIT", cycleLimit.toString())
        intent.putExtra("HOS_EXTRA_DS_DRIVE_LIMIT", driveLimit.toString())
        intent.putExtra("HOS_EXTRA_DS_SHIFT_LIMIT", shiftLimit.toString())

        // Yard moves is checked first, so a record flagged as both sends YardMoves. A record with
        // neither flag gets no subtype extra at all.
        if (lastHistoryDuty.isYardMoves) {
            intent.putExtra("HOS_EXTRA_DS_EVENT_SUBTYPE", EventType.YardMoves.name)
        } else if (lastHistoryDuty.isPersonalUse) {
            intent.putExtra("HOS_EXTRA_DS_EVENT_SUBTYPE", EventType.PersonalUse.name)
        }

        // Send the remaining drive time until the next break is needed, and the break limit.
        val exemptions = HosExemptions(daily, algorithm.country)
        // The two break extras are written only when isExemptFromBreakRequirement is true;
        // otherwise the keys are missing from the broadcast.
        if (exemptions.isExemptFromBreakRequirement) {
            val breakSpanResult = algorithm.getPersonalUseSpan(instant, daily)
            // Flooring at Duration.ZERO means an overrun is never sent as negative time; a span 15
            // minutes past its limit is sent as "PT0S".
            val driveUntilBreak = maxDuration(breakSpanResult.left, Duration.ZERO)
            intent.putExtra("HOS_EXTRA_DS_AVAILABLE_DRIVE_UNTIL_BREAK", driveUntilBreak.toString())
            intent.putExtra("HOS_EXTRA_DS_BREAK_LIMIT", breakSpanResult.limit.toString())
        }

        // Send the time and amount for any available gain time.
        intent.putExtra("HOS_EXTRA_DS_GAIN_TIME_WHEN", gta.`when`.toString())
        intent.putExtra("HOS_EXTRA_DS_GAIN_TIME_HOW_MUCH", gta.howMuch.toString())
        appContext.sendBroadcast(intent)
    }

    /**
     * Sends the username plus a boolean showing whether this session is the primary driver's.
     */
    fun sendLoginDetails(userSession: IUserSession) {
        val intent = Intent("com.solnonia.intent.action.HOS_LOGIN_DETAILS")
        intent.putExtra("HOS_EXTRA_LD_USERNAME", userSession.vtAccount.username)
        intent.putExtra("HOS_EXTRA_LD_IS_PRIMARY", userSession.isPrimary)
        appContext.sendBroadcast(intent)
    }

    /**
     * Reuses the same LD extra keys as login, so only the action string distinguishes a logout
     * from a login.
     */
    fun sendLogoutDetails(userSession: IUserSession) {
        val intent = Intent("com.solnonia.intent.action.HOS_LOGOUT_DETAILS")
        intent.putExtra("HOS_EXTRA_LD_USERNAME", userSession.vtAccount.username)
        intent.putExtra("HOS_EXTRA_LD_IS_PRIMARY", userSession.isPrimary)
        appContext.sendBroadcast(intent)
    }

    fun sendEldMalfunctionUpdate(eldMalfunction: EldMalfunction) {
        val intent =
            Intent("com.solnonia.intent.action.HOS_ELD_MALFUNCTION_UPDATE")

        // The malfunction/diagnostic code is sent as a string, not as its native type.
        intent.putExtra("HOS_EXTRA_EM_EVENT_CODE", eldMalfunction.eventType.getMalDiagCode().toString())

        // TextUtils.isEmpty is true for both null and "", so either case falls back to the event
        // type's generic description.
        val eldDescription =
            if (TextUtils.isEmpty(
                    eldMalfunction.description
                )
            ) eldMalfunction.eventType.getDescription() else eldMalfunction.description
        intent.putExtra("HOS_EXTRA_EM_EVENT_DESCRIPTION", eldDescription)

        intent.putExtra("HOS_EXTRA_EM_EVENT_TIME", eldMalfunction.beginTimestamp.toString())
        intent.putExtra("HOS_EXTRA_EM_EVENT_TYPE", eldMalfunction.eventType.name)
        appContext.sendBroadcast(intent)
    }

    /**
     * The primary driver is the session's own account; each linked session contributes one
     * co-driver username.
     */
    fun sendSwitchDriverDetails(userSession: IUserSession) {
        val intent = Intent("com.solnonia.intent.action.HOS_SWITCH_DRIVER_DETAILS")

        // Translate the codrivers to an array of their usernames.
        val coDrivers: MutableList<String> = ArrayList()
        for (coDriver in userSession.linkedSessions) {
            coDrivers.add(coDriver.vtAccount.username)
        }

        intent.putExtra("HOS_EXTRA_SD_PRIMARY_DRIVER_USERNAME", userSession.vtAccount.username)
        // With no linked sessions this still puts an empty array, so the key is always present.
        intent.putExtra("HOS_EXTRA_SD_CO_DRIVERS_USERNAME", coDrivers.toTypedArray())
        appContext.sendBroadcast(intent)
    }

    /**
     * Sends only the enum name of the new connection status.
     */
    fun sendVbusConnectionChanged(vbusConnectionStatus: ConnectionStatus) {
        val intent = Intent("com.solnonia.intent.action.HOS_VBUS_CONNECTION_CHANGED_RESULT")
        intent.putExtra("HOS_EXTRA_VC_STATUS", vbusConnectionStatus.name)
        appContext.sendBroadcast(intent)
    }

    /**
     * Combines bus telemetry with the name of the currently selected vehicle.
     */
    fun sendVbusDataUpdate(vbusData: VbusData, isMoving: Boolean?) {
        val intent = Intent("com.solnonia.intent.action.HOS_VBUS_DATA_UPDATE")
        // The selected asset is read from app state at send time, so the name reflects the
        // selection at the moment of the broadcast.
        val selectedAssetId =
            VtApplication.appState(appContext).selectedAssetId
        // If no asset matches the id, the vehicle-name extra is written with a null value.
        val asset: IAsset? = equipmentUtil.findAssetById(selectedAssetId)

        intent.putExtra("HOS_EXTRA_VD_VEHICLE_NAME", asset?.name)
        intent.putExtra("HOS_EXTRA_VD_ENGINE_HOURS", vbusData.engineHours)
        intent.putExtra("HOS_EXTRA_VD_ENGINE_RPM", vbusData.engineRpm)
        // isMoving is nullable. When it is null the key is stored with a null value, and
        // getBooleanExtra then returns the receiver's default.
        intent.putExtra("HOS_EXTRA_VD_IS_MOVING", isMoving)
        intent.putExtra("HOS_EXTRA_VD_IS_IGNITION_ON", vbusData.isIgnitionOn)
        intent.putExtra("HOS_EXTRA_VD_ODOMETER_KM", vbusData.odometerKm)
        intent.putExtra("HOS_EXTRA_VD_SPEED_KPH", vbusData.speedKph)
        intent.putExtra("HOS_EXTRA_VD_LATITUDE", vbusData.latitude)
        intent.putExtra("HOS_EXTRA_VD_LONGITUDE", vbusData.longitude)

        appContext.sendBroadcast(intent)
    }

    /**
     * Sends violations as parallel string lists: index i of every list describes the same
     * violation, in the SortedSet's order. An empty set still broadcasts, but with no extras, not
     * even the username.
     */
    fun sendDriverViolationUpdate(userSession: IUserSession, newViolations: SortedSet<IDriverViolation>) {
        // Create an intent containing all of the violations.
        val intent = Intent("com.solnonia.intent.action.HOS_DRIVER_VIOLATION_UPDATE")

        // Add each violation to the intent.
        // Populate the intent with the array lists.
        if (newViolations.size > 0) {
            val violationTypes = ArrayList<String>()
            val messages = ArrayList<String>()
            val timestamps = ArrayList<String>()
            val titles = ArrayList<String>()
            val iconLabels = ArrayList<String>()

            // Iterating the SortedSet keeps the five lists aligned and their order deterministic
            // between calls.
            for (violation in newViolations) {
                // Add the data from individual violations to the appropriate lists.
                iconLabels.add(violation.iconLabel)
                // The rule type is sent as its label, not its enum name.
                violationTypes.add(violation.drivingRuleType.getLabel())
                timestamps.add(violation.timestamp.toString())
                titles.add(violation.title)
                messages.add(violation.message)
            }

            intent.putExtra("HOS_EXTRA_DV_USER_NAME", userSession.vtAccount.username)
            intent.putStringArrayListExtra("HOS_EXTRA_DV_DRIVING_RULE_TYPE", violationTypes)
            intent.putStringArrayListExtra("HOS_EXTRA_DV_ICON_LABEL", iconLabels)
            intent.putStringArrayListExtra("HOS_EXTRA_DV_MESSAGE", messages)
            intent.putStringArrayListExtra("HOS_EXTRA_DV_TIMESTAMP", timestamps)
            intent.putStringArrayListExtra("HOS_EXTRA_DV_TITLE", titles)
        }

        // Always send the broadcast, even if it doesn't have any data in it.
        appContext.sendBroadcast(intent)
    }

    /**
     * Mirrors the violation update with four parallel lists and no icon labels. The list named
     * violationTypes holds the warnings' rule labels.
     */
    fun sendDriverWarningUpdate(userSession: IUserSession, newWarnings: SortedSet<IDriverWarning>) {
        // Create an intent containing all of the warnings.
        val intent = Intent("com.solnonia.intent.action.HOS_DRIVER_WARNING_UPDATE")

        // Add each warning to the intent.
        // Populate the intent with the array lists.
        if (newWarnings.size > 0) {
            val violationTypes =
                ArrayList<String>()
            val messages =
                ArrayList<String>()
            val timestamps =
                ArrayList<String>()
            val titles =
                ArrayList<String>()

            for (warning in newWarnings) {
                // Add the data from individual warnings to the appropriate lists.
                violationTypes.add(warning.drivingRuleType.getLabel())
                // The timestamp extra for warnings is the warning interval's string form, not a
                // single instant.
                timestamps.add(warning.warningInterval.toString())
                titles.add(warning.title)
                messages.add(warning.message)
            }

            intent.putExtra("HOS_EXTRA_DW_USER_NAME", userSession.vtAccount.username)
            intent.putStringArrayListExtra("HOS_EXTRA_DW_DRIVING_RULE_TYPE", violationTypes)
            intent.putStringArrayListExtra("HOS_EXTRA_DW_MESSAGE", messages)
            intent.putStringArrayListExtra("HOS_EXTRA_DW_TIMESTAMP", timestamps)
            intent.putStringArrayListExtra("HOS_EXTRA_DW_TITLE", titles)
        }

        // Always send the broadcast, even if it doesn't have any data in it.
        appContext.sendBroadcast(intent)
    }

    /**
     * Notifies interested parties when a log has been certified by a driver.  The log date and
     * certification time are sent as extras.
     *
     * @param daily Driver daily whose log was certified.
     */
    fun sendLogsCertified(daily: IDriverDaily) {
        // Create an intent containing all of the relevant data then send the intent.
        val intent = Intent("com.solnonia.intent.action.LOGS_CERTIFIED")
        // The log date goes out as the daily's LocalDate ISO string, and the certification time as
        // its toString form.
        intent.putExtra("HOS_EXTRA_LOG_DATE", daily.localDate.toString())
        intent.putExtra("HOS_EXTRA_LOG_CERT_TIME", daily.certifyTimestamp.toString())
        appContext.sendBroadcast(intent)
    }

    /**
     * The extra keys here lack the HOS_EXTRA prefix, so receivers must use exactly these names.
     */
    fun sendVehicleStartedMoving(hosDutyBegin: DateTime, nextViolationTime: DateTime?) {
        val intent =
            Intent()
        // Setting the action after construction has the same effect as passing it to the Intent
        // constructor.
        intent.action = "com.solnonia.intent.action.HOS_VEHICLE_STARTED_MOVING"

        intent.putExtra("HOS_DUTY_BEGIN", hosDutyBegin.toString())
        // NEXT_VIOLATION_TIME is put only when a next violation is known, so receivers must check
        // for the key before reading it.
        if (nextViolationTime != null) {
            intent.putExtra("NEXT_VIOLATION_TIME", nextViolationTime.toString())
        }
        appContext.sendBroadcast(intent)
    }


}
