/*
 * Wires the app's object graph with Dagger. The builder takes the VtApplication, and the
 * constructor runs initialize and then initialize2 to create one provider for each binding; the
 * getters, the inject methods and the nested components then hand those objects out. Most bindings
 * are wrapped in DoubleCheck, so each resolves to one instance per AppComponentImpl, built only on
 * its first get(). Dependency cycles are closed with DelegateFactory placeholders whose delegates
 * are set later in initialize. The nested classes build per-target components for services,
 * fragments, dialogs and the account authenticator; they read the outer fields, so they share the
 * app-wide instances while keeping their own per-component ones.
 */
package com.solnonia.vtlib.di.component;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.solnonia.vtlib.adapters.ErrorResponseParser;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.geospatial.StateBoundariesUtil;
import com.solnonia.drivertraq.dialogs.DriverAuthenticationDialog;
import com.solnonia.drivertraq.dialogs.AuthDialogMembersInjector;
import com.solnonia.drivertraq.dialogs.DriverLogFormDialogFragment;
import com.solnonia.drivertraq.dialogs.LogFormMembersInjector;
import com.solnonia.drivertraq.dialogs.DriverLogFormViewModel;
import com.solnonia.drivertraq.dialogs.countrycycle.CountryCycleContract;
import com.solnonia.drivertraq.dialogs.countrycycle.CountryCycleSelectorDialog;
import com.solnonia.drivertraq.dialogs.countrycycle.CountryCycleSelectorInjector;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeContract;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeInjector;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeModel;
import com.solnonia.drivertraq.dialogs.startbreak.StartBreakContract;
import com.solnonia.drivertraq.dialogs.startbreak.StartBreakDialog;
import com.solnonia.drivertraq.dialogs.startbreak.StartBreakDialogInjector;
import com.solnonia.drivertraq.dvir.DvirHistoryContract;
import com.solnonia.drivertraq.dvir.DvirHistoryFragment;
import com.solnonia.drivertraq.dvir.DvirFragmentBinder;
import com.solnonia.drivertraq.equipment.manage.EquipmentContract;
import com.solnonia.drivertraq.equipment.manage.EquipmentFragment;
import com.solnonia.drivertraq.equipment.manage.EquipmentPresenterBinder;
import com.solnonia.drivertraq.viewlog.ViewLogFragment;
import com.solnonia.drivertraq.viewlog.ObserverBinder;
import com.solnonia.drivertraq.viewlog.DriverHistoryEditor;
import com.solnonia.fmcsa.transfer.FmcsaTransferDialog;
import com.solnonia.fmcsa.transfer.TransferInjector;
import com.solnonia.hos.exemptions.ShortHaulChecker;
import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog;
import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog_MembersInjector;
import com.solnonia.hos_integration.receivers.VtBroadcastReceiver;
import com.solnonia.hos_integration.util.IntegrationPointsDvirHelper;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.hvat.main_activity.SplashFragment;
import com.solnonia.hvat.main_activity.SplashFragmentViewModel;
import com.solnonia.hvat.main_activity.FragmentInjector;
import com.solnonia.hvat.workorder.WorkOrderCheckInManager;
import com.solnonia.vtlib.api.AccountDetailsRequest;
import com.solnonia.vtlib.api.AccountPropertyRequest;
import com.solnonia.vtlib.api.AssetRequest;
import com.solnonia.vtlib.api.MyUserApi;
import com.solnonia.vtlib.api.DriverCalcRequest;
import com.solnonia.vtlib.api.DriverDailyRequest;
import com.solnonia.vtlib.api.DailyDocumentApi;
import com.solnonia.vtlib.api.DriverHistoryApi;
import com.solnonia.vtlib.api.DriverStatusApi;
import com.solnonia.vtlib.api.DvirApi;
import com.solnonia.vtlib.api.DvirFormApi;
import com.solnonia.vtlib.api.EldMalfunctionApi;
import com.solnonia.vtlib.api.FmcsaClient;
import com.solnonia.vtlib.api.JobSiteApi;
import com.solnonia.vtlib.api.MessagingTokenApi;
import com.solnonia.vtlib.api.TerminalApi;
import com.solnonia.vtlib.api.UserApi;
import com.solnonia.vtlib.api.WorkOrderRequest;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.app.VtApplicationInjector;
import com.solnonia.vtlib.authentication.AuthenticatorFragment;
import com.solnonia.vtlib.authentication.AuthenticatorInjector;
import com.solnonia.vtlib.authentication.AuthListeners;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.authentication.authenticator.AccountAuthenticator;
import com.solnonia.vtlib.authentication.authenticator.AuthenticatorFieldInjector;
import com.solnonia.vtlib.authentication.authenticator.ServerAuthenticator;
import com.solnonia.vtlib.broadcast_receiver.AccountRemovedReceiver;
import com.solnonia.vtlib.broadcast_receiver.AccountRemovedReceiverInjector;
import com.solnonia.vtlib.di.providers.EventSourceFactory;
import com.solnonia.vtlib.di.helper.PuYmLegendBuilder;
import com.solnonia.vtlib.di.helper.ViolationUtil;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.compliance_tests.ComplianceMonitor;
import com.solnonia.vtlib.di.providers.AccountHelperFactory;
import com.solnonia.vtlib.di.providers.ErrorResponseParserFactory;
import com.solnonia.vtlib.di.providers.LoginIntentFactory;
import com.solnonia.vtlib.di.providers.AuthenticatorFactory;
import com.solnonia.vtlib.di.providers.DialogFactoryProvider;
import com.solnonia.vtlib.di.providers.EquipmentFactory;
import com.solnonia.vtlib.di.providers.DvirFactory;
import com.solnonia.vtlib.di.providers.DialogPresenterFactory;
import com.solnonia.vtlib.di.providers.DialogFactoryModule_ProvideDialogBuilderFactory;
import com.solnonia.vtlib.di.providers.ApiModule_ApiVbusFactory;
import com.solnonia.vtlib.di.providers.ProvidesVbusDataSyncFactory;
import com.solnonia.vtlib.sync.syncadapter.Sync;
import com.solnonia.vtlib.di.providers.SessionServiceFactory;
import com.solnonia.vtlib.di.providers.SyncServiceFactory;
import com.solnonia.vtlib.di.providers.TerminalApiFactory;
import com.solnonia.vtlib.di.providers.ApiModule_ApiEldMalfunctionFactory;
import com.solnonia.vtlib.di.providers.ReceiverFactoryFactory;
import com.solnonia.vtlib.sync.DvirFormSync;
import com.solnonia.vtlib.viewmodel.ReceiverFactory;
import com.solnonia.vtlib.di.providers.ProvideDvirFormSyncFactory;
import com.solnonia.vtlib.di.providers.ApiModule_ApiWorkordersFactory;
import com.solnonia.vtlib.di.providers.ApiModule_ApiDriverDailyDocumentsFactory;
import com.solnonia.vtlib.di.providers.DriverStatusSenderFactory;
import com.solnonia.vtlib.di.providers.ApiModule_ApiDriverCalcFactory;
import com.solnonia.vtlib.di.providers.ApiModule_ApiDriverDailyFactory;
import com.solnonia.vtlib.di.providers.ProvideDriverCalcSyncFactory;
import com.solnonia.vtlib.di.providers.ProvideDriverDailySyncFactory;
import com.solnonia.vtlib.di.providers.ProvideDriverStatusDbHelperFactory;
import com.solnonia.vtlib.provider.dao.DriverStatusDbHelper;
import com.solnonia.vtlib.di.providers.RecordStoreFactory;
import com.solnonia.vtlib.di.providers.ProvideDriverDailyProviderFactory;
import com.solnonia.vtlib.di.providers.TimeUtilsFactory;
import com.solnonia.vtlib.di.providers.UtilManagerFactory;
import com.solnonia.vtlib.di.providers.UtilHelperFactory;
import com.solnonia.vtlib.di.providers.LocationSettingsCheckerFactory;
import com.solnonia.vtlib.util.EmailUtil;
import com.solnonia.vtlib.util.ConnectionDurationCalculator;
import com.solnonia.vtlib.util.LocationSettingsChecker;
import com.solnonia.vtlib.api.DvirFormHistoryApi;
import com.solnonia.vtlib.di.providers.ApiModule_ApiDvirFormListFactory;
import com.solnonia.vtlib.di.providers.ProvideDvirFormUserProviderFactory;
import com.solnonia.vtlib.di.providers.ProvideDvirFormTableHelperFactory;
import com.solnonia.vtlib.di.providers.DatabaseHelperFactory;
import com.solnonia.vtlib.di.providers.MediaDownloaderFactory;
import com.solnonia.vtlib.di.providers.ApiRepositoryFactory;
import com.solnonia.vtlib.di.providers.NetworkStatusFactory;
import com.solnonia.vtlib.di.providers.FormFactory;
import com.solnonia.vtlib.di.providers.EventServiceFactory;
import com.solnonia.vtlib.di.providers.LogbookFactory;
import com.solnonia.vtlib.di.providers.AccountCreatorFactory;
import com.solnonia.vtlib.di.providers.ApiAccountDetailsFactory;
import com.solnonia.vtlib.di.providers.VbusManagerFactory;
import com.solnonia.vtlib.di.providers.VbusEngineFactory;
import com.solnonia.vtlib.di.providers.VbusServiceImplFactory;
import com.solnonia.vtlib.di.providers.VbusServiceFactory;
import com.solnonia.vtlib.di.providers.ApplicationServiceFactory;
import com.solnonia.vtlib.di.providers.ViolationServiceFactory;
import com.solnonia.vtlib.di.providers.GpsTrackerFactory;
import com.solnonia.vtlib.di.providers.ComplianceTestFactory;
import com.solnonia.vtlib.di.providers.ComplianceTestsFactory;
import com.solnonia.vtlib.di.providers.SyncComplianceTestFactory;
import com.solnonia.vtlib.di.providers.LogComplianceTestFactory;
import com.solnonia.vtlib.di.providers.BasicComplianceTestFactory;
import com.solnonia.vtlib.di.providers.FullComplianceTestFactory;
import com.solnonia.vtlib.di.providers.MalfunctionServiceFactory;
import com.solnonia.vtlib.di.providers.ViewModelFactoryProvider;
import com.solnonia.vtlib.di.providers.ViewModelStoreFactory;
import com.solnonia.vtlib.di.providers.ViewModelFactory;
import com.solnonia.vtlib.di.providers.ViewModelProviderFactory;
import com.solnonia.vtlib.di.providers.ProvidesRequestMetricMapperFactory;
import com.solnonia.vtlib.di.providers.SettingsRepositoryFactory;
import com.solnonia.vtlib.di.providers.AccountDataCleanupFactory;
import com.solnonia.vtlib.di.providers.ProvidesWebPageCacheProviderFactory;
import com.solnonia.vtlib.work.workers.AccountDataCleanup;
import androidx.work.WorkerFactory;
import com.solnonia.vtlib.api.AssetStatusRequest;
import com.solnonia.vtlib.util.AssetStatusSync;
import com.solnonia.vtlib.viewmodel.HosAlgorithmManagerFactory;
import com.solnonia.vtlib.di.providers.LogTrackerFactory;
import com.solnonia.vtlib.di.providers.AssetStatusSyncFactory;
import com.solnonia.vtlib.di.providers.ComplianceCheckerFactory;
import com.solnonia.vtlib.di.providers.DataSourceFactory;
import com.solnonia.vtlib.di.providers.AppProviderFactory;
import com.solnonia.vtlib.di.providers.AccountManagerFactory;
import com.solnonia.vtlib.di.providers.ApiClientFactory;
import com.solnonia.vtlib.di.providers.HttpClientFactory;
import com.solnonia.vtlib.di.providers.PreferencesFactory;
import com.solnonia.vtlib.di.providers.ProvideDvirFormMediaDbHelperFactory;
import com.solnonia.vtlib.di.providers.SyncHelperFactory;
import com.solnonia.vtlib.di.providers.TimeRepositoryFactory;
import com.solnonia.vtlib.di.providers.UtilsFactory;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.di.providers.CursorFactory;
import com.solnonia.vtlib.di.providers.SyncManagerFactory;
import com.solnonia.vtlib.di.providers.SettingsFactory;
import com.solnonia.vtlib.di.providers.AnalyticsFactory;
import com.solnonia.vtlib.di.providers.AppUtilsFactory;
import com.solnonia.vtlib.di.providers.AssetProviderFactory;
import com.solnonia.vtlib.di.providers.EventLogFactory;
import com.solnonia.vtlib.di.providers.LogManagerFactory;
import com.solnonia.vtlib.di.providers.SessionStoreFactory;
import com.solnonia.vtlib.di.providers.TokenInterceptorFactory;
import com.solnonia.vtlib.di.providers.CargoSecurementServiceFactory;
import com.solnonia.vtlib.di.providers.ClockFactory;
import com.solnonia.vtlib.di.providers.ConnectivityManagerFactory;
import com.solnonia.vtlib.di.providers.ContentResolverFactory;
import com.solnonia.vtlib.di.providers.AuthInterceptorFactory;
import com.solnonia.vtlib.di.providers.PreferencesInterceptorFactory;
import com.solnonia.vtlib.di.providers.DbHelperFactory;
import com.solnonia.vtlib.di.providers.ProvideDriverDailyDocumentProviderFactory;
import com.solnonia.vtlib.di.providers.ProvideDriverDailyDocumentSyncFactory;
import com.solnonia.vtlib.di.providers.ApiModule_ApiDriverHistoryFactory;
import com.solnonia.vtlib.di.providers.ProvideDriverHistoryProviderFactory;
import com.solnonia.vtlib.di.providers.ProvideDriverHistorySyncFactory;
import com.solnonia.vtlib.di.providers.DialogsSubcomponentModule;
import com.solnonia.vtlib.di.providers.ApiModule_ApiDriverStatusFactory;
import com.solnonia.vtlib.di.providers.DriverUtilsFactory;
import com.solnonia.vtlib.di.providers.DialogHelperFactory;
import com.solnonia.vtlib.di.providers.ApiModule_ApiDvirFactory;
import com.solnonia.vtlib.di.providers.ProvideDvirAreaDbHelperFactory;
import com.solnonia.vtlib.di.providers.ProvideDvirDbHelperFactory;
import com.solnonia.vtlib.di.providers.ApiModule_ApiDvirFormFactory;
import com.solnonia.vtlib.di.providers.ProvideDvirFormDbHelperFactory;
import com.solnonia.vtlib.di.providers.ProviderDatabaseFactory;
import com.solnonia.vtlib.di.providers.ManagerFactory;
import com.solnonia.vtlib.di.providers.ProviderHelperFactory;
import com.solnonia.vtlib.di.providers.DatabaseFactory;
import com.solnonia.vtlib.di.providers.DvirSyncFactory;
import com.solnonia.vtlib.di.providers.ProvidesEldMalfunctionDaoFactory;
import com.solnonia.vtlib.di.providers.ProvidesEldMalfunctionSyncFactory;
import com.solnonia.vtlib.di.providers.EventBusFactory;
import com.solnonia.vtlib.di.providers.ProvidesFailedResourceSyncDaoFactory;
import com.solnonia.vtlib.di.providers.TransferSubcomponentModule;
import com.solnonia.vtlib.di.providers.GsonFactory;
import com.solnonia.vtlib.di.providers.DvirHelperFactory;
import com.solnonia.vtlib.di.providers.IntegrationPublisherFactory;
import com.solnonia.vtlib.di.providers.ApiModule_ApiJobsitesFactory;
import com.solnonia.vtlib.di.providers.ProvidesJobSiteMapperFactory;
import com.solnonia.vtlib.di.providers.ProvidesJobSiteSyncFactory;
import com.solnonia.vtlib.di.providers.LocationManagerFactory;
import com.solnonia.vtlib.di.providers.ProvidesVtAccountMapperFactory;
import com.solnonia.vtlib.di.providers.MainActivitySubcomponentModule;
import com.solnonia.vtlib.di.providers.NotificationManagerFactory;
import com.solnonia.vtlib.di.providers.FormBuilderFactory;
import com.solnonia.vtlib.di.providers.ProvidesRequestDataMetricMapperFactory;
import com.solnonia.vtlib.di.providers.ResourcesFactory;
import com.solnonia.vtlib.di.providers.ServerAuthenticatorFactory;
import com.solnonia.vtlib.di.providers.UtilitiesFactory;
import com.solnonia.vtlib.di.providers.SharedPreferencesFactory;
import com.solnonia.vtlib.di.providers.DialogFactoryProvider;
import com.solnonia.vtlib.di.providers.ProvidesTerminalMapperFactory;
import com.solnonia.vtlib.di.providers.ProvidesTerminalSyncFactory;
import com.solnonia.vtlib.di.providers.ProvidesUserDbHelperFactory;
import com.solnonia.vtlib.di.providers.ProvidesUserPreferenceProviderFactory;
import com.solnonia.vtlib.di.providers.ProvidesUserPreferenceSyncFactory;
import com.solnonia.vtlib.di.providers.UserPreferenceUtilFactory;
import com.solnonia.vtlib.di.providers.ProvidesUserSyncFactory;
import com.solnonia.vtlib.di.providers.ProvidesVbusDataProviderFactory;
import com.solnonia.vtlib.di.providers.VbusHandlerFactory;
import com.solnonia.vtlib.di.providers.HandlerThreadFactory;
import com.solnonia.vtlib.di.providers.VbusServiceModule;
import com.solnonia.vtlib.di.providers.UserSessionFactory;
import com.solnonia.vtlib.di.providers.ViewLogSubcomponentModule;
import com.solnonia.vtlib.di.providers.ReceiverModule;
import com.solnonia.vtlib.di.providers.ThreadHandlerFactory;
import com.solnonia.vtlib.di.providers.VtServiceModule;
import com.solnonia.vtlib.di.providers.WifiManagerFactory;
import com.solnonia.vtlib.di.providers.WorkConfigurationFactory;
import com.solnonia.vtlib.di.providers.WorkOrderProviderFactory;
import com.solnonia.vtlib.di.providers.ProvidesWorkOrderCheckInOutProviderFactory;
import com.solnonia.vtlib.di.providers.ProvidesWorkOrderProviderFactory;
import com.solnonia.vtlib.di.providers.ContextFactory;
import com.solnonia.vtlib.di.providers.WorkOrderSyncFactory;
import com.solnonia.vtlib.fcm.FcmService;
import com.solnonia.vtlib.fcm.FcmServiceInjector;
import com.solnonia.vtlib.form.dailylog.PdfUtil;
import com.solnonia.vtlib.network.CookieSyncInterceptor;
import com.solnonia.vtlib.network.AccountTokenInterceptor;
import com.solnonia.vtlib.network.DataUsageInterceptor;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
import com.solnonia.vtlib.provider.dao.VtAccountMapper;
import com.solnonia.vtlib.provider.dao.RequestDataMetricMapper;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelperProvider;
import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;
import com.solnonia.vtlib.provider.dvir.DvirAreaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormUserProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormTemplateProvider;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormTableHelper;
import com.solnonia.vtlib.scheduler.SchedulerProvider;
import com.solnonia.vtlib.services.VtService;
import com.solnonia.vtlib.services.VtServiceInjector;
import com.solnonia.vtlib.services.driverstatus.ConnectionStatusWatcher;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.services.gps.GpsTracker;
import com.solnonia.vtlib.services.service_cargo_securement.CargoSecurementMonitor;
import com.solnonia.vtlib.services.service_malfunction.MalfunctionMonitor;
import com.solnonia.vtlib.services.service_vbus.VbusService;
import com.solnonia.vtlib.services.service_vbus.VbusServiceInjector;
import com.solnonia.vtlib.services.service_vbus.VbusProcessingFactory;
import com.solnonia.vtlib.vbus.connection.VbusDeviceFactory;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;
import com.solnonia.vtlib.services.service_violation.DriverViolationCore;
import com.solnonia.vtlib.sync.AccountPropertySync;
import com.solnonia.vtlib.sync.AssetSync;
import com.solnonia.vtlib.sync.DriverCalcSync;
import com.solnonia.vtlib.sync.DriverDailyDocumentSync;
import com.solnonia.vtlib.sync.DriverDailySync;
import com.solnonia.vtlib.sync.DriverHistorySync;
import com.solnonia.vtlib.sync.DvirFormTemplateSync;
import com.solnonia.vtlib.sync.DvirSync;
import com.solnonia.vtlib.sync.EldMalfunctionSync;
import com.solnonia.vtlib.sync.JobSiteSync;
import com.solnonia.vtlib.sync.TerminalSync;
import com.solnonia.vtlib.sync.UserPreferenceSync;
import com.solnonia.vtlib.sync.UserSync;
import com.solnonia.vtlib.sync.WorkOrderSync;
import com.solnonia.vtlib.sync.adapter.SyncAdapter;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.NetworkStatusChecker;
import com.solnonia.vtlib.util.VbusStateHandler;
import com.solnonia.vtlib.util.UserUtils;
import com.solnonia.vtlib.work.workers.DatabaseCleanup;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SetFactory;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * Each field is a Provider assigned once while the constructor runs. Until the first get() on a
 * field's provider, nothing behind it is built. Field names follow the bindings rather than the
 * declared types, so read the type, not the name, when tracing a dependency.
 */
public final class AppComponentImpl implements AppComponent {
    private Provider<UserUtils> userUtilsProvider;
    private Provider<SyncHelper> syncHelperProvider;
    private Provider<DvirDbHelper> dvirDbHelperProvider;
    private Provider<AccountPropertyDbHelper> accountPropertyDbHelperProvider;
    private Provider<Gson> gsonProvider;
    private Provider<AccountPropertyReader> accountPropertyUtilProvider;
    private Provider<UserSessionManager> userSessionManagerProvider;
    private Provider<WorkOrderMediaDbHelperProvider> workOrderMediaDbHelperProvider;
    private Provider<WorkOrderProvider> workOrderDbHelperProvider;
    private Provider<WorkOrderCheckInOutProvider> workOrderCheckInOutDbHelperProvider;
    private Provider<WorkOrderCheckInManager> workOrderCheckInManagerProvider;
    /**
     * Holds the shared EventFactory. The getter, the VbusService and VtService subcomponents and
     * several presenters all take it from here, so they all see one instance.
     */
    private Provider<EventFactory> clockProvider;
    private Provider<AssetManager> assetUtilProvider;
    private Provider<PdfUtil> pdfUtilProvider;
    private Provider<AssetStatusDbHelper> assetStatusDbHelperProvider;
    private Provider<DriverDailyManager> driverUtilsProvider;
    private Provider<EventBus> eventBusProvider;
    private Provider<AppUtils> appUtilsProvider;
    private Provider<PuYmLegendBuilder> puYmLegendBuilderProvider;
    private Provider<ViolationUtil> violationUtilProvider;
    private Provider<DvirManager> dvirUtilProvider;
    private Provider<JobSiteMapper> jobSiteDbHelperProvider;
    private Provider<UserPreferenceProvider> userPreferenceDbHelperProvider;
    private Provider<MediaDownloader> mediaUploaderProvider;
    private Provider<AccountPropertyRequest> accountPropertyApiProvider;
    private Provider<AssetStatusRequest> assetSelectionApiProvider;
    private Provider<AssetStatusSync> assetSelectionUtilProvider;
    private Provider<VtApplication> vtApplicationProvider;
    /**
     * Not wrapped in DoubleCheck, unlike most fields, so each get() runs the factory again. The
     * WorkerFactory keeps the provider itself rather than an instance.
     */
    private Provider<AccountDataCleanup> databaseCleanupProvider;
    private Provider<WebPageCacheProvider> workRequestDbHelperProvider;
    private Provider<WorkerFactory> workConfigurationProvider;
    /**
     * These seven builder providers feed androidInjectorFactories(). Each get() returns a new,
     * stateless builder, which then creates a fresh injector for one target object.
     */
    private Provider<DialogsSubcomponentModule.Subcomponent.Builder> driverLogFormDialogInjectorFactoryProvider;
    private Provider<ViewLogSubcomponentModule.Subcomponent.Builder> viewLogFragmentInjectorFactoryProvider;
    private Provider<MainActivitySubcomponentModule.Subcomponent.Builder> mainActivityInjectorFactoryProvider;
    private Provider<TransferSubcomponentModule.Subcomponent.Builder> fmcsaTransferDialogInjectorFactoryProvider;
    private Provider<ReceiverModule.ReceiverBuilder.ReceiverBuilderFactory> vtBroadcastReceiverInjectorFactoryProvider;
    private Provider<VtServiceModule.VtServiceSubcomponent.VtServiceBuilder> vtServiceInjectorFactoryProvider;
    private Provider<VbusServiceModule.VbusServiceSubcomponent.VbusServiceBuilder> vbusServiceInjectorFactoryProvider;
    private Provider<AccountPropertySync> accountPropertySyncProvider;
    private Provider<DvirFormTemplateProvider> dvirFormTemplateDbHelperProvider;
    private Provider<DvirFormTemplateSync> dvirFormTemplateSyncProvider;
    private Provider<AssetRequest> assetApiProvider;
    private Provider<AssetSync> assetSyncProvider;
    private Provider<DriverHistoryApi> driverHistoryApiProvider;
    private Provider<DriverHistorySync> driverHistorySyncProvider;
    private Provider<DriverDailyRequest> driverDailyApiProvider;
    private Provider<DriverDailySync> driverDailySyncProvider;
    private Provider<DailyDocumentApi> driverDailyDocumentApiProvider;
    private Provider<DriverDailyDocumentSync> driverDailyDocumentSyncProvider;
    private Provider<FailedResourceSyncDao> failedResourceSyncDbHelperProvider;
    private Provider<DriverCalcRequest> driverCalcApiProvider;
    private Provider<DriverCalcSync> driverCalcSyncProvider;
    private Provider<DvirFormUserProvider> dvirFormHistoryDbHelperProvider;
    private Provider<DvirFormSync> dvirFormHistorySyncProvider;
    private Provider<IntegrationPointsPublisher> integrationPointsPublisherProvider;
    private Provider<VtAccountMapper> loggedInUserDbHelperProvider;
    private Provider<TerminalMapper> terminalDbHelperProvider;
    private Provider<Resources> resourcesProvider;
    private Provider<DriverDailyProvider> driverDailyDbHelperProvider;
    private Provider<DriverStatusApi> driverStatusApiProvider;
    private Provider<ConnectivityManager> connectivityManagerProvider;
    private Provider<WifiManager> wifiManagerProvider;
    private Provider<NetworkStatusChecker> networkUtilProvider;
    private Provider<DeviceManagerConnectionStatusDbHelper> deviceManagerConnectionStatusDbHelperProvider;
    private Provider<DriverStatusSender> driverStatusSenderProvider;
    private Provider<HosAlgorithmManagerFactory> dutyStatusHelperProvider;
    private Provider<com.solnonia.vtlib.viewmodel.UserSessionFactory> logoutHelperProvider;
    private Provider<ContentResolver> contentResolverProvider;
    private Provider<VbusDataProvider> vbusDataDbHelperProvider;
    private Provider<ConnectionDurationCalculator> vbusDataUtilProvider;
    private Provider<LocationSettingsChecker> deviceUtilProvider;
    private Provider<IntegrationPointsDvirHelper> integrationPointsDvirHelperProvider;
    private Provider<DriverDailyDocumentProvider> driverDailyDocumentDbHelperProvider;
    private Provider<RequestMetricMapper> syncHistoryDbHelperProvider;
    private Provider<EldMalfunctionDao> eldMalfunctionDbHelperProvider;
    private Provider<DvirFormApi> dvirFormApiProvider;
    private Provider<SchedulerProvider> schedulerProviderProvider;
    private Provider<StateBoundariesUtil> analyticsProvider;
    private Provider<MyUserApi> deviceLogApiProvider;
    private Provider<MessagingTokenApi> messagingTokenApiProvider;
    private Provider<Context> contextProvider;
    private Provider<ViewModelProvider.Factory> viewModelFactoryProvider;
    private Provider<NotificationManager> notificationManagerProvider;
    private Provider<FmcsaClient> fmcsaApiProvider;
    private Provider<VbusStateHandler> serviceNotificationUtilProvider;
    private Provider<ShortHaulChecker> shortHaulCheckerProvider;
    private Provider<DvirApi> dvirApiProvider;
    private Provider<DvirSync> dvirSyncProvider;
    /**
     * Both asset status fields are assigned the existing providers in initialize2 rather than new
     * ones. Anything reading them gets the same memoized objects as the assetSelection fields.
     */
    private Provider<AssetStatusRequest> assetStatusApiProvider;
    private Provider<AssetStatusSync> assetStatusSyncProvider;
    private Provider<JobSiteApi> jobSiteApiProvider;
    private Provider<JobSiteSync> jobSiteSyncProvider;
    private Provider<com.solnonia.vtlib.api.UserPreferenceSync> userPreferenceApiProvider;
    private Provider<UserPreferenceSync> userPreferenceSyncProvider;
    private Provider<TerminalApi> terminalApiProvider;
    private Provider<TerminalSync> terminalSyncProvider;
    private Provider<UserApi> userApiProvider;
    private Provider<UserSync> userSyncProvider;
    private Provider<EldMalfunctionApi> eldMalfunctionApiProvider;
    private Provider<EldMalfunctionSync> eldMalfunctionSyncProvider;
    private Provider<WorkOrderRequest> workOrderApiProvider;
    private Provider<WorkOrderSync> workOrderSyncProvider;
    private Provider<AccountDetailsRequest> accountApiProvider;
    private Provider<ReceiverFactory> broadcastActionHandlerProvider;
    /**
     * Exposes this component itself as a Provider, so a presenter factory can receive the whole
     * component as a dependency.
     */
    private Provider<AppComponent> appComponentProvider;
    private Provider<DvirFormHistoryApi> dvirPdfApiProvider;
    /**
     * Unscoped, like accountCreatorProvider below it, so every get() produces a new object. The
     * AccountCreator built through accountCreatorProvider draws its ServerAuthenticator from here.
     */
    private Provider<ServerAuthenticator> serverAuthenticatorProvider;
    private Provider<AccountCreator> accountCreatorProvider;
    private Provider<ViewModel> driverLogFormViewModelProvider;
    private Provider<ViewModel> viewLogViewModelProvider;
    private Provider<ViewModel> mainActivityViewModelProvider;
    /**
     * Maps each ViewModel class to a provider rather than to an instance. A view model is only
     * constructed when its class is asked for.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelMapProvider;
    private Provider<AccountManager> accountManagerProvider;
    private Provider<AccountHelper> accountHelperProvider;
    private Provider<ErrorResponseParser> sessionCookieJarProvider;
    private Provider<Interceptor> cookieInterceptorProvider;
    private Provider<RequestDataMetricMapper> requestDataMetricDbHelperProvider;
    private Provider<SharedPreferences> sharedPreferencesProvider;
    private Provider<VtDevicePreferences> vtDevicePreferencesProvider;
    private Provider<Interceptor> dataUsageInterceptorProvider;
    private Provider<Interceptor> authTokenInterceptorProvider;
    /**
     * Interceptor instances keyed by class. The map is read when the OkHttpClient is first built;
     * after that the memoized client keeps whatever it took from it.
     */
    private Provider<Map<Class<?>, Interceptor>> interceptorMapProvider;
    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<VtHttpClient> vtApiClientProvider;
    private Provider<AssetProvider> assetDbHelperProvider;
    private Provider<DriverCalcDbHelper> driverCalcDbHelperProvider;
    private Provider<DvirFormTableHelper> mediaDbHelperProvider;
    private Provider<DriverHistoryProvider> driverHistoryDbHelperProvider;
    private Provider<DvirPointMediaDbHelper> dvirPointMediaDbHelperProvider;
    private Provider<DvirPointProvider> dvirPointDbHelperProvider;
    private Provider<DvirAreaDbHelper> dvirAreaDbHelperProvider;
    private Provider<DvirFormMediaDbHelper> dvirFormUserDbHelperProvider;
    private Provider<DvirFormDbHelper> dvirFormDbHelperProvider;
    private Provider<DvirAreaMediaDbHelper> dvirMediaDbHelperProvider;
    private Provider<EmailUtil> mediaFileUtilProvider;
    private Provider<UserDbHelper> userDbHelperProvider;
    private Provider<com.solnonia.vtlib.api.VbusDataSync> vbusDataApiProvider;
    private Provider<com.solnonia.vtlib.sync.VbusDataSync> vbusDataSyncProvider;
    private Provider<DriverStatusDbHelper> driverStatusDbHelperProvider;

    /**
     * Private, so instances come only from AppComponentBuilder.build(), which has already rejected
     * a null application. initialize must run before initialize2: the second half reads providers
     * created in the first, such as contextProvider and gsonProvider with its delegate already
     * set.
     */
    private AppComponentImpl(VtApplication application) {
        initialize(application);
        initialize2(application);
    }

    /**
     * Returns a new builder each call. The caller must pass the application before build(), or
     * build() throws IllegalStateException.
     */
    public static AppComponent.Builder builder() {
        return new AppComponentBuilder();
    }

    /**
     * Builds a fresh ImmutableMap on every call, with seven entries, one per injectable Android
     * class. The raw casts are needed because a Provider of a builder subtype is not assignable to
     * Provider<AndroidInjector.Factory<?>> under Java generics. ImmutableMap rejects duplicate
     * keys, so each class may be registered only once here.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> androidInjectorFactories() {
        return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builder()
                .put(DriverLogFormDialogFragment.class, (Provider) driverLogFormDialogInjectorFactoryProvider)
                .put(ViewLogFragment.class, (Provider) viewLogFragmentInjectorFactoryProvider)
                .put(SplashFragment.class, (Provider) mainActivityInjectorFactoryProvider)
                .put(FmcsaTransferDialog.class, (Provider) fmcsaTransferDialogInjectorFactoryProvider)
                .put(VtBroadcastReceiver.class, (Provider) vtBroadcastReceiverInjectorFactoryProvider)
                .put(VtService.class, (Provider) vtServiceInjectorFactoryProvider)
                .put(VbusService.class, (Provider) vbusServiceInjectorFactoryProvider).build();
    }

    /**
     * Creates a new dispatcher on each call. The string-keyed map is empty, so targets are matched
     * only by their class through androidInjectorFactories(). Injecting a class that has no entry
     * there fails inside DispatchingAndroidInjector.
     */
    private DispatchingAndroidInjector<Object> dispatchingAndroidInjector() {
        return DispatchingAndroidInjector_Factory.newInstance(androidInjectorFactories(),
                ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
    }

    /**
     * Not scoped: every caller gets its own ServerAuthenticator, built from the shared context,
     * AppUtils and API client. DriverAuthenticationDialog and AccountAuthenticator each receive a
     * separate instance.
     */
    private ServerAuthenticator serverAuthenticator() {
        // Calls the static provide method directly instead of going through
        // serverAuthenticatorProvider. The three arguments come from memoized providers, so
        // separate authenticators still share one context, one AppUtils and one VtHttpClient.
        return ServerAuthenticatorFactory.provideServerAuthenticator(contextProvider.get(), appUtilsProvider.get(),
                vtApiClientProvider.get());
    }

    /**
     * Builds a new AccountCreator on every call, with eleven arguments, and each one gets its own
     * ServerAuthenticator from serverAuthenticator(). The other arguments are the shared memoized
     * instances. Calling get() on userSessionManagerProvider here is only valid because the
     * constructor has already set its delegate; this method is used only from inject paths that
     * run after construction.
     */
    private AccountCreator accountCreator() {
        return AccountCreatorFactory.provideAccountCreator(contextProvider.get(), accountHelperProvider.get(),
                userSessionManagerProvider.get(), vtDevicePreferencesProvider.get(), accountApiProvider.get(),
                accountPropertyApiProvider.get(), deviceLogApiProvider.get(), userApiProvider.get(),
                userDbHelperProvider.get(), serverAuthenticator(), syncHelperProvider.get());
    }

    /**
     * Only creates provider objects and links them together; no application object is constructed
     * here. Construction happens later, on the first get() of each provider. Statement order still
     * matters in two ways: a field must be assigned before another factory captures it, and each
     * DelegateFactory must get its delegate before anything calls get() on it.
     */
    private void initialize(VtApplication application) {
        // Wraps the already null-checked application as a provider that always returns that same
        // object.
        vtApplicationProvider = InstanceFactory.create(application);
        // The raw cast lets the VtApplication provider serve as Provider<Context>. DoubleCheck
        // over an InstanceFactory still returns the application object itself, so every context
        // consumer receives the application.
        contextProvider = DoubleCheck.provider((Provider) vtApplicationProvider);
        // The AccountManager is shared by the account helper, the API client, the WorkerFactory
        // and the account authenticator, and is fetched only once.
        accountManagerProvider = DoubleCheck.provider(AccountManagerFactory.create(contextProvider));
        // The lambda defers construction to the first get(). DoubleCheck then keeps that single
        // PuYmLegendBuilder for the getter; the next line handles ViolationUtil the same way.
        puYmLegendBuilderProvider = DoubleCheck.provider(() -> new PuYmLegendBuilder(contextProvider.get()));
        violationUtilProvider = DoubleCheck.provider(() -> new ViolationUtil(contextProvider.get()));
        // The account helper sits at the root of many bindings here: interceptors, sync helper,
        // user utils, database cleanup and every resource sync all take this one memoized
        // instance.
        accountHelperProvider = DoubleCheck.provider(AccountHelperFactory.create(contextProvider, accountManagerProvider));
        // Has no inputs. Its single instance is handed both to the auth interceptor below and to
        // the VtHttpClient factory.
        sessionCookieJarProvider = DoubleCheck.provider(ErrorResponseParserFactory.create());
        // Cookie handling depends on the account helper and on the same ErrorResponseParser instance
        // that the API client gets in line 568. Both are single-instance providers, so the two
        // share one cookie store.
        cookieInterceptorProvider = DoubleCheck.provider(
                AuthInterceptorFactory.create(contextProvider, accountHelperProvider, sessionCookieJarProvider));
        // One metric mapper is shared by the data-usage interceptor and the FCM service, so both
        // work with the same mapper instance.
        requestDataMetricDbHelperProvider = DoubleCheck.provider(ProvidesRequestDataMetricMapperFactory.create(contextProvider));
        sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesFactory.create(contextProvider));
        // Device preferences are built from the shared SharedPreferences instance of the previous
        // line. Nearly every service, sync and presenter in this component reads this single
        // VtDevicePreferences.
        vtDevicePreferencesProvider = DoubleCheck.provider(
                PreferencesFactory.create(contextProvider, sharedPreferencesProvider));
        // The data-usage interceptor needs the metric mapper and device preferences. Both are
        // memoized, so the interceptor and the rest of the app share them.
        dataUsageInterceptorProvider = DoubleCheck.provider(
                PreferencesInterceptorFactory.create(requestDataMetricDbHelperProvider, vtDevicePreferencesProvider));
        // The token interceptor depends only on the account helper.
        authTokenInterceptorProvider = DoubleCheck.provider(TokenInterceptorFactory.create(accountHelperProvider));
        // The argument 3 sizes the builder for exactly the three entries put below. Each entry is
        // a memoized provider, so repeated reads of the map return the same three interceptors.
        interceptorMapProvider = MapFactory.<Class<?>, Interceptor>builder(3)
                .put(AccountTokenInterceptor.class, cookieInterceptorProvider)
                .put(DataUsageInterceptor.class, dataUsageInterceptorProvider)
                .put(CookieSyncInterceptor.class, authTokenInterceptorProvider).build();
        // The OkHttpClient is built once, from the interceptor map; every API reaches the network
        // through this client via the VtHttpClient on the next line.
        okHttpClientProvider = DoubleCheck.provider(HttpClientFactory.create(interceptorMapProvider));
        // Every API binding below takes this one VtHttpClient. It is assembled from the shared
        // OkHttpClient, account manager, device preferences and the same ErrorResponseParser the
        // cookie interceptor holds.
        vtApiClientProvider = DoubleCheck.provider(ApiClientFactory.create(contextProvider, okHttpClientProvider,
                accountManagerProvider, vtDevicePreferencesProvider, sessionCookieJarProvider));
        assetDbHelperProvider = DoubleCheck.provider(AssetProviderFactory.create(contextProvider));
        mediaDbHelperProvider = DoubleCheck.provider(ProvideDvirFormTableHelperFactory.create(contextProvider));
        driverHistoryDbHelperProvider = DoubleCheck.provider(ProvideDriverHistoryProviderFactory.create(contextProvider));
        dvirPointMediaDbHelperProvider = DoubleCheck.provider(DatabaseFactory.create(contextProvider));
        // The DVIR helpers form a chain: the point provider takes the point media helper, the area
        // helper takes the point provider, and the form helper takes the area and form-user
        // helpers. A first get() on the form helper builds each link once, and later consumers
        // reuse them.
        dvirPointDbHelperProvider = DoubleCheck.provider(
                ProviderHelperFactory.create(contextProvider, dvirPointMediaDbHelperProvider));
        dvirAreaDbHelperProvider = DoubleCheck.provider(
                ProvideDvirAreaDbHelperFactory.create(contextProvider, dvirPointDbHelperProvider));
        dvirFormUserDbHelperProvider = DoubleCheck.provider(ProvideDvirFormMediaDbHelperFactory.create(contextProvider));
        dvirFormDbHelperProvider = DoubleCheck.provider(
                ProvideDvirFormDbHelperFactory.create(contextProvider, dvirAreaDbHelperProvider, dvirFormUserDbHelperProvider));
        dvirMediaDbHelperProvider = DoubleCheck.provider(DatabaseHelperFactory.create(contextProvider));
        mediaFileUtilProvider = DoubleCheck.provider(TimeUtilsFactory.create(contextProvider));
        userDbHelperProvider = DoubleCheck.provider(ProvidesUserDbHelperFactory.create(contextProvider));
        userUtilsProvider = DoubleCheck.provider(UtilsFactory.create(userDbHelperProvider, accountHelperProvider));
        syncHelperProvider = DoubleCheck.provider(SyncHelperFactory.create(contextProvider, accountHelperProvider));
        // The driver calc record store also takes the sync helper, so it shares the same memoized
        // SyncHelper as user utils and the other syncs.
        driverCalcDbHelperProvider = DoubleCheck.provider(RecordStoreFactory.create(contextProvider, syncHelperProvider));
        driverDailyDbHelperProvider = DoubleCheck.provider(ProvideDriverDailyProviderFactory.create(contextProvider));
        eldMalfunctionDbHelperProvider = DoubleCheck.provider(ProvidesEldMalfunctionDaoFactory.create(contextProvider));
        terminalDbHelperProvider = DoubleCheck.provider(ProvidesTerminalMapperFactory.create(contextProvider));
        driverStatusDbHelperProvider = DoubleCheck.provider(ProvideDriverStatusDbHelperFactory.create(contextProvider));
        // The DVIR db helper joins the form helper chain above with the area media helper and the
        // account helper. Its first get() pulls in the whole DVIR helper chain.
        dvirDbHelperProvider = DoubleCheck.provider(ProvideDvirDbHelperFactory.create(contextProvider, dvirFormDbHelperProvider, dvirMediaDbHelperProvider, accountHelperProvider));
        accountPropertyDbHelperProvider = DoubleCheck.provider(CursorFactory.create(contextProvider));
        // Gson, the user session manager and the asset util take part in dependency cycles and are bound later.
        gsonProvider = new DelegateFactory<>();
        // Receives gsonProvider while it is still an empty DelegateFactory. That works only as
        // long as no get() happens on it before the gson delegate is set further down. Because the
        // reader is wrapped in DoubleCheck, nothing is constructed at this point.
        accountPropertyUtilProvider = DoubleCheck.provider(
                SettingsFactory.create(contextProvider, accountPropertyDbHelperProvider, gsonProvider));
        // The delegate for the user session manager is set in line 660. DvirManager in line 614 gets
        // this provider while it is still empty; that is fine as long as no get() happens before
        // line 660.
        userSessionManagerProvider = new DelegateFactory<>();
        // The work order media helper feeds the work order provider, which together with the
        // check-in/out provider feeds WorkOrderCheckInManager. All three are memoized, so the
        // getters and AppUtils see the same objects.
        workOrderMediaDbHelperProvider = DoubleCheck.provider(ContextFactory.create(contextProvider));
        workOrderDbHelperProvider = DoubleCheck.provider(
                ProvidesWorkOrderProviderFactory.create(contextProvider, workOrderMediaDbHelperProvider));
        workOrderCheckInOutDbHelperProvider = DoubleCheck.provider(
                ProvidesWorkOrderCheckInOutProviderFactory.create(contextProvider));
        workOrderCheckInManagerProvider = DoubleCheck.provider(
                WorkOrderProviderFactory.create(workOrderDbHelperProvider, workOrderCheckInOutDbHelperProvider));
        // The factory takes no inputs. The EventFactory it yields becomes the shared clock used
        // across sessions, services, presenters and compliance tests.
        clockProvider = DoubleCheck.provider(EventSourceFactory.create());
        // The delegate is set in line 609. DriverDailyManager needs AssetManager and AssetManager needs
        // DriverDailyManager, so DriverDailyManager is handed the empty delegate first.
        assetUtilProvider = new DelegateFactory<>();
        pdfUtilProvider = DoubleCheck.provider(FormBuilderFactory.create(contextProvider));
        assetStatusDbHelperProvider = DoubleCheck.provider(EventLogFactory.create(contextProvider));
        // Receives assetUtilProvider before its delegate is set; DriverDailyManager must not call get()
        // on it during construction, or the cycle fails.
        driverUtilsProvider = DoubleCheck.provider(UtilManagerFactory.create(contextProvider, accountPropertyUtilProvider, mediaFileUtilProvider, assetUtilProvider, pdfUtilProvider, userUtilsProvider, syncHelperProvider, eldMalfunctionDbHelperProvider, driverDailyDbHelperProvider));
        // Closes the DriverDailyManager/AssetManager cycle. From here on both resolve to one shared instance
        // each.
        DelegateFactory.setDelegate(assetUtilProvider, DoubleCheck.provider(SessionStoreFactory.create(assetDbHelperProvider, dvirFormDbHelperProvider, clockProvider, syncHelperProvider, driverUtilsProvider)));
        // One EventBus per component. AppUtils and the country-cycle presenter both take it from
        // here, so events posted through one reach subscribers registered through the other.
        eventBusProvider = DoubleCheck.provider(EventBusFactory.create());
        // AppUtils takes assetUtilProvider, whose delegate is already set at this point, along
        // with the event bus and clock. It is shared by the DVIR util, the session manager, syncs,
        // the FCM service and the login dialog.
        appUtilsProvider = DoubleCheck.provider(AppUtilsFactory.create(contextProvider, workOrderCheckInManagerProvider, vtDevicePreferencesProvider, assetUtilProvider, eventBusProvider, clockProvider));
        // DvirManager takes twelve providers, including the user session manager placeholder. It
        // is itself an input to Gson below, so building Gson also builds DvirManager.
        dvirUtilProvider = DoubleCheck.provider(DriverUtilsFactory.create(contextProvider, mediaFileUtilProvider, userUtilsProvider, syncHelperProvider, dvirAreaDbHelperProvider, dvirDbHelperProvider, dvirFormDbHelperProvider, dvirPointDbHelperProvider, vtDevicePreferencesProvider, accountPropertyUtilProvider, userSessionManagerProvider, appUtilsProvider));
        jobSiteDbHelperProvider = DoubleCheck.provider(ProvidesJobSiteMapperFactory.create(contextProvider));
        userPreferenceDbHelperProvider = DoubleCheck.provider(ProvidesUserPreferenceProviderFactory.create(contextProvider));
        // The media uploader takes the shared API client. Gson and several APIs below receive this
        // same instance.
        mediaUploaderProvider = DoubleCheck.provider(MediaDownloaderFactory.create(contextProvider, vtApiClientProvider));
        // Closes the gson cycle. The Gson instance depends on many db helpers, DvirManager and the
        // media uploader, so every API below that takes gsonProvider shares it. Building Gson
        // pulls in all of these.
        DelegateFactory.setDelegate(gsonProvider, DoubleCheck.provider(GsonFactory.create(contextProvider, assetDbHelperProvider, driverDailyDbHelperProvider, mediaDbHelperProvider, driverHistoryDbHelperProvider, dvirAreaDbHelperProvider, dvirFormDbHelperProvider, dvirFormUserDbHelperProvider, dvirPointMediaDbHelperProvider, dvirMediaDbHelperProvider, dvirUtilProvider, jobSiteDbHelperProvider, terminalDbHelperProvider, userDbHelperProvider, workOrderDbHelperProvider, workOrderMediaDbHelperProvider, mediaUploaderProvider)));
        // Each API factory here receives the shared client and the Gson provider, whose delegate
        // is now set, so a get() on any of them may build Gson and its long list of dependencies.
        accountPropertyApiProvider = DoubleCheck.provider(
                LogbookFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        assetSelectionApiProvider = DoubleCheck.provider(
                LogTrackerFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        // Its single AssetStatusSync is shared by the user session manager, the broadcast handler,
        // getAssetStatusSync() and, through an alias in initialize2, both the SyncAdapter and the
        // asset status field.
        assetSelectionUtilProvider = DoubleCheck.provider(AssetStatusSyncFactory.create(contextProvider,
                assetDbHelperProvider, assetStatusDbHelperProvider, assetSelectionApiProvider));
        // The integration publisher is shared by the driver status sender, the HOS helper, the
        // user session manager, the broadcast handler and the VbusService event recorder.
        integrationPointsPublisherProvider = DoubleCheck.provider(
                IntegrationPublisherFactory.create(contextProvider, assetUtilProvider, vtDevicePreferencesProvider));
        loggedInUserDbHelperProvider = DoubleCheck.provider(ProvidesVtAccountMapperFactory.create(contextProvider));
        resourcesProvider = DoubleCheck.provider(ResourcesFactory.create(contextProvider));
        driverStatusApiProvider = DoubleCheck.provider(
                ApiModule_ApiDriverStatusFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        connectivityManagerProvider = DoubleCheck.provider(ConnectivityManagerFactory.create(contextProvider));
        wifiManagerProvider = DoubleCheck.provider(WifiManagerFactory.create(contextProvider));
        // Network status combines the connectivity and Wi-Fi managers. One instance reaches the
        // driver status sender, the FMCSA compliance test, dialogs and the authenticator fragment.
        networkUtilProvider = DoubleCheck.provider(
                NetworkStatusFactory.create(connectivityManagerProvider, wifiManagerProvider));
        deviceManagerConnectionStatusDbHelperProvider = DoubleCheck.provider(
                DbHelperFactory.create(contextProvider));
        // Shared by HosAlgorithmManagerFactory, VbusStateHandler and the DriverStatusMonitor in every
        // VtService injector, so they all send through one sender.
        driverStatusSenderProvider = DoubleCheck.provider(DriverStatusSenderFactory.create(contextProvider, accountPropertyUtilProvider, driverStatusApiProvider, vtDevicePreferencesProvider, assetDbHelperProvider, networkUtilProvider, driverStatusDbHelperProvider, userDbHelperProvider, integrationPointsPublisherProvider));
        // The HOS algorithm helper draws on twelve shared providers, including the driver status
        // sender. It also feeds the logout helper on the next statement, which in turn feeds the
        // user session manager.
        dutyStatusHelperProvider = DoubleCheck.provider(ComplianceCheckerFactory.create(contextProvider,
                syncHelperProvider, accountPropertyUtilProvider, appUtilsProvider, vtDevicePreferencesProvider,
                driverUtilsProvider, driverDailyDbHelperProvider, driverHistoryDbHelperProvider,
                driverCalcDbHelperProvider, driverStatusSenderProvider, clockProvider,
                integrationPointsPublisherProvider));
        // Built from the account helper, preferences, account properties, resources and the HOS
        // helper. Its output is one of the inputs that close the user session manager cycle in the
        // next statement.
        logoutHelperProvider = DoubleCheck.provider(DataSourceFactory.create(accountHelperProvider,
                userPreferenceDbHelperProvider, accountPropertyUtilProvider, resourcesProvider, dutyStatusHelperProvider));
        // From here on, every provider that captured the placeholder earlier resolves to this one
        // memoized manager. DelegateFactory accepts a delegate only once, so this statement must
        // not be repeated or moved after any get() on the manager.
        DelegateFactory.setDelegate(userSessionManagerProvider,
                DoubleCheck.provider(AppProviderFactory.create(contextProvider, accountPropertyApiProvider,
                accountHelperProvider, accountPropertyUtilProvider, appUtilsProvider, assetSelectionUtilProvider,
                driverUtilsProvider, driverHistoryDbHelperProvider, assetUtilProvider, clockProvider,
                integrationPointsPublisherProvider, loggedInUserDbHelperProvider, sharedPreferencesProvider,
                syncHelperProvider, userDbHelperProvider, logoutHelperProvider, vtDevicePreferencesProvider)));
        contentResolverProvider = DoubleCheck.provider(ContentResolverFactory.create(contextProvider));
        vbusDataDbHelperProvider = DoubleCheck.provider(ProvidesVbusDataProviderFactory.create(contextProvider));
        vbusDataUtilProvider = DoubleCheck.provider(UtilHelperFactory.create(deviceManagerConnectionStatusDbHelperProvider));
        deviceUtilProvider = DoubleCheck.provider(LocationSettingsCheckerFactory.create(contextProvider));
        // The DVIR integration helper combines the form db helper, DvirManager and the asset util,
        // and is exposed only through its getter.
        integrationPointsDvirHelperProvider = DoubleCheck.provider(
                DvirHelperFactory.create(dvirFormDbHelperProvider, dvirUtilProvider, assetUtilProvider));
        driverDailyDocumentDbHelperProvider = DoubleCheck.provider(
                ProvideDriverDailyDocumentProviderFactory.create(contextProvider, mediaDbHelperProvider));
        syncHistoryDbHelperProvider = DoubleCheck.provider(ProvidesRequestMetricMapperFactory.create(contextProvider));
        // The DVIR form API additionally takes the point media helper and the shared media
        // uploader. Both template and history syncs in this component use this single API.
        dvirFormApiProvider = DoubleCheck.provider(ApiModule_ApiDvirFormFactory.create(contextProvider, vtApiClientProvider, gsonProvider, dvirPointMediaDbHelperProvider, mediaUploaderProvider));
        schedulerProviderProvider = DoubleCheck.provider(ClockFactory.create());
        // The StateBoundariesUtil takes the scheduler provider from the previous line; both are
        // single instances per component.
        analyticsProvider = DoubleCheck.provider(AnalyticsFactory.create(contextProvider, schedulerProviderProvider));
        deviceLogApiProvider = DoubleCheck.provider(
                SettingsRepositoryFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        messagingTokenApiProvider = DoubleCheck.provider(
                TimeRepositoryFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        // The thirteen helpers it takes are memoized, so even though each get() builds a new
        // AccountDataCleanup, every cleanup operates on the same db helper instances.
        databaseCleanupProvider = AccountDataCleanupFactory.create(accountHelperProvider,
                deviceManagerConnectionStatusDbHelperProvider, driverCalcDbHelperProvider, driverDailyDbHelperProvider,
                driverDailyDocumentDbHelperProvider, driverHistoryDbHelperProvider, dvirDbHelperProvider,
                dvirFormDbHelperProvider, eldMalfunctionDbHelperProvider, syncHistoryDbHelperProvider,
                userPreferenceDbHelperProvider, vbusDataDbHelperProvider, workOrderDbHelperProvider);
        workRequestDbHelperProvider = DoubleCheck.provider(ProvidesWebPageCacheProviderFactory.create(contextProvider));
        // The WorkerFactory captures the cleanup provider and the messaging-token and device-log
        // APIs, so workers are constructed from these bindings. injectVtApplication hands this
        // single factory to the application.
        workConfigurationProvider = DoubleCheck.provider(WorkConfigurationFactory.create(accountHelperProvider,
                accountManagerProvider, vtDevicePreferencesProvider, messagingTokenApiProvider, deviceLogApiProvider,
                databaseCleanupProvider, workRequestDbHelperProvider, syncHelperProvider));
        // Anonymous providers such as this one skip DoubleCheck on purpose: every get() returns a
        // new builder, which keeps no state of its own and creates one injector per target object.
        driverLogFormDialogInjectorFactoryProvider = new Provider<DialogsSubcomponentModule.Subcomponent.Builder>() {
            @Override
            public DialogsSubcomponentModule.Subcomponent.Builder get() {
                return new DriverLogFormDialogInjectorFactory();
            }
        };
        viewLogFragmentInjectorFactoryProvider = new Provider<ViewLogSubcomponentModule.Subcomponent.Builder>() {
            @Override
            public ViewLogSubcomponentModule.Subcomponent.Builder get() {
                return new ViewLogFragmentInjectorFactory();
            }
        };
        mainActivityInjectorFactoryProvider = new Provider<MainActivitySubcomponentModule.Subcomponent.Builder>() {
            @Override
            public MainActivitySubcomponentModule.Subcomponent.Builder get() {
                return new MainActivityInjectorFactory();
            }
        };
        fmcsaTransferDialogInjectorFactoryProvider = new Provider<TransferSubcomponentModule.Subcomponent.Builder>() {
            @Override
            public TransferSubcomponentModule.Subcomponent.Builder get() {
                return new FmcsaTransferDialogInjectorFactory();
            }
        };
        vtBroadcastReceiverInjectorFactoryProvider = new Provider<ReceiverModule.ReceiverBuilder.ReceiverBuilderFactory>() {
            @Override
            public ReceiverModule.ReceiverBuilder.ReceiverBuilderFactory get() {
                return new VtBroadcastReceiverInjectorFactory();
            }
        };
        vtServiceInjectorFactoryProvider = new Provider<VtServiceModule.VtServiceSubcomponent.VtServiceBuilder>() {
            @Override
            public VtServiceModule.VtServiceSubcomponent.VtServiceBuilder get() {
                return new VtServiceInjectorFactory();
            }
        };
        vbusServiceInjectorFactoryProvider = new Provider<VbusServiceModule.VbusServiceSubcomponent.VbusServiceBuilder>() {
            @Override
            public VbusServiceModule.VbusServiceSubcomponent.VbusServiceBuilder get() {
                return new VbusServiceInjectorFactory();
            }
        };
        // The account property sync combines its API, its cursor helper, the property reader and
        // the request metric mapper. The SyncAdapter and Sync both receive this one instance.
        accountPropertySyncProvider = DoubleCheck.provider(SyncManagerFactory.create(contextProvider, accountHelperProvider, accountPropertyApiProvider, accountPropertyDbHelperProvider, accountPropertyUtilProvider, syncHistoryDbHelperProvider));
        dvirFormTemplateDbHelperProvider = DoubleCheck.provider(ProviderDatabaseFactory.create(contextProvider, dvirAreaDbHelperProvider, dvirFormUserDbHelperProvider));
        // The DVIR form template sync uses the shared DVIR form API. The asset API on the next
        // statement also takes it, so asset syncing can reach template syncing.
        dvirFormTemplateSyncProvider = DoubleCheck.provider(ManagerFactory.create(contextProvider, accountHelperProvider, accountPropertyUtilProvider, dvirFormApiProvider, dvirFormTemplateDbHelperProvider, syncHistoryDbHelperProvider));
        assetApiProvider = DoubleCheck.provider(EventServiceFactory.create(contextProvider, vtApiClientProvider, gsonProvider, dvirFormDbHelperProvider, dvirFormTemplateSyncProvider));
        // Asset sync is the first sync to take userSessionManagerProvider after its delegate is
        // set. The same instance is later handed to the user preference and ELD malfunction APIs.
        assetSyncProvider = DoubleCheck.provider(LogManagerFactory.create(contextProvider, userSessionManagerProvider, accountHelperProvider, accountPropertyUtilProvider, assetApiProvider, assetDbHelperProvider, driverUtilsProvider, syncHistoryDbHelperProvider));
        driverHistoryApiProvider = DoubleCheck.provider(
                ApiModule_ApiDriverHistoryFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        driverHistorySyncProvider = DoubleCheck.provider(ProvideDriverHistorySyncFactory.create(contextProvider, userSessionManagerProvider, accountHelperProvider, accountPropertyUtilProvider, driverHistoryApiProvider, driverHistoryDbHelperProvider, syncHistoryDbHelperProvider));
        // The driver calc API takes the driver history sync, so requesting it also builds the
        // history sync and its API.
        driverCalcApiProvider = DoubleCheck.provider(ApiModule_ApiDriverCalcFactory.create(contextProvider, vtApiClientProvider, gsonProvider, userSessionManagerProvider, driverHistoryDbHelperProvider, driverHistorySyncProvider));
        driverCalcSyncProvider = DoubleCheck.provider(ProvideDriverCalcSyncFactory.create(contextProvider, accountHelperProvider, accountPropertyUtilProvider, driverCalcApiProvider, driverCalcDbHelperProvider, driverHistoryDbHelperProvider, syncHistoryDbHelperProvider));
    }

    /**
     * Continues wiring with the providers initialize left in place. The gson and user session
     * manager delegates are set by now, and initialize2 introduces no new placeholders.
     */
    private void initialize2(VtApplication application) {
        driverDailyDocumentApiProvider = DoubleCheck.provider(ApiModule_ApiDriverDailyDocumentsFactory.create(contextProvider, vtApiClientProvider, gsonProvider, mediaDbHelperProvider, mediaUploaderProvider));
        driverDailyDocumentSyncProvider = DoubleCheck.provider(ProvideDriverDailyDocumentSyncFactory.create(contextProvider, accountHelperProvider, accountPropertyUtilProvider, driverDailyDocumentApiProvider, driverDailyDocumentDbHelperProvider, syncHistoryDbHelperProvider));
        failedResourceSyncDbHelperProvider = DoubleCheck.provider(ProvidesFailedResourceSyncDaoFactory.create(contextProvider));
        // The driver daily API and the DVIR API below both take the failed-resource sync DAO, as
        // do their syncs, so both record into the same DAO instance.
        driverDailyApiProvider = DoubleCheck.provider(ApiModule_ApiDriverDailyFactory.create(contextProvider, vtApiClientProvider, gsonProvider, failedResourceSyncDbHelperProvider));
        driverDailySyncProvider = DoubleCheck.provider(ProvideDriverDailySyncFactory.create(contextProvider, userSessionManagerProvider, accountHelperProvider, accountPropertyUtilProvider, driverDailyApiProvider, driverDailyDbHelperProvider, syncHistoryDbHelperProvider, driverUtilsProvider, failedResourceSyncDbHelperProvider));
        dvirFormHistoryDbHelperProvider = DoubleCheck.provider(ProvideDvirFormUserProviderFactory.create(contextProvider, dvirAreaDbHelperProvider, dvirFormUserDbHelperProvider));
        // History sync shares the DVIR form API with the template sync but uses its own
        // dvirFormHistoryDbHelper, which is built from the area and form-user helpers.
        dvirFormHistorySyncProvider = DoubleCheck.provider(ProvideDvirFormSyncFactory.create(contextProvider, accountHelperProvider, accountPropertyUtilProvider, dvirFormApiProvider, dvirFormHistoryDbHelperProvider, syncHistoryDbHelperProvider));
        dvirApiProvider = DoubleCheck.provider(ApiModule_ApiDvirFactory.create(contextProvider, vtApiClientProvider, gsonProvider, dvirMediaDbHelperProvider, mediaUploaderProvider, failedResourceSyncDbHelperProvider));
        dvirSyncProvider = DoubleCheck.provider(DvirSyncFactory.create(contextProvider, accountHelperProvider, accountPropertyUtilProvider, dvirApiProvider, dvirDbHelperProvider, dvirFormHistoryDbHelperProvider, syncHistoryDbHelperProvider, failedResourceSyncDbHelperProvider));
        // Asset status and terminal APIs both hold the single asset sync from line 745, so both
        // sync through one object.
        // The asset status request and sync are the single instances built for the user session
        // manager in initialize.
        assetStatusApiProvider = assetSelectionApiProvider;
        // Because of this alias, SyncAdapter.setAssetStatusSync receives the same object that
        // getAssetStatusSync() returns.
        assetStatusSyncProvider = assetSelectionUtilProvider;
        jobSiteApiProvider = DoubleCheck.provider(
                ApiModule_ApiJobsitesFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        jobSiteSyncProvider = DoubleCheck.provider(ProvidesJobSiteSyncFactory.create(contextProvider, accountHelperProvider, accountPropertyUtilProvider, jobSiteApiProvider, jobSiteDbHelperProvider, syncHistoryDbHelperProvider));
        // The user preference API takes the asset provider and the shared asset sync, so it reuses
        // the one AssetSync also handed to the SyncAdapter.
        userPreferenceApiProvider = DoubleCheck.provider(
                SyncServiceFactory.create(contextProvider, vtApiClientProvider, gsonProvider, assetDbHelperProvider, assetSyncProvider));
        userPreferenceSyncProvider = DoubleCheck.provider(ProvidesUserPreferenceSyncFactory.create(contextProvider, accountHelperProvider, accountPropertyUtilProvider, userPreferenceApiProvider, userPreferenceDbHelperProvider, syncHistoryDbHelperProvider));
        terminalApiProvider = DoubleCheck.provider(TerminalApiFactory.create(contextProvider, vtApiClientProvider,
                gsonProvider));
        terminalSyncProvider = DoubleCheck.provider(ProvidesTerminalSyncFactory.create(contextProvider, accountHelperProvider, accountPropertyUtilProvider, terminalApiProvider, terminalDbHelperProvider, syncHistoryDbHelperProvider));
        // The user API takes the terminal db helper and terminal sync, so building it also builds
        // the terminal API and sync from the lines above.
        userApiProvider = DoubleCheck.provider(SessionServiceFactory.create(contextProvider, accountHelperProvider, vtApiClientProvider, terminalDbHelperProvider, terminalSyncProvider, gsonProvider));
        userSyncProvider = DoubleCheck.provider(ProvidesUserSyncFactory.create(contextProvider, accountHelperProvider, accountPropertyUtilProvider, userApiProvider, userDbHelperProvider, syncHistoryDbHelperProvider));
        eldMalfunctionApiProvider = DoubleCheck.provider(
                ApiModule_ApiEldMalfunctionFactory.create(contextProvider, vtApiClientProvider, gsonProvider, assetDbHelperProvider, assetSyncProvider));
        eldMalfunctionSyncProvider = DoubleCheck.provider(ProvidesEldMalfunctionSyncFactory.create(contextProvider, accountHelperProvider, accountPropertyUtilProvider, eldMalfunctionApiProvider, eldMalfunctionDbHelperProvider, syncHistoryDbHelperProvider));
        vbusDataApiProvider = DoubleCheck.provider(
                ApiModule_ApiVbusFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        // Vbus data sync is handed only to Sync, not to SyncAdapter.
        vbusDataSyncProvider = DoubleCheck.provider(ProvidesVbusDataSyncFactory.create(contextProvider,
                accountHelperProvider, accountPropertyUtilProvider, vbusDataApiProvider, vbusDataDbHelperProvider,
                syncHistoryDbHelperProvider));
        // The work order API takes the job site sync and helpers plus the work order media helper
        // and shared media uploader. Requesting it therefore builds the job site sync.
        workOrderApiProvider = DoubleCheck.provider(ApiModule_ApiWorkordersFactory.create(contextProvider, vtApiClientProvider, gsonProvider, jobSiteSyncProvider, jobSiteDbHelperProvider, workOrderMediaDbHelperProvider, mediaUploaderProvider));
        workOrderSyncProvider = DoubleCheck.provider(WorkOrderSyncFactory.create(contextProvider, userSessionManagerProvider, accountHelperProvider, accountPropertyUtilProvider, appUtilsProvider, userUtilsProvider, workOrderApiProvider, workOrderDbHelperProvider, jobSiteDbHelperProvider, syncHistoryDbHelperProvider));
        accountApiProvider = DoubleCheck.provider(
                ApiAccountDetailsFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        // Fourteen shared providers feed this one handler. VtBroadcastReceiver and
        // LoginTaskActivityDialog both receive the same instance.
        broadcastActionHandlerProvider = DoubleCheck.provider(ReceiverFactoryFactory.create(contextProvider, userSessionManagerProvider, accountPropertyUtilProvider, assetDbHelperProvider, loggedInUserDbHelperProvider, assetUtilProvider, driverUtilsProvider, driverHistoryDbHelperProvider, appUtilsProvider, assetSelectionUtilProvider, userUtilsProvider, gsonProvider, integrationPointsPublisherProvider, syncHelperProvider));
        // Exposes the component itself during construction. It is only read when a
        // DutyStatusChange presenter is built, which happens after construction has finished.
        appComponentProvider = InstanceFactory.create((AppComponent) this);
        dvirPdfApiProvider = DoubleCheck.provider(
                ApiModule_ApiDvirFormListFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        serverAuthenticatorProvider = ServerAuthenticatorFactory.create(contextProvider, appUtilsProvider, vtApiClientProvider);
        // Unscoped: each get() builds a new AccountCreator, with a new ServerAuthenticator through
        // serverAuthenticatorProvider. The splash view model and the authenticator presenter
        // receive creators this way.
        accountCreatorProvider = AccountCreatorFactory.create(contextProvider, accountHelperProvider, userSessionManagerProvider, vtDevicePreferencesProvider, accountApiProvider, accountPropertyApiProvider, deviceLogApiProvider, userApiProvider, userDbHelperProvider, serverAuthenticatorProvider, syncHelperProvider);
        // The three ViewModel providers are not wrapped in DoubleCheck, so whether each request
        // makes a new view model is left to their factories and to the ViewModelStore of the
        // caller.
        driverLogFormViewModelProvider = ViewModelFactoryProvider.create(contextProvider, driverUtilsProvider,
                syncHelperProvider, userSessionManagerProvider);
        viewLogViewModelProvider = ViewModelStoreFactory.create(userSessionManagerProvider);
        mainActivityViewModelProvider = ViewModelFactory.create(userSessionManagerProvider,
                accountHelperProvider, userUtilsProvider, accountCreatorProvider, contextProvider,
                accountPropertyUtilProvider, userPreferenceDbHelperProvider, vtDevicePreferencesProvider);
        // The argument 3 sizes the builder for exactly the three entries below. Keys are the
        // ViewModel classes that callers pass in when they ask the factory for a model.
        viewModelMapProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(3)
                .put(DriverLogFormViewModel.class, driverLogFormViewModelProvider)
                .put(DriverHistoryEditor.class, viewLogViewModelProvider)
                .put(SplashFragmentViewModel.class, mainActivityViewModelProvider).build();
        // One ViewModelProvider.Factory is shared by the splash, view-log and log-form injectors,
        // and it resolves view models through the provider map.
        viewModelFactoryProvider = DoubleCheck.provider(ViewModelProviderFactory.create(viewModelMapProvider));
        notificationManagerProvider = DoubleCheck.provider(NotificationManagerFactory.create(contextProvider));
        fmcsaApiProvider = DoubleCheck.provider(ApiRepositoryFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        // The vbus state handler joins the session manager, driver status sender, clock, analytics
        // and sync helper. The GpsTracker in each VtService subcomponent takes this shared
        // instance.
        serviceNotificationUtilProvider = DoubleCheck.provider(UtilitiesFactory.create(contextProvider,
                userSessionManagerProvider, accountPropertyUtilProvider, driverUtilsProvider, driverStatusSenderProvider,
                clockProvider, analyticsProvider, syncHelperProvider));
        // The short-haul checker uses the terminal helper and user utils, and is consumed only by
        // the GpsTracker in VtService subcomponents.
        shortHaulCheckerProvider = DoubleCheck.provider(
                FormFactory.create(contextProvider, terminalDbHelperProvider, userUtilsProvider));
    }

    @Override
    public AccountHelper getAccountHelper() {
        return accountHelperProvider.get();
    }

    @Override
    public UserSessionManager getUserSessionManager() {
        // Resolves through the DelegateFactory set during initialize. The first call constructs
        // the manager along with the many dependencies it pulls in.
        return userSessionManagerProvider.get();
    }

    @Override
    public VtHttpClient getVtHttpClient() {
        return vtApiClientProvider.get();
    }

    @Override
    public Context getContext() {
        return contextProvider.get();
    }

    @Override
    public AccountManager getAccountManager() {
        return accountManagerProvider.get();
    }

    @Override
    public ContentResolver getContentResolver() {
        return contentResolverProvider.get();
    }

    @Override
    public UserDbHelper getUserDbHelper() {
        return userDbHelperProvider.get();
    }

    @Override
    public DvirFormApi getDvirFormApi() {
        return dvirFormApiProvider.get();
    }

    @Override
    public TerminalMapper getTerminalMapper() {
        return terminalDbHelperProvider.get();
    }

    @Override
    public AccountPropertyReader getAccountPropertyReader() {
        return accountPropertyUtilProvider.get();
    }

    @Override
    public AppUtils getAppUtils() {
        return appUtilsProvider.get();
    }

    @Override
    public LocationSettingsChecker getLocationSettingsChecker() {
        return deviceUtilProvider.get();
    }

    @Override
    public DriverStatusDbHelper getDriverStatusDbHelper() {
        return driverStatusDbHelperProvider.get();
    }

    @Override
    public VtDevicePreferences getDevicePreferences() {
        return vtDevicePreferencesProvider.get();
    }

    @Override
    public DriverDailyManager getDriverDailyManager() {
        return driverUtilsProvider.get();
    }

    @Override
    public DvirManager getDvirManager() {
        return dvirUtilProvider.get();
    }

    @Override
    public EmailUtil getEmailUtil() {
        return mediaFileUtilProvider.get();
    }

    @Override
    public AssetManager getAssetManager() {
        // Resolves through the DelegateFactory whose delegate is set in initialize; the first call
        // builds the AssetManager together with its DriverDailyManager.
        return assetUtilProvider.get();
    }

    @Override
    public EventFactory getEventFactory() {
        return clockProvider.get();
    }

    @Override
    public StateBoundariesUtil getStateBoundariesUtil() {
        return analyticsProvider.get();
    }

    @Override
    public DvirFormDbHelper getDvirFormDbHelper() {
        return dvirFormDbHelperProvider.get();
    }

    @Override
    public DriverCalcDbHelper getDriverCalcDbHelper() {
        return driverCalcDbHelperProvider.get();
    }

    @Override
    public JobSiteMapper getJobSiteMapper() {
        return jobSiteDbHelperProvider.get();
    }

    @Override
    public DvirPointMediaDbHelper getDvirPointMediaDbHelper() {
        return dvirPointMediaDbHelperProvider.get();
    }

    @Override
    public DriverDailyProvider getDriverDailyProvider() {
        return driverDailyDbHelperProvider.get();
    }

    @Override
    public RequestDataMetricMapper getRequestDataMetricMapper() {
        return requestDataMetricDbHelperProvider.get();
    }

    @Override
    public DriverHistoryProvider getDriverHistoryProvider() {
        return driverHistoryDbHelperProvider.get();
    }

    @Override
    public UserPreferenceProvider getUserPreferenceProvider() {
        return userPreferenceDbHelperProvider.get();
    }

    @Override
    public AssetStatusSync getAssetStatusSync() {
        // Returns the same memoized object the SyncAdapter and the user session manager receive.
        return assetSelectionUtilProvider.get();
    }

    @Override
    public AssetStatusDbHelper getAssetStatusDbHelper() {
        return assetStatusDbHelperProvider.get();
    }

    @Override
    public AssetProvider getAssetProvider() {
        return assetDbHelperProvider.get();
    }

    @Override
    public EldMalfunctionDao getEldMalfunctionDao() {
        return eldMalfunctionDbHelperProvider.get();
    }

    @Override
    public WorkOrderProvider getWorkOrderProvider() {
        return workOrderDbHelperProvider.get();
    }

    @Override
    public WorkOrderCheckInManager getWorkOrderCheckInManager() {
        return workOrderCheckInManagerProvider.get();
    }

    @Override
    public UserUtils getUserUtils() {
        return userUtilsProvider.get();
    }

    @Override
    public NetworkStatusChecker getNetworkStatusChecker() {
        return networkUtilProvider.get();
    }

    @Override
    public SyncHelper getSyncHelper() {
        return syncHelperProvider.get();
    }

    @Override
    public PdfUtil getPdfUtil() {
        return pdfUtilProvider.get();
    }

    @Override
    public IntegrationPointsPublisher getIntegrationPointsPublisher() {
        return integrationPointsPublisherProvider.get();
    }

    @Override
    public IntegrationPointsDvirHelper getIntegrationPointsDvirHelper() {
        return integrationPointsDvirHelperProvider.get();
    }

    @Override
    public ConnectionDurationCalculator getConnectionDurationCalculator() {
        return vbusDataUtilProvider.get();
    }

    @Override
    public DriverDailyDocumentProvider getDriverDailyDocumentProvider() {
        return driverDailyDocumentDbHelperProvider.get();
    }

    @Override
    public DvirDbHelper getDvirDbHelper() {
        return dvirDbHelperProvider.get();
    }

    @Override
    public AccountDataCleanup getAccountDataCleanup() {
        // Returns a new AccountDataCleanup on every call, because its provider is not wrapped in
        // DoubleCheck.
        return databaseCleanupProvider.get();
    }

    @Override
    public PuYmLegendBuilder getPuYmLegendBuilder() {
        return puYmLegendBuilderProvider.get();
    }

    @Override
    public ViolationUtil getViolationUtil() {
        return violationUtilProvider.get();
    }

    @Override
    public ReportDialogComponent.Builder getReportComponentBuilder() {
        // Each builder getter returns a new builder. The result must be given its target and then
        // build() called; components built separately do not share presenters.
        return new DriverAuthenticationDialogComponentBuilder();
    }

    @Override
    public SettingsDialogComponent.Builder getSettingsComponentBuilder() {
        return new DutyStatusChangeComponentBuilder();
    }

    @Override
    public DvirComponent.Builder getDvirComponentBuilder() {
        return new DvirComponentBuilder();
    }

    @Override
    public AlertDialogComponent.Builder getAlertDialogComponentBuilder() {
        return new CountryCycleComponentBuilder();
    }

    @Override
    public ConfirmDialogComponent.Builder getConfirmDialogComponentBuilder() {
        return new StartBreakComponentBuilder();
    }

    @Override
    public EquipmentManageComponent.Builder getEquipmentManageComponentBuilder() {
        return new EquipmentComponentBuilder();
    }

    @Override
    public LoginDialogComponent.Builder getDialogComponentBuilder() {
        return new AuthenticatorComponentBuilder();
    }

    @Override
    public AuthenticationComponent.Builder getEventEditComponentBuilder() {
        // This and authenticationFragmentComponentBuilder() return the same builder type, so both
        // yield equivalent AuthenticationComponents.
        return new AuthenticatorActivityComponentBuilder();
    }

    @Override
    public AuthenticationComponent.Builder authenticationFragmentComponentBuilder() {
        return new AuthenticatorActivityComponentBuilder();
    }

    @Override
    public ConfirmDialogComponent.Builder getDvirDetailComponentBuilder() {
        // Like getConfirmDialogComponentBuilder(), this returns a StartBreakComponentBuilder;
        // likewise getEquipmentComponentBuilder() below returns the same builder type as
        // getAlertDialogComponentBuilder().
        return new StartBreakComponentBuilder();
    }

    @Override
    public AlertDialogComponent.Builder getEquipmentComponentBuilder() {
        return new CountryCycleComponentBuilder();
    }

    @Override
    public LoginDialogComponent.Builder activityComponentBuilder() {
        // activityComponentBuilder(), authenticatorComponentBuilder() and
        // getDialogComponentBuilder() all return a new AuthenticatorComponentBuilder, which needs
        // no input before build().
        return new AuthenticatorComponentBuilder();
    }

    @Override
    public LoginDialogComponent.Builder authenticatorComponentBuilder() {
        return new AuthenticatorComponentBuilder();
    }

    @Override
    public void inject(VtApplication app) {
        injectVtApplication(app);
    }

    @Override
    public void inject(AccountRemovedReceiver receiver) {
        injectAccountRemovedReceiver(receiver);
    }

    @Override
    public void inject(FcmService service) {
        injectFcmService(service);
    }

    @Override
    public void inject(Sync sync) {
        injectSync(sync);
    }

    @Override
    public void inject(SyncAdapter syncAdapter) {
        injectSyncAdapter(syncAdapter);
    }

    private AccountRemovedReceiver injectAccountRemovedReceiver(AccountRemovedReceiver receiver) {
        // The receiver gets the shared account mapper, account helper and user session manager;
        // the last call builds the session manager if nothing has done so yet.
        AccountRemovedReceiverInjector.setLoggedInUserDbHelper(receiver, loggedInUserDbHelperProvider.get());
        AccountRemovedReceiverInjector.setAccountGeneral(receiver, accountHelperProvider.get());
        AccountRemovedReceiverInjector.setAppState(receiver, userSessionManagerProvider.get());
        return receiver;
    }

    private VtApplication injectVtApplication(VtApplication application) {
        // Sets the memoized WorkerFactory and a new DispatchingAndroidInjector on the application.
        // Later Android injections of the classes in androidInjectorFactories() go through that
        // dispatcher.
        VtApplicationInjector.setWorkManagerConfig(application, workConfigurationProvider.get());
        VtApplicationInjector.setAndroidInjector(application, dispatchingAndroidInjector());
        return application;
    }

    private SyncAdapter injectSyncAdapter(SyncAdapter syncAdapter) {
        // Hands the SyncAdapter all sixteen memoized resource syncs plus seven shared helpers.
        // Because every sync is a DoubleCheck provider, repeated injections reuse the same objects
        // rather than creating new syncs.
        syncAdapter.setAccountPropertySync(accountPropertySyncProvider.get());
        syncAdapter.setAssetSync(assetSyncProvider.get());
        syncAdapter.setDriverDailySync(driverDailySyncProvider.get());
        syncAdapter.setDriverDailyDocumentSync(driverDailyDocumentSyncProvider.get());
        syncAdapter.setDriverCalcSync(driverCalcSyncProvider.get());
        syncAdapter.setDriverHistorySync(driverHistorySyncProvider.get());
        syncAdapter.setDvirFormHistorySync(dvirFormHistorySyncProvider.get());
        syncAdapter.setDvirFormTemplateSync(dvirFormTemplateSyncProvider.get());
        syncAdapter.setDvirSync(dvirSyncProvider.get());
        syncAdapter.setAssetStatusSync(assetStatusSyncProvider.get());
        syncAdapter.setJobSiteSync(jobSiteSyncProvider.get());
        syncAdapter.setUserPreferenceSync(userPreferenceSyncProvider.get());
        syncAdapter.setTerminalSync(terminalSyncProvider.get());
        syncAdapter.setUserSync(userSyncProvider.get());
        syncAdapter.setEldMalfunctionSync(eldMalfunctionSyncProvider.get());
        syncAdapter.setWorkOrderSync(workOrderSyncProvider.get());
        syncAdapter.setAccountHelper(accountHelperProvider.get());
        syncAdapter.setAccountPropertyUtil(accountPropertyUtilProvider.get());
        syncAdapter.setDevicePreferences(vtDevicePreferencesProvider.get());
        syncAdapter.setUserDbHelper(userDbHelperProvider.get());
        syncAdapter.setTerminalDbHelper(terminalDbHelperProvider.get());
        syncAdapter.setUserUtils(userUtilsProvider.get());
        syncAdapter.setResources(resourcesProvider.get());
        return syncAdapter;
    }

    private Sync injectSync(Sync sync) {
        // Mirrors the SyncAdapter injection, but this type also receives the vbus data sync and
        // the user preference db helper, and it gets no asset status sync and no terminal db
        // helper.
        sync.setAccountPropertySync(accountPropertySyncProvider.get());
        sync.setAssetSync(assetSyncProvider.get());
        sync.setDriverCalcSync(driverCalcSyncProvider.get());
        sync.setDriverDailyDocumentSync(driverDailyDocumentSyncProvider.get());
        sync.setDriverDailySync(driverDailySyncProvider.get());
        sync.setDriverHistorySync(driverHistorySyncProvider.get());
        sync.setDvirFormRecordSync(dvirFormHistorySyncProvider.get());
        sync.setDvirFormTemplateSync(dvirFormTemplateSyncProvider.get());
        sync.setDvirSync(dvirSyncProvider.get());
        sync.setEldMalfunctionSync(eldMalfunctionSyncProvider.get());
        sync.setJobSiteSync(jobSiteSyncProvider.get());
        sync.setTerminalSync(terminalSyncProvider.get());
        sync.setUserPreferenceSync(userPreferenceSyncProvider.get());
        sync.setUserSync(userSyncProvider.get());
        sync.setVbusDataSync(vbusDataSyncProvider.get());
        sync.setWorkOrderSync(workOrderSyncProvider.get());
        sync.setAccountGeneral(accountHelperProvider.get());
        sync.setAcctPropUtils(accountPropertyUtilProvider.get());
        sync.setDevicePrefs(vtDevicePreferencesProvider.get());
        sync.setSyncDbHelper(userDbHelperProvider.get());
        sync.setUserPrefsDbHelper(userPreferenceDbHelperProvider.get());
        sync.setUserUtils(userUtilsProvider.get());
        sync.setRes(resourcesProvider.get());
        return sync;
    }

    private FcmService injectFcmService(FcmService service) {
        // The FCM service receives shared singletons only, including the same request data metric
        // mapper that the data-usage interceptor records to.
        FcmServiceInjector.setAuthManager(service, accountHelperProvider.get());
        FcmServiceInjector.setAppUtils(service, appUtilsProvider.get());
        FcmServiceInjector.setDevicePreferences(service, vtDevicePreferencesProvider.get());
        FcmServiceInjector.setTripRepository(service, loggedInUserDbHelperProvider.get());
        FcmServiceInjector.setLogRepository(service, requestDataMetricDbHelperProvider.get());
        FcmServiceInjector.setSyncHelper(service, syncHelperProvider.get());
        return service;
    }

    /**
     * Built fresh by VbusServiceInjectorFactory for each injection, so its DoubleCheck providers
     * yield one user session, handler thread and set of vbus objects per injected service
     * instance, while outer providers stay app-wide.
     */
    private final class VbusServiceInjectorImpl implements VbusServiceModule.VbusServiceSubcomponent {
        private Provider<IUserSession> userSessionProvider;
        private Provider<HandlerThread> handlerThreadProvider;
        private Provider<Handler> handlerProvider;
        private Provider<DataReaderFactory> vbusDeviceManagerProvider;
        private Provider<VbusDeviceFactory> vbusDataProcessorProvider;
        private Provider<VbusProcessingFactory> vbusEventRecorderProvider;
        private Provider<com.solnonia.vtlib.services.service_vbus.VbusServiceFactory> vbusConnectionManagerProvider;

        private VbusServiceInjectorImpl(VbusService service) {
            initialize(service);
        }

        private void initialize(VbusService service) {
            // Wraps the app-wide user session manager into a per-subcomponent IUserSession. Every
            // vbus object below receives this same session.
            userSessionProvider = DoubleCheck.provider(
                    UserSessionFactory.create(AppComponentImpl.this.userSessionManagerProvider));
            // One HandlerThread per subcomponent. The handler provider depends on it, and the
            // service receives the same thread through injectWorkerThread.
            handlerThreadProvider = DoubleCheck.provider(HandlerThreadFactory.create());
            // Not wrapped in DoubleCheck, so each dependent that asks for a Handler triggers the
            // factory again. Each one is built from this subcomponent's single handler thread.
            handlerProvider = VbusHandlerFactory.create(handlerThreadProvider);
            vbusDeviceManagerProvider = DoubleCheck.provider(VbusManagerFactory.create(
                    AppComponentImpl.this.contextProvider, AppComponentImpl.this.vtDevicePreferencesProvider,
                    userSessionProvider));
            // The data processor takes the device manager from the previous statement, so both
            // share one session and preferences.
            vbusDataProcessorProvider = DoubleCheck.provider(VbusEngineFactory.create(userSessionProvider,
                    AppComponentImpl.this.deviceManagerConnectionStatusDbHelperProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, vbusDeviceManagerProvider,
                    AppComponentImpl.this.eldMalfunctionDbHelperProvider, AppComponentImpl.this.clockProvider));
            vbusEventRecorderProvider = DoubleCheck.provider(VbusServiceImplFactory.create(
                    AppComponentImpl.this.assetDbHelperProvider,
                    AppComponentImpl.this.deviceManagerConnectionStatusDbHelperProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.eldMalfunctionDbHelperProvider,
                    AppComponentImpl.this.clockProvider, AppComponentImpl.this.integrationPointsPublisherProvider,
                    AppComponentImpl.this.syncHelperProvider, AppComponentImpl.this.vbusDataDbHelperProvider));
            // The connection manager factory joins the handler, shared preferences, the session,
            // the data processor and the event recorder. The service receives it through
            // injectVbusCoreFactory.
            vbusConnectionManagerProvider = DoubleCheck.provider(VbusServiceFactory.create(
                    AppComponentImpl.this.contextProvider, AppComponentImpl.this.vtDevicePreferencesProvider,
                    handlerProvider, AppComponentImpl.this.sharedPreferencesProvider, userSessionProvider,
                    vbusDataProcessorProvider, vbusEventRecorderProvider));
        }

        @Override
        public void inject(VbusService service) {
            injectVbusService(service);
        }

        private VbusService injectVbusService(VbusService service) {
            // Mixes app-wide objects (session manager, preferences, asset util, clock, user utils)
            // with the per-subcomponent session, core factory and worker thread.
            VbusServiceInjector.injectAppState(service,
                    AppComponentImpl.this.userSessionManagerProvider.get());
            VbusServiceInjector.injectBackgroundSession(service, userSessionProvider.get());
            VbusServiceInjector.injectDevicePrefs(service,
                    AppComponentImpl.this.vtDevicePreferencesProvider.get());
            VbusServiceInjector.injectEquipmentUtil(service, AppComponentImpl.this.assetUtilProvider.get());
            VbusServiceInjector.injectEventFactory(service, AppComponentImpl.this.clockProvider.get());
            VbusServiceInjector.injectUserUtils(service, AppComponentImpl.this.userUtilsProvider.get());
            VbusServiceInjector.injectVbusCoreFactory(service, vbusConnectionManagerProvider.get());
            VbusServiceInjector.injectWorkerThread(service, handlerThreadProvider.get());
            return service;
        }
    }

    private final class VbusServiceInjectorFactory implements VbusServiceModule.VbusServiceSubcomponent.VbusServiceBuilder {
        @Override
        public VbusServiceModule.VbusServiceSubcomponent create(VbusService service) {
            // Rejects a null service with NullPointerException before any providers are created.
            Preconditions.checkNotNull(service);
            return new VbusServiceInjectorImpl(service);
        }
    }

    /**
     * A new instance per VtService injection, so the handler thread, monitors and compliance tests
     * are per injection while everything reached through AppComponentImpl.this is shared.
     */
    private final class VtServiceInjectorImpl implements VtServiceModule.VtServiceSubcomponent {
        private Provider<IUserSession> userSessionProvider;
        private Provider<HandlerThread> handlerThreadProvider;
        private Provider<Handler> handlerProvider;
        private Provider<CargoSecurementMonitor> cargoSecurementMonitorProvider;
        private Provider<ConnectionStatusWatcher> driverStatusMonitorProvider;
        private Provider<DriverViolationCore> violationMonitorProvider;
        private Provider<LocationManager> locationManagerProvider;
        private Provider<GpsTracker> gpsTrackerProvider;
        private Provider<ComplianceMonitor> assetStatusComplianceTestProvider;
        private Provider<ComplianceMonitor> fmcsaComplianceTestProvider;
        private Provider<ComplianceMonitor> vbusConnectionComplianceTestProvider;
        private Provider<ComplianceMonitor> driverHistoryComplianceTestProvider;
        private Provider<ComplianceMonitor> engineComplianceTestProvider;
        private Provider<ComplianceMonitor> positioningComplianceTestProvider;
        private Provider<Set<ComplianceMonitor>> complianceTestsProvider;
        private Provider<MalfunctionMonitor> malfunctionMonitorProvider;
        private Provider<IUserPreferenceUtil> userPreferenceUtilProvider;

        private VtServiceInjectorImpl(VtService service) {
            initialize(service);
        }

        private void initialize(VtService service) {
            userSessionProvider = DoubleCheck.provider(
                    UserSessionFactory.create(AppComponentImpl.this.userSessionManagerProvider));
            handlerThreadProvider = DoubleCheck.provider(HandlerThreadFactory.create());
            // Unscoped: every monitor below that asks for a Handler gets one from the factory, and
            // each is built from this subcomponent's single handler thread.
            handlerProvider = ThreadHandlerFactory.create(handlerThreadProvider);
            cargoSecurementMonitorProvider = DoubleCheck.provider(CargoSecurementServiceFactory.create(AppComponentImpl.this.contextProvider, AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.sharedPreferencesProvider, userSessionProvider, handlerProvider));
            // The driver status monitor uses the app-wide driver status sender, so status it sends
            // goes through the same sender as the HOS helper and vbus state handler.
            driverStatusMonitorProvider = DoubleCheck.provider(ApplicationServiceFactory.create(
                    AppComponentImpl.this.contextProvider, AppComponentImpl.this.accountPropertyUtilProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.driverStatusSenderProvider,
                    AppComponentImpl.this.sharedPreferencesProvider, userSessionProvider, handlerProvider));
            violationMonitorProvider = DoubleCheck.provider(ViolationServiceFactory.create(
                    AppComponentImpl.this.contextProvider, handlerProvider, userSessionProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.sharedPreferencesProvider));
            locationManagerProvider = DoubleCheck.provider(LocationManagerFactory.create(AppComponentImpl.this.contextProvider));
            // The GPS tracker takes the app-wide session manager and this subcomponent's session,
            // handler and location manager, plus the shared vbus state handler and short-haul
            // checker.
            gpsTrackerProvider = DoubleCheck.provider(GpsTrackerFactory.create(AppComponentImpl.this.userSessionManagerProvider,
                    AppComponentImpl.this.contextProvider, handlerProvider, userSessionProvider,
                    AppComponentImpl.this.eldMalfunctionDbHelperProvider, AppComponentImpl.this.clockProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.sharedPreferencesProvider,
                    locationManagerProvider, AppComponentImpl.this.serviceNotificationUtilProvider,
                    AppComponentImpl.this.shortHaulCheckerProvider));
            // The six compliance tests each get this subcomponent's session and handler plus the
            // shared ELD malfunction DAO and preferences. Some also take the clock, driver
            // history, FMCSA API, network status or sync helper.
            assetStatusComplianceTestProvider = DoubleCheck.provider(ComplianceTestFactory.create(
                    userSessionProvider, handlerProvider, AppComponentImpl.this.eldMalfunctionDbHelperProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider));
            fmcsaComplianceTestProvider = DoubleCheck.provider(ComplianceTestsFactory.create(
                    AppComponentImpl.this.accountPropertyUtilProvider, AppComponentImpl.this.vtDevicePreferencesProvider,
                    userSessionProvider, AppComponentImpl.this.fmcsaApiProvider, AppComponentImpl.this.networkUtilProvider,
                    AppComponentImpl.this.eldMalfunctionDbHelperProvider, AppComponentImpl.this.clockProvider,
                    handlerProvider));
            vbusConnectionComplianceTestProvider = DoubleCheck.provider(SyncComplianceTestFactory.create(
                    userSessionProvider, handlerProvider, AppComponentImpl.this.eldMalfunctionDbHelperProvider,
                    AppComponentImpl.this.clockProvider, AppComponentImpl.this.vtDevicePreferencesProvider));
            driverHistoryComplianceTestProvider = DoubleCheck.provider(LogComplianceTestFactory.create(
                    userSessionProvider, handlerProvider, AppComponentImpl.this.eldMalfunctionDbHelperProvider,
                    AppComponentImpl.this.driverHistoryDbHelperProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider));
            engineComplianceTestProvider = DoubleCheck.provider(BasicComplianceTestFactory.create(userSessionProvider,
                    handlerProvider, AppComponentImpl.this.eldMalfunctionDbHelperProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider));
            positioningComplianceTestProvider = DoubleCheck.provider(FullComplianceTestFactory.create(
                    userSessionProvider, handlerProvider, AppComponentImpl.this.driverHistoryDbHelperProvider,
                    AppComponentImpl.this.eldMalfunctionDbHelperProvider, AppComponentImpl.this.clockProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.syncHelperProvider));
            // The arguments 6 and 0 mean six single-element providers and no collection providers.
            // Each get() reads all six memoized tests, so the set always holds the same instances.
            complianceTestsProvider = SetFactory.<ComplianceMonitor>builder(6, 0)
                    .addProvider(assetStatusComplianceTestProvider).addProvider(fmcsaComplianceTestProvider)
                    .addProvider(vbusConnectionComplianceTestProvider).addProvider(driverHistoryComplianceTestProvider)
                    .addProvider(engineComplianceTestProvider).addProvider(positioningComplianceTestProvider).build();
            // The malfunction monitor receives the provider of the compliance test set rather than
            // a set, so it reads the six tests through that provider.
            malfunctionMonitorProvider = DoubleCheck.provider(MalfunctionServiceFactory.create(
                    AppComponentImpl.this.contextProvider, handlerProvider, userSessionProvider, complianceTestsProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.sharedPreferencesProvider));
            userPreferenceUtilProvider = DoubleCheck.provider(UserPreferenceUtilFactory.create(userSessionProvider));
        }

        @Override
        public void inject(VtService service) {
            injectVtService(service);
        }

        private VtService injectVtService(VtService service) {
            // Hands the service its five cores, the user preference util and this subcomponent's
            // handler thread, which is the same thread every handler here is built from.
            VtServiceInjector.setCargoSecurementCore(service, cargoSecurementMonitorProvider.get());
            VtServiceInjector.setDriverStatusCore(service, driverStatusMonitorProvider.get());
            VtServiceInjector.setDriverViolationCore(service, violationMonitorProvider.get());
            VtServiceInjector.setPositionCore(service, gpsTrackerProvider.get());
            VtServiceInjector.setMalfunctionCore(service, malfunctionMonitorProvider.get());
            VtServiceInjector.setUserPreferenceUtil(service, userPreferenceUtilProvider.get());
            VtServiceInjector.setHandlerThread(service, handlerThreadProvider.get());
            return service;
        }
    }

    private final class VtServiceInjectorFactory implements VtServiceModule.VtServiceSubcomponent.VtServiceBuilder {
        @Override
        public VtServiceModule.VtServiceSubcomponent create(VtService service) {
            Preconditions.checkNotNull(service);
            return new VtServiceInjectorImpl(service);
        }
    }

    private final class VtBroadcastReceiverInjectorImpl implements ReceiverModule.ReceiverBuilder {
        /**
         * The receiver argument is not kept: injection only needs the app-wide broadcast handler.
         */
        private VtBroadcastReceiverInjectorImpl(VtBroadcastReceiver receiver) {}

        @Override
        public void inject(VtBroadcastReceiver receiver) {
            injectVtBroadcastReceiver(receiver);
        }

        private VtBroadcastReceiver injectVtBroadcastReceiver(VtBroadcastReceiver receiver) {
            // Assigns the field directly instead of going through a setter, so the field must stay
            // accessible from this package.
            receiver.broadcastActionHandler = (
                    AppComponentImpl.this.broadcastActionHandlerProvider.get());
            return receiver;
        }
    }

    private final class VtBroadcastReceiverInjectorFactory implements ReceiverModule.ReceiverBuilder.ReceiverBuilderFactory {
        @Override
        public ReceiverModule.ReceiverBuilder create(VtBroadcastReceiver receiver) {
            Preconditions.checkNotNull(receiver);
            return new VtBroadcastReceiverInjectorImpl(receiver);
        }
    }

    private final class FmcsaTransferDialogInjectorImpl implements TransferSubcomponentModule.Subcomponent {
        private FmcsaTransferDialogInjectorImpl(FmcsaTransferDialog dialog) {}

        @Override
        public void inject(FmcsaTransferDialog dialog) {
            injectFmcsaTransferDialog(dialog);
        }

        private FmcsaTransferDialog injectFmcsaTransferDialog(FmcsaTransferDialog dialog) {
            // The transfer dialog gets only shared instances, among them the same FMCSA client
            // used by the FMCSA compliance test.
            TransferInjector.setAccountGeneral(dialog, AppComponentImpl.this.accountHelperProvider.get());
            TransferInjector.setDevicePrefs(dialog,
                    AppComponentImpl.this.vtDevicePreferencesProvider.get());
            TransferInjector.setDriverHistoryProvider(dialog,
                    AppComponentImpl.this.driverHistoryDbHelperProvider.get());
            TransferInjector.setApiClient(dialog, AppComponentImpl.this.fmcsaApiProvider.get());
            TransferInjector.setNetworkUtils(dialog, AppComponentImpl.this.networkUtilProvider.get());
            TransferInjector.setUserDbHelper(dialog, AppComponentImpl.this.userDbHelperProvider.get());
            TransferInjector.setUserUtils(dialog, AppComponentImpl.this.userUtilsProvider.get());
            return dialog;
        }
    }

    private final class FmcsaTransferDialogInjectorFactory implements TransferSubcomponentModule.Subcomponent.Builder {
        @Override
        public TransferSubcomponentModule.Subcomponent create(FmcsaTransferDialog dialog) {
            Preconditions.checkNotNull(dialog);
            return new FmcsaTransferDialogInjectorImpl(dialog);
        }
    }

    private final class MainActivityInjectorImpl implements MainActivitySubcomponentModule.Subcomponent {
        private MainActivityInjectorImpl(SplashFragment activity) {}

        @Override
        public void inject(SplashFragment activity) {
            injectMainActivity(activity);
        }

        /**
         * Although the injector serves SplashFragment, it takes the app-wide notification manager
         * and ViewModelProvider.Factory; the fragment builds SplashFragmentViewModel through that
         * factory.
         */
        private SplashFragment injectMainActivity(SplashFragment activity) {
            FragmentInjector.injectNotificationManager(activity,
                    AppComponentImpl.this.notificationManagerProvider.get());
            FragmentInjector.injectViewModelFactory(activity, AppComponentImpl.this.viewModelFactoryProvider.get());
            return activity;
        }
    }

    private final class MainActivityInjectorFactory implements MainActivitySubcomponentModule.Subcomponent.Builder {
        @Override
        public MainActivitySubcomponentModule.Subcomponent create(SplashFragment activity) {
            Preconditions.checkNotNull(activity);
            return new MainActivityInjectorImpl(activity);
        }
    }

    private final class ViewLogFragmentInjectorImpl implements ViewLogSubcomponentModule.Subcomponent {
        private ViewLogFragmentInjectorImpl(ViewLogFragment fragment) {}

        @Override
        public void inject(ViewLogFragment fragment) {
            injectViewLogFragment(fragment);
        }

        private ViewLogFragment injectViewLogFragment(ViewLogFragment fragment) {
            // Binds the shared ViewModel factory; the fragment obtains DriverHistoryEditor through
            // it, which the map built in initialize2 backs.
            ObserverBinder.bind(fragment,
                    AppComponentImpl.this.viewModelFactoryProvider.get());
            return fragment;
        }
    }

    private final class ViewLogFragmentInjectorFactory implements ViewLogSubcomponentModule.Subcomponent.Builder {
        @Override
        public ViewLogSubcomponentModule.Subcomponent create(ViewLogFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new ViewLogFragmentInjectorImpl(fragment);
        }
    }

    private final class DriverLogFormDialogInjectorImpl implements DialogsSubcomponentModule.Subcomponent {
        private DriverLogFormDialogInjectorImpl(DriverLogFormDialogFragment dialog) {}

        @Override
        public void inject(DriverLogFormDialogFragment dialog) {
            injectDriverLogFormDialogFragment(dialog);
        }

        private DriverLogFormDialogFragment injectDriverLogFormDialogFragment(DriverLogFormDialogFragment dialog) {
            // Only the shared ViewModel factory is injected; DriverLogFormViewModel is then
            // resolved by class from the map.
            LogFormMembersInjector.injectViewModelFactory(dialog,
                    AppComponentImpl.this.viewModelFactoryProvider.get());
            return dialog;
        }
    }

    private final class DriverLogFormDialogInjectorFactory implements DialogsSubcomponentModule.Subcomponent.Builder {
        @Override
        public DialogsSubcomponentModule.Subcomponent create(DriverLogFormDialogFragment dialog) {
            Preconditions.checkNotNull(dialog);
            return new DriverLogFormDialogInjectorImpl(dialog);
        }
    }

    /**
     * Built per AuthenticationComponent, so each fragment gets its own memoized presenter, view
     * reference and login intent.
     */
    private final class AuthenticatorActivityComponentImpl implements AuthenticationComponent {
        private Provider<AuthenticatorFragment> activityProvider;
        private Provider<AuthListeners.AuthFlowListener> viewProvider;
        private Provider<Intent> intentProvider;
        private Provider<AuthListeners.AuthRequestHandler> presenterProvider;

        private AuthenticatorActivityComponentImpl(AuthenticatorFragment activity) {
            initialize(activity);
        }

        private void initialize(AuthenticatorFragment activity) {
            // InstanceFactory rejects null, though the builder has already rejected it.
            activityProvider = InstanceFactory.create(activity);
            // The raw cast uses the activity itself as the presenter's view, so the activity must
            // implement AuthListeners.AuthFlowListener or get() fails with a ClassCastException.
            viewProvider = DoubleCheck.provider((Provider) activityProvider);
            // The login intent is derived from the fragment instance and memoized for this
            // component.
            intentProvider = DoubleCheck.provider(LoginIntentFactory.create(activityProvider));
            // The presenter combines ten providers: the fragment as its view, the intent, the
            // unscoped account creator, and shared account, session, preference and scheduler
            // objects.
            presenterProvider = DoubleCheck.provider(AuthenticatorFactory.create(AppComponentImpl.this.contextProvider, AppComponentImpl.this.accountCreatorProvider, AppComponentImpl.this.accountHelperProvider, AppComponentImpl.this.accountPropertyApiProvider, AppComponentImpl.this.accountPropertyUtilProvider, AppComponentImpl.this.userSessionManagerProvider, viewProvider, AppComponentImpl.this.vtDevicePreferencesProvider, intentProvider, AppComponentImpl.this.schedulerProviderProvider));
        }

        @Override
        public void inject(AuthenticatorFragment activity) {
            injectAuthenticatorActivity(activity);
        }

        private AuthenticatorFragment injectAuthenticatorActivity(AuthenticatorFragment activity) {
            // The fragment receives this component's presenter, the shared preferences and API
            // client, and the network status checker through setAccountGeneral.
            AuthenticatorInjector.setRequestHandler(activity, presenterProvider.get());
            AuthenticatorInjector.setDevicePrefs(activity,
                    AppComponentImpl.this.vtDevicePreferencesProvider.get());
            AuthenticatorInjector.setAccountGeneral(activity, AppComponentImpl.this.networkUtilProvider.get());
            AuthenticatorInjector.setApiClient(activity, AppComponentImpl.this.vtApiClientProvider.get());
            return activity;
        }
    }

    private final class AuthenticatorActivityComponentBuilder implements AuthenticationComponent.Builder {
        private AuthenticatorFragment activity;

        @Override
        public AuthenticatorActivityComponentBuilder withFragment(AuthenticatorFragment activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public AuthenticationComponent build() {
            // build() throws IllegalStateException if withFragment was never called.
            Preconditions.checkBuilderRequirement(activity, AuthenticatorFragment.class);
            return new AuthenticatorActivityComponentImpl(activity);
        }
    }

    private final class CountryCycleComponentImpl implements AlertDialogComponent {
        private Provider<CountryCycleContract.Presenter> presenterProvider;

        private CountryCycleComponentImpl(CountryCycleSelectorDialog dialog) {
            initialize(dialog);
        }

        private void initialize(CountryCycleSelectorDialog dialog) {
            // Reads driverUtilsProvider and eventBusProvider from the outer class without the
            // explicit prefix, so the presenter shares the app-wide DriverDailyManager and
            // EventBus.
            presenterProvider = DoubleCheck.provider(DialogFactoryProvider.create(AppComponentImpl.this.userSessionManagerProvider, driverUtilsProvider, eventBusProvider, AppComponentImpl.this.clockProvider));
        }

        @Override
        public void inject(CountryCycleSelectorDialog dialog) {
            injectCountryCycleSelectorDialog(dialog);
        }

        private CountryCycleSelectorDialog injectCountryCycleSelectorDialog(CountryCycleSelectorDialog dialog) {
            CountryCycleSelectorInjector.setPresenter(dialog, presenterProvider.get());
            return dialog;
        }
    }

    private final class CountryCycleComponentBuilder implements AlertDialogComponent.Builder {
        private CountryCycleSelectorDialog dialog;

        @Override
        public CountryCycleComponentBuilder dialog(CountryCycleSelectorDialog dialog) {
            this.dialog = Preconditions.checkNotNull(dialog);
            return this;
        }

        @Override
        public AlertDialogComponent build() {
            Preconditions.checkBuilderRequirement(dialog, CountryCycleSelectorDialog.class);
            return new CountryCycleComponentImpl(dialog);
        }
    }

    private final class EquipmentComponentImpl implements EquipmentManageComponent {
        private Provider<EquipmentFragment> fragmentProvider;
        private Provider<EquipmentContract.EquipmentView> viewProvider;
        private Provider<EquipmentContract.EquipmentPresenter> presenterProvider;

        private EquipmentComponentImpl(EquipmentFragment fragment) {
            initialize(fragment);
        }

        private void initialize(EquipmentFragment fragment) {
            fragmentProvider = InstanceFactory.create(fragment);
            // The raw cast requires EquipmentFragment to implement EquipmentContract.EquipmentView,
            // otherwise building the presenter fails with a ClassCastException.
            viewProvider = DoubleCheck.provider((Provider) fragmentProvider);
            // The presenter's view is this fragment; the rest are app-wide providers, so equipment
            // changes go through the shared asset util and sync helper.
            presenterProvider = DoubleCheck.provider(EquipmentFactory.create(viewProvider, AppComponentImpl.this.userSessionManagerProvider, AppComponentImpl.this.contentResolverProvider, AppComponentImpl.this.assetUtilProvider, AppComponentImpl.this.schedulerProviderProvider, AppComponentImpl.this.syncHelperProvider));
        }

        @Override
        public void inject(EquipmentFragment fragment) {
            injectEquipmentFragment(fragment);
        }

        private EquipmentFragment injectEquipmentFragment(EquipmentFragment fragment) {
            EquipmentPresenterBinder.setPresenter(fragment, presenterProvider.get());
            return fragment;
        }
    }

    private final class EquipmentComponentBuilder implements EquipmentManageComponent.Builder {
        private EquipmentFragment fragment;

        @Override
        public EquipmentComponentBuilder equipmentManage(EquipmentFragment fragment) {
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public EquipmentManageComponent build() {
            Preconditions.checkBuilderRequirement(fragment, EquipmentFragment.class);
            return new EquipmentComponentImpl(fragment);
        }
    }

    private final class DvirComponentImpl implements DvirComponent {
        private Provider<DvirHistoryFragment> fragmentProvider;
        private Provider<DvirHistoryContract.DvirView> viewProvider;
        private Provider<DvirHistoryContract.DateSelectionListener> presenterProvider;

        private DvirComponentImpl(DvirHistoryFragment fragment) {
            initialize(fragment);
        }

        private void initialize(DvirHistoryFragment fragment) {
            fragmentProvider = InstanceFactory.create(fragment);
            // The raw cast requires DvirHistoryFragment to implement DvirHistoryContract.DvirView, otherwise
            // building the presenter fails with a ClassCastException.
            viewProvider = DoubleCheck.provider((Provider) fragmentProvider);
            // The DVIR presenter takes the fragment as its view, plus the shared DVIR PDF API,
            // asset util, network status, scheduler and user utils.
            presenterProvider = DoubleCheck.provider(DvirFactory.create(AppComponentImpl.this.contextProvider, viewProvider, AppComponentImpl.this.dvirPdfApiProvider, AppComponentImpl.this.assetUtilProvider, AppComponentImpl.this.networkUtilProvider, AppComponentImpl.this.schedulerProviderProvider, AppComponentImpl.this.userUtilsProvider));
        }

        @Override
        public void inject(DvirHistoryFragment fragment) {
            injectDvirFragment(fragment);
        }

        private DvirHistoryFragment injectDvirFragment(DvirHistoryFragment fragment) {
            DvirFragmentBinder.setDateListener(fragment, presenterProvider.get());
            return fragment;
        }
    }

    private final class DvirComponentBuilder implements DvirComponent.Builder {
        private DvirHistoryFragment fragment;

        @Override
        public DvirComponentBuilder dvir(DvirHistoryFragment fragment) {
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public DvirComponent build() {
            Preconditions.checkBuilderRequirement(fragment, DvirHistoryFragment.class);
            return new DvirComponentImpl(fragment);
        }
    }

    private final class DutyStatusChangeComponentImpl implements SettingsDialogComponent {
        private Provider<DutyStatusChangeModel> modelProvider;
        private Provider<DutyStatusChangeDialog> dialogProvider;
        private Provider<DutyStatusChangeContract.DutyStatusChangeView> viewProvider;
        private Provider<DutyStatusChangeContract.DutyStatusChangePresenter> presenterProvider;

        private DutyStatusChangeComponentImpl(DutyStatusChangeDialog dialog) {
            initialize(dialog);
        }

        private void initialize(DutyStatusChangeDialog dialog) {
            // The model is memoized per component. The dialog receives the same object as the
            // presenter built on it, through injectModel.
            modelProvider = DoubleCheck.provider(DialogHelperFactory.create());
            dialogProvider = InstanceFactory.create(dialog);
            // The raw cast requires DutyStatusChangeDialog to implement
            // DutyStatusChangeContract.DutyStatusChangeView.
            viewProvider = DoubleCheck.provider((Provider) dialogProvider);
            // The presenter gets the component itself through appComponentProvider, alongside the
            // view, model and shared clock.
            presenterProvider = DoubleCheck.provider(DialogPresenterFactory.create(viewProvider, modelProvider, AppComponentImpl.this.clockProvider, AppComponentImpl.this.appComponentProvider));
        }

        @Override
        public void inject(DutyStatusChangeDialog dialog) {
            injectDutyStatusChangeDialog(dialog);
        }

        private DutyStatusChangeDialog injectDutyStatusChangeDialog(DutyStatusChangeDialog dialog) {
            // The model is injected before the presenter; both calls return this component's
            // single memoized instances.
            DutyStatusChangeInjector.injectModel(dialog, modelProvider.get());
            DutyStatusChangeInjector.injectPresenter(dialog, presenterProvider.get());
            return dialog;
        }
    }

    private final class DutyStatusChangeComponentBuilder implements SettingsDialogComponent.Builder {
        private DutyStatusChangeDialog dialog;

        @Override
        public DutyStatusChangeComponentBuilder dialog(DutyStatusChangeDialog dialog) {
            this.dialog = Preconditions.checkNotNull(dialog);
            return this;
        }

        @Override
        public SettingsDialogComponent build() {
            Preconditions.checkBuilderRequirement(dialog, DutyStatusChangeDialog.class);
            return new DutyStatusChangeComponentImpl(dialog);
        }
    }

    private final class DriverAuthenticationDialogComponentImpl implements ReportDialogComponent {
        private DriverAuthenticationDialogComponentImpl(DriverAuthenticationDialog dialog) {}

        @Override
        public void inject(DriverAuthenticationDialog dialog) {
            injectDriverAuthenticationDialog(dialog);
        }

        private DriverAuthenticationDialog injectDriverAuthenticationDialog(DriverAuthenticationDialog dialog) {
            // Two injected values are shared; the authenticator is new for each dialog, because
            // serverAuthenticator() builds one per call.
            AuthDialogMembersInjector.injectAccountGeneral(dialog,
                    AppComponentImpl.this.accountHelperProvider.get());
            AuthDialogMembersInjector.injectUserUtils(dialog, AppComponentImpl.this.userUtilsProvider.get());
            AuthDialogMembersInjector.injectAuthenticator(dialog,
                    AppComponentImpl.this.serverAuthenticator());
            return dialog;
        }
    }

    private final class DriverAuthenticationDialogComponentBuilder implements ReportDialogComponent.Builder {
        private DriverAuthenticationDialog dialog;

        @Override
        public DriverAuthenticationDialogComponentBuilder report(DriverAuthenticationDialog dialog) {
            this.dialog = Preconditions.checkNotNull(dialog);
            return this;
        }

        @Override
        public ReportDialogComponent build() {
            Preconditions.checkBuilderRequirement(dialog, DriverAuthenticationDialog.class);
            return new DriverAuthenticationDialogComponentImpl(dialog);
        }
    }

    private final class StartBreakComponentImpl implements ConfirmDialogComponent {
        private Provider<StartBreakContract.StartBreakPresenter> presenterProvider;

        private StartBreakComponentImpl(StartBreakDialog dialog) {
            initialize(dialog);
        }

        private void initialize(StartBreakDialog dialog) {
            // The presenter needs only the context, the shared user session manager and the clock;
            // the dialog argument is not used.
            presenterProvider = DoubleCheck.provider(DialogFactoryModule_ProvideDialogBuilderFactory.create(
                    AppComponentImpl.this.contextProvider, AppComponentImpl.this.userSessionManagerProvider,
                    AppComponentImpl.this.clockProvider));
        }

        @Override
        public void inject(StartBreakDialog dialog) {
            injectStartBreakDialog(dialog);
        }

        private StartBreakDialog injectStartBreakDialog(StartBreakDialog dialog) {
            StartBreakDialogInjector.injectPresenter(dialog, presenterProvider.get());
            return dialog;
        }
    }

    private final class StartBreakComponentBuilder implements ConfirmDialogComponent.Builder {
        private StartBreakDialog dialog;

        @Override
        public StartBreakComponentBuilder startBreakDialog(StartBreakDialog dialog) {
            this.dialog = Preconditions.checkNotNull(dialog);
            return this;
        }

        @Override
        public ConfirmDialogComponent build() {
            Preconditions.checkBuilderRequirement(dialog, StartBreakDialog.class);
            return new StartBreakComponentImpl(dialog);
        }
    }

    /**
     * Stateless; both injections read app-wide objects. LoginTaskActivityDialog gets a new
     * AccountCreator each time and AccountAuthenticator a new ServerAuthenticator.
     */
    private final class AuthenticatorComponentImpl implements LoginDialogComponent {
        /**
         * Holds no fields, so every LoginDialogComponent behaves the same and can inject any
         * number of targets.
         */
        @Override
        public void inject(LoginTaskActivityDialog dialog) {
            injectLoginTaskActivityDialog(dialog);
        }

        @Override
        public void inject(AccountAuthenticator service) {
            injectAuthenticatorService(service);
        }

        private LoginTaskActivityDialog injectLoginTaskActivityDialog(LoginTaskActivityDialog dialog) {
            // accountCreator() runs first, building a new AccountCreator with its own
            // ServerAuthenticator; the remaining injections are app-wide instances, including the
            // shared broadcast handler.
            LoginTaskActivityDialog_MembersInjector.injectAccountCreator(dialog, AppComponentImpl.this.accountCreator());
            LoginTaskActivityDialog_MembersInjector.injectAccountGeneral(dialog,
                    AppComponentImpl.this.accountHelperProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectAcctPropUtils(dialog,
                    AppComponentImpl.this.accountPropertyUtilProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectAppUtils(dialog, AppComponentImpl.this.appUtilsProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectDevicePrefs(dialog,
                    AppComponentImpl.this.vtDevicePreferencesProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectNetworkUtils(dialog, AppComponentImpl.this.networkUtilProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectUserPrefsDbHelper(dialog,
                    AppComponentImpl.this.userPreferenceDbHelperProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectUserUtils(dialog, AppComponentImpl.this.userUtilsProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectLoggedInUserDbHelper(dialog,
                    AppComponentImpl.this.loggedInUserDbHelperProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectBroadcastHandlerFactory(dialog,
                    AppComponentImpl.this.broadcastActionHandlerProvider.get());
            return dialog;
        }

        private AccountAuthenticator injectAuthenticatorService(AccountAuthenticator service) {
            // The session manager and ServerAuthenticator are the last two injected.
            // serverAuthenticator() gives each authenticator its own instance, while the rest come
            // from the shared providers.
            AuthenticatorFieldInjector.setAccountGeneral(service,
                    AppComponentImpl.this.accountHelperProvider.get());
            AuthenticatorFieldInjector.setAccountManager(service,
                    AppComponentImpl.this.accountManagerProvider.get());
            AuthenticatorFieldInjector.setAppState(service,
                    AppComponentImpl.this.userSessionManagerProvider.get());
            AuthenticatorFieldInjector.setSolnoNiaServerAuthenticator(service,
                    AppComponentImpl.this.serverAuthenticator());
            return service;
        }
    }

    private final class AuthenticatorComponentBuilder implements LoginDialogComponent.Builder {
        /**
         * Needs no input, so build() never throws.
         */
        @Override
        public LoginDialogComponent build() {
            return new AuthenticatorComponentImpl();
        }
    }

    private static final class AppComponentBuilder implements AppComponent.Builder {
        private VtApplication application;

        @Override
        public AppComponentBuilder application(VtApplication application) {
            // Rejects null immediately with NullPointerException, so build() only has to check
            // that the application was set.
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public AppComponent build() {
            // Throws IllegalStateException when application() was never called; otherwise the
            // constructor wires the whole graph at once.
            Preconditions.checkBuilderRequirement(application, VtApplication.class);
            return new AppComponentImpl(application);
        }
    }
}
