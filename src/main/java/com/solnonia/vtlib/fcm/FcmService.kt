/*
 * Receives Firebase Cloud Messaging callbacks and turns data messages into local actions: login
 * alerts, row deletions or sync requests. onCreate injects the collaborators, so every handler
 * depends on it having run first. onMessageReceived may record the message size, then reads the
 * "to", "type", "objectType" and "payload" keys and routes by request type. LOGIN can raise a
 * multiple-session notification and dialog, DELETE_FROM_GCM_MESSAGE removes a row by server id,
 * and incremental or full syncs go to SyncHelper for the resolved account. onNewToken stores a new
 * registration token, clears the per-account copies and queues a sync.
 */
package com.solnonia.vtlib.fcm

import android.accounts.Account
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solnonia.vtlib.R
import com.solnonia.vtlib.activities.WarningMessageActivityDialog
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.exceptions.ObjectNotFoundException
import com.solnonia.vtlib.exceptions.VtReportErrorException
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.impl.RequestDataMetric
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.provider.dao.RequestDataMetricMapper
import com.solnonia.vtlib.provider.dao.VtAccountMapper
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.sync.syncadapter.SyncRequest
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.work.SyncWorkScheduler
import javax.inject.Inject
import org.joda.time.DateTime

class FcmService : FirebaseMessagingService() {

    @Inject
    lateinit var appUtils: AppUtils

    @Inject
    lateinit var loggedInUserDbHelper: VtAccountMapper

    @Inject
    lateinit var syncHelper: SyncHelper

    @Inject
    lateinit var devicePrefs: VtDevicePreferences

    @Inject
    lateinit var accountGeneral: AccountHelper

    @Inject
    lateinit var requestDataMetricDbHelper: RequestDataMetricMapper

    private val tag = FcmService::class.java.simpleName
    /**
     * A fixed id, so each new multiple-session notification replaces the previous one instead of
     * stacking.
     */
    private val notificationId = 180000

    override fun onCreate() {
        super.onCreate()
        VtApplication.instance.appComponent.inject(this)
    }

    override fun onNewToken(token: String) {
        if (token != null) {
            Log.d(tag, "New Token Received")

            devicePrefs.gcmRegistrationId = token

            // An empty token is still stored above; here it is only reported to Crashlytics.
            if (token.isEmpty()) Crashlytics.logException(VtReportErrorException("Refresh token should never be null or empty: $token", null))

            // Clear the registration id stored on each account
            val accounts = accountGeneral.accounts
            // Clearing each account's copy leaves only the device-level value set above.
            for (account in accounts) {
                accountGeneral.accountManager.setUserData(account, "GCM_REGISTRATION_ID", null)
            }

            // Schedule a sync
            SyncWorkScheduler.enqueueSync()
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Runs before any validation, so size metrics are recorded even for messages later
        // rejected or addressed to other accounts.
        logRequestDataMetric(message) //This gets the size of the GCM message

        // A message without a data map raises ObjectNotFoundException rather than being ignored.
        val data = message?.data ?: throw ObjectNotFoundException(tag + " message?.data")

        val accountName = data["to"]
        val isUnidentifiedDriver = isUnidentifiedDriver(accountName)
        val gcmMessageType: RequestType

        try {
            // A type that fromString maps to null defaults to an incremental sync; one it rejects
            // with IllegalArgumentException drops the message.
            gcmMessageType = RequestType.fromString(data["type"]) ?: RequestType.INCREMENTAL_SYNC
        } catch (e: IllegalArgumentException) {
            Log.e(tag, "Invalid SyncRequestType", e)
            return
        }

        // LOGIN payload holds a session auth token; a blank token is ignored, and one equal to
        // this device's own token, ignoring case, shows nothing.
        if (gcmMessageType === RequestType.LOGIN) {
            val gcmAuthenticationToken = data["payload"] ?: ""

            if (gcmAuthenticationToken.isBlank()) return

            // Don't show the multiple session notification for this device's own session.
            if (!appUtils.currentAuthToken().equals(gcmAuthenticationToken, ignoreCase = true)) handleLoginNotification(accountName)
            return
        }

        // Skip requests for accounts that are not logged in, except deletes and the unidentified driver.
        if (gcmMessageType !== RequestType.DELETE_FROM_GCM_MESSAGE && !isUnidentifiedDriver) {
            if (!loggedInUserDbHelper.hasAccount(accountName)) return
        }

        val syncObjectString = data["objectType"]
        val syncObject = SyncObjectType.fromString(syncObjectString)

        if (syncObject == null) {
            Log.e(tag, "Unknown objectType: $syncObjectString")
            return
        }

        // Only delete, incremental and full sync act past this point; any other request type
        // reaches neither branch and is dropped.
        if (gcmMessageType === RequestType.DELETE_FROM_GCM_MESSAGE) {
            // The payload must be a decimal server id; a missing payload becomes "" and toLong
            // throws NumberFormatException, which is not caught here.
            val serverId = (data["payload"] ?: "").toLong()

            deleteObject(syncObject, serverId)

        } else if (gcmMessageType === RequestType.INCREMENTAL_SYNC || gcmMessageType === RequestType.FULL_SYNC) {

            // Unidentified-driver messages use the unidentified driver account instead of a lookup
            // by the "to" name; either lookup returning null drops the request.
            val account: Account? = if (isUnidentifiedDriver)
                accountGeneral.unidentifiedDriverAccount else accountGeneral.getAccountByName(accountName)

            if (account == null) return

            val syncRequest = SyncRequest.Builder()
                    .setObjectType(syncObject)
                    .setRequestType(gcmMessageType)
                    .setAccount(account)
                    .build()

            syncHelper.startSync(syncRequest)
        }
    }

    private fun logRequestDataMetric(message: RemoteMessage?) {
        // Only when data-usage logging is on. The size is the UTF-8 byte length of the map's
        // toString form, e.g. {to=a, type=b} gives 14 bytes.
        if (!devicePrefs.isLogDataUsage) return

        val data = message!!.data
        val now = DateTime.now()
        val dataMapAsString = data.toString()
        val requestName = "GCM $dataMapAsString"

        val accountName = data["to"]
        val sizeBytes = dataMapAsString.toByteArray().size.toLong()
        val requestDataMetric = RequestDataMetric(requestName, accountName, now, now, -1, -1, -1, sizeBytes)
        requestDataMetricDbHelper.insert2(requestDataMetric)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        ErrorLogger.logMessage(tag, "FcmService.onDeletedMessages called.", null)
    }

    override fun onSendError(s: String, e: Exception) {
        super.onSendError(s, e)
        Log.e(tag, s, e)
        ErrorLogger.logException(e)
    }

    private fun isUnidentifiedDriver(accountName: String?): Boolean {
        return accountName != null && accountName.contains("@unidentifieddriver.com")
    }

    /**
     * Maps each object type to its provider table and deletes rows whose server_id matches. Calc
     * and violation types are skipped, users are deleted through the user DB helper, and unlisted
     * types are logged and ignored.
     */
    private fun deleteObject(syncObjectType: SyncObjectType, serverId: Long) {
        val uri: Uri
        when (syncObjectType) {
            SyncObjectType.ASSET -> uri = ProviderContract.AssetContract.getUri()
            SyncObjectType.DRIVER_HISTORY -> uri = ProviderContract.DriverHistoryContract.getUri()
            SyncObjectType.DRIVER_CALC -> return
            SyncObjectType.DRIVER_VIOLATION -> return
            SyncObjectType.JOB_SITE -> uri = ProviderContract.JobSiteContract.getUri()
            SyncObjectType.USER_PREFERENCE -> uri = ProviderContract.UserPreferenceContract.getUri()
            SyncObjectType.USER -> {
                VtApplication.instance.appComponent.userDbHelper.deleteByServerId(serverId)
                return//We don't use the content resolver for this Provider
            }
            SyncObjectType.DRIVER_DAILY_DOCUMENT -> uri = ProviderContract.DailyDocumentTable.getUri()
            SyncObjectType.DRIVER_DAILY -> uri = ProviderContract.DriverDailyContract.getUri()
            SyncObjectType.ACCOUNT_PROPERTY -> uri = ProviderContract.AccountPropertyContract.getUri()
            SyncObjectType.DVIR_FORM_TEMPLATE -> uri = ProviderContract.DvirFormTable.getUri()
            SyncObjectType.WORK_ORDER -> uri = ProviderContract.WorkOrderContract.getUri()
            else -> {
                Log.e(tag, "Unknown delete objectType: $syncObjectType")
                return
            }
        }

        contentResolver.delete(uri, "server_id=?", arrayOf(serverId.toString()))
    }

    private fun handleLoginNotification(recipientAccountName: String?) {

        // Login alerts are suppressed for the unidentified driver and for recipients without a
        // logged-in account.
        if (isUnidentifiedDriver(recipientAccountName)) {
            Log.w(tag, "Ignore UnidentifiedDriver login notification")
            return
        }

        val hasAccount = loggedInUserDbHelper.hasAccount(recipientAccountName)
        if (!hasAccount) {
            Log.w(tag, "Recipient is currently not logged in.")
            return
        }

        showMultipleSessionNotification(recipientAccountName!!)
    }

    private fun showMultipleSessionNotification(recipientAccountName: String) {
        val title = getString(R.string.driver_multiple_session)
        val messageTemplate = getString(R.string.driver_multiple_session_msg_format)
        val message = String.format(messageTemplate, recipientAccountName)

        // CLEAR_TOP with SINGLE_TOP brings an existing StartMainActivity to the front instead of
        // stacking a new one.
        val intent = Intent(this, StartMainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
        // intent.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Make notification large
        val notification = NotificationCompat.Builder(this, "vt_alert_channel")
                .setContentTitle(title)
                .setContentText(message) // message for notification
                .setContentIntent(pendingIntent) // start up this activity
                .setNumber(1)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_account_alert_white_24dp)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))

        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(notificationId, notification.build())

        val dialogIntent = Intent(this, WarningMessageActivityDialog::class.java)
        // NEW_TASK is needed because a service has no activity task to start into; the dialog
        // opens alongside the notification.
        dialogIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        dialogIntent.putExtra("TITLE", title)
        dialogIntent.putExtra("MESSAGE", message)
        startActivity(dialogIntent)
    }
}
