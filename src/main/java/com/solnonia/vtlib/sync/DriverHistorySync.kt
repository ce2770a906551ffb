/*
 * Keeps driver history records in the local content provider in step with the server, building on
 * the generic ModelSync flow. Sync requests are limited to events from a retention date onward.
 * Each fetched record is inserted, merged into a matching local origin record, or used to update a
 * local copy that is older. Database operations are collected and applied in batches. When sync
 * completes, created records get their local ids filled in and the changes go to the account's
 * session.
 */
package com.solnonia.vtlib.sync

import android.accounts.Account
import android.content.ContentProviderOperation
import android.content.Context

import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.vtlib.api.DriverHistoryApi
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider as DriverHistoryDbHelper
import com.solnonia.vtlib.provider.dao.ModelContentDao
import com.solnonia.vtlib.provider.dao.RequestMetricMapper
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.DateParser

import org.joda.time.DateTime

class DriverHistorySync(
        context: Context,
        private val appState: UserSessionManager,
        accountGeneral: AccountHelper,
        accountPropertyUtil: AccountPropertyReader,
        driverHistoryApiRequest: DriverHistoryApi,
        driverHistoryDbHelper: DriverHistoryDbHelper,
        requestMetricDbHelper: RequestMetricMapper
) : ModelSync<IDriverHistory>(
        context,
        accountGeneral,
        accountPropertyUtil,
        SyncObjectType.DRIVER_HISTORY,
        driverHistoryApiRequest,
        driverHistoryDbHelper as ModelContentDao<IDriverHistory>,
        requestMetricDbHelper
) {

    init {
        enableType(SyncObjectType.DRIVER_CALC)
        enableType(SyncObjectType.VBUS_DATA)
    }

    /**
     * Counts back whole days from the start of today, so with getSyncDays() of 7 any call today
     * returns midnight seven days before today's midnight, whatever the current hour.
     */
    override fun getRetentionDate(account: Account): DateTime {
        val dataRetentionDays = accountPropertyUtil.getSyncDays()
        val retentionDate = DateTime.now().withTimeAtStartOfDay().minusDays(dataRetentionDays)
        return retentionDate
    }

    override fun fetchByIds(
            account: Account,
            modelIds: List<Long>,
            updateBuilder: ModelChanges.Builder<IDriverHistory>
    ): List<IDriverHistory> {
        val params = HashMap<String, String>()
        params.put("from-deleted-at", "*")

        val response = apiRequest.fetchByIds(account, params, modelIds)
        // A missing response body counts as an empty list, so nothing is applied and an empty list
        // is returned.
        val serverModels = response.body ?: listOf<IDriverHistory>()
        applyFetchedModels(account, serverModels, updateBuilder)

        return serverModels
    }

    override fun addSyncParams(account: Account, queryStringParams: MutableMap<String, String>, type: RequestType) {
        // The retention date is formatted with DateParser.iso8601F and sent as from-event-time. It
        // is added before the base class adds its own parameters.
        val retentionDateStr = DateParser.iso8601F.print(getRetentionDate(account))

        queryStringParams.put("from-event-time", retentionDateStr)

        super.addSyncParams(account, queryStringParams, type)
    }

    override fun addUpdateOperations(
            account: Account,
            operations: MutableList<ContentProviderOperation>,
            existingModel: IDriverHistory,
            serverModel: IDriverHistory
    ) {
        // The local vehicle ids are added to the server model's own collection in place, so the
        // update written by the base class keeps vehicles known only locally.
        val vehIds = serverModel.vehicleIds
        vehIds.addAll(existingModel.vehicleIds)
        super.addUpdateOperations(account, operations, existingModel, serverModel)
    }

    override fun applyFetchedModels(
            account: Account,
            serverModels: List<IDriverHistory>,
            updateBuilder: ModelChanges.Builder<IDriverHistory>
    ) {
        // Sized to one slot per fetched record, though a record can also produce no operations
        // when it is skipped.
        val operations = ArrayList<ContentProviderOperation>(serverModels.size)

        for (newHistory in serverModels) {
            // Rows already held locally are only merged when the server lastChangedDate is newer;
            // otherwise they are skipped.
            val oldHistory = findLocalModel(newHistory)

            if (oldHistory == null) {
                // check origin creation

                val originRecord = (dbHelper as DriverHistoryDbHelper).getByUserAndUuid(newHistory.userServerId, newHistory.uuid)
                // A local record with the same user and uuid, an serverId of 0 and no parent uuid
                // gets its start time reset to now. It is merged with the server row, which is then
                // not inserted again.
                if (originRecord != null && originRecord.serverId == 0L && newHistory.parentUuid == null) {
                    originRecord.startTime = DateTime.now()
                    addUpdateOperations(account, operations, originRecord, newHistory)
                    // The change is recorded as an update, not a create, even though this server
                    // row had no matching local copy.
                    updateBuilder.addUpdate(newHistory)
                } else {
                    // The server row is inserted only when no origin record was updated just above.
                    addInsertOperations(account, operations, newHistory)
                    updateBuilder.addCreate(newHistory)
                }
            } else if (newHistory.lastChangedDate > oldHistory.lastChangedDate) {
                // Server copy is newer than the local one

                addUpdateOperations(account, operations, oldHistory, newHistory)
                updateBuilder.addUpdate(newHistory)
            }

            // The size is checked only after each record, so a batch holds more than
            // maxOperationsPerBatch operations before it is applied and cleared.
            if (operations.size > maxOperationsPerBatch) {
                AppUtils.applyBatch(contentResolver, operations)
                operations.clear()
            }
        }

        // Applies whatever remains after the loop, including the case where the last flush left
        // the list empty.
        AppUtils.applyBatch(contentResolver, operations)
    }

    override fun onSyncComplete(account: Account, changes: ModelChanges<IDriverHistory>) {
        for (history in changes.createList) {
            // Only created records that still have a local id of 0 are looked up by server id. If
            // no local row is found, the id stays 0.
            if (history.id == 0L) {
                val localModelId = findLocalIdByServerId(history.serverId)
                if (localModelId != null) {
                    history.id = localModelId
                }
            }
        }

        // If the account has no session, or the session has no hosAlgUpdateManager, the changes
        // are not passed on.
        appState.getSessionByAccountName(account.name)?.let {
            it.hosAlgUpdateManager?.applyHistoryChanges(changes)
        }
    }
}
