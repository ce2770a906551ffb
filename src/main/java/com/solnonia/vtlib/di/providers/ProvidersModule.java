/*
 * Declares how the library's persistence helpers and sync classes are built from an Android
 * Context and from each other. Every method is a static, package-private wrapper that creates a
 * new object from its arguments and returns it, except the ContentResolver method, which hands
 * back the context's own resolver. The factory classes in this package call these methods after
 * resolving their Providers, and they null-check the result. Several objects are inputs to others,
 * so a caller must build leaf helpers first, for example DvirPointMediaDbHelper before
 * DvirPointProvider before DvirAreaDbHelper.
 */
package com.solnonia.vtlib.di.providers;

import android.content.ContentResolver;
import android.content.Context;
import com.solnonia.vtlib.api.AccountPropertyRequest;
import com.solnonia.vtlib.api.AssetRequest;
import com.solnonia.vtlib.api.DailyDocumentApi;
import com.solnonia.vtlib.api.DriverCalcRequest;
import com.solnonia.vtlib.api.DriverDailyRequest;
import com.solnonia.vtlib.api.DriverHistoryApi;
import com.solnonia.vtlib.api.DvirApi;
import com.solnonia.vtlib.api.DvirFormApi;
import com.solnonia.vtlib.api.EldMalfunctionApi;
import com.solnonia.vtlib.api.JobSiteApi;
import com.solnonia.vtlib.api.TerminalApi;
import com.solnonia.vtlib.api.UserApi;
import com.solnonia.vtlib.api.WorkOrderRequest;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.DriverStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
import com.solnonia.vtlib.provider.dao.RequestDataMetricMapper;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.provider.dao.VtAccountMapper;
import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelperProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.provider.dvir.DvirAreaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormTableHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormTemplateProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormUserProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;
import com.solnonia.vtlib.sync.AccountPropertySync;
import com.solnonia.vtlib.sync.AssetSync;
import com.solnonia.vtlib.sync.DriverCalcSync;
import com.solnonia.vtlib.sync.DriverDailyDocumentSync;
import com.solnonia.vtlib.sync.DriverDailySync;
import com.solnonia.vtlib.sync.DriverHistorySync;
import com.solnonia.vtlib.sync.DvirFormSync;
import com.solnonia.vtlib.sync.DvirFormTemplateSync;
import com.solnonia.vtlib.sync.DvirSync;
import com.solnonia.vtlib.sync.EldMalfunctionSync;
import com.solnonia.vtlib.sync.JobSiteSync;
import com.solnonia.vtlib.sync.TerminalSync;
import com.solnonia.vtlib.sync.UserPreferenceSync;
import com.solnonia.vtlib.sync.UserSync;
import com.solnonia.vtlib.sync.VbusDataSync;
import com.solnonia.vtlib.sync.WorkOrderSync;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.UserUtils;

/**
 * Holds only static methods and is abstract, so it cannot be instantiated directly. Callers in
 * this package invoke the methods by class name.
 */
public abstract class ProvidersModule {

    /**
     * Returns the resolver owned by the given Context instead of constructing one.
     */
    static ContentResolver provideContentResolver(Context context) {
        return context.getContentResolver();
    }

    /**
     * This method and the other single-Context methods below build a new instance on each call.
     * Any sharing of one instance must come from the caller.
     */
    static AccountPropertyDbHelper provideAccountPropertyDbHelper(Context context) {
        return new AccountPropertyDbHelper(context);
    }

    /**
     * AssetProvider is the local store type that provideAssetSync takes.
     */
    static AssetProvider provideAssetProvider(Context context) {
        return new AssetProvider(context);
    }

    static AssetStatusDbHelper provideAssetStatusDbHelper(Context context) {
        return new AssetStatusDbHelper(context);
    }

    /**
     * The SyncHelper is passed straight to the constructor. RecordStoreFactory supplies both
     * arguments from its providers.
     */
    static DriverCalcDbHelper provideDriverCalcDbHelper(Context context, SyncHelper syncHelper) {
        return new DriverCalcDbHelper(context, syncHelper);
    }

    static DriverDailyProvider provideDriverDailyProvider(Context context) {
        return new DriverDailyProvider(context);
    }

    static DvirFormTableHelper provideDvirFormTableHelper(Context context) {
        return new DvirFormTableHelper(context);
    }

    /**
     * Needs a DvirFormTableHelper, such as the one provideDvirFormTableHelper returns, so that
     * helper has to exist before this provider can be built.
     */
    static DriverDailyDocumentProvider provideDriverDailyDocumentProvider(Context context,
                                                           DvirFormTableHelper driverHistoryApi) {
        return new DriverDailyDocumentProvider(context, driverHistoryApi);
    }

    static DriverHistoryProvider provideDriverHistoryProvider(Context context) {
        return new DriverHistoryProvider(context);
    }

    static DvirAreaMediaDbHelper provideDvirAreaMediaDbHelper(Context context) {
        return new DvirAreaMediaDbHelper(context);
    }

    static DriverStatusDbHelper provideDriverStatusDbHelper(Context context) {
        return new DriverStatusDbHelper(context);
    }

    /**
     * Top of the DVIR chain. It needs a DvirFormDbHelper, which needs a DvirAreaDbHelper and a
     * DvirFormMediaDbHelper, and the area helper in turn needs a DvirPointProvider built on a
     * DvirPointMediaDbHelper. Build those in that reverse order, then pass them here with the area
     * media helper and the AccountHelper.
     */
    static DvirDbHelper provideDvirDbHelper(
        Context context,
        DvirFormDbHelper dvirFormDbHelper,
        DvirAreaMediaDbHelper dvirAreaMediaDbHelper,
        AccountHelper auth
    ) {
        return new DvirDbHelper(context, dvirFormDbHelper, dvirAreaMediaDbHelper, auth);
    }

    /**
     * The DvirPointProvider argument comes from provideDvirPointProvider, so a DvirAreaDbHelper
     * cannot be built before it.
     */
    static DvirAreaDbHelper provideDvirAreaDbHelper(Context context, DvirPointProvider eventProvider) {
        return new DvirAreaDbHelper(context, eventProvider);
    }

    static DvirFormMediaDbHelper provideDvirFormMediaDbHelper(Context context) {
        return new DvirFormMediaDbHelper(context);
    }

    static DvirPointMediaDbHelper provideDvirPointMediaDbHelper(Context context) {
        return new DvirPointMediaDbHelper(context);
    }

    static DvirFormDbHelper provideDvirFormDbHelper(
        Context context,
        DvirAreaDbHelper dvirAreaDbHelper,
        DvirFormMediaDbHelper dvirFormMediaDbHelper
    ) {
        return new DvirFormDbHelper(context, dvirAreaDbHelper, dvirFormMediaDbHelper);
    }

    /**
     * provideDvirFormDbHelper, this method and provideDvirFormTemplateProvider take the same three
     * parameter types. One DvirAreaDbHelper and DvirFormMediaDbHelper pair can therefore feed all
     * three.
     */
    static DvirFormUserProvider provideDvirFormUserProvider(
        Context context,
        DvirAreaDbHelper dvirAreaDbHelper,
        DvirFormMediaDbHelper dvirFormMediaDbHelper
    ) {
        return new DvirFormUserProvider(context, dvirAreaDbHelper, dvirFormMediaDbHelper);
    }

    static DvirFormTemplateProvider provideDvirFormTemplateProvider(
        Context context,
        DvirAreaDbHelper dvirAreaDbHelper,
        DvirFormMediaDbHelper dvirFormMediaDbHelper
    ) {
        return new DvirFormTemplateProvider(context, dvirAreaDbHelper, dvirFormMediaDbHelper);
    }

    /**
     * Needs only the point media helper, which makes it the first DVIR piece in the chain that can
     * be built.
     */
    static DvirPointProvider provideDvirPointProvider(Context context, DvirPointMediaDbHelper dvirPointMediaDbHelper) {
        return new DvirPointProvider(context, dvirPointMediaDbHelper);
    }

    static EldMalfunctionDao provideEldMalfunctionDao(Context context) {
        return new EldMalfunctionDao(context);
    }

    static JobSiteMapper provideJobSiteMapper(Context context) {
        return new JobSiteMapper(context);
    }

    static RequestDataMetricMapper provideRequestDataMetricMapper(Context context) {
        return new RequestDataMetricMapper(context);
    }

    /**
     * RequestMetricMapper is the one store type that every sync method below also receives.
     */
    static RequestMetricMapper provideRequestMetricMapper(Context context) {
        return new RequestMetricMapper(context);
    }

    static FailedResourceSyncDao provideFailedResourceSyncDao(Context context) {
        return new FailedResourceSyncDao(context);
    }

    static TerminalMapper provideTerminalMapper(Context context) {
        return new TerminalMapper(context);
    }

    static UserDbHelper provideUserDbHelper(Context context) {
        return new UserDbHelper(context);
    }

    static UserPreferenceProvider provideUserPreferenceProvider(Context context) {
        return new UserPreferenceProvider(context);
    }

    static VbusDataProvider provideVbusDataProvider(Context context) {
        return new VbusDataProvider(context);
    }

    static WebPageCacheProvider provideWebPageCacheProvider(Context context) {
        return new WebPageCacheProvider(context);
    }

    static VtAccountMapper provideVtAccountMapper(Context context) {
        return new VtAccountMapper(context);
    }

    static WorkOrderMediaDbHelperProvider provideWorkOrderMediaDbHelperProvider(Context context) {
        return new WorkOrderMediaDbHelperProvider(context);
    }

    /**
     * The media helper from provideWorkOrderMediaDbHelperProvider must be created first; it is
     * handed to the new provider.
     */
    static WorkOrderProvider provideWorkOrderProvider(Context context, WorkOrderMediaDbHelperProvider certStore) {
        return new WorkOrderProvider(context, certStore);
    }

    static WorkOrderCheckInOutProvider provideWorkOrderCheckInOutProvider(Context context) {
        return new WorkOrderCheckInOutProvider(context);
    }

    /**
     * DbHelperFactory calls this method and null-checks the new helper.
     */
    static DeviceManagerConnectionStatusDbHelper provideDeviceManagerConnectionStatusDbHelper(Context context) {
        return new DeviceManagerConnectionStatusDbHelper(context);
    }

    /**
     * Every sync method from here on takes a Context, an AccountHelper, an AccountPropertyReader
     * and a RequestMetricMapper, plus its own API client and local store, but the positions
     * differ. Here the reader comes after the request and the db helper, while in every other sync
     * method it directly follows AccountHelper. Arguments are forwarded to the constructors in the
     * order received.
     */
    static AccountPropertySync provideAccountPropertySync(
        Context context,
        AccountHelper auth,
        AccountPropertyRequest dbHelper,
        AccountPropertyDbHelper log,
        AccountPropertyReader util,
        RequestMetricMapper store
    ) {
        return new AccountPropertySync(context, auth, dbHelper, log, util, store);
    }

    /**
     * LogManagerFactory calls this with its eight providers resolved in this same order.
     * DriverDailyManager is needed only here and by provideDriverDailySync.
     */
    static AssetSync provideAssetSync(
        Context context,
        UserSessionManager app,
        AccountHelper auth,
        AccountPropertyReader util,
        AssetRequest event,
        AssetProvider cursor,
        DriverDailyManager driverDailyManager,
        RequestMetricMapper store
    ) {
        return new AssetSync(context, app, auth, util, event, cursor, driverDailyManager, store);
    }

    /**
     * Takes the DriverHistoryProvider type that provideDriverHistorySync also uses, alongside its
     * own DriverCalcDbHelper.
     */
    static DriverCalcSync provideDriverCalcSync(
        Context context,
        AccountHelper auth,
        AccountPropertyReader util,
        DriverCalcRequest api,
        DriverCalcDbHelper record,
        DriverHistoryProvider history,
        RequestMetricMapper store
    ) {
        return new DriverCalcSync(context, auth, util, api, record, history, store);
    }

    static DriverDailyDocumentSync provideDriverDailyDocumentSync(
        Context context,
        AccountHelper auth,
        AccountPropertyReader util,
        DailyDocumentApi api,
        DriverDailyDocumentProvider cache,
        RequestMetricMapper store
    ) {
        return new DriverDailyDocumentSync(context, auth, util, api, cache, store);
    }

    /**
     * Unlike provideAssetSync, this method takes DriverDailyManager after the RequestMetricMapper.
     * The FailedResourceSyncDao parameter type is also taken by provideDvirSync.
     */
    static DriverDailySync provideDriverDailySync(
        Context context,
        UserSessionManager app,
        AccountHelper auth,
        AccountPropertyReader util,
        DriverDailyRequest api,
        DriverDailyProvider settings,
        RequestMetricMapper store,
        DriverDailyManager driverDailyManager,
        FailedResourceSyncDao unsyncedResourceStore
    ) {
        return new DriverDailySync(context, app, auth, util, api, settings, store, driverDailyManager, unsyncedResourceStore);
    }

    static DriverHistorySync provideDriverHistorySync(
        Context context,
        UserSessionManager app,
        AccountHelper auth,
        AccountPropertyReader util,
        DriverHistoryApi api,
        DriverHistoryProvider cache,
        RequestMetricMapper store
    ) {
        return new DriverHistorySync(context, app, auth, util, api, cache, store);
    }

    /**
     * DvirFormApi is the client type for both this method and provideDvirFormTemplateSync. They
     * differ in the local store: user forms here and templates there.
     */
    static DvirFormSync provideDvirFormSync(
        Context context,
        AccountHelper auth,
        AccountPropertyReader util,
        DvirFormApi api,
        DvirFormUserProvider fault,
        RequestMetricMapper store
    ) {
        return new DvirFormSync(context, auth, util, api, fault, store);
    }

    static DvirFormTemplateSync provideDvirFormTemplateSync(
        Context context,
        AccountHelper auth,
        AccountPropertyReader util,
        DvirFormApi api,
        DvirFormTemplateProvider alert,
        RequestMetricMapper store
    ) {
        return new DvirFormTemplateSync(context, auth, util, api, alert, store);
    }

    /**
     * Needs a fully built DvirDbHelper (see provideDvirDbHelper for its dependency chain) and a
     * DvirFormUserProvider, so both DVIR helper trees must exist first.
     */
    static DvirSync provideDvirSync(
        Context context,
        AccountHelper auth,
        AccountPropertyReader util,
        DvirApi api,
        DvirDbHelper dvir,
        DvirFormUserProvider fault,
        RequestMetricMapper store,
        FailedResourceSyncDao unsyncedResourceStore
    ) {
        return new DvirSync(context, auth, util, api, dvir, fault, store, unsyncedResourceStore);
    }

    static EldMalfunctionSync provideEldMalfunctionSync(
        Context context,
        AccountHelper auth,
        AccountPropertyReader util,
        EldMalfunctionApi api,
        EldMalfunctionDao log,
        RequestMetricMapper store
    ) {
        return new EldMalfunctionSync(context, auth, util, api, log, store);
    }

    static JobSiteSync provideJobSiteSync(
        Context context,
        AccountHelper auth,
        AccountPropertyReader util,
        JobSiteApi api,
        JobSiteMapper message,
        RequestMetricMapper store
    ) {
        return new JobSiteSync(context, auth, util, api, message, store);
    }

    static TerminalSync provideTerminalSync(
        Context context,
        AccountHelper auth,
        AccountPropertyReader util,
        TerminalApi api,
        TerminalMapper dvir,
        RequestMetricMapper store
    ) {
        return new TerminalSync(context, auth, util, api, dvir, store);
    }

    static UserSync provideUserSync(
        Context context,
        AccountHelper auth,
        AccountPropertyReader util,
        UserApi api,
        UserDbHelper document,
        RequestMetricMapper store
    ) {
        return new UserSync(context, auth, util, api, document, store);
    }

    /**
     * The api parameter's type shares its simple name with the imported sync class returned here,
     * so it is written fully qualified to tell the two apart.
     */
    static UserPreferenceSync provideUserPreferenceSync(
        Context context,
        AccountHelper auth,
        AccountPropertyReader userUtils,
        com.solnonia.vtlib.api.UserPreferenceSync api,
        UserPreferenceProvider location,
        RequestMetricMapper store
    ) {
        return new UserPreferenceSync(context, auth, userUtils, api, location, store);
    }

    /**
     * Has the same naming clash as above. The api parameter is the com.solnonia.vtlib.api
     * VbusDataSync, and the return type is the one from the sync package.
     */
    static VbusDataSync provideVbusDataSync(
        Context context,
        AccountHelper auth,
        AccountPropertyReader util,
        com.solnonia.vtlib.api.VbusDataSync api,
        VbusDataProvider gps,
        RequestMetricMapper store
    ) {
        return new VbusDataSync(context, auth, util, api, gps, store);
    }

    /**
     * Has the largest argument list in the module. All ten parameter types are distinct, so a
     * swapped argument fails to compile. JobSiteMapper is the same type that provideJobSiteSync
     * uses as its store.
     */
    static WorkOrderSync provideWorkOrderSync(
        Context context,
        UserSessionManager app,
        AccountHelper auth,
        AccountPropertyReader userUtils,
        AppUtils appUtils,
        UserUtils util,
        WorkOrderRequest api,
        WorkOrderProvider cert,
        JobSiteMapper store,
        RequestMetricMapper vtStore
    ) {
        return new WorkOrderSync(context, app, auth, userUtils, appUtils, util, api, cert, store, vtStore);
    }
}
