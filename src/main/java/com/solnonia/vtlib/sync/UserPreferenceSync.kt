/*
 * Applies a server fetch of user preferences to the local content provider, keeping only records
 * whose userServerId equals the account's user id. Each kept record is looked up locally by user
 * id and key. A record with no local match becomes insert operations and a create in the change
 * builder. A record with a newer lastChangedDate becomes update operations and an update.
 * Operations are flushed in batches, and when the sync completes the change set is handed to the
 * application instance.
 */
package com.solnonia.vtlib.sync

import android.accounts.Account
import android.content.ContentProviderOperation
import android.content.Context
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.vtlib.api.UserPreferenceSync as UserPreferenceApiRequest
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.model.IUserPreference
import com.solnonia.vtlib.provider.dao.ModelContentDao
import com.solnonia.vtlib.provider.dao.RequestMetricMapper
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider as UserPreferenceDbHelper
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.AppUtils
import org.joda.time.DateTime

/** Syncs user preferences, applying only those that belong to the account's user */
class UserPreferenceSync(
        context: Context,
        accountGeneral: AccountHelper,
        accountPropertyUtil: AccountPropertyReader,
        userPreferenceApiRequest: UserPreferenceApiRequest,
        userPreferenceDbHelper: UserPreferenceDbHelper,
        requestMetricDbHelper: RequestMetricMapper
) : ModelSync<IUserPreference>(context, accountGeneral, accountPropertyUtil, SyncObjectType.USER_PREFERENCE,
        userPreferenceApiRequest, userPreferenceDbHelper as ModelContentDao<IUserPreference>, requestMetricDbHelper) {

    /** Inserts or updates the local copies of the fetched preferences of the account's user */
    override fun applyFetchedModels(account: Account, serverModels: List<IUserPreference>, updateBuilder: ModelChanges.Builder<IUserPreference>) {
        // Capacity is sized to the whole fetch, and the same list is refilled after each flush.
        val ops = ArrayList<ContentProviderOperation>(serverModels.size)
        val userServerId = accountGeneral.getUserId(account)

        // For example, if the account's user id is 7 and the fetch holds records for users 7 and
        // 9, only user 7's records are written or reported; user 9's are dropped silently.
        serverModels
                .filter { userServerId == it.userServerId }
                .forEach { fetchedModel ->
                    val localModel = findLocalModel(fetchedModel)
                    if (localModel == null) {
                        addInsertOperations(account, ops, fetchedModel)
                        updateBuilder.addCreate(fetchedModel)
                    } else {
                        // Strictly greater: equal timestamps, or an older server copy, leave both
                        // the local row and the builder untouched.
                        if (fetchedModel.lastChangedDate > localModel.lastChangedDate) {
                            // The server model is newer than the local model. Update.
                            addUpdateOperations(account, ops, localModel, fetchedModel)
                            updateBuilder.addUpdate(fetchedModel)
                        }
                    }
                    // Checked after each record, so a flush happens once the count exceeds
                    // maxOperationsPerBatch, not when it merely reaches it.
                    if (ops.size > maxOperationsPerBatch) {
                        AppUtils.applyBatch(contentResolver, ops)
                        ops.clear()
                    }

                }
        // Applies whatever is left after the last threshold flush; this call runs even when ops is
        // empty.
        AppUtils.applyBatch(contentResolver, ops)
    }

    override fun findLocalModel(serverModel: IUserPreference): IUserPreference? {
        // Local lookup matches on preference id (the user) and key, the table's unique pair.
        return (dbHelper as UserPreferenceDbHelper).findPreference(serverModel.userServerId, serverModel.key)
    }

    /**
     * Base completion handling runs first, then the application receives the same change set.
     */
    override fun onSyncComplete(account: Account, changes: ModelChanges<IUserPreference>) {
        super.onSyncComplete(account, changes)

        VtApplication.instance.onUserPreferencesChanged(changes)
    }

    override fun getRetentionDate(account: Account): DateTime {
        // Always the epoch
        return DateTime(0L)
    }

}
