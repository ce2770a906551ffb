/*
 * Handles VBUS data with ModelSync but fetches nothing from the server, because fetchModels always
 * returns an empty list. The retention limit is one hour before local midnight and is computed
 * afresh on each call.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hos.model.impl.ModelChanges.Builder;

import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.AccountPropertyReader;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Handler for managing vbus data sync.
 */

public final class VbusDataSync extends ModelSync<VbusData> {


    public VbusDataSync(@NotNull Context context
            , @NotNull AccountHelper accountGeneral
            , @NotNull AccountPropertyReader accountPropertyUtil
            , @NotNull com.solnonia.vtlib.api.VbusDataSync vbusDataApiRequest
            , @NotNull VbusDataProvider vbusDataDbHelper
            , @NotNull RequestMetricMapper requestMetricDbHelper) {
        // The API parameter is the VbusDataSync type from the api package, written with its full
        // package name so it does not clash with this class's name.
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.VBUS_DATA, vbusDataApiRequest, vbusDataDbHelper, requestMetricDbHelper);
    }

    /**
     * Returns without calling the base implementation, so neither the account nor the request type
     * changes the result, and updateBuilder is left untouched here.
     */
    @NotNull
    @Override
    protected List<VbusData> fetchModels(@NotNull Account account, @NotNull RequestType requestType, @NotNull Builder<VbusData> updateBuilder) {
        // Nothing is fetched from the server for this type
        return CollectionsKt.emptyList();
    }

    @NotNull
    @Override
    protected DateTime getRetentionDate(@NotNull Account account) {
        // Example: at any time today the start of day is today's 00:00, and subtracting a one-hour
        // standard Duration of 3,600,000 ms gives 23:00 yesterday.
        long dataRetentionHours = 1L;
        Duration dataRetentionPeriod = Duration.standardHours(dataRetentionHours);
        return DateTime.now().withTimeAtStartOfDay().minus(dataRetentionPeriod);
    }
}
