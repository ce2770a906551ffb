/*
 * Syncs driver dailies through ModelSync and also enables the daily-document type. Requests carry
 * a from-log-date cutoff taken from the configured sync days, and local dailies match server ones
 * by user server id and local date. When an update changes the shipping-doc fields, the server
 * daily is pushed to sessions linked to the daily owner's session. After the base updates are
 * applied, recorded failed uploads are retried, or their records are dropped when the daily is
 * gone. On completion the changes go to the syncing account's session.
 */
package com.solnonia.vtlib.sync

import android.accounts.Account
import android.content.ContentProviderOperation
import android.content.Context
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.vtlib.api.DriverDailyRequest
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.ResourceOwner
import com.solnonia.vtlib.provider.dao.DriverDailyProvider as DriverDailyDbHelper
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao
import com.solnonia.vtlib.provider.dao.ModelContentDao
import com.solnonia.vtlib.provider.dao.RequestMetricMapper
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.DateParser
import com.solnonia.vtlib.util.DriverDailyManager
import org.joda.time.DateTime

class DriverDailySync(
    context: Context,
    private val appState: UserSessionManager,
    accountGeneral: AccountHelper,
    accountPropertyUtil: AccountPropertyReader,
    private val driverDailyApiRequest: DriverDailyRequest,
    driverDailyDbHelper: DriverDailyDbHelper,
    requestMetricDbHelper: RequestMetricMapper,
    private val driverDailyUtil: DriverDailyManager,
    private val failedResourceSyncDbHelper: FailedResourceSyncDao
) : ModelSync<IDriverDaily>(
    context,
    accountGeneral,
    accountPropertyUtil,
    SyncObjectType.DRIVER_DAILY,
    driverDailyApiRequest,
    driverDailyDbHelper as ModelContentDao<IDriverDaily>,
    requestMetricDbHelper
) {

    init {
        // Registers the document type alongside DRIVER_DAILY for this sync instance.
        enableType(SyncObjectType.DRIVER_DAILY_DOCUMENT)
    }

    override fun getRetentionDate(account: Account): DateTime {
        // Example: with 14 sync days at 15:00, the cutoff is midnight, in the default zone, at the
        // start of the day 14 days earlier.
        val dataRetentionDays = accountPropertyUtil.getSyncDays()
        return DateTime.now().withTimeAtStartOfDay().minusDays(dataRetentionDays)
    }

    override fun addUpdateOperations(
        account: Account,
        operations: MutableList<ContentProviderOperation>,
        existingModel: IDriverDaily,
        serverModel: IDriverDaily
    ) {
        // Only a change in either shipping-doc field triggers the co-driver push; other changes go
        // straight to the base update.
        if (existingModel.shippingDocsManifest != serverModel.shippingDocsManifest || existingModel.shippingDocsShipperCommodity != serverModel.shippingDocsShipperCommodity) {
            // The session is found by the existing daily's username, not the syncing account, so
            // it may belong to another driver. With no session there is no push.
            appState.getSessionByAccountName(existingModel.username)?.let { otherSession ->
                updateSessionDaily(otherSession, serverModel)
            }
        }

        // Base operations are added in every case, after any session push.
        super.addUpdateOperations(account, operations, existingModel, serverModel)
    }

    override fun addSyncParams(
        account: Account,
        queryStringParams: MutableMap<String, String>,
        type: RequestType
    ) {
        // Base parameters go first, so from-log-date overwrites any key of the same name.
        super.addSyncParams(account, queryStringParams, type)

        // Same cutoff as getRetentionDate, formatted as a UTC date with no time.
        val dateStr = DateParser.utcDateOnlyFormat(getRetentionDate(account))
        queryStringParams["from-log-date"] = dateStr
    }

    override fun findLocalModel(serverModel: IDriverDaily): IDriverDaily? {
        return (dbHelper as DriverDailyDbHelper)
            .findByUserAndDate(serverModel.userServerId, serverModel.localDate)
    }

    override fun onSyncComplete(account: Account, changes: ModelChanges<IDriverDaily>) {
        // Only the syncing account's session receives the changes. With no session or no update
        // manager, they are not applied anywhere.
        appState.getSessionByAccountName(account.name)?.let { sess ->
            sess.hosAlgUpdateManager?.applyDailyChanges(changes)
        }
    }

    override fun applyUpdates(account: Account, updateBuilder: ModelChanges.Builder<IDriverDaily>) {
        // Failed-upload retries run only after the base updates have been applied.
        super.applyUpdates(account, updateBuilder)

        val syncs = failedResourceSyncDbHelper.findByOwnerType(ResourceOwner.DRIVER_DAILY)
        for (sync in syncs) {
            // Each failed-sync record is looked up by its objectId among the local dailies.
            val daily = dbHelper.findById(sync.objectId)
            if (daily != null) {
                // The retry is sent with the current local daily for that record, not the server
                // copy.
                driverDailyApiRequest.retryFailedUpload(account, sync, daily)
            } else {
                // resource was deleted
                failedResourceSyncDbHelper.deleteById(sync.id)
            }
        }
    }

    private fun updateSessionDaily(sess: IUserSession, daily: IDriverDaily) {
        // Every linked session gets the server daily; if none are linked, nothing happens.
        for (linkedSession in sess.linkedSessions) {
            driverDailyUtil.updateCoDriverDaily(linkedSession, daily)
        }
    }
}
