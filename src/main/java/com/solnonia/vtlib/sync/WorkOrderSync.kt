/*
 * Syncs work orders for an account and writes fetched ones through the content provider in
 * batches, adding allUsers=true to every request's query parameters. Missing work orders are
 * inserted, and newer server copies replace local ones while keeping the device-side viewTimeStamp
 * and actualStartTime. Inserting a work order that is assigned to the account's user, new and not
 * yet on the device marks it on device and posts a status bar notification that opens
 * WorkOrderListActivity. For the refresh, update and delete lists, users for whom canViewAllUsers
 * holds get queries run with null, and everyone else gets the ModelSync behavior.
 */
package com.solnonia.vtlib.sync

import android.accounts.Account
import android.app.PendingIntent
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.hvat.workorder.WorkOrderListActivity
import com.solnonia.vtlib.R
import com.solnonia.vtlib.api.WorkOrderRequest
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.model.impl.WorkOrder
import com.solnonia.vtlib.model.impl.JobSite
import com.solnonia.vtlib.provider.dao.JobSiteMapper
import com.solnonia.vtlib.provider.dao.ModelContentDao
import com.solnonia.vtlib.provider.dao.RequestMetricMapper
import com.solnonia.vtlib.provider.dao.WorkOrderProvider as WorkOrderDbHelper
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.UserUtils

/**
 * The constructor parameter userServerId is a UserUtils used only for canViewAllUsers checks; it
 * is distinct from the local userServerId values read from the account.
 */
class WorkOrderSync(
    context: Context,
    private val appState: UserSessionManager,
    accountGeneral: AccountHelper,
    accountPropertyUtil: AccountPropertyReader,
    private val appUtils: AppUtils,
    private val userServerId: UserUtils,
    workOrderApiRequest: WorkOrderRequest,
    workOrderDbHelper: WorkOrderDbHelper,
    private val jobSiteDbHelper: JobSiteMapper,
    requestMetricDbHelper: RequestMetricMapper
) : ModelSync<WorkOrder>(context, accountGeneral, accountPropertyUtil, SyncObjectType.WORK_ORDER,
    workOrderApiRequest, workOrderDbHelper as ModelContentDao<WorkOrder>, requestMetricDbHelper) {

    override fun applyFetchedModels(account: Account, serverModels: List<WorkOrder>, updateBuilder: ModelChanges.Builder<WorkOrder>) {
        val ops = ArrayList<ContentProviderOperation>(serverModels.size)

        serverModels.forEach { fetchedModel ->
            val localModel = findLocalModel(fetchedModel)
            if (localModel == null) {
                addInsertOperations(account, ops, fetchedModel)
                updateBuilder.addCreate(fetchedModel)
            } else {
                // Strictly greater, so equal or older server copies are skipped and produce no
                // update in the builder.
                if (fetchedModel.lastChangedDate > localModel.lastChangedDate) {
                    // Copied before addUpdateOperations, so the written row and the reported
                    // update keep the local values of these two fields instead of the server's.
                    fetchedModel.viewTimeStamp = localModel.viewTimeStamp
                    fetchedModel.actualStartTime = localModel.actualStartTime
                    addUpdateOperations(account, ops, localModel, fetchedModel)
                    updateBuilder.addUpdate(fetchedModel)
                }
            }

            // Flushes once the pending count exceeds maxOperationsPerBatch, and clears the list so
            // it can be refilled.
            if (ops.size > maxOperationsPerBatch) {
                AppUtils.applyBatch(contentResolver, ops)
                ops.clear()
            }

        }

        // Applies the operations left after the last threshold flush.
        AppUtils.applyBatch(contentResolver, ops)
    }

    /**
     * Runs for each work order with no local copy. markOnDevice is called before
     * super.addInsertOperations, so whatever it changes on serverModel is already in place when
     * the insert operations are built.
     */
    override fun addInsertOperations(account: Account, operations: MutableList<ContentProviderOperation>, serverModel: WorkOrder) {
        val userId = accountGeneral.getUserId(account)

        // A resource flag turns the new work order notification on or off for the whole build.
        val showActivity = appContext.resources.getBoolean(R.bool.preference_show_workorder_activity)
        val session = appState.getForegroundSession()

        if (serverModel.userServerId != null) {
            // All four conditions must hold; for example, a work order for another user, or one
            // already on the device, is inserted without a notification.
            if (serverModel.userServerId == userId && showActivity && serverModel.isNew && !serverModel.isOnDevice) {
                serverModel.markOnDevice()

                // Add a status bar notification
                val notifyId = System.currentTimeMillis().toInt()
                val builder = NotificationCompat.Builder(appContext, "vt_alert_channel")
                    .setContentTitle(appContext.resources.getString(R.string.workorder_notification_title))
                    .setContentText((jobSiteDbHelper.findById(serverModel.jobSiteId) as JobSite?)?.fullAddress)
                    .setSmallIcon(AppUtils.chooseIcon(R.drawable.ic_workorder_insp, R.drawable.ic_stat_action_workorder_white))
                    .setTicker(serverModel.description)

                val notifyIntent = Intent(appContext, WorkOrderListActivity::class.java)
                // Tapping the notification starts the list activity with these flags; autoCancel
                // removes the notification after the tap.
                notifyIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                builder.setContentIntent(PendingIntent.getActivity(appContext, notifyId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                builder.setAutoCancel(true)

                // The custom sound is set only when notification sound is not disabled for the
                // foreground session; otherwise no sound is set on the builder.
                if (!appUtils.isNotificationSoundDisabled(session)) {
                    builder.setSound(Uri.parse(
                        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + appContext.packageName + "/" + R.raw.workorder_alert_sound))
                }

                NotificationManagerCompat.from(appContext).notify(0, builder.build())
            }
        }


        super.addInsertOperations(account, operations, serverModel)
    }

    /**
     * For users who can view all users, dirty unsynced rows come from queryDirtyUnsynced(null);
     * otherwise the base selection is used.
     */
    override fun getModelsToRefresh(account: Account): List<WorkOrder> {
        val userServerId = accountGeneral.getUserId(account)

        return if (this.userServerId.canViewAllUsers(userServerId)) {
            (dbHelper as WorkOrderDbHelper).queryDirtyUnsynced(null) as List<WorkOrder>
        } else {
            super.getModelsToRefresh(account)
        }
    }

    /**
     * Same split as getModelsToRefresh, using queryDirtyByUser(null) for users who can view all
     * users.
     */
    override fun getModelsToUpdate(account: Account): List<WorkOrder> {
        val userServerId = accountGeneral.getUserId(account)

        return if (this.userServerId.canViewAllUsers(userServerId)) {
            (dbHelper as WorkOrderDbHelper).queryDirtyByUser(null) as List<WorkOrder>
        } else {
            super.getModelsToUpdate(account)
        }
    }

    /**
     * Same split as getModelsToRefresh, using queryDeletedByUser(null) for users who can view all
     * users.
     */
    override fun getModelsToDelete(account: Account): List<WorkOrder> {
        val userServerId = accountGeneral.getUserId(account)

        return if (this.userServerId.canViewAllUsers(userServerId)) {
            (dbHelper as WorkOrderDbHelper).queryDeletedByUser(null) as List<WorkOrder>
        } else {
            super.getModelsToDelete(account)
        }
    }

    override fun addSyncParams(account: Account, queryStringParams: MutableMap<String, String>, type: RequestType) {
        super.addSyncParams(account, queryStringParams, type)
        // Set after the base parameters for every request type, so it replaces any allUsers value
        // the base added.
        queryStringParams["allUsers"] = "true"
    }

}
