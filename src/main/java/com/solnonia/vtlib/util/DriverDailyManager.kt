/*
 * Builds, refreshes and saves a driver's daily log record for a user session. It fills each record
 * from the user's preferences, the account's carrier properties and asset lookups. New dailies
 * come from buildDriverDaily and are not stored there. The refresh and vehicle methods fetch the
 * existing daily from the session's HOS algorithm, reapply preference values and assets through
 * assignAssetToDaily, then end in updateDaily, which writes the row, feeds the change to the
 * session's update manager and starts an incremental sync. The companion holds stateless checks on
 * missing or uncertified days, pending-review edits, duty events, PDF files and rest hours.
 */
package com.solnonia.vtlib.util

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast

import com.solnonia.hos.exemptions.HosExemptions
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.R
import com.solnonia.vtlib.activities.SendEmailActivityDialog
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.exceptions.VtReportErrorException
import com.solnonia.vtlib.form.dailylog.PdfUtil
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.DriverDaily
import com.solnonia.vtlib.model.impl.EmailServiceProvider
import com.solnonia.vtlib.model.impl.VtLanguage
import com.solnonia.vtlib.provider.dao.DriverDailyProvider
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper

import java.util.EnumSet

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * Keeps no mutable state of its own. Every method works on a daily it is given or fetches from the
 * session, together with the injected DAOs and helpers.
 */
class DriverDailyManager(
    context: Context,
    private val acctPropUtil: AccountPropertyReader,
    private val emailUtil: EmailUtil,
    private val equipmentUtil: AssetManager,
    private val pdfUtil: PdfUtil,
    private val userUtils: UserUtils,
    private val syncHelper: SyncHelper,
    private val eldMalfunctionDbHelper: EldMalfunctionDao,
    private val dailyDbHelper: DriverDailyProvider
) {

    /**
     * Only the application context is kept. Because it is not an Activity, the activity start in
     * emailDailyLogs has to add FLAG_ACTIVITY_NEW_TASK.
     */
    private val appContext = context.applicationContext

    /**
     * Gives the same result as buildDriverDaily: the daily exists only in memory and nothing is
     * written to the provider.
     */
    fun createDaily(userSession: IUserSession, date: LocalDate) = buildDriverDaily(userSession, date)

    /**
     * Returns a new, unsaved daily for date, paired with those of the user's exceptions that were
     * withheld from it. The daily itself carries only the remaining ones. Throws
     * VtReportErrorException when no carrier entry can be picked.
     */
    fun buildDriverDaily(
        userSession: IUserSession,
        date: LocalDate
    ): Pair<IDriverDaily, EnumSet<HosException>> {

        val userPrefs = userSession.userPreferences
        val dailyToCreate = DriverDaily()

        dailyToCreate.userServerId = userPrefs.userServerId
        dailyToCreate.androidOsVersion = android.os.Build.VERSION.RELEASE
        dailyToCreate.androidSoftwareVersion = AppSettings.getAppVersionName(appContext)
        val carrierInfoList = acctPropUtil.carrierInformation
        // With exactly one carrier entry it is used without checking its id. Otherwise the entry
        // whose id matches userPrefs.carrierInformationId wins, then the one flagged default. If neither
        // exists the result is null and creation fails below.
        val carrierInfo =
            if (carrierInfoList.size == 1) {
                carrierInfoList.first()
            } else {
                carrierInfoList.firstOrNull { it.id == userPrefs.carrierInformationId }
                    ?: carrierInfoList.firstOrNull { it.isDefault }
            }

        if (carrierInfo == null) {
            throw VtReportErrorException("Error creating driver daily for local date: (" + date + "). Missing Carrier Information. Carrier Information List: " + carrierInfoList.joinToString(), null)
        }

        dailyToCreate.carrier = carrierInfo.carrierName
        dailyToCreate.carrierDotNumber = carrierInfo.carrierDotNumber
        dailyToCreate.mainOfficeAddress = carrierInfo.trimmedAddress

        dailyToCreate.cargo = userPrefs.cargo
        dailyToCreate.isCertified = false

        // Co-drivers are filled only for today or a later date, so a past daily gets none from the
        // current linked sessions. Linked users that findUser cannot resolve are dropped by
        // mapNotNull.
        if (date >= LocalDate.now()) {
            dailyToCreate.coDrivers = userSession.linkedSessions.filter { it != userSession }
                .mapNotNull { userUtils.findUser(it.userPreferences.userServerId) }
            // coDriverHistory starts out equal to coDrivers. updateDailiesForSessions later merges
            // new users into it.
            dailyToCreate.coDriverHistory = dailyToCreate.coDrivers
        }

        dailyToCreate.cycle = userPrefs.canadaCycle
        dailyToCreate.secondaryCycle = userPrefs.usaCycle
        dailyToCreate.driverFullName = userUtils.getFullName(userPrefs.userServerId)
        dailyToCreate.username = userSession.sessionToken
        dailyToCreate.homeTerminalAddress = userPrefs.usernameValue
        dailyToCreate.timeZone = userPrefs.timeZone
        dailyToCreate.logDate = date
        dailyToCreate.restState = RestState.DIRTY
        dailyToCreate.startLocalTime = userPrefs.dayStartTime

        // When the account resets shipping info daily, the new daily leaves both shipping fields
        // unset instead of carrying over the preference values. refreshDaily copies them whatever
        // this setting is.
        if (!acctPropUtil.isShippingInfoDailyResetEnabled) {
            dailyToCreate.shippingDocsManifest = userPrefs.vehicleLabel
            dailyToCreate.shippingDocsShipperCommodity = userPrefs.driverLicenseNumber
        }

        // Default form assets go first and the session asset last. Because assignAssetToDaily
        // replaces entries with the same id, the session asset's copy is the one kept.
        equipmentUtil.findAssetsByIds(userPrefs.selectedTrailerIds).forEach { assignAssetToDaily(it, dailyToCreate) }

        equipmentUtil.findAssetForSession(userSession)?.let {
            assignAssetToDaily(it, dailyToCreate)
            // The daily's useGpsOdometer follows the session asset's useGpsOdometer. If no
            // session asset is found, it is left unchanged.
            dailyToCreate.setUseGpsOdometer(it.useGpsOdometer)
        }

        // Starts from every exception the account hides or does not support, then always adds the
        // three listed ones. It keeps only those the user actually has.
        val hiddenExceptions = EnumSet.complementOf(EnumSet.copyOf(acctPropUtil.visibleDriverExceptions))

        hiddenExceptions.addAll(setOf(
            HosException.AdverseDrivingConditions,
            HosException.EmergencyConditions,
            HosException.DrivingWindow16Hour
        ))

        // For example, if the account hides nothing and the user has AdverseDrivingConditions and
        // a permit exception, the set holds just the three listed ones and the user keeps only
        // AdverseDrivingConditions. validExceptions is then just the permit. An empty user set
        // gives empty results for both.
        hiddenExceptions.retainAll(userPrefs.hosExceptions)

        // copyOf gives a separate set, so the removeAll below does not change
        // userPrefs.hosExceptions.
        val validExceptions = EnumSet.copyOf(userPrefs.hosExceptions)

        validExceptions.removeAll(hiddenExceptions)

        dailyToCreate.exceptions = validExceptions

        // The second value holds the user's exceptions that were not applied to this daily.
        return Pair(dailyToCreate, hiddenExceptions)
    }

    /**
     * Changes the given daily in place and returns that same object. A non-trailer asset replaces
     * any earlier current asset, while trailers accumulate. Both kinds keep a history list without
     * duplicate ids.
     */
    fun assignAssetToDaily(asset: IAsset, daily: IDriverDaily): IDriverDaily {
        if (asset.assetType == AssetType.Trailer) {
            // An asset with the same id is dropped and the new one appended, so reassigning
            // never duplicates. Trailers go into both vehicles and assets.
            daily.trailerHistory = daily.trailerHistory.filter { asset.id != it.id } + asset
            // A mutable list is stored here because updateDriverDailyVehiclesFromPref calls
            // clear() on it.
            daily.trailersAttached = (daily.trailersAttached.filter { asset.id != it.id } + asset).toMutableList()
        } else {
            daily.vehicleHistory = daily.vehicleHistory.filter { asset.id != it.id } + asset
            daily.asset = asset
        }
        return daily
    }

    /**
     * Looks up DiagUnidentified events recorded for the daily's primary asset between its start
     * and end times. A daily without a primary asset gives false.
     */
    fun hasDiagUnidentifiedEvents(daily: IDriverDaily): Boolean {
        daily.primaryAsset?.let {
            return eldMalfunctionDbHelper.findInRange(
                EventType.DiagUnidentified,
                daily.startTime,
                daily.endTime,
                it.id
            ).isNotEmpty()
        }

        return false
    }

    /**
     * Clears certification and the duty-time totals, saves through updateDaily, then deletes the
     * day's generated PDF files, so hasPdfFiles returns false afterwards. The files are deleted
     * even when the update wrote no row.
     */
    fun clearDaily(userSession: IUserSession, dailyToUpdate: IDriverDaily) {

        dailyToUpdate.isCertified = false

        dailyToUpdate.drivingTime = null
        dailyToUpdate.onDutyTime = null
        dailyToUpdate.offDutyTime = null
        dailyToUpdate.sleeperTime = null

        dailyToUpdate.totalWaitingAtWellSiteHours = null

        updateDaily(userSession, dailyToUpdate)

        deleteDailyFiles(dailyToUpdate)
    }

    /**
     * Removes both the default and the CANADA_FRENCH copy of the daily's log file. A file that
     * does not exist is skipped.
     */
    private fun deleteDailyFiles(driverDaily: IDriverDaily) {
        val logFile = FileStorageUtils.getDailyLogFile(appContext, driverDaily)
        val logFileFr = FileStorageUtils.getDailyLogFile(appContext, driverDaily, VtLanguage.CANADA_FRENCH)

        if (logFileFr.exists()) {
            logFileFr.delete()
        }

        if (logFile.exists()) {
            logFile.delete()
        }
    }

    /**
     * Stamps the OS and app versions and marks the daily DIRTY before writing. When
     * updatePostExclusionist is false, only the update-manager step is skipped; the sync still
     * starts.
     */
    fun updateDaily(
        userSession: IUserSession,
        daily: IDriverDaily,
        updatePostExclusionist: Boolean = true
    ) {
        daily.androidOsVersion = Build.VERSION.RELEASE
        daily.androidSoftwareVersion = AppSettings.getAppVersionName(appContext) // Application version
        daily.restState = RestState.DIRTY

        // Zero rows means no stored record matched. The method then returns before the
        // update-manager and sync steps, so the in-memory changes go no further.
        val rowsAffected = dailyDbHelper.update(daily)

        if (rowsAffected == 0) {
            return
        }

        val builder = ModelChanges.Builder<IDriverDaily>()
        builder.addUpdate(daily)
        if (updatePostExclusionist) {
            userSession.hosAlgUpdateManager.applyChanges(builder.build())
        }

        // This exception is logged and not rethrown, so the row written above stays saved without
        // a sync.
        try {
            syncHelper.startDriverDailySync(RequestType.INCREMENTAL_SYNC, userSession)
        } catch (e: IllegalArgumentException) {
            Log.e(
                DriverDailyManager::class.java.simpleName,
                "Error updating daily because there is no logged in account",
                e
            )

        }
    }

    /**
     * Reapplies the current preferences, carrier, exceptions, shipping fields and assets to
     * today's daily, then saves it through updateDaily.
     */
    fun refreshDaily(userSession: IUserSession) {
        val userPrefs = userSession.userPreferences
        // Today comes from LocalDate.now() on the device clock, whereas updateDailiesForSessions
        // converts the time through the algorithm's toLocalDate.
        val today = userSession.hosAlgUpdateManager.hosAlgorithm.getDriverDaily(LocalDate.now())
        today.cargo = userPrefs.cargo

        // Unlike buildDriverDaily, only a carrier matching carrierInformationId is applied; otherwise the
        // carrier fields stay as they were.
        acctPropUtil.carrierInformation.firstOrNull { it.id == userPrefs.carrierInformationId }?.let { carrier ->
            today.carrier = carrier.carrierName
            today.carrierDotNumber = carrier.carrierDotNumber
            today.mainOfficeAddress = carrier.trimmedAddress
        }

        today.cycle = userPrefs.canadaCycle
        today.secondaryCycle = userPrefs.usaCycle
        today.driverFullName = userUtils.getFullName(userPrefs.userServerId)
        today.username = userSession.sessionToken
        // All of the user's exceptions are set here, without the hidden-exception filtering that
        // buildDriverDaily applies.
        today.exceptions = userPrefs.hosExceptions
        today.homeTerminalAddress = userPrefs.usernameValue
        today.timeZone = userPrefs.timeZone

        // Shipping fields are copied even when the account resets shipping info daily.
        today.shippingDocsManifest = userPrefs.vehicleLabel
        today.shippingDocsShipperCommodity = userPrefs.driverLicenseNumber
        today.startLocalTime = userPrefs.dayStartTime

        // Assets are added to what today already holds, so trailers removed from the preferences
        // stay attached. updateDriverDailyVehiclesFromPref clears trailersAttached first instead.
        equipmentUtil.findAssetsByIds(userPrefs.selectedTrailerIds).forEach { assignAssetToDaily(it, today) }

        equipmentUtil.findAssetForSession(userSession)?.let {
            assignAssetToDaily(it, today)
            today.setUseGpsOdometer(it.useGpsOdometer)
        }

        updateDaily(userSession, today)
    }

    /**
     * For each session, replaces today's coDrivers with the users of its other linked sessions and
     * saves. Each session gets its own updateDaily call and sync.
     */
    fun updateDailiesForSessions(userSessions: Set<IUserSession>) {
        userSessions.forEach { session ->
            val hosAlgorithm = session.hosAlgorithm
            val today = hosAlgorithm.getDriverDaily(hosAlgorithm.toLocalDate(DateTime.now()))
            today.coDrivers = session.linkedSessions.filter { it != session }
                .mapNotNull { userUtils.findUser(it.userPreferences.userServerId) }

            // Existing co-drivers are kept and new linked users added. distinctBy keeps the first
            // occurrence of each id.
            today.coDriverHistory = (today.coDriverHistory + today.coDrivers).distinctBy { it.id }

            updateDaily(session, today)
        }
    }

    /**
     * Names are trimmed and blank ones are dropped before joining with "; ". For example, two
     * other sessions named " X " and " " give "X", and a set holding only userSession gives an
     * empty string.
     */
    fun getCoDriverNames(userSession: IUserSession, userSessions: Set<IUserSession>): String {
        val namesList = userSessions.filter { it != userSession }
            .map { userUtils.getFullName(it.userPreferences.userServerId).trim() }
            .filter { it.isNotBlank() }

        return namesList.joinToString("; ")
    }

    /**
     * Rebuilds the attached trailers from selectedTrailerIds alone by clearing trailersAttached
     * first, while trailerHistory and vehicleHistory keep their earlier entries. logDate picks the
     * day through the algorithm's toLocalDate.
     */
    fun updateDriverDailyVehiclesFromPref(userSession: IUserSession, logDate: DateTime = DateTime.now()) {
        val hosAlgorithm = userSession.hosAlgorithm
        val today = hosAlgorithm.getDriverDaily(hosAlgorithm.toLocalDate(logDate))
        today.trailersAttached.clear()

        equipmentUtil.findAssetsByIds(userSession.userPreferences.selectedTrailerIds).forEach { assignAssetToDaily(it, today) }

        equipmentUtil.findAssetForSession(userSession)?.let {
            assignAssetToDaily(it, today)
            today.setUseGpsOdometer(it.useGpsOdometer)
        }

        updateDaily(userSession, today)
    }

    fun updateDriverDailyVehicles(userSession: IUserSession, logDate: DateTime = DateTime.now()) =
        updateDriverDailyVehiclesFromPref(userSession, logDate)

    /**
     * Converts logDate to that daily's startTime and passes it to the DateTime form, which looks
     * the day up again.
     */
    fun updateDriverDailyVehicles(userSession: IUserSession, logDate: LocalDate) =
        updateDriverDailyVehiclesFromPref(userSession, userSession.hosAlgorithm.getDriverDaily(logDate).startTime)

    /**
     * In server mode, only the address and the daily ids go to SendEmailActivityDialog. Otherwise
     * every PDF of each log is attached and sent through emailUtil. If any log has no PDF, a toast
     * shows its date and nothing is sent, not even the logs already collected.
     */
    fun emailDailyLogs(userSession: IUserSession, logsToEmail: List<IDriverDaily>) {
        val prefs = userSession.userPreferences
        // toList makes a separate copy, so the method works on a fixed list.
        val logs = logsToEmail.toList()

        if (acctPropUtil.getEmailServiceProvider() == EmailServiceProvider.SERVER) {
            Intent(appContext, SendEmailActivityDialog::class.java).also {
                it.putExtra("EXTRA_EMAIL_SEND_TO", prefs.emailAddress)
                it.putExtra("EXTRA_DRIVER_DAILY_IDS", logs.map { it.id }.toLongArray())
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                appContext.startActivity(it)
            }
        } else {
            val message = StringBuilder("Driver's Daily Logs <br/> <br/>")
            val fileUris = ArrayList<Uri>()

            for (log in logs) {

                val uris = collectPdfUris(log)
                if (uris.size > 0) {
                    fileUris.addAll(uris)
                } else {
                    val errorMessage = String.format(
                        appContext.getString(R.string.error_no_pdf_found_for_certified_log),
                        log.localDate.toString()
                    )
                    Toast.makeText(appContext, errorMessage, Toast.LENGTH_SHORT).show()
                    return
                }
            }

            // Splits on commas and drops trailing empty parts. For example, "p,q," gives p and q,
            // and spaces around an address are kept.
            val emailTo = prefs.emailAddress.split(",".toRegex())
                .dropLastWhile({ it.isEmpty() })
                .toTypedArray()

            emailUtil.sendEmail(
                emailTo,
                arrayOf(userSession.sessionToken),
                buildEmailSubject(prefs, logs),
                message.toString(),
                EmailUtil.getEmailFormat(),
                ArrayList(fileUris)
            )
        }
    }

    /**
     * Fills the {appName}, {driverFullName}, {dateFrom} and {dateTo} placeholders. The dates come
     * from the first and last entries in list order, so logs must not be empty or logs[0] throws.
     */
    private fun buildEmailSubject(prefs: IUserPreferenceUtil, logs: List<IDriverDaily>): String {
        val format = DateTimeFormat.forPattern("MM-dd-yyyy")

        var emailSubject = appContext.resources.getString(R.string.dl_email_subject)
        val appName = appContext.resources.getString(R.string.app_name)
        emailSubject = emailSubject.replace("{appName}", appName)

        val driverName = userUtils.getFullName(prefs.userServerId)
        emailSubject = emailSubject.replace("{driverFullName}", driverName)

        emailSubject = emailSubject.replace("{dateFrom}", format.print(logs[0].localDate))
        emailSubject = emailSubject.replace("{dateTo}", format.print(logs[logs.size - 1].localDate))
        return emailSubject
    }

    /**
     * Only for a locked primary daily: copies its two shipping fields onto the co-driver's daily
     * for the same date, stores them in the co-driver's preferences, then starts daily and
     * preference syncs for the co-driver's account. An unlocked daily leaves everything unchanged.
     */
    fun updateCoDriverDaily(coDriver: IUserSession, primaryDaily: IDriverDaily) {
        if (primaryDaily.isLocked) {
            val vehicleLabel = primaryDaily.shippingDocsManifest
            val vin = primaryDaily.shippingDocsShipperCommodity

            val coDriverDaily = coDriver.hosAlgorithm.getDriverDaily(primaryDaily.localDate)
            coDriverDaily.shippingDocsManifest = vehicleLabel
            coDriverDaily.shippingDocsShipperCommodity = vin

            updateDaily(coDriver, coDriverDaily)

            // Preferences change after updateDaily, so they are not part of that save. The
            // USER_PREFERENCE sync below carries them.
            coDriver.userPreferences.vehicleLabel = vehicleLabel
            coDriver.userPreferences.setDeviceId(vin)

            val account: Account = coDriver.account
            syncHelper.startAccountSync(account, SyncObjectType.DRIVER_DAILY, RequestType.INCREMENTAL_SYNC)
            syncHelper.startAccountSync(account, SyncObjectType.USER_PREFERENCE, RequestType.INCREMENTAL_SYNC)
        }
    }

    companion object {

        /**
         * Uses the application singleton, since companion methods have no instance context. The
         * French file is listed before the default one when both exist, and an empty list means
         * the day has no PDF.
         */
        private fun collectPdfUris(log: IDriverDaily) : ArrayList<Uri> {
            val ctx = VtApplication.instance

            val fileUris: ArrayList<Uri> = ArrayList<Uri>()
            val logFile = FileStorageUtils.getDailyLogFile(ctx, log)
            val frFile = FileStorageUtils.getDailyLogFile(ctx, log, VtLanguage.CANADA_FRENCH)

            if (frFile.exists()) {
                val uri = FileStorageUtils.getFileUri(ctx, frFile)
                fileUris.add(uri)
            }
            if (logFile.exists()) {
                val uri = FileStorageUtils.getFileUri(ctx, logFile)
                fileUris.add(uri)
            }

            return fileUris
        }

        fun hasPdfFiles(daily: IDriverDaily) : Boolean {
            return collectPdfUris(daily).size > 0
        }

        /**
         * Adds exactly one day whenever instant is before the daily's startTime. For example, a
         * daily starting at 04:00 and an instant at 02:00 on its date give 02:00 the next day. An
         * instant at or after startTime is returned unchanged.
         */
        fun nextDayIfBefore(driverDaily: IDriverDaily, instant: DateTime) : DateTime {
            return if (instant < driverDaily.startTime) {
                instant.plusDays(1)
            } else {
                instant
            }
        }

        /**
         * True when countMissingDailies finds no day in its range that is uncertified or needs
         * recertifying.
         */
        fun hasNoMissingDailies(
            userSession: IUserSession,
            currentDateSelected: LocalDate,
            filterByDrivingOrOnDutyEvents: Boolean = true
        ): Boolean {
            return countMissingDailies(
                userSession,
                currentDateSelected,
                filterByDrivingOrOnDutyEvents
            ) == 0
        }

        /** True when every daily log of the current cycle before the date is certified (signed). */
        fun areLogsCertified(userSession: IUserSession, currentDateSelected: LocalDate, filterByDrivingOrOnDutyEvents: Boolean) =
            hasNoMissingDailies(userSession, currentDateSelected, filterByDrivingOrOnDutyEvents)

        /** The days of the driver's cycle (7, 8 or 14) that a recap covers. */
        fun getReportRecapDays(daily: IDriverDaily, country: Country): Int = daily.getDriveLimits(country).cyclePeriod.days
        /**
         * Gives the same value as getReportRecapDays.
         */
        fun getCycleDays(daily: IDriverDaily, country: Country): Int = getReportRecapDays(daily, country)
        fun getNumberOfDays(daily: IDriverDaily, country: Country): Int = getReportRecapDays(daily, country)
        fun daysInCycle(daily: IDriverDaily, country: Country): Int = getReportRecapDays(daily, country)

        /** A daily that holds no valid log is left out of the lists of dailies. */
        fun isExcluded(daily: IDriverDaily): Boolean = !daily.isManualLog

        /**
         * Counts the days before currentDateSelected, going back toward the cycle start, that are
         * not certified or whose certification has a newer pending-review edit. With the filter
         * on, days with no driving, on-duty or yard-move record are not counted. Days before the
         * first record's windowStart are skipped.
         */
        fun countMissingDailies(
            userSession: IUserSession,
            currentDateSelected: LocalDate,
            filterByDrivingOrOnDutyEvents: Boolean = true
        ): Int {
            val alg = userSession.hosAlgorithm
            val today = alg.getDailyAt(DateTime.now())
            val history = alg.getFirstRecord()
            val historyStart: DateTime? = history?.windowStart

            // Drive limits come from the daily at the device's current time, not from the selected
            // date's daily.
            val cycle = today.getDriveLimits(alg.getCountry()).cyclePeriod
            // The cycle start is measured from today, not from the selected date. For example, a
            // 7-day cycle with today selected gives daysToBackfill 7, so index runs from 1 to 6
            // and six earlier days are checked. A selected date at or before the cycle start
            // checks none.
            val cycleStartDate = alg.toLocalDate(DateTime.now()).minusDays(cycle.getDays())
            val daysToBackfill : Int = Days.daysBetween(cycleStartDate, currentDateSelected).days

            var missingDailyLogs = 0

            // Walks back from the day before the selected date to the start of the current cycle
            for (index in 1 until daysToBackfill) {
                val date = currentDateSelected.minusDays(index)
                val driverDaily = alg.getDriverDaily(date)

                // historyStart does not change inside the loop, so when it is null the walk ends
                // on the first pass and the count stays 0.
                if (historyStart == null) {
                    break
                } else if (driverDaily.localDate >= historyStart.toLocalDate()) {
                    if (driverDaily.isCertified && !hasUnresolvedHistory(alg, driverDaily)) {
                        continue
                    }

                    // getHistories is read again for each day that reaches this check.
                    if (filterByDrivingOrOnDutyEvents && !hasDrivingOrOnDutyHistory(alg.getHistories(), driverDaily)) {
                        continue
                    }

                    missingDailyLogs += 1
                }
            }

            return missingDailyLogs
        }

        /**
         * Only Active records that fall inside the daily's start and end window count. Records
         * with any other status are ignored.
         */
        fun hasDrivingOrOnDutyHistory(
            historyList: List<IDriverHistory>,
            daily: IDriverDaily
        ): Boolean {
            val startTime = daily.startTime
            val endTime = daily.endTime

            val eventTypes = HosHistoryUtils.getFilteredHistory(
                historyList,
                startTime,
                endTime
            ).filter { it.recordStatus == RecordStatus.Active }
                .map { it.eventType }

            return eventTypes.any {
                it == EventType.Driving || it == EventType.OnDuty || it == EventType.YardMoves
            }
        }

        /**
         * Scans histories from index getDayCount(startTime) through getWeekIndex(endTime). It
         * looks for an active, pending-review record that changed after the daily's
         * certifyTimestamp and whose windowStart falls on the daily's start date. An end index
         * below the start index gives an empty range and false.
         */
        fun hasUnresolvedHistory(hosAlg: IHosAlgorithm, daily: IDriverDaily): Boolean {
            val startTime = daily.startTime
            val endTime = daily.endTime

            val startIndex = hosAlg.getDayCount(startTime)
            val endIndex = hosAlg.getWeekIndex(endTime)

            for (i in startIndex..endIndex) {
                val history = hosAlg.getHistories()[i]
                if (history.isPendingReview && history.recordStatus == RecordStatus.Active) {
                    val historyDate = history.windowStart.toLocalDate()

                    // For example, with a daily certified at 10:00, a pending edit on the same
                    // start date that changed at 11:00 returns true, while one that changed at
                    // 09:00 does not.
                    if (history.lastChangedTime > daily.certifyTimestamp && historyDate.isEqual(startTime.toLocalDate())) {
                        return true
                    }
                }

                if (i == endIndex) {
                    break
                }
            }

            return false
        }

        /** A certified daily must be certified again while an edit made since its last update waits for review. */
        fun needsRecertify(hosAlg: IHosAlgorithm, daily: IDriverDaily): Boolean = hasUnresolvedHistory(hosAlg, daily)
        fun isRecertificationNeeded(hosAlg: IHosAlgorithm, daily: IDriverDaily): Boolean = hasUnresolvedHistory(hosAlg, daily)

        /** The days of logs a cycle needs: the same count as a recap covers. */
        fun getLogDayCount(daily: IDriverDaily, country: Country): Int = getReportRecapDays(daily, country)
        fun getRequiredLogDays(daily: IDriverDaily, country: Country): Int = getReportRecapDays(daily, country)

        /**
         * The DAO belongs to the instance, so this forwards to the manager held by the
         * application's component.
         */
        fun hasDiagUnidentifiedEvents(daily: IDriverDaily): Boolean =
            VtApplication.instance.appComponent.driverDailyManager.hasDiagUnidentifiedEvents(daily)

        /**
         * Canada needs 24 hours with the oil well service permit and 14 hours without it. Every
         * other country needs 8.
         */
        fun getRequiredRestHours(todaysDaily: IDriverDaily, country: Country): Int {
            return if (country == Country.Canada) {
                val hasOilWellService = HosExemptions(todaysDaily, Country.Canada).hasCanOilWellServicePermit()

                if (hasOilWellService) 24 else 14
            } else {
                8
            }
        }
    }

    /** The companion's daily helpers under the name their callers use. */
    object DriverDailyHelpers {
        fun hasNoMissingDailies(userSession: IUserSession, currentDateSelected: LocalDate, filterByDrivingOrOnDutyEvents: Boolean = true) =
            Companion.hasNoMissingDailies(userSession, currentDateSelected, filterByDrivingOrOnDutyEvents)

        fun nextDayIfBefore(driverDaily: IDriverDaily, instant: DateTime) = Companion.nextDayIfBefore(driverDaily, instant)
    }
}
