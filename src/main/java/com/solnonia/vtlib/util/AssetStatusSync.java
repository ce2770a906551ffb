/*
 * Fetches the server's status records for one locally stored asset on a background thread, merges
 * them into the local status table and hands the first record to an optional callback.
 * fetchAssetStatus looks up the asset's server id and calls the status API. It passes the returned
 * list to writeStatuses, which builds one batch of insert and update operations, and then emits
 * the first entry wrapped in an Optional. Only one fetch subscription is kept at a time, and
 * getAssetStatus reads the merged result back from the local table.
 */
package com.solnonia.vtlib.util;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.api.AssetStatusRequest;
import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.google.common.base.Optional;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.joda.time.ReadableInstant;

public final class AssetStatusSync {

    private final AssetStatusRequest assetStatusApiRequest;
    private final AssetProvider assetDbHelper;
    private final AssetStatusDbHelper assetStatusDbHelper;
    private final ContentResolver contentResolver;
    private final String tag;

    /**
     * Subscription of the latest fetch. It is replaced on each call, so an earlier fetch that is
     * still running is disposed before a new one starts.
     */
    private Disposable disposable;

    public AssetStatusSync(
            Context appContext,
            AssetProvider assetDbHelper,
            AssetStatusDbHelper assetStatusDbHelper,
            AssetStatusRequest assetStatusApiRequest) {

        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(assetStatusDbHelper, "assetStatusDbHelper");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(assetStatusApiRequest, "assetStatusApiRequest");

        this.assetDbHelper = assetDbHelper;
        this.assetStatusDbHelper = assetStatusDbHelper;
        this.assetStatusApiRequest = assetStatusApiRequest;
        this.tag = AssetStatusSync.class.getSimpleName();

        ContentResolver contentResolver = appContext.getContentResolver();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(contentResolver, "appContext.contentResolver");
        this.contentResolver = contentResolver;
    }

    /**
     * This static accessor and the three below let the anonymous Callable in fetchAssetStatus
     * reach this instance's private fields and writeStatuses.
     */
    public static final AssetProvider getAssetDbHelper(AssetStatusSync assetStatusSync) {
        return assetStatusSync.assetDbHelper;
    }

    public static final void access$writeStatuses(AssetStatusSync assetStatusSync, List list) {
        assetStatusSync.writeStatuses(list);
    }

    public static final AssetStatusRequest getAssetStatusApiRequest(AssetStatusSync assetStatusSync) {
        return assetStatusSync.assetStatusApiRequest;
    }

    public static final String getTag(AssetStatusSync assetStatusSync) {
        return assetStatusSync.tag;
    }

    /**
     * Applies default arguments: when bit 4 of mask is set, the callback argument is replaced with
     * null, so the fetch runs without delivering a result. For example, mask 4 with any callback
     * behaves like fetchAssetStatus(account, assetId).
     */
    public static void fetchAssetStatus$default(AssetStatusSync assetStatusSync, Account account, long assetId, Function1 callback, int mask, Object marker) {
        if ((mask & 4) != 0) {
            callback = null;
        }

        assetStatusSync.fetchAssetStatus(account, assetId, (Function1<? super Optional<AssetStatus>, Unit>) callback);
    }

    /**
     * Routes to the same defaulting logic, so a sync is an ordinary fetch.
     */
    public static void syncAssetStatus$default(AssetStatusSync assetStatusSync, Account account, long assetId, Function1 callback, int mask, Object marker) {
        fetchAssetStatus$default(assetStatusSync, account, assetId, callback, mask, marker);
    }

    public final void fetchAssetStatus(Account account, long assetId) {
        fetchAssetStatus(account, assetId, null);
    }

    public final void fetchAssetStatus(Account account, long assetId, Function1<? super Optional<AssetStatus>, Unit> callback) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");

        // Disposing the previous subscription stops its callback from firing, so only the most
        // recent request reports back.
        if (disposable != null) {
            disposable.dispose();
        }

        // fromCallable runs load once per subscription on the io scheduler. There is no observeOn,
        // so the callback also runs on that io thread.
        Observable single = Observable.fromCallable(new Callable() {
                    @Override
                    public Object call() {

                        return load();
                    }

                    public final Optional<AssetStatus> load() {
                        IAsset asset = (IAsset) AssetStatusSync.getAssetDbHelper(AssetStatusSync.this).findById(assetId);

                        // An asset missing locally, or one whose server id is zero or negative,
                        // cannot be queried and falls through to absent without a network call.
                        if (asset != null && asset.getServerId() > 0) {
                            Map map = kotlin.collections.MapsKt.mapOf(kotlin.TuplesKt.to("asset-id", String.valueOf(asset.getServerId())));

                            // writeStatuses sits inside the try, so a failure while writing the
                            // batch is logged and yields absent, just like a failed request.
                            try {
                                List<AssetStatus> list = (List<AssetStatus>) AssetStatusSync.getAssetStatusApiRequest(AssetStatusSync.this).fetchAll(account, map).getBody();

                                if (list != null) {
                                    AssetStatusSync.access$writeStatuses(AssetStatusSync.this, list);

                                    // The first server status is returned even if the merge
                                    // skipped it. An empty list yields absent, and a null body
                                    // also ends in absent.
                                    return Optional.fromNullable(kotlin.collections.CollectionsKt.firstOrNull(list));
                                }
                            } catch (Exception e) {
                                Log.e(AssetStatusSync.getTag(AssetStatusSync.this), "Error Retrieving Asset Status", e);
                            }
                        }

                        return Optional.absent();
                    }
                })
                .subscribeOn(Schedulers.io());

        // With no callback the result is still computed and written, just not delivered anywhere.
        this.disposable = callback != null ?
                single.subscribe(new FunctionConsumer(callback)) : single.subscribe();
    }

    /**
     * Merges server statuses into the local table. A status with no local row matching its asset
     * id and server id is inserted. One whose timestamp is strictly later than the local row's is
     * updated in place by taking the local row id. Equal or older ones are skipped. For example,
     * local 10:00 and server 10:05 gives an update, while server 10:00 gives nothing.
     */
    private final void writeStatuses(List<AssetStatus> statuses) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(statuses.size());

        for (AssetStatus serverStatus : statuses) {
            AssetStatus localStatus = assetStatusDbHelper.findByAssetAndServerId(serverStatus.getAssetId(), serverStatus.getServerId());

            if (localStatus == null) {
                assetStatusDbHelper.addInsertOperation((List) operations, serverStatus);
            } else if (serverStatus.getTimestamp().compareTo((ReadableInstant) localStatus.getTimestamp()) > 0) {
                serverStatus.setId(localStatus.getId());
                assetStatusDbHelper.addUpdateOperation((List) operations, serverStatus);
            }
        }

        // All collected operations go to the content resolver as one batch.
        AppUtils.Companion.applyBatch(contentResolver, operations);
    }

    /**
     * Reads only the local table. A null asset id returns null without a lookup.
     */
    public final AssetStatus getAssetStatus(Long assetId) {
        return assetId == null ? null : assetStatusDbHelper.findByAssetId(assetId.longValue());
    }
}
