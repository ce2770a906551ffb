/*
 * Syncs DVIR form records through ModelSync, enables the DVIR sync object type as well, and tags
 * every request with is-template=false.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.api.BaseApi;
import com.solnonia.vtlib.api.DvirFormApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dvir.DvirFormUserProvider;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.AccountPropertyReader;

import java.util.Map;

public final class DvirFormSync extends ModelSync<DvirForm> {
    public DvirFormSync(Context context, AccountHelper accountGeneral, AccountPropertyReader accountPropertyUtil, DvirFormApi dvirFormApiRequest, DvirFormUserProvider dvirFormRecordDbHelper, RequestMetricMapper requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.DVIR_FORM_RECORD, (BaseApi)dvirFormApiRequest, (ModelContentDao)dvirFormRecordDbHelper, requestMetricDbHelper);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dvirFormApiRequest, "dvirFormApiRequest");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dvirFormRecordDbHelper, "dvirFormRecordDbHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
        // The DVIR type is enabled alongside DVIR_FORM_RECORD, which is passed to the superclass
        // constructor.
        this.enableType(SyncObjectType.DVIR);
    }

    @Override
    protected void addSyncParams(Account account, Map<String, String> queryStringParams, RequestType type) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(queryStringParams, "queryStringParams");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
        // Added for every request type, unlike the asset sync's full-sync-only flag, and put
        // before super adds the common parameters.
        queryStringParams.put("is-template", "false");
        super.addSyncParams(account, queryStringParams, type);
    }
}
