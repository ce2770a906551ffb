/*
 * Syncs driver daily document models entirely through ModelSync. Its one change is a retention
 * date of midnight today minus the account's configured number of sync days.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.api.BaseApi;
import com.solnonia.vtlib.api.DailyDocumentApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.AccountPropertyReader;

import org.joda.time.DateTime;

public final class DriverDailyDocumentSync extends ModelSync<DriverDailyDocument> {
    /**
     * Unlike the asset and DVIR form syncs, this constructor enables no extra sync object types;
     * everything besides the retention date is inherited.
     */
    public DriverDailyDocumentSync(Context context, AccountHelper accountGeneral, AccountPropertyReader accountPropertyUtil, DailyDocumentApi driverDailyDocumentApiRequest, DriverDailyDocumentProvider driverDailyDocumentDbHelper, RequestMetricMapper requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.DRIVER_DAILY_DOCUMENT, (BaseApi)driverDailyDocumentApiRequest, (ModelContentDao)driverDailyDocumentDbHelper, requestMetricDbHelper);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverDailyDocumentApiRequest, "driverDailyDocumentApiRequest");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverDailyDocumentDbHelper, "driverDailyDocumentDbHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
    }

    @Override
    protected DateTime getRetentionDate(Account account) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        // The day count is read at each call, so a changed account property applies to the next
        // sync without rebuilding this object.
        int dataRetentionDays = this.getAccountPropertyUtil().getSyncDays();
        // withTimeAtStartOfDay uses the default zone of DateTime.now(). For example, 0 days gives
        // midnight today and 30 gives midnight thirty days back.
        DateTime result = DateTime.now().withTimeAtStartOfDay().minusDays(dataRetentionDays);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(result, "DateTime.now().withTimeA…usDays(dataRetentionDays)");
        return result;
    }
}
