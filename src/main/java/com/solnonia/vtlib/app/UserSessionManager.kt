/*
 * Keeps the set of logged-in user sessions and gives two roles to sessions under one shared lock:
 * a foreground session, marked by isPrimary and tagged as the Crashlytics user, and a background
 * session, marked by isBackgroundService, whose vehicle-bus feed is resumed. When nobody is logged
 * in, both roles fall back to an account session built from the unidentified driver account.
 * initialize restores sessions from the stored account rows, then derives the selected asset,
 * power state and asset status from them. addSession, logout, removeSession and the setters move
 * the roles, persist them through the account mapper, relink the cached sessions and save login,
 * logout, off-duty and remark events. Switching the active account is done by restarting the
 * splash activity with a bundle.
 */
package com.solnonia.vtlib.app

import android.accounts.Account
import android.accounts.AccountManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.google.common.base.Optional
import com.solnonia.geospatial.EquipmentEvent
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.GpsSource
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.hos_integration.util.IntegrationPointsPublisher
import com.solnonia.hvat.main_activity.SplashActivity
import com.solnonia.vtlib.R
import com.solnonia.vtlib.api.AccountPropertyRequest
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.viewmodel.UserSessionFactory
import com.solnonia.vtlib.driverhistory.EventFactory
import com.solnonia.vtlib.event.DriverLoginEvent
import com.solnonia.vtlib.events.ConnectionStatusEvent
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.events.VehicleUpdatedEvent
import com.solnonia.vtlib.exceptions.InvalidOperationException
import com.solnonia.vtlib.exceptions.VtReportErrorException
import com.solnonia.vtlib.model.IUserPreference
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.IVtAccount
import com.solnonia.vtlib.model.impl.AssetStatus
import com.solnonia.vtlib.model.impl.VtAccount
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider
import com.solnonia.vtlib.provider.dao.UserDbHelper
import com.solnonia.vtlib.provider.dao.VtAccountMapper
import com.solnonia.vtlib.services.gps.GpsFix
import com.solnonia.vtlib.services.gps.GpsLocationResolver
import com.solnonia.vtlib.sync.SyncDialog
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.AssetStatusSync
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.KeyStoreManager
import com.solnonia.vtlib.work.SyncWorkScheduler

import java.io.FileNotFoundException
import java.util.Collections
import java.util.HashSet

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * This class retrieves all existing sessions and keeps track of the active sessions for background and foreground.
 */
class UserSessionManager(
    context: Context,
    private val accountPropertyApi: AccountPropertyRequest,
    private val accountGeneral: AccountHelper,
    private val accountPropertyUtils: AccountPropertyReader,
    private val appUtils: AppUtils,
    private val assetStatusUtil: AssetStatusSync,
    private val driverDailyUtil: DriverDailyManager,
    private val driverHistoryDbHelper: DriverHistoryProvider,
    private val equipmentUtil: AssetManager,
    private val eventFactory: EventFactory,
    private val integrationPointsPublisher: IntegrationPointsPublisher,
    private val loggedInUserDbHelper: VtAccountMapper,
    private val sharedPrefs: SharedPreferences,
    private val syncHelper: SyncHelper,
    private val userDbHelper: UserDbHelper,
    private val userSessionFactory: UserSessionFactory,
    private val vtDevicePrefs: VtDevicePreferences
) {

    private val logTag: String = UserSessionManager::class.java.simpleName

    /**
     * The application context is held instead of the passed one, so the manager can start
     * activities, read resources and reach system services without keeping a caller's activity
     * alive.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Holds only the sessions of logged-in users, never the account session, so a size of 1 means
     * exactly one user is logged in. It is read and changed under LOCK, and syncSessions must run
     * after each change so linked sessions and dailies follow.
     */
    private val loggedInSessionsCache = HashSet<IUserSession>()
    /**
     * Built once by loadAccountSession and stays null when there is no unidentified driver
     * account. It only fills the foreground or background role when the logged-in cache is empty.
     */
    private var accountSession: IUserSession? = null
    /**
     * Written only through updateForegroundSession, so the Crashlytics keys always match this
     * field.
     */
    private var foregroundSession: IUserSession? = null
    /**
     * Written only through updateBackgroundSession. The background session's vbus is resumed and
     * shut down as the role moves.
     */
    private var backgroundSession: IUserSession? = null

    /**
     * Set by updateSelectedAsset and applySelectedVehicle, each of which also posts a sticky
     * VehicleUpdatedEvent with the new value; volatile because it is read outside LOCK.
     */
    @Volatile
    var selectedAsset: IAsset? = null
        private set

    val selectedAssetId: Long?
        get() = selectedAsset?.id

    /**
     * Caches the status of a single asset; getAssetStatus refetches it whenever the requested
     * asset id differs from the cached status's vehicleAssetId.
     */
    @Volatile
    private var assetStatus: AssetStatus? = null

    /**
     * Also read and written under the name lastReverseGeocode.
     */
    @Volatile
    var assetStatusListener: EquipmentEvent? = null

    /**
     * Starts as a fix at coordinates 0,0 timestamped at the start of the epoch, and is replaced as
     * a whole by other code.
     */
    @Volatile
    var gpsStatus = GpsLocationResolver(
        GpsFix(0.0, 0.0, 0, GpsSource.EITHER_DEVICE, DateTime(0L)),
        0.0,
        true
    )

    /**
     * Derived from the latest power event of the selected asset in updatePowerOnState, and left
     * false when no asset or event exists.
     */
    var powerOn = false

    /**
     * A null session writes -1 and an empty identifier, so crash reports taken with no foreground
     * are not attributed to the previous user.
     */
    private fun updateForegroundSession(f: IUserSession?) {
        if (f != null) {
            Crashlytics.setLong("foreground_session", f.userPreferences.userServerId)
            Crashlytics.setUserIdentifier(f.userPreferences.userServerId.toString())
        } else {
            Crashlytics.setLong("foreground_session", -1L)
            Crashlytics.setUserIdentifier("")
        }
        foregroundSession = f
    }

    /**
     * Only the background_session key is updated; the Crashlytics user identifier stays tied to
     * the foreground session.
     */
    private fun updateBackgroundSession(e: IUserSession?) {
        Crashlytics.setLong(
            "background_session",
            e?.userPreferences?.userServerId ?: -1L
        )
        backgroundSession = e
    }

    /**
     * Collections.unmodifiableSet returns a read-only view, so later additions and removals show
     * through to callers that keep the returned set.
     */
    fun getLoggedInSessions(): Set<IUserSession> {
        synchronized(LOCK) { return Collections.unmodifiableSet(loggedInSessionsCache) }
    }

    /**
     * The foreground's linked sessions are the whole logged-in set after syncSessions, so this
     * finds any logged-in driver whose last duty record is Driving, the foreground one included;
     * the search follows the set's iteration order.
     */
    fun getDrivingSession(): IUserSession? {
        synchronized(LOCK) {
            return foregroundSession?.linkedSessions?.firstOrNull { this.isDriving(it) }
        }
    }

    /**
     * The order matters: restoreSessions fills the roles that the later steps read;
     * updateSelectedAsset needs the background session, updatePowerOnState needs the selected
     * asset, and requestAssetStatusUpdate needs both the foreground session and the asset.
     */
    fun initialize() {
        restoreSessions()

        SyncWorkScheduler.startScheduling()
        SyncWorkScheduler.stopScheduling()

        updateSelectedAsset()
        updatePowerOnState()
        resetDebuggingPreference()
        requestAssetStatusUpdate()

        // Restarts the vehicle-bus feed for the restored background session, or for the account
        // session when it took the role.
        backgroundSession?.let { appUtils.resumeVbus(it) }

        // Runs last; any fetch of missing certificates happens on a background thread.
        ensureCertificatesStored()
    }

    /**
     * Loads the account session first so the fallbacks at the end can use it when no stored
     * account remains.
     */
    private fun restoreSessions() {
        loadAccountSession()

        // Each stored row is cast to IVtAccount, so a row of another type throws here and stops
        // the restore.
        val accounts = loggedInUserDbHelper.queryAll().map { it as IVtAccount }

        for (account in accounts) {
            val accountName = account.accountId
            // A stored row becomes a session only while its account still exists in the account
            // helper; otherwise the row is deleted, so the check does not repeat on the next
            // start.
            if (accountGeneral.getAccountByName(accountName) != null) {
                val session = userSessionFactory.createUserSession(account)
                loggedInSessionsCache.add(session)

                // A stored account flagged isPrimary becomes foreground, and one flagged
                // isBackgroundService becomes background. If several rows carry a flag, the last one
                // read wins.
                if (account.isPrimary) {
                    updateForegroundSession(session)
                }
                if (account.isBackgroundService) {
                    updateBackgroundSession(session)
                }
            } else {
                loggedInUserDbHelper.deleteAccount(accountName)
            }
        }

        // Links the restored sessions and updates their dailies before the fallbacks pick roles.
        syncSessions()

        // Without a stored foreground session, fall back to the first logged in session or to the account session.
        if (foregroundSession == null) {
            if (loggedInSessionsCache.isNotEmpty()) {
                // This branch means no stored row carried the isPrimary flag; it is reported, and
                // the first session in HashSet iteration order, which is not defined, becomes
                // foreground and is persisted as primary.
                val msg = "foregroundSession not set even loggedInSessionsCache is not empty."
                Log.e(logTag, msg)
                Crashlytics.logException(VtReportErrorException(msg, null))

                val session = loggedInSessionsCache.iterator().next()
                setForegroundSession(session)
            } else {
                // The account session is set without calling setForegroundSession, so nothing is
                // written to the account mapper for it.
                accountSession?.let {
                    updateForegroundSession(it)
                    it.isPrimary = true
                }
            }
        }

        // Without a stored background session, fall back to the first logged in session or to the account session.
        if (backgroundSession == null) {
            if (loggedInSessionsCache.isNotEmpty()) {
                val msg = "backgroundSession not set even loggedInSessionsCache is not empty."
                Log.e(logTag, msg)
                Crashlytics.logException(VtReportErrorException(msg, null))

                val session = loggedInSessionsCache.iterator().next()
                setBackgroundSession(session)
            } else {
                accountSession?.let {
                    updateBackgroundSession(it)
                    it.vtAccount.isPrimary = true
                }
            }
        }
    }

    /**
     * Idempotent: a session is created only when none exists yet and the unidentified driver
     * account is present.
     */
    fun loadAccountSession() {
        synchronized(LOCK) {
            val account = accountGeneral.unidentifiedDriverAccount
            if (account != null && accountSession == null) {
                accountSession = userSessionFactory.createUserSession(account)
            }
        }
    }


    /**
     * The !! throws NullPointerException when the role is empty, which happens when there are no
     * logged-in sessions and no account session; findBackgroundSession returns null instead.
     */
    fun getBackgroundSession(): IUserSession {
        synchronized(LOCK) { return backgroundSession!! }
    }

    /**
     * Throws NullPointerException under the same conditions for the foreground role;
     * findForegroundSession is the nullable form.
     */
    fun getForegroundSession(): IUserSession {
        synchronized(LOCK) { return foregroundSession!! }
    }

    fun findForegroundSession(): IUserSession? {
        synchronized(LOCK) { return foregroundSession }
    }

    val userSession: IUserSession?
        get() = findForegroundSession()

    fun findBackgroundSession(): IUserSession? {
        synchronized(LOCK) { return backgroundSession }
    }

    fun getAccountSession(): IUserSession? {
        synchronized(LOCK) { return accountSession }
    }

    /**
     * Returns the session matching the given account name, if any
     * @param accountName the account ID to search for
     * @return the matching session, or null if not found
     */
    fun getSessionByAccountName(accountName: String): IUserSession? {
        // A linear, case-insensitive scan on vtAccount.accountId, so "Driver1" and "driver1" match
        // the same session. Callers that already hold LOCK may call it, because JVM monitors are
        // re-entrant.
        synchronized(LOCK) {
            for (session in loggedInSessionsCache) {
                if (accountName.equals(session.vtAccount.accountId, ignoreCase = true)) {
                    return session
                }
            }

            return null
        }
    }

    /**
     * Adds a session for the given login, determines and sets associated values for
     * foreground and background sessions and links session to other ones.
     *
     * @param accountName
     * @throws InvalidOperationException
     */
    fun addSession(accountName: String) {
        // The whole login runs under LOCK. Role changes, vehicle and co-driver setup, linking and
        // event creation happen in this order, so the events see the final session links.
        synchronized(LOCK) {
            // Make sure account isn't already logged from a previous session
            if (getSessionByAccountName(accountName) != null) {
                // Duplicate logins are rejected before any state changes.
                throw InvalidOperationException(
                    "Cannot add session for user already logged in: $accountName"
                )
            }

            val session = userSessionFactory.createUserSession(VtAccount(accountName, true))
            // These snapshots are taken before setForegroundSession replaces the field, so the
            // co-driver steps below use the driver who was in front before this login.
            val foregroundSession = foregroundSession
            val selectedAsset = selectedAsset
            // Both sticky events must have been posted before a login; EventBus returns null for
            // an event type that has none, and the property read then fails.
            val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
            val connectionStatus =
                EventBus.getDefault().getStickyEvent(ConnectionStatusEvent::class.java).connectionStatus
            // The device counts as paired when it is connected or merely found.
            val deviceIsPaired = connectionStatus.isConnected || connectionStatus.isDeviceFound

            // The newly added session becomes the foreground session.
            setForegroundSession(session)
            loggedInSessionsCache.add(session)

            // The first logged in session also becomes the background session.
            if (loggedInSessionsCache.size == 1) {
                // On the first login, an off-duty event is saved for the account session (unless
                // its latest one is already off duty) and the selected asset is carried over to
                // the new session, provided an asset was selected and the vehicle bus had been
                // started before.
                if (selectedAsset != null && vtDevicePrefs.isVbusPreviouslyStarted) {
                    recordCurrentStatus()
                    switchEquipment(session, selectedAsset)
                }

                setBackgroundSession(session)
            }

            // A login next to an identified driver makes the new session a co-driver: it copies
            // that driver's country and assets and joins today's daily.
            if (foregroundSession != null && !foregroundSession.isUnidentifiedDriver) {
                session.userPreferences.setCountry(foregroundSession.userPreferences.country)
                equipmentUtil.switchSessionAssets(foregroundSession, session)

                val algorithm = foregroundSession.hosAlgorithm
                val currentDay = LocalDate.now()
                val daily = algorithm.getDriverDaily(currentDay)
                driverDailyUtil.updateCoDriverDaily(session, daily)
            }

            // When the account property forces a vehicle switch, the first login passes -1 as the
            // asset id instead of re-applying the background session's stored vehicle.
            if (accountPropertyUtils.isForceSwitchVehicleOnLogin && loggedInSessionsCache.size == 1) {
                applySelectedVehicle(-1L)
            } else {
                applySelectedVehicle()
            }

            // Requested after the vehicle is applied, because it reads selectedAsset.
            requestAssetStatusUpdate()

            // Links the new session to the others before the login event is built.
            syncSessions()

            // Generate log in event
            eventFactory.createDailyLogEvent(
                session,
                vbusData,
                DriverLoginEvent.DriverAction.DRIVER_AUTHENTICATE,
                false,
                driverDailyUtil,
                driverHistoryDbHelper
            ).save()

            // The yard move event is saved only for an identified driver while the device is
            // paired.
            if (!session.isUnidentifiedDriver && deviceIsPaired) {
                val time = DateTime.now()
                eventFactory.createYardMoveEvent(session, vbusData, time).save()
            }

            // Runs after all events are saved.
            integrationPointsPublisher.sendLoginDetails(session)
        }
    }

    /**
     * Records an off duty event for the account session on the selected asset.
     */
    private fun recordCurrentStatus() {
        // The !! requires an account session, which exists only when the unidentified driver
        // account does. The latest event is looked up for that account's user and the selected
        // asset, or -1 when no asset is selected.
        val account = getAccountSession()!!
        val latestHistory = driverHistoryDbHelper.getLatestForAsset(
            account.userPreferences.userServerId,
            selectedAssetId ?: -1L
        )

        // No event needed if the latest event is already off duty
        if (latestHistory?.eventType != EventType.OffDuty) {
            // A missing history row also compares unequal to OffDuty, so an off-duty event is
            // created in that case too.
            val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
            val time = DateTime.now()
            eventFactory.createDriverOffDutyEvent(account, vbusData, "", time).save()
        }
    }

    /**
     * Generates a remark if asset has changed
     *
     * @param session    the active session
     * @param newAset    the new asset being selected
     */
    private fun switchEquipment(session: IUserSession, newAset: IAsset) {
        // Nothing happens when the session's current asset has the same id as the new one.
        // Otherwise the new id is stored and synced, today's daily is cleared, and a remark is
        // saved.
        val oldAsset = equipmentUtil.findAssetForSession(session)
        if (oldAsset == null || oldAsset.id != newAset.id) {
            session.userPreferences.vehicleAssetId = newAset.id
            syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, session)

            driverDailyUtil.clearDaily(session, session.hosAlgorithm.getDriverDaily(LocalDate.now()))

            // For example, an old asset named A and a new one named B give the format's two slots
            // the values A and B.
            val remarkFormat = appContext.getString(R.string.switch_equipment_note_format)
            // An empty string stands in for the old asset name when the session had none.
            val remark = String.format(remarkFormat, oldAsset?.name ?: "", newAset.name)
            val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

            val time = DateTime.now()
            eventFactory.createRemarkEvent(session, vbusData, remark, "", time).save()
        }
    }

    /**
     * The old background session's flag is cleared and its vbus shut down before the new one
     * resumes, so only one session's feed runs. Passing the current background session shuts its
     * feed down and resumes it again.
     */
    fun setBackgroundSession(newBackgroundSession: IUserSession) {
        synchronized(LOCK) {
            backgroundSession?.let {
                it.isBackgroundService = false
                appUtils.shutdownVbus(it)
            }

            newBackgroundSession.isBackgroundService = true

            loggedInUserDbHelper.setBackgroundAccount(newBackgroundSession.vtAccount)
            updateBackgroundSession(newBackgroundSession)
            appUtils.resumeVbus(newBackgroundSession)

            // Publishes the switch using the field, which now holds the new session.
            integrationPointsPublisher.sendSwitchDriverDetails(backgroundSession!!)
        }
    }

    /**
     * Only the isPrimary flags, the stored primary account and the Crashlytics keys change; the
     * vehicle-bus feed is left alone.
     */
    fun setForegroundSession(newForegroundSession: IUserSession) {
        synchronized(LOCK) {
            // isPrimary is used as the foreground marker here. The previous holder is cleared and
            // the new one is set.
            foregroundSession?.let { it.isPrimary = false }
            newForegroundSession.isPrimary = true
            loggedInUserDbHelper.setPrimaryAccount(newForegroundSession.vtAccount)
            updateForegroundSession(newForegroundSession)
        }
    }

    /**
     * Reads the duty status from the last duty record of the session's HOS algorithm.
     */
    private fun isDriving(session: IUserSession): Boolean {
        return session.hosAlgorithm.lastDutyRecord.eventType == EventType.Driving
    }

    /**
     *  Updates sessions linked to current session for shared data
     */
    private fun syncSessions() {
        // Every logged-in session gets the same cache set as its linked sessions, then all dailies
        // are updated together.
        for (session in loggedInSessionsCache) {
            session.linkedSessions = loggedInSessionsCache
        }
        driverDailyUtil.updateDailiesForSessions(loggedInSessionsCache)
    }


    /**
     * Shows the sync dialog for the given accounts with an incremental request, under the logout
     * tag, on the activity's fragment manager.
     */
    fun showLogoutDialog(accountsToLogout: ArrayList<Account>, activity: AppCompatActivity) {
        SyncDialog.newInstance(
            accountsToLogout,
            RequestType.INCREMENTAL_SYNC,
            null,
            true,
            false,
            true
        ).show(activity.supportFragmentManager, SyncDialog.logoutTag)
    }


    /**
     * Removes the sessions, which can empty either role, deletes the stored rows and relinks.
     * Empty roles are then refilled, and finally each logged-out account is synced.
     */
    fun logout(accountsToLogout: ArrayList<Account>, logoutWithoutInspection: Boolean) {
        synchronized(LOCK) {
            removeSessionsFor(accountsToLogout, logoutWithoutInspection)
            loggedInUserDbHelper.deleteAccounts(accountsToLogout)

            syncSessions()

            // set foregroundSession to the first possible session if the previous one is logged out
            if (foregroundSession == null) {
                // The replacement is the first session in HashSet iteration order.
                if (loggedInSessionsCache.isNotEmpty()) {
                    val session = loggedInSessionsCache.iterator().next()
                    setForegroundSession(session)
                } else {
                    // With nobody left logged in, all notifications are cancelled, the debugging
                    // preference is reset, and the account session takes the foreground without
                    // being persisted.
                    val notificationManager =
                        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancelAll()

                    resetDebuggingPreference()

                    accountSession?.let {
                        updateForegroundSession(it)
                        it.isPrimary = true
                    }
                }
            }

            // same applies for active session
            if (backgroundSession == null) {
                if (loggedInSessionsCache.isNotEmpty()) {
                    val session = loggedInSessionsCache.iterator().next()
                    setBackgroundSession(session)
                } else {
                    // The account session takes the background role and its vehicle-bus feed is
                    // resumed, since removeSessionsFor shut down the previous one.
                    accountSession?.let {
                        updateBackgroundSession(it)
                        it.isBackgroundService = true
                        appUtils.resumeVbus(it)
                    }
                }
            }

            // Each logged-out account is synced incrementally for all object types, after its
            // session and stored row are gone.
            for (account in accountsToLogout) {
                syncHelper.startAccountSync(
                    account = account,
                    objectType = SyncObjectType.ALL,
                    requestType = RequestType.INCREMENTAL_SYNC
                )
            }
        }
    }

    /**
     * Generates the logout event and removes the sessions of the given accounts from the cache of
     * logged in sessions.
     *
     * @param accounts
     * @param logoutWithoutInspection
     */
    private fun removeSessionsFor(
        accounts: ArrayList<Account>,
        logoutWithoutInspection: Boolean
    ) {
        // Each account's logout time is stored in its AccountManager user data as a string of
        // epoch milliseconds.
        val accountMgr = AccountManager.get(appContext)

        val time = DateTime.now()
        val now = time.millis.toString()

        for (account in accounts) {
            accountMgr.setUserData(account, "LAST_LOGOUT_TIME", now)

            // Removing through the iterator allows removal during iteration. Every session whose
            // sessionToken matches the account name case-insensitively is removed.
            val it = loggedInSessionsCache.iterator()
            while (it.hasNext()) {
                val session = it.next()
                val userPreferences = session.userPreferences

                if (account.name.equals(session.sessionToken, ignoreCase = true)) {
                    it.remove()

                    vtDevicePrefs.setVehicleNoneSelected(userPreferences.userServerId, false)

                    val user = userDbHelper.getByServerId(userPreferences.userServerId)
                    val inspectionRequired = userPreferences.isRequireTrailerInspection
                    // The unauthenticate event is saved only when the user requires a trailer
                    // inspection and the user row exists and is not deleted; the
                    // logoutWithoutInspection flag is passed through to it.
                    if (inspectionRequired && user != null && !user.isDeleted) {
                        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

                        eventFactory.createDailyLogEvent(
                            session,
                            vbusData,
                            DriverLoginEvent.DriverAction.DRIVER_UNAUTHENTICATE,
                            logoutWithoutInspection,
                            driverDailyUtil,
                            driverHistoryDbHelper
                        ).save()
                    }

                    // Remove references to logged out user in current sessions.
                    if (session === foregroundSession) {
                        updateForegroundSession(null)
                    }

                    // The feed is shut down before the role is cleared; logout then picks the new
                    // background session.
                    if (session === backgroundSession) {
                        backgroundSession?.let {
                            appUtils.shutdownVbus(it)
                            updateBackgroundSession(null)
                        }
                    }

                    integrationPointsPublisher.sendLogoutDetails(session)
                }
            }
        }
    }


    /**
     * Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK also finishes
     * the existing activities in that task.
     */
    private fun startSplashActivity(bundle: Bundle) {
        val intent = Intent(appContext, SplashActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtras(bundle)
        appContext.startActivity(intent)
    }

    /**
     * The same flags as the splash restart, without any extras.
     */
    private fun startMainActivity() {
        val mainActivityIntent = Intent(appContext, StartMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        appContext.startActivity(mainActivityIntent)
    }

    /**
     * No session is changed here; the accounts and the inspection flag are only handed to the
     * splash activity in the bundle, with launch type 2.
     */
    fun restartAfterLogout(accountsToLogout: ArrayList<Account>, logoutWithoutInspection: Boolean) {
        val bundle = Bundle()
        bundle.putParcelableArrayList("accounts_logged_out", accountsToLogout)
        bundle.putInt("launch_type", 2)
        bundle.putBoolean("create_off_duty_on_logout", logoutWithoutInspection)

        startSplashActivity(bundle)
    }

    /**
     * Returns false without restarting when no logged-in session has this account id. Otherwise it
     * restarts the splash activity with launch type 1; the foreground field is not changed here.
     */
    fun switchActiveAccount(newActiveAccountName: String, restartServices: Boolean): Boolean {
        synchronized(LOCK) {
            if (getSessionByAccountName(newActiveAccountName) == null) {
                return false
            }

            val bundle = Bundle()
            bundle.putInt("launch_type", 1)
            bundle.putString("account_name", newActiveAccountName)
            bundle.putBoolean("restart_services", restartServices)

            startSplashActivity(bundle)
        }

        return true
    }

    /**
     * Makes the logged in session of the given account the active one, through the splash restart
     * of switchActiveAccount.
     */
    fun setActiveSession(accountName: String, restartServices: Boolean) {
        // The returned boolean is dropped, so an unknown account name passes silently.
        switchActiveAccount(accountName, restartServices)
    }

    /**
     * Returns quietly when no session matches. The background role is handled first so its feed is
     * shut down before any activity restart below. The relinking at the end runs after either
     * branch.
     */
    fun removeSession(accountName: String) {
        synchronized(LOCK) {
            val session = getSessionByAccountName(accountName) ?: return
            loggedInUserDbHelper.deleteAccount(accountName)
            loggedInSessionsCache.remove(session)

            // Choose a new background session.
            if (session === backgroundSession) {
                backgroundSession?.let {
                    appUtils.shutdownVbus(it)
                    updateBackgroundSession(null)
                }

                // The next background session is the first one in HashSet iteration order.
                if (loggedInSessionsCache.isNotEmpty()) {
                    val newBackgroundSession = loggedInSessionsCache.iterator().next()
                    setBackgroundSession(newBackgroundSession)
                } else {
                    // Return the background session to the initial empty value.
                    accountSession?.let {
                        updateBackgroundSession(it)
                        it.isBackgroundService = true
                        appUtils.resumeVbus(it)
                    }
                }
            }

            // Switch to a new active session.
            if (session === foregroundSession) {
                updateForegroundSession(null)

                // The foreground is cleared first. If others remain, the first one's sessionToken
                // is passed to switchActiveAccount, which restarts the splash activity without
                // restarting services. Otherwise the account session takes over and the main
                // activity restarts.
                if (loggedInSessionsCache.isNotEmpty()) {
                    val activeAccountName = loggedInSessionsCache.iterator().next().sessionToken
                    switchActiveAccount(activeAccountName, restartServices = false)
                } else {
                    // Return the active user session to the initial empty value.
                    val notificationManager =
                        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancelAll()

                    accountSession?.let {
                        updateForegroundSession(it)
                        it.isPrimary = true
                    }

                    startMainActivity()
                }
            }

            syncSessions()
        }
    }

    /**
     * Reloads the preferences of the session the changed preferences belong to and re-applies the
     * selected vehicle when the vehicle asset preference changed.
     */
    fun onUserPreferencesChanged(changes: ModelChanges<IUserPreference>) {
        // An empty batch returns before taking the lock; nothing happens when there is no
        // foreground session.
        if (changes.updateList.isEmpty()) {
            return
        }

        synchronized(LOCK) {
            if (foregroundSession != null) {
                // Only the first change's userServerId picks the session to reload, while the
                // vehicle check below looks at every change.
                val userServerId = changes.updateList[0].userServerId

                // The session is matched by comparing its userPreferences.userServerId with
                // userServerId.
                if (userServerId == foregroundSession?.userPreferences?.userServerId) {
                    foregroundSession?.userPreferences?.reload()
                } else {
                    loggedInSessionsCache.firstOrNull { userServerId == it.userPreferences.userServerId }
                        ?.userPreferences?.reload()
                }

                // The vehicle is re-applied when any change in the batch has the vehicle asset id
                // preference key.
                if (changes.updateList.any {
                        it.key == appContext.getString(R.string.key_prefs_vehicle_asset_id)
                    }) {
                    applySelectedVehicle()
                }
            }
        }
    }

    /**
     * Wipes all sessions from shared preferences
     */
    fun clearSessions() {
        // Shuts down the background session's feed, drops the account and foreground sessions,
        // empties the cache and removes every key in the injected SharedPreferences.
        synchronized(LOCK) {
            backgroundSession?.let { appUtils.shutdownVbus(it) }
            accountSession = null
            updateForegroundSession(null)
            loggedInSessionsCache.clear()
            sharedPrefs.edit().clear().apply()
        }
    }

    /**
     * The default argument is evaluated at each call, so it uses the asset selected at that
     * moment. For example, with status cached for asset 7, a call for 9 fetches it, and a
     * following call for 7 fetches again. A null id with nothing cached returns null without
     * fetching.
     */
    @JvmOverloads
    fun getAssetStatus(l: Long? = selectedAssetId): AssetStatus? {
        if (assetStatus?.vehicleAssetId != l) {
            assetStatus = assetStatusUtil.getAssetStatus(l)
        }
        return assetStatus
    }

    /**
     * Replaces the cache without any id check; setAssetStatus does the same.
     */
    fun updateAssetStatus(assetStatus: AssetStatus) {
        this.assetStatus = assetStatus
    }

    fun setAssetStatus(assetStatus: AssetStatus) = updateAssetStatus(assetStatus)

    /**
     * Requests an asset status update for the foreground session and the selected asset.
     */
    @JvmOverloads
    fun requestAssetStatusUpdate(callback: ((Optional<AssetStatus>) -> Unit)? = null) {
        // Does nothing without both a foreground session and a selected asset; the optional
        // callback is passed through to the fetch.
        foregroundSession?.let { session ->
            selectedAsset?.let { asset ->
                assetStatusUtil.fetchAssetStatus(session.account, asset.id, callback)
            }
        }
    }

    /**
     * The unidentified driver's vehicle comes from the device preferences, any other user's from
     * their own preferences. The event is posted even when no asset is found for the id.
     */
    private fun updateSelectedAsset() {
        backgroundSession?.let { session ->
            val assetId = if (session.isUnidentifiedDriver) {
                vtDevicePrefs.getAssetIdFromSelectedVehicle()
            } else {
                session.userPreferences.vehicleAssetId
            }

            selectedAsset = equipmentUtil.findAssetById(assetId)
            EventBus.getDefault().postSticky(VehicleUpdatedEvent(selectedAsset))
        }
    }

    /**
     * A null argument re-applies the background session's stored vehicle id. The id is written to
     * the foreground and background preferences and to the device, then the selected asset is
     * looked up and posted.
     */
    @JvmOverloads
    fun applySelectedVehicle(newAssetId: Long? = null) {
        backgroundSession?.let { backgroundSession ->

            // don't override asset pref if in update mode
            if (backgroundSession.isUnidentifiedDriver) {
                // This return leaves applySelectedVehicle itself, since let is inline, so
                // selectedAsset keeps its previous value.
                return
            }

            val assetId = newAssetId ?: backgroundSession.userPreferences.vehicleAssetId
            backgroundSession.userPreferences.vehicleAssetId = assetId

            // Switching vehicles should result in all the assets of the secondary driver sessions also being switched accordingly.
            foregroundSession?.let { foregroundSession ->
                foregroundSession.userPreferences.vehicleAssetId = assetId
                equipmentUtil.switchAllCoDriverSessions(foregroundSession)
            }

            // Update asset-dependent sessions and variables.
            selectedAsset = equipmentUtil.findAssetById(assetId)
            // Stores the id in the device preferences, which updateSelectedAsset reads for the
            // unidentified driver.
            vtDevicePrefs.setAssetIdFromSelectedVehicle(assetId)

            EventBus.getDefault().postSticky(VehicleUpdatedEvent(selectedAsset))
        }
    }

    /**
     * Called once a switch of equipment has stored the new vehicle in the user's preferences: the
     * selected vehicle is read from them again.
     */
    fun onEquipmentSwitched() = applySelectedVehicle()

    /**
     * Whether the selected asset names the MAC address of its vehicle-bus device. Only then do the
     * daily lists show the bus connection events.
     */
    val hasPosMacAddress: Boolean
        get() = !selectedAsset?.macAddress.isNullOrEmpty()

    // The names that the rest of the app calls these members by.
    fun getUserSessions(): Set<IUserSession> = getLoggedInSessions()
    fun getSessions(): Set<IUserSession> = getLoggedInSessions()
    fun getCurrentSession(): IUserSession? = findForegroundSession()
    fun getCurrentUserSession(): IUserSession? = findForegroundSession()
    val asset: IAsset? get() = selectedAsset
    val currentAsset: IAsset? get() = selectedAsset
    val vehicleAssetId: Long? get() = selectedAssetId
    val currentId: Long? get() = selectedAssetId
    val gpsLocationResolver: GpsLocationResolver get() = gpsStatus
    /**
     * Reads and writes the same field as assetStatusListener.
     */
    var lastReverseGeocode: EquipmentEvent?
        get() = assetStatusListener
        set(value) { assetStatusListener = value }
    fun switchSession(accountName: String, restartServices: Boolean) = switchActiveAccount(accountName, restartServices)
    /**
     * Wraps the session's account in a one-element list and runs the full logout.
     */
    fun logoutSession(logoutWithoutInspection: Boolean, session: IUserSession) =
        logout(arrayListOf(session.account), logoutWithoutInspection)

    /**
     * PowerOn and PowerOnRP both count as on and any other event type as off; with no asset or no
     * power event, powerOn is left unchanged.
     */
    private fun updatePowerOnState() {
        selectedAsset?.let {
            val latestPowerEvent = driverHistoryDbHelper.getLatestPowerEvent(it.id)
            if (latestPowerEvent != null) {
                powerOn = latestPowerEvent.eventType == EventType.PowerOn ||
                    latestPowerEvent.eventType == EventType.PowerOnRP
            }
        }
    }

    /**
     * If no certificates are stored for the foreground account, fetches and stores them.
     */
    private fun ensureCertificatesStored() {
        // The unidentified driver gets no certificates. A FileNotFoundException is handled like a
        // null result, and any other exception from loading propagates out of initialize.
        foregroundSession?.let { session ->
            if (session.isUnidentifiedDriver) {
                return
            }

            val account = session.account
            val accountId = accountGeneral.getAccountId(account)
            val authToken = accountGeneral.getAccountToken(account)

            try {
                val loadedCertificates = KeyStoreManager.loadCertificates(appContext, accountId, authToken)
                if (loadedCertificates == null) {
                    storeCertificates(account, accountId, authToken)
                }
            } catch (e: FileNotFoundException) {
                storeCertificates(account, accountId, authToken)
            }
        }
    }

    private fun storeCertificates(account: Account, accountId: Long, authToken: String) {
        // The fetch and store run on an AsyncTask executor thread. Failures are logged and
        // reported but not retried here, so the check repeats on the next initialize.
        AsyncTask.execute {
            try {
                val publicCertificate = accountPropertyApi.getCertificate(account)
                val privateKey = accountPropertyApi.getPrivateKey(account)

                KeyStoreManager.storeCertificates(
                    appContext, accountId, authToken, privateKey, publicCertificate
                )
            } catch (e: Exception) {
                val message = "Unable to store certificates"
                Crashlytics.logException(VtReportErrorException(message, e))
                Log.e(logTag, message, e)
            }
        }
    }

    /**
     * Turns the debugging preference off on each initialize and when the last user logs out.
     */
    private fun resetDebuggingPreference() {
        vtDevicePrefs.setShowDebuggingPreference(false)
    }

    companion object {
        /**
         * Held in the companion, so all instances share one lock for the whole process.
         */
        val LOCK = Any()
    }
}

/**
 * The asset status of the selected asset, as cached by the given session manager.
 */
fun getAssetStatus(appState: UserSessionManager): AssetStatus? = appState.getAssetStatus()
