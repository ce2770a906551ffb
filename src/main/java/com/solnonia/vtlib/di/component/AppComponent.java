/*
 * Declares the application-wide injection graph: getters that hand shared helpers, data providers
 * and system services to other components, builders for child components, and inject methods for
 * application-level classes. The generated child components shown receive this interface through
 * their own builders and call its getters at injection time. They wrap each result in
 * checkNotNull, so any getter they use must not return null. The Builder takes the VtApplication
 * the graph is built for.
 */
package com.solnonia.vtlib.di.component;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;

import com.solnonia.geospatial.StateBoundariesUtil;
import com.solnonia.hos_integration.util.IntegrationPointsDvirHelper;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.hvat.workorder.WorkOrderCheckInManager;
import com.solnonia.vtlib.api.DvirFormApi;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.broadcast_receiver.AccountRemovedReceiver;
import com.solnonia.vtlib.di.helper.PuYmLegendBuilder;
import com.solnonia.vtlib.di.helper.ViolationUtil;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.fcm.FcmService;
import com.solnonia.vtlib.form.dailylog.PdfUtil;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.DriverStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
import com.solnonia.vtlib.provider.dao.RequestDataMetricMapper;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.provider.dvir.DvirDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import com.solnonia.vtlib.sync.adapter.SyncAdapter;
import com.solnonia.vtlib.sync.syncadapter.Sync;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.AssetStatusSync;
import com.solnonia.vtlib.util.ConnectionDurationCalculator;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.EmailUtil;
import com.solnonia.vtlib.util.LocationSettingsChecker;
import com.solnonia.vtlib.util.NetworkStatusChecker;
import com.solnonia.vtlib.util.UserUtils;
import com.solnonia.vtlib.work.workers.AccountDataCleanup;

/**
 * Application-wide graph that exposes shared helpers to the child components. Each getter is named
 * after the type it returns.
 */
public interface AppComponent {
    AccountHelper getAccountHelper();
    UserSessionManager getUserSessionManager();
    VtHttpClient getVtHttpClient();
    Context getContext();
    AccountManager getAccountManager();
    /**
     * Read by the DVIR form fragment and switch-equipment dialog injections.
     */
    ContentResolver getContentResolver();
    UserDbHelper getUserDbHelper();
    DvirFormApi getDvirFormApi();
    TerminalMapper getTerminalMapper();
    AccountPropertyReader getAccountPropertyReader();
    /**
     * Injected into the switch-equipment dialog as its app utility.
     */
    AppUtils getAppUtils();
    LocationSettingsChecker getLocationSettingsChecker();
    DriverStatusDbHelper getDriverStatusDbHelper();
    /**
     * Used by every generated child component shown except the event-edit one, each time it
     * injects.
     */
    VtDevicePreferences getDevicePreferences();
    /**
     * Returns a DriverDailyManager. The form-dialog component passes it to injectDriverDailyUtil, and
     * the exception dialog uses it as its driver daily utility.
     */
    DriverDailyManager getDriverDailyManager();
    /**
     * Passed to the DVIR form fragment as its DVIR utility.
     */
    DvirManager getDvirManager();
    EmailUtil getEmailUtil();
    /**
     * This AssetManager is the app's own util class, not Android's. The equipment component feeds
     * it to its presenter, and the DVIR and switch-equipment injections use it as the equipment
     * utility.
     */
    AssetManager getAssetManager();
    /**
     * Handed to the exception dialog as its event factory.
     */
    EventFactory getEventFactory();
    StateBoundariesUtil getStateBoundariesUtil();
    DvirFormDbHelper getDvirFormDbHelper();
    DriverCalcDbHelper getDriverCalcDbHelper();
    JobSiteMapper getJobSiteMapper();
    DvirPointMediaDbHelper getDvirPointMediaDbHelper();
    /**
     * The exception dialog receives this provider as its driver daily database helper.
     */
    DriverDailyProvider getDriverDailyProvider();
    RequestDataMetricMapper getRequestDataMetricMapper();
    DriverHistoryProvider getDriverHistoryProvider();
    UserPreferenceProvider getUserPreferenceProvider();
    /**
     * Injected into the switch-equipment dialog as its asset status utility.
     */
    AssetStatusSync getAssetStatusSync();
    AssetStatusDbHelper getAssetStatusDbHelper();
    AssetProvider getAssetProvider();
    EldMalfunctionDao getEldMalfunctionDao();
    WorkOrderProvider getWorkOrderProvider();
    WorkOrderCheckInManager getWorkOrderCheckInManager();
    /**
     * Read by the DVIR, equipment, event-edit and switch-equipment injections.
     */
    UserUtils getUserUtils();
    NetworkStatusChecker getNetworkStatusChecker();
    /**
     * Injected into the exception dialog, the DVIR form fragment and the switch-equipment dialog.
     */
    SyncHelper getSyncHelper();
    PdfUtil getPdfUtil();
    IntegrationPointsPublisher getIntegrationPointsPublisher();
    IntegrationPointsDvirHelper getIntegrationPointsDvirHelper();
    ConnectionDurationCalculator getConnectionDurationCalculator();
    DriverDailyDocumentProvider getDriverDailyDocumentProvider();
    DvirDbHelper getDvirDbHelper();
    AccountDataCleanup getAccountDataCleanup();

    PuYmLegendBuilder getPuYmLegendBuilder();
    ViolationUtil getViolationUtil();

    /**
     * Builders from these getters take only their target, or nothing, and never an AppComponent.
     * Several return types repeat; for example, three getters all yield a
     * LoginDialogComponent.Builder.
     */
    ReportDialogComponent.Builder getReportComponentBuilder();
    SettingsDialogComponent.Builder getSettingsComponentBuilder();
    DvirComponent.Builder getDvirComponentBuilder();
    AlertDialogComponent.Builder getAlertDialogComponentBuilder();
    ConfirmDialogComponent.Builder getConfirmDialogComponentBuilder();
    EquipmentManageComponent.Builder getEquipmentManageComponentBuilder();
    LoginDialogComponent.Builder getDialogComponentBuilder();
    /**
     * Returns an AuthenticationComponent.Builder, the same type as
     * authenticationFragmentComponentBuilder.
     */
    AuthenticationComponent.Builder getEventEditComponentBuilder();
    AuthenticationComponent.Builder authenticationFragmentComponentBuilder();
    /**
     * LoginDialogComponent.Builder has only build, so no target needs to be set before building.
     */
    LoginDialogComponent.Builder activityComponentBuilder();
    /**
     * Returns a ConfirmDialogComponent.Builder, whose component injects a StartBreakDialog.
     */
    ConfirmDialogComponent.Builder getDvirDetailComponentBuilder();
    /**
     * Returns an AlertDialogComponent.Builder, whose component injects a
     * CountryCycleSelectorDialog.
     */
    AlertDialogComponent.Builder getEquipmentComponentBuilder();
    LoginDialogComponent.Builder authenticatorComponentBuilder();

    /**
     * Injects members of the application object; the overloads below do the same for the
     * account-removed receiver, the messaging service, Sync and SyncAdapter.
     */
    void inject(VtApplication app);

    void inject(AccountRemovedReceiver receiver);

    void inject(FcmService service);

    void inject(Sync sync);

    void inject(SyncAdapter syncAdapter);

    interface Builder {
        /**
         * Supplies the VtApplication the graph is built for.
         */
        Builder application(VtApplication app);
        AppComponent build();
    }
}
