/*
 * Syncs ELD malfunction records with the base ModelSync behaviour and overrides only the retention
 * limit, which follows the account's configured sync days.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.api.EldMalfunctionApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.AccountPropertyReader;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Handler for managing ELD malfunction sync.
 */

public final class EldMalfunctionSync extends ModelSync<EldMalfunction> {


    public EldMalfunctionSync(@NotNull Context context
            , @NotNull AccountHelper accountGeneral
            , @NotNull AccountPropertyReader accountPropertyUtil
            , @NotNull EldMalfunctionApi eldMalfunctionApiRequest
            , @NotNull EldMalfunctionDao eldMalfunctionDbHelper
            , @NotNull RequestMetricMapper requestMetricDbHelper) {
        // Registers as the ELD_MALFUNCTION type, with its API and DAO as server and local sources.
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.ELD_MALFUNCTION, eldMalfunctionApiRequest, eldMalfunctionDbHelper, requestMetricDbHelper);
    }

    @NotNull
    @Override
    protected DateTime getRetentionDate(@NotNull Account account) {
        // Counts back whole days from local midnight. Example: with syncDays 7, a call at any time
        // today gives today's 00:00 minus 7 days, and the value is the same all day.
        int dataRetentionDays = getAccountPropertyUtil().getSyncDays();
        return DateTime.now().withTimeAtStartOfDay().minusDays(dataRetentionDays);
    }
}
