/*
 * Keeps local assets in step with the server and keeps today's driver daily in step with changed
 * assets. Unlike most of ModelSync's subclasses, it upserts a single fetched asset, has no age
 * cutoff (retention is the epoch), and asks for deleted records on full syncs and id fetches with
 * "from-deleted-at"="*". After each sync, updated assets are reassigned to today's daily of every
 * logged-in session when they are that session's selected vehicle or one of its selected trailers.
 * Any change at all ends with applySelectedVehicle(null) on the shared UserSessionManager.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.api.AssetRequest;
import com.solnonia.vtlib.api.BaseApi;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.DriverDailyManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public final class AssetSync extends ModelSync<IAsset> {
    private final UserSessionManager appState;
    private final DriverDailyManager driverDailyUtil;

    public AssetSync(Context context, UserSessionManager appState, AccountHelper accountGeneral, AccountPropertyReader accountPropertyUtil, AssetRequest assetApiRequest, AssetProvider assetDbHelper, DriverDailyManager driverDailyUtil, RequestMetricMapper requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.ASSET, (BaseApi) assetApiRequest, (ModelContentDao) assetDbHelper, requestMetricDbHelper);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(appState, "appState");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(assetApiRequest, "assetApiRequest");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverDailyUtil, "driverDailyUtil");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
        this.appState = appState;
        this.driverDailyUtil = driverDailyUtil;
        // Six further sync object types are enabled besides ASSET, which is passed to the
        // superclass constructor.
        this.enableType(SyncObjectType.DRIVER_DAILY);
        this.enableType(SyncObjectType.DRIVER_HISTORY);
        this.enableType(SyncObjectType.DVIR_FORM_RECORD);
        this.enableType(SyncObjectType.DVIR);
        this.enableType(SyncObjectType.ELD_MALFUNCTION);
        this.enableType(SyncObjectType.VBUS_DATA);
        this.setAccountScoped(false);
    }

    @Override
    public void applyFetchedModel(Account account, IAsset serverModel, ModelChanges.Builder<IAsset> updateBuilder) {
        this.applyServerAssets(account, serverModel, updateBuilder);
    }

    protected void applyServerAssets(Account account, IAsset serverModel, ModelChanges.Builder<IAsset> updateBuilder) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // Wrapping the model in a one-element list reuses the batch path: it is inserted when no
        // local row has its server id, updated when its last-changed date is strictly newer, and
        // otherwise left alone.
        super.applyFetchedModels(account, kotlin.collections.CollectionsKt.listOf(serverModel), updateBuilder);
    }

    @Override
    protected void addSyncParams(Account account, Map<String, String> queryStringParams, RequestType type) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(queryStringParams, "queryStringParams");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
        // Only full syncs carry this flag; incremental requests get just the parameters that super
        // adds next.
        if (type == RequestType.FULL_SYNC) {
            queryStringParams.put("from-deleted-at", "*");
        }

        super.addSyncParams(account, queryStringParams, type);
    }

    @Override
    protected DateTime getRetentionDate(Account account) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        // Returns instant 0 of the Unix epoch instead of a number of days back from today, as the
        // driver-calc and daily-document syncs do, so no asset is older than the retention date.
        return new DateTime(0L);
    }

    @Override
    public List fetchByIds(Account account, List modelIds, ModelChanges.Builder updateBuilder) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(modelIds, "modelIds");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        Map params = new HashMap();
        params.put("from-deleted-at", "*");
        // Id fetches always send the deleted-records flag, whatever the request type.
        List result = (List) this.getApiRequest().fetchByIds(account, params, modelIds).getBody();
        // A null body becomes an empty list, so nothing is applied and an empty list is returned
        // rather than null.
        if (result == null) {
            result = kotlin.collections.CollectionsKt.emptyList();
        }

        // The returned list is the same server list just applied; updated entries in it now carry
        // the local id and version number copied in by addUpdateOperations.
        this.applyFetchedModels(account, result, updateBuilder);
        return result;
    }

    @Override
    protected void onSyncComplete(Account account, ModelChanges changes) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(changes, "changes");
        // The base completion work runs before the session-specific refresh below.
        super.onSyncComplete(account, changes);
        // The daily refresh depends only on the update list; the hasChanges check further down is
        // separate and can fire without it.
        if (!changes.getUpdateList().isEmpty()) {
            Iterator iterator = this.appState.getLoggedInSessions().iterator();

            while (iterator.hasNext()) {
                IUserSession session = (IUserSession) iterator.next();
                IHosAlgorithm hosAlgorithm = session.getHosAlgorithm();
                // The current time is taken per session, and each session's own HOS algorithm
                // turns it into that session's local date, so each session gets its own daily for
                // today.
                DateTime now = DateTime.now();
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
                IDriverDaily daily = hosAlgorithm.getDriverDaily(hosAlgorithm.toLocalDate2(now));
                this.refreshDailyForAssets(session, daily, changes.getUpdateList());
            }
        }

        // Any recorded change, including a create or delete, leads to applySelectedVehicle(null).
        if (changes.hasChanges()) {
            this.appState.applySelectedVehicle(null);
        }

    }

    /**
     * Assigns each changed asset that the session uses to the given daily, then saves the daily at
     * most once. The selected-vehicle check and the trailer check are independent, so an asset
     * matching both is assigned twice. For example, with updated assets 5 and 9, selected asset 5
     * and trailers [9], both are assigned and updateDaily runs once.
     */
    private final void refreshDailyForAssets(IUserSession session, IDriverDaily daily, List<? extends IAsset> assets) {
        IUserPreferenceUtil userPrefs = session.getUserPreferences();
        boolean dailyModified = false;
        Iterator iterator = assets.iterator();

        while (iterator.hasNext()) {
            IAsset asset = (IAsset) iterator.next();
            long assetId = asset.getId();
            // The selected id is read again for each asset; null means no vehicle is selected, so
            // only the trailer check can match.
            Long selectedAssetId = this.appState.getSelectedAssetId();
            if (selectedAssetId != null && assetId == selectedAssetId.longValue()) {
                this.driverDailyUtil.assignAssetToDaily(asset, daily);
                dailyModified = true;
            }

            // The primitive id is boxed to Long for the lookup in the trailer id collection.
            if (userPrefs.getSelectedTrailerIds().contains(asset.getId())) {
                this.driverDailyUtil.assignAssetToDaily(asset, daily);
                dailyModified = true;
            }
        }

        // Skipping the write when nothing matched avoids saving an unchanged daily.
        if (dailyModified) {
            this.driverDailyUtil.updateDaily(session, daily, true);
        }

    }
}
