/*
 * Syncs driver calc records and limits server queries to driver-history events from the retention
 * date up to one minute past now. A server calc matches its local row by server id, or else by
 * driver history id. The refresh list leaves out calcs whose history is still local only. Every
 * runSync, on any instance, holds one static lock that is exposed through getLock and Companion,
 * so other code can hold off these syncs by locking the same object.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.api.BaseApi;
import com.solnonia.vtlib.api.DriverCalcRequest;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.model.ServerRequestParams;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.DateTimeParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public final class DriverCalcSync extends ModelSync<IDriverCalc> {
    private final DriverCalcDbHelper driverCalcDbHelper;
    private final DriverHistoryProvider driverHistoryDbHelper;
    /**
     * Companion gives static access to the lock in the Kotlin companion style; its getLock returns
     * the same object as the static getLock.
     */
    public static final Companion Companion = new Companion();
    /**
     * A single lock per class, not per instance, so runSync calls on separate instances are also
     * serialized.
     */
    private static final Object lock = new Object();

    public DriverCalcSync(Context context, AccountHelper accountGeneral, AccountPropertyReader accountPropertyUtil, DriverCalcRequest driverCalcApiRequest, DriverCalcDbHelper driverCalcDbHelper, DriverHistoryProvider driverHistoryDbHelper, RequestMetricMapper requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.DRIVER_CALC, (BaseApi) driverCalcApiRequest, (ModelContentDao) driverCalcDbHelper, requestMetricDbHelper);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverCalcApiRequest, "driverCalcApiRequest");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverCalcDbHelper, "driverCalcDbHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverHistoryDbHelper, "driverHistoryDbHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
        this.driverCalcDbHelper = driverCalcDbHelper;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
    }

    @Override
    protected DateTime getRetentionDate(Account account) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        int dataRetentionDays = this.getAccountPropertyUtil().getSyncDays();
        // The result is midnight at the start of today in the default zone, minus syncDays. For
        // example, with 7 days, a run on Wednesday afternoon returns the previous Wednesday at
        // 00:00.
        DateTime result = DateTime.now().withTimeAtStartOfDay().minusDays(dataRetentionDays);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(result, "DateTime.now().withTimeA…usDays(dataRetentionDays)");
        return result;
    }

    @Override
    protected void addSyncParams(Account account, Map<String, String> queryStringParams, RequestType type) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(queryStringParams, "queryStringParams");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
        // The lower bound is recomputed from the account property at each request, so a change to
        // syncDays takes effect on the next sync.
        String fromTime = DateTimeParser.ISO_DATE_TIME_MILLIS_LITERAL_Z.print(this.getRetentionDate(account));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(fromTime, "DateParser.iso8601F.prin…taRetentionDate(account))");
        queryStringParams.put("driver-history.from-event-time", fromTime);
        // The upper bound is one minute past now, so events stamped at the current moment still
        // fall inside the range.
        String toTime = DateTimeParser.ISO_DATE_TIME_MILLIS_LITERAL_Z.print(DateTime.now().plusMinutes(1));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(toTime, "DateParser.iso8601F.prin…ime.now().plusMinutes(1))");
        queryStringParams.put("driver-history.to-event-time", toTime);
        // The time-window parameters are put before super adds the common ones.
        super.addSyncParams(account, queryStringParams, type);
    }

    @Override
    protected IDriverCalc findLocalModel(IDriverCalc serverModel) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
        // The fallback to the driver history id lets a calc that has no stored server id match its
        // row instead of being inserted again as a new row.
        IDriverCalc calc = this.findByServerId(serverModel.getServerId());
        return (IDriverCalc)(calc != null ? calc : this.driverCalcDbHelper.findByHistoryId(serverModel.getDriverHistoryId()));
    }

    @Override
    protected List<IDriverCalc> getModelsToRefresh(Account account) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        long userId = this.getAccountGeneral().getUserId(account);
        Iterable localCalcs = this.driverCalcDbHelper.queryDirtyUnsynced(userId);
        Collection filtered = new ArrayList();
        Iterator iterator = localCalcs.iterator();

        while(iterator.hasNext()) {
            Object item = iterator.next();
            IDriverCalc calc = (IDriverCalc)item;
            // The lookup can return null when the history row is absent locally.
            IDriverHistory history = (IDriverHistory)this.driverHistoryDbHelper.findById(calc.getDriverHistoryId());
            // Leave out calcs whose driver history exists locally but has not reached the server yet.
            boolean keep = history == null || history.getServerId() != 0L;

            // A calc is kept when its history is missing or has a server id. For example, history
            // server id 42 is kept, history server id 0 is dropped, and no history row is kept.
            if (keep) {
                filtered.add(item);
            }
        }

        return (List)filtered;
    }

    @Override
    public void runSync(Account account, ServerRequestParams reqParams) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(reqParams, "reqParams");
        // Holding the class-wide lock for the whole base sync keeps two driver-calc syncs, or any
        // code holding getLock, from running at the same time.
        synchronized(lock) {
            super.runSync(account, reqParams);
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
        }
    }

    public static final Object getLock() {
        return DriverCalcSync.lock;
    }

    public static final class Companion {
        private Companion() {
        }

        public final Object getLock() {
            return DriverCalcSync.getLock();
        }
    }
}
