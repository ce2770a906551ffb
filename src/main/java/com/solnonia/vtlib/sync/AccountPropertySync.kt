/*
 * Syncs account properties through the shared ModelSync machinery, passing its API request,
 * database helper and property reader to the base class. Sync is not scoped per account. Local
 * records match server ones by name or server id. The retention date is fixed at the epoch.
 */
package com.solnonia.vtlib.sync

import android.accounts.Account
import android.content.Context
import com.solnonia.vtlib.api.AccountPropertyRequest
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.model.impl.AccountProperty
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper
import com.solnonia.vtlib.provider.dao.RequestMetricMapper
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.util.AccountPropertyReader
import org.joda.time.DateTime

class AccountPropertySync(
    context: Context,
    accountGeneral: AccountHelper,
    accountPropertyApiRequest: AccountPropertyRequest,
    accountPropertyDbHelper: AccountPropertyDbHelper,
    accountPropertyUtil: AccountPropertyReader,
    requestMetricDbHelper: RequestMetricMapper
) : ModelSync<AccountProperty>(
    context,
    accountGeneral,
    accountPropertyUtil,
    SyncObjectType.ACCOUNT_PROPERTY,
    accountPropertyApiRequest,
    accountPropertyDbHelper,
    requestMetricDbHelper
) {

    init {
        // Runs in init, after the ModelSync constructor, so scoping is off for this instance
        // before any sync call.
        setAccountScoped(false)
    }

    /**
     * DateTime(0L) is the Unix epoch, so the cutoff is the same for every account and never moves
     * forward.
     */
    override fun getRetentionDate(account: Account): DateTime = DateTime(0L)

    /**
     * The lookup matches on the name, and passes serverId where the parameter is a server id.
     */
    override fun findLocalModel(serverModel: AccountProperty): AccountProperty? =
        (dbHelper as AccountPropertyDbHelper)
            .findByNameOrServerId(serverModel.name, serverModel.serverId)
}
