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
import com.solnonia.analytics.Analytics;
import com.solnonia.drivertraq.dialogs.DriverAuthenticationDialog;
import com.solnonia.drivertraq.dialogs.DriverAuthenticationDialog_MembersInjector;
import com.solnonia.drivertraq.dialogs.DriverLogFormDialogFragment;
import com.solnonia.drivertraq.dialogs.DriverLogFormDialogFragment_MembersInjector;
import com.solnonia.drivertraq.dialogs.DriverLogFormViewModel;
import com.solnonia.drivertraq.dialogs.countrycycle.CountryCycleContract;
import com.solnonia.drivertraq.dialogs.countrycycle.CountryCycleSelectorDialog;
import com.solnonia.drivertraq.dialogs.countrycycle.CountryCycleSelectorDialog_MembersInjector;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeContract;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog_MembersInjector;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeModel;
import com.solnonia.drivertraq.dialogs.startbreak.StartBreakContract;
import com.solnonia.drivertraq.dialogs.startbreak.StartBreakDialog;
import com.solnonia.drivertraq.dialogs.startbreak.StartBreakDialog_MembersInjector;
import com.solnonia.drivertraq.dvir.DvirContract;
import com.solnonia.drivertraq.dvir.DvirFragment;
import com.solnonia.drivertraq.dvir.DvirFragment_MembersInjector;
import com.solnonia.drivertraq.equipment.manage.EquipmentContract;
import com.solnonia.drivertraq.equipment.manage.EquipmentFragment;
import com.solnonia.drivertraq.equipment.manage.EquipmentFragment_MembersInjector;
import com.solnonia.drivertraq.viewlog.ViewLogFragment;
import com.solnonia.drivertraq.viewlog.ViewLogFragment_MembersInjector;
import com.solnonia.drivertraq.viewlog.ViewLogViewModel;
import com.solnonia.fmcsa.transfer.FmcsaTransferDialog;
import com.solnonia.fmcsa.transfer.FmcsaTransferDialog_MembersInjector;
import com.solnonia.hos.exemptions.ShortHaulChecker;
import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog;
import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog_MembersInjector;
import com.solnonia.hos_integration.receivers.VtBroadcastReceiver;
import com.solnonia.hos_integration.receivers.VtBroadcastReceiver_MembersInjector;
import com.solnonia.hos_integration.util.IntegrationPointsDvirHelper;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.hvat.main_activity.MainActivity;
import com.solnonia.hvat.main_activity.MainActivityViewModel;
import com.solnonia.hvat.main_activity.MainActivity_MembersInjector;
import com.solnonia.hvat.workorder.WorkOrderCheckInManager;
import com.solnonia.vtlib.api.AccountApi;
import com.solnonia.vtlib.api.AccountPropertyApi;
import com.solnonia.vtlib.api.AssetApi;
import com.solnonia.vtlib.api.AssetSelectionApi;
import com.solnonia.vtlib.api.AssetStatusApi;
import com.solnonia.vtlib.api.DeviceLogApi;
import com.solnonia.vtlib.api.DriverCalcApi;
import com.solnonia.vtlib.api.DriverDailyApi;
import com.solnonia.vtlib.api.DriverDailyDocumentApi;
import com.solnonia.vtlib.api.DriverHistoryApi;
import com.solnonia.vtlib.api.DriverStatusApi;
import com.solnonia.vtlib.api.DvirApi;
import com.solnonia.vtlib.api.DvirFormApi;
import com.solnonia.vtlib.api.DvirPdfApi;
import com.solnonia.vtlib.api.EldMalfunctionApi;
import com.solnonia.vtlib.api.FmcsaApi;
import com.solnonia.vtlib.api.JobSiteApi;
import com.solnonia.vtlib.api.MessagingTokenApi;
import com.solnonia.vtlib.api.TerminalApi;
import com.solnonia.vtlib.api.UserApi;
import com.solnonia.vtlib.api.UserPreferenceApi;
import com.solnonia.vtlib.api.WorkOrderApi;
import com.solnonia.vtlib.api.support.MediaUploader;
import com.solnonia.vtlib.api.support.SessionCookieJar;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.app.VtApplication_MembersInjector;
import com.solnonia.vtlib.authentication.AuthenticatorActivity;
import com.solnonia.vtlib.authentication.AuthenticatorActivity_MembersInjector;
import com.solnonia.vtlib.authentication.AuthenticatorContract;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.authentication.authenticator.AuthenticatorService;
import com.solnonia.vtlib.authentication.authenticator.AuthenticatorService_MembersInjector;
import com.solnonia.vtlib.authentication.authenticator.ServerAuthenticator;
import com.solnonia.vtlib.broadcast_receiver.AccountRemovedReceiver;
import com.solnonia.vtlib.broadcast_receiver.AccountRemovedReceiver_MembersInjector;
import com.solnonia.vtlib.clock.VtClock;
import com.solnonia.vtlib.compliance_tests.ComplianceTest;
import com.solnonia.vtlib.di.helper.BroadcastActionHandler;
import com.solnonia.vtlib.di.helper.DutyStatusHelper;
import com.solnonia.vtlib.di.helper.LogoutHelper;
import com.solnonia.vtlib.di.module.AccountApiFactory;
import com.solnonia.vtlib.di.module.AccountCreatorFactory;
import com.solnonia.vtlib.di.module.AccountHelperFactory;
import com.solnonia.vtlib.di.providers.AccountManagerFactory;
import com.solnonia.vtlib.di.module.AccountPropertyApiFactory;
import com.solnonia.vtlib.di.module.AccountPropertyDbHelperFactory;
import com.solnonia.vtlib.di.module.AccountPropertySyncFactory;
import com.solnonia.vtlib.di.module.AccountPropertyUtilFactory;
import com.solnonia.vtlib.di.providers.AnalyticsFactory;
import com.solnonia.vtlib.di.module.AppUtilsFactory;
import com.solnonia.vtlib.di.module.AssetApiFactory;
import com.solnonia.vtlib.di.module.AssetDbHelperFactory;
import com.solnonia.vtlib.di.module.AssetSelectionApiFactory;
import com.solnonia.vtlib.di.module.AssetSelectionDbHelperFactory;
import com.solnonia.vtlib.di.module.AssetSelectionUtilFactory;
import com.solnonia.vtlib.di.module.AssetStatusApiFactory;
import com.solnonia.vtlib.di.module.AssetStatusComplianceTestFactory;
import com.solnonia.vtlib.di.module.AssetStatusDbHelperFactory;
import com.solnonia.vtlib.di.module.AssetStatusSyncFactory;
import com.solnonia.vtlib.di.module.AssetSyncFactory;
import com.solnonia.vtlib.di.module.AssetUtilFactory;
import com.solnonia.vtlib.di.module.AuthTokenInterceptorFactory;
import com.solnonia.vtlib.di.module.AuthenticatorIntentFactory;
import com.solnonia.vtlib.di.module.AuthenticatorPresenterFactory;
import com.solnonia.vtlib.di.module.BroadcastActionHandlerFactory;
import com.solnonia.vtlib.di.module.CargoSecurementMonitorFactory;
import com.solnonia.vtlib.di.providers.ClockFactory;
import com.solnonia.vtlib.di.providers.ConnectivityManagerFactory;
import com.solnonia.vtlib.di.providers.ContentResolverFactory;
import com.solnonia.vtlib.di.module.CookieInterceptorFactory;
import com.solnonia.vtlib.di.module.CountryCyclePresenterFactory;
import com.solnonia.vtlib.di.module.DataUsageInterceptorFactory;
import com.solnonia.vtlib.di.module.DatabaseCleanupFactory;
import com.solnonia.vtlib.di.module.DeviceLogApiFactory;
import com.solnonia.vtlib.di.module.DeviceManagerConnectionStatusDbHelperFactory;
import com.solnonia.vtlib.di.module.DeviceUtilFactory;
import com.solnonia.vtlib.di.module.DriverCalcApiFactory;
import com.solnonia.vtlib.di.module.DriverCalcDbHelperFactory;
import com.solnonia.vtlib.di.module.DriverCalcSyncFactory;
import com.solnonia.vtlib.di.module.DriverDailyApiFactory;
import com.solnonia.vtlib.di.module.DriverDailyDbHelperFactory;
import com.solnonia.vtlib.di.module.DriverDailyDocumentApiFactory;
import com.solnonia.vtlib.di.module.DriverDailyDocumentDbHelperFactory;
import com.solnonia.vtlib.di.module.DriverDailyDocumentSyncFactory;
import com.solnonia.vtlib.di.module.DriverDailySyncFactory;
import com.solnonia.vtlib.di.module.DriverHistoryApiFactory;
import com.solnonia.vtlib.di.module.DriverHistoryComplianceTestFactory;
import com.solnonia.vtlib.di.module.DriverHistoryDbHelperFactory;
import com.solnonia.vtlib.di.module.DriverHistorySyncFactory;
import com.solnonia.vtlib.di.module.DriverLogFormDialogModule;
import com.solnonia.vtlib.di.module.DriverLogFormViewModelFactory;
import com.solnonia.vtlib.di.module.DriverStatusApiFactory;
import com.solnonia.vtlib.di.module.DriverStatusMonitorFactory;
import com.solnonia.vtlib.di.module.DriverStatusSenderFactory;
import com.solnonia.vtlib.di.providers.DriverUtilsFactory;
import com.solnonia.vtlib.di.module.DutyStatusChangeModelFactory;
import com.solnonia.vtlib.di.module.DutyStatusChangePresenterFactory;
import com.solnonia.vtlib.di.module.DutyStatusHelperFactory;
import com.solnonia.vtlib.di.module.DvirApiFactory;
import com.solnonia.vtlib.di.module.DvirAreaDbHelperFactory;
import com.solnonia.vtlib.di.module.DvirDbHelperFactory;
import com.solnonia.vtlib.di.module.DvirFormApiFactory;
import com.solnonia.vtlib.di.module.DvirFormDbHelperFactory;
import com.solnonia.vtlib.di.module.DvirFormHistoryDbHelperFactory;
import com.solnonia.vtlib.di.module.DvirFormHistorySyncFactory;
import com.solnonia.vtlib.di.module.DvirFormTemplateDbHelperFactory;
import com.solnonia.vtlib.di.module.DvirFormTemplateSyncFactory;
import com.solnonia.vtlib.di.module.DvirFormUserDbHelperFactory;
import com.solnonia.vtlib.di.module.DvirMediaDbHelperFactory;
import com.solnonia.vtlib.di.module.DvirPdfApiFactory;
import com.solnonia.vtlib.di.module.DvirPointDbHelperFactory;
import com.solnonia.vtlib.di.module.DvirPointMediaDbHelperFactory;
import com.solnonia.vtlib.di.module.DvirPresenterFactory;
import com.solnonia.vtlib.di.module.DvirSyncFactory;
import com.solnonia.vtlib.di.module.DvirUtilFactory;
import com.solnonia.vtlib.di.module.EldMalfunctionApiFactory;
import com.solnonia.vtlib.di.module.EldMalfunctionDbHelperFactory;
import com.solnonia.vtlib.di.module.EldMalfunctionSyncFactory;
import com.solnonia.vtlib.di.module.EngineComplianceTestFactory;
import com.solnonia.vtlib.di.module.EquipmentPresenterFactory;
import com.solnonia.vtlib.di.providers.EventBusFactory;
import com.solnonia.vtlib.di.module.FailedResourceSyncDbHelperFactory;
import com.solnonia.vtlib.di.module.FmcsaApiFactory;
import com.solnonia.vtlib.di.module.FmcsaComplianceTestFactory;
import com.solnonia.vtlib.di.module.FmcsaTransferDialogModule;
import com.solnonia.vtlib.di.module.GpsTrackerFactory;
import com.solnonia.vtlib.di.providers.GsonFactory;
import com.solnonia.vtlib.di.module.IntegrationPointsDvirHelperFactory;
import com.solnonia.vtlib.di.module.IntegrationPointsPublisherFactory;
import com.solnonia.vtlib.di.module.JobSiteApiFactory;
import com.solnonia.vtlib.di.module.JobSiteDbHelperFactory;
import com.solnonia.vtlib.di.module.JobSiteSyncFactory;
import com.solnonia.vtlib.di.providers.LocationManagerFactory;
import com.solnonia.vtlib.di.module.LoggedInUserDbHelperFactory;
import com.solnonia.vtlib.di.module.LogoutHelperFactory;
import com.solnonia.vtlib.di.module.MainActivityModule;
import com.solnonia.vtlib.di.module.MainActivityViewModelFactory;
import com.solnonia.vtlib.di.module.MalfunctionMonitorFactory;
import com.solnonia.vtlib.di.module.MediaDbHelperFactory;
import com.solnonia.vtlib.di.module.MediaFileUtilFactory;
import com.solnonia.vtlib.di.module.MediaUploaderFactory;
import com.solnonia.vtlib.di.module.MessagingTokenApiFactory;
import com.solnonia.vtlib.di.module.NetworkUtilFactory;
import com.solnonia.vtlib.di.providers.NotificationManagerFactory;
import com.solnonia.vtlib.di.module.OkHttpClientFactory;
import com.solnonia.vtlib.di.module.PdfUtilFactory;
import com.solnonia.vtlib.di.module.PositioningComplianceTestFactory;
import com.solnonia.vtlib.di.module.RequestDataMetricDbHelperFactory;
import com.solnonia.vtlib.di.providers.ResourcesFactory;
import com.solnonia.vtlib.di.module.SchedulerProviderFactory;
import com.solnonia.vtlib.di.module.ServerAuthenticatorFactory;
import com.solnonia.vtlib.di.module.ServiceNotificationUtilFactory;
import com.solnonia.vtlib.di.module.SessionCookieJarFactory;
import com.solnonia.vtlib.di.providers.SharedPreferencesFactory;
import com.solnonia.vtlib.di.module.ShortHaulCheckerFactory;
import com.solnonia.vtlib.di.module.StartBreakPresenterFactory;
import com.solnonia.vtlib.di.module.SyncHelperFactory;
import com.solnonia.vtlib.di.module.SyncHistoryDbHelperFactory;
import com.solnonia.vtlib.di.module.TerminalApiFactory;
import com.solnonia.vtlib.di.module.TerminalDbHelperFactory;
import com.solnonia.vtlib.di.module.TerminalSyncFactory;
import com.solnonia.vtlib.di.module.UserApiFactory;
import com.solnonia.vtlib.di.module.UserDbHelperFactory;
import com.solnonia.vtlib.di.module.UserPreferenceApiFactory;
import com.solnonia.vtlib.di.module.UserPreferenceDbHelperFactory;
import com.solnonia.vtlib.di.module.UserPreferenceSyncFactory;
import com.solnonia.vtlib.di.providers.UserPreferenceUtilFactory;
import com.solnonia.vtlib.di.module.UserSessionManagerFactory;
import com.solnonia.vtlib.di.module.UserSyncFactory;
import com.solnonia.vtlib.di.module.UserUtilsFactory;
import com.solnonia.vtlib.di.module.VbusConnectionComplianceTestFactory;
import com.solnonia.vtlib.di.module.VbusConnectionManagerFactory;
import com.solnonia.vtlib.di.module.VbusDataDbHelperFactory;
import com.solnonia.vtlib.di.module.VbusDataProcessorFactory;
import com.solnonia.vtlib.di.module.VbusDataUtilFactory;
import com.solnonia.vtlib.di.module.VbusDeviceManagerFactory;
import com.solnonia.vtlib.di.module.VbusEventRecorderFactory;
import com.solnonia.vtlib.di.providers.VbusHandlerFactory;
import com.solnonia.vtlib.di.module.VbusHandlerThreadFactory;
import com.solnonia.vtlib.di.providers.VbusServiceModule;
import com.solnonia.vtlib.di.module.VbusUserSessionFactory;
import com.solnonia.vtlib.di.module.ViewLogFragmentModule;
import com.solnonia.vtlib.di.module.ViewLogViewModelFactory;
import com.solnonia.vtlib.di.module.ViewModelFactoryFactory;
import com.solnonia.vtlib.di.module.ViolationMonitorFactory;
import com.solnonia.vtlib.di.module.VtApiClientFactory;
import com.solnonia.vtlib.di.module.VtBroadcastReceiverModule;
import com.solnonia.vtlib.di.module.VtDevicePreferencesFactory;
import com.solnonia.vtlib.di.module.VtServiceHandlerFactory;
import com.solnonia.vtlib.di.module.VtServiceHandlerThreadFactory;
import com.solnonia.vtlib.di.providers.VtServiceModule;
import com.solnonia.vtlib.di.module.VtServiceUserSessionFactory;
import com.solnonia.vtlib.di.providers.WifiManagerFactory;
import com.solnonia.vtlib.di.providers.WorkConfigurationFactory;
import com.solnonia.vtlib.di.module.WorkOrderApiFactory;
import com.solnonia.vtlib.di.module.WorkOrderCheckInManagerFactory;
import com.solnonia.vtlib.di.module.WorkOrderCheckInOutDbHelperFactory;
import com.solnonia.vtlib.di.module.WorkOrderDbHelperFactory;
import com.solnonia.vtlib.di.module.WorkOrderMediaDbHelperFactory;
import com.solnonia.vtlib.di.module.WorkOrderSyncFactory;
import com.solnonia.vtlib.fcm.FcmService;
import com.solnonia.vtlib.fcm.FcmService_MembersInjector;
import com.solnonia.vtlib.form.dailylog.PdfUtil;
import com.solnonia.vtlib.http.AuthTokenInterceptor;
import com.solnonia.vtlib.http.CookieInterceptor;
import com.solnonia.vtlib.network.DataUsageInterceptor;
import com.solnonia.vtlib.http.VtApiClient;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;
import com.solnonia.vtlib.provider.dao.AssetDbHelper;
import com.solnonia.vtlib.provider.dao.AssetSelectionDbHelper;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentDbHelper;
import com.solnonia.vtlib.provider.dao.DriverHistoryDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDbHelper;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDbHelper;
import com.solnonia.vtlib.provider.dao.JobSiteDbHelper;
import com.solnonia.vtlib.provider.dao.LoggedInUserDbHelper;
import com.solnonia.vtlib.provider.dao.RequestDataMetricDbHelper;
import com.solnonia.vtlib.provider.dao.SyncHistoryDbHelper;
import com.solnonia.vtlib.provider.dao.TerminalDbHelper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.provider.dao.UserPreferenceDbHelper;
import com.solnonia.vtlib.provider.dao.VbusDataDbHelper;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutDbHelper;
import com.solnonia.vtlib.provider.dao.WorkOrderDbHelper;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper;
import com.solnonia.vtlib.provider.dao.WorkRequestDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirAreaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormHistoryDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormTemplateDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormUserDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.MediaDbHelper;
import com.solnonia.vtlib.scheduler.SchedulerProvider;
import com.solnonia.vtlib.services.VtService;
import com.solnonia.vtlib.services.VtService_MembersInjector;
import com.solnonia.vtlib.services.driverstatus.DriverStatusMonitor;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.services.gps.GpsTracker;
import com.solnonia.vtlib.services.service_cargo_securement.CargoSecurementMonitor;
import com.solnonia.vtlib.services.service_malfunction.MalfunctionMonitor;
import com.solnonia.vtlib.services.service_vbus.VbusConnectionManager;
import com.solnonia.vtlib.services.service_vbus.VbusEventRecorder;
import com.solnonia.vtlib.services.service_vbus.VbusService;
import com.solnonia.vtlib.services.service_vbus.VbusService_MembersInjector;
import com.solnonia.vtlib.services.service_violation.ViolationMonitor;
import com.solnonia.vtlib.sync.AccountPropertySync;
import com.solnonia.vtlib.util.AssetStatusSync;
import com.solnonia.vtlib.sync.AssetSync;
import com.solnonia.vtlib.sync.DriverCalcSync;
import com.solnonia.vtlib.sync.DriverDailyDocumentSync;
import com.solnonia.vtlib.sync.DriverDailySync;
import com.solnonia.vtlib.sync.DriverHistorySync;
import com.solnonia.vtlib.sync.DvirFormHistorySync;
import com.solnonia.vtlib.sync.DvirFormTemplateSync;
import com.solnonia.vtlib.sync.DvirSync;
import com.solnonia.vtlib.sync.EldMalfunctionSync;
import com.solnonia.vtlib.sync.JobSiteSync;
import com.solnonia.vtlib.sync.TerminalSync;
import com.solnonia.vtlib.sync.UserPreferenceSync;
import com.solnonia.vtlib.sync.UserSync;
import com.solnonia.vtlib.sync.WorkOrderSync;
import com.solnonia.vtlib.sync.adapter.SyncAdapter;
import com.solnonia.vtlib.sync.adapter.SyncAdapter_MembersInjector;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyUtil;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetSelectionUtil;
import com.solnonia.vtlib.util.AssetUtil;
import com.solnonia.vtlib.util.DeviceUtil;
import com.solnonia.vtlib.util.DriverUtils;
import com.solnonia.vtlib.util.DvirUtil;
import com.solnonia.vtlib.util.MediaFileUtil;
import com.solnonia.vtlib.util.NetworkUtil;
import com.solnonia.vtlib.util.ServiceNotificationUtil;
import com.solnonia.vtlib.util.UserUtils;
import com.solnonia.vtlib.util.VbusDataUtil;
import com.solnonia.vtlib.vbus.device.VbusDeviceManager;
import com.solnonia.vtlib.vbus.processing.VbusDataProcessor;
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
 * Dagger object graph for the whole app, built once per VtApplication through builder(). Providers
 * wrapped in DoubleCheck.provider hand out one shared instance for the life of this component.
 * Providers that are not wrapped build a new object on every get(): databaseCleanupProvider,
 * serverAuthenticatorProvider, accountCreatorProvider, the three view model providers and the
 * injector factory providers. Each field is assigned exactly once, in initialize or initialize2,
 * before anything can call get().
 */
public final class AppComponentImpl implements AppComponent {
    private Provider<UserUtils> userUtilsProvider;
    private Provider<SyncHelper> syncHelperProvider;
    private Provider<DvirDbHelper> dvirDbHelperProvider;
    private Provider<AccountPropertyDbHelper> accountPropertyDbHelperProvider;
    private Provider<Gson> gsonProvider;
    private Provider<AccountPropertyUtil> accountPropertyUtilProvider;
    private Provider<UserSessionManager> userSessionManagerProvider;
    private Provider<WorkOrderMediaDbHelper> workOrderMediaDbHelperProvider;
    private Provider<WorkOrderDbHelper> workOrderDbHelperProvider;
    private Provider<WorkOrderCheckInOutDbHelper> workOrderCheckInOutDbHelperProvider;
    private Provider<WorkOrderCheckInManager> workOrderCheckInManagerProvider;
    private Provider<VtClock> clockProvider;
    private Provider<AssetUtil> assetUtilProvider;
    private Provider<PdfUtil> pdfUtilProvider;
    private Provider<AssetStatusDbHelper> assetStatusDbHelperProvider;
    private Provider<DriverUtils> driverUtilsProvider;
    private Provider<EventBus> eventBusProvider;
    private Provider<AppUtils> appUtilsProvider;
    private Provider<DvirUtil> dvirUtilProvider;
    private Provider<JobSiteDbHelper> jobSiteDbHelperProvider;
    private Provider<UserPreferenceDbHelper> userPreferenceDbHelperProvider;
    private Provider<MediaUploader> mediaUploaderProvider;
    private Provider<AccountPropertyApi> accountPropertyApiProvider;
    private Provider<AssetSelectionDbHelper> assetSelectionDbHelperProvider;
    private Provider<AssetSelectionApi> assetSelectionApiProvider;
    private Provider<AssetSelectionUtil> assetSelectionUtilProvider;
    private Provider<VtApplication> vtApplicationProvider;
    private Provider<DatabaseCleanup> databaseCleanupProvider;
    private Provider<WorkRequestDbHelper> workRequestDbHelperProvider;
    /**
     * The type name is kept as it appears; the value is built once from the account, preference,
     * API, cleanup and work-request providers passed in line 690.
     */
    private Provider<androidx.work.s> workConfigurationProvider;
    private Provider<DriverLogFormDialogModule.Injector.Factory> driverLogFormDialogInjectorFactoryProvider;
    private Provider<ViewLogFragmentModule.Injector.Factory> viewLogFragmentInjectorFactoryProvider;
    private Provider<MainActivityModule.Injector.Factory> mainActivityInjectorFactoryProvider;
    private Provider<FmcsaTransferDialogModule.Injector.Factory> fmcsaTransferDialogInjectorFactoryProvider;
    private Provider<VtBroadcastReceiverModule.Injector.Factory> vtBroadcastReceiverInjectorFactoryProvider;
    private Provider<VtServiceModule.Injector.Factory> vtServiceInjectorFactoryProvider;
    private Provider<VbusServiceModule.Injector.Factory> vbusServiceInjectorFactoryProvider;
    private Provider<AccountPropertySync> accountPropertySyncProvider;
    private Provider<DvirFormTemplateDbHelper> dvirFormTemplateDbHelperProvider;
    private Provider<DvirFormTemplateSync> dvirFormTemplateSyncProvider;
    private Provider<AssetApi> assetApiProvider;
    private Provider<AssetSync> assetSyncProvider;
    private Provider<DriverHistoryApi> driverHistoryApiProvider;
    private Provider<DriverHistorySync> driverHistorySyncProvider;
    private Provider<DriverDailyApi> driverDailyApiProvider;
    private Provider<DriverDailySync> driverDailySyncProvider;
    private Provider<DriverDailyDocumentApi> driverDailyDocumentApiProvider;
    private Provider<DriverDailyDocumentSync> driverDailyDocumentSyncProvider;
    private Provider<FailedResourceSyncDbHelper> failedResourceSyncDbHelperProvider;
    private Provider<DriverCalcApi> driverCalcApiProvider;
    private Provider<DriverCalcSync> driverCalcSyncProvider;
    private Provider<DvirFormHistoryDbHelper> dvirFormHistoryDbHelperProvider;
    private Provider<DvirFormHistorySync> dvirFormHistorySyncProvider;
    private Provider<IntegrationPointsPublisher> integrationPointsPublisherProvider;
    private Provider<LoggedInUserDbHelper> loggedInUserDbHelperProvider;
    private Provider<TerminalDbHelper> terminalDbHelperProvider;
    private Provider<Resources> resourcesProvider;
    private Provider<DriverDailyDbHelper> driverDailyDbHelperProvider;
    private Provider<DriverStatusApi> driverStatusApiProvider;
    private Provider<ConnectivityManager> connectivityManagerProvider;
    private Provider<WifiManager> wifiManagerProvider;
    private Provider<NetworkUtil> networkUtilProvider;
    private Provider<DeviceManagerConnectionStatusDbHelper> deviceManagerConnectionStatusDbHelperProvider;
    private Provider<DriverStatusSender> driverStatusSenderProvider;
    private Provider<DutyStatusHelper> dutyStatusHelperProvider;
    private Provider<LogoutHelper> logoutHelperProvider;
    private Provider<ContentResolver> contentResolverProvider;
    private Provider<VbusDataDbHelper> vbusDataDbHelperProvider;
    private Provider<VbusDataUtil> vbusDataUtilProvider;
    private Provider<DeviceUtil> deviceUtilProvider;
    private Provider<IntegrationPointsDvirHelper> integrationPointsDvirHelperProvider;
    private Provider<DriverDailyDocumentDbHelper> driverDailyDocumentDbHelperProvider;
    private Provider<SyncHistoryDbHelper> syncHistoryDbHelperProvider;
    private Provider<EldMalfunctionDbHelper> eldMalfunctionDbHelperProvider;
    private Provider<DvirFormApi> dvirFormApiProvider;
    private Provider<SchedulerProvider> schedulerProviderProvider;
    private Provider<Analytics> analyticsProvider;
    private Provider<DeviceLogApi> deviceLogApiProvider;
    private Provider<MessagingTokenApi> messagingTokenApiProvider;
    private Provider<Context> contextProvider;
    private Provider<ViewModelProvider.Factory> viewModelFactoryProvider;
    private Provider<NotificationManager> notificationManagerProvider;
    private Provider<FmcsaApi> fmcsaApiProvider;
    private Provider<ServiceNotificationUtil> serviceNotificationUtilProvider;
    private Provider<ShortHaulChecker> shortHaulCheckerProvider;
    private Provider<DvirApi> dvirApiProvider;
    private Provider<DvirSync> dvirSyncProvider;
    private Provider<AssetStatusApi> assetStatusApiProvider;
    private Provider<AssetStatusSync> assetStatusSyncProvider;
    private Provider<JobSiteApi> jobSiteApiProvider;
    private Provider<JobSiteSync> jobSiteSyncProvider;
    private Provider<UserPreferenceApi> userPreferenceApiProvider;
    private Provider<UserPreferenceSync> userPreferenceSyncProvider;
    private Provider<TerminalApi> terminalApiProvider;
    private Provider<TerminalSync> terminalSyncProvider;
    private Provider<UserApi> userApiProvider;
    private Provider<UserSync> userSyncProvider;
    private Provider<EldMalfunctionApi> eldMalfunctionApiProvider;
    private Provider<EldMalfunctionSync> eldMalfunctionSyncProvider;
    private Provider<WorkOrderApi> workOrderApiProvider;
    private Provider<WorkOrderSync> workOrderSyncProvider;
    private Provider<AccountApi> accountApiProvider;
    private Provider<BroadcastActionHandler> broadcastActionHandlerProvider;
    private Provider<AppComponent> appComponentProvider;
    private Provider<DvirPdfApi> dvirPdfApiProvider;
    private Provider<ServerAuthenticator> serverAuthenticatorProvider;
    private Provider<AccountCreator> accountCreatorProvider;
    /**
     * All three view model providers are unscoped, so every lookup through viewModelMapProvider
     * builds a fresh view model, and no instance is cached here.
     */
    private Provider<ViewModel> driverLogFormViewModelProvider;
    private Provider<ViewModel> viewLogViewModelProvider;
    private Provider<ViewModel> mainActivityViewModelProvider;
    /**
     * Map values are providers, not instances, so a view model is only built when the
     * ViewModelProvider.Factory asks for its class.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelMapProvider;
    private Provider<AccountManager> accountManagerProvider;
    private Provider<AccountHelper> accountHelperProvider;
    private Provider<SessionCookieJar> sessionCookieJarProvider;
    private Provider<Interceptor> cookieInterceptorProvider;
    private Provider<RequestDataMetricDbHelper> requestDataMetricDbHelperProvider;
    private Provider<SharedPreferences> sharedPreferencesProvider;
    private Provider<VtDevicePreferences> vtDevicePreferencesProvider;
    private Provider<Interceptor> dataUsageInterceptorProvider;
    private Provider<Interceptor> authTokenInterceptorProvider;
    /**
     * Interceptors keyed by their class; the map is resolved on get(), so all three interceptors
     * are built the first time the OkHttpClient is built.
     */
    private Provider<Map<Class<?>, Interceptor>> interceptorMapProvider;
    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<VtApiClient> vtApiClientProvider;
    private Provider<AssetDbHelper> assetDbHelperProvider;
    private Provider<DriverCalcDbHelper> driverCalcDbHelperProvider;
    private Provider<MediaDbHelper> mediaDbHelperProvider;
    private Provider<DriverHistoryDbHelper> driverHistoryDbHelperProvider;
    private Provider<DvirPointMediaDbHelper> dvirPointMediaDbHelperProvider;
    private Provider<DvirPointDbHelper> dvirPointDbHelperProvider;
    private Provider<DvirAreaDbHelper> dvirAreaDbHelperProvider;
    private Provider<DvirFormUserDbHelper> dvirFormUserDbHelperProvider;
    private Provider<DvirFormDbHelper> dvirFormDbHelperProvider;
    private Provider<DvirMediaDbHelper> dvirMediaDbHelperProvider;
    private Provider<MediaFileUtil> mediaFileUtilProvider;
    private Provider<UserDbHelper> userDbHelperProvider;

    /**
     * Both halves of setup must run, in this order: initialize2 reads providers assigned in
     * initialize (context, API client, gson, user session manager and others). Calling initialize2
     * first would pass null providers into the factories and fail on the first get().
     */
    private AppComponentImpl(VtApplication application) {
        initialize(application);
        initialize2(application);
    }

    /**
     * The only way to obtain a component; the builder refuses to build without an application (see
     * AppComponentBuilder.build).
     */
    public static AppComponent.Builder builder() {
        return new AppComponentBuilder();
    }

    /**
     * Builds a new immutable map on each call. The keys are the classes that
     * DispatchingAndroidInjector can inject; an Activity, Fragment, Service or receiver not listed
     * here cannot be injected through the dispatching injector. The raw (Provider) casts are
     * needed because each field is typed to its own Injector.Factory subtype, while the map needs
     * the common AndroidInjector.Factory<?> type.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> androidInjectorFactories() {
        return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builder()
                .put(DriverLogFormDialogFragment.class, (Provider) driverLogFormDialogInjectorFactoryProvider)
                .put(ViewLogFragment.class, (Provider) viewLogFragmentInjectorFactoryProvider)
                .put(MainActivity.class, (Provider) mainActivityInjectorFactoryProvider)
                .put(FmcsaTransferDialog.class, (Provider) fmcsaTransferDialogInjectorFactoryProvider)
                .put(VtBroadcastReceiver.class, (Provider) vtBroadcastReceiverInjectorFactoryProvider)
                .put(VtService.class, (Provider) vtServiceInjectorFactoryProvider)
                .put(VbusService.class, (Provider) vbusServiceInjectorFactoryProvider).build();
    }

    /**
     * The second map, for string-keyed factories, is always empty, so lookups go only by class.
     * This is called only from injectVtApplication, so one dispatching injector is made per
     * application injection.
     */
    private DispatchingAndroidInjector<Object> dispatchingAndroidInjector() {
        return DispatchingAndroidInjector_Factory.newInstance(androidInjectorFactories(),
                ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
    }

    /**
     * Not scoped: every caller gets its own ServerAuthenticator, built from the shared context,
     * AppUtils and API client. DriverAuthenticationDialog and AuthenticatorService each receive a
     * separate instance.
     */
    private ServerAuthenticator serverAuthenticator() {
        return ServerAuthenticatorFactory.provideServerAuthenticator(contextProvider.get(), appUtilsProvider.get(),
                vtApiClientProvider.get());
    }

    /**
     * Not scoped: each call builds a new AccountCreator, and with it a new ServerAuthenticator.
     * The shared dependencies come from their singleton providers, so only these two objects are
     * fresh. This is used by LoginTaskActivityDialog; accountCreatorProvider in initialize2 is a
     * separate unscoped path used by the main view model and the authenticator presenter.
     */
    private AccountCreator accountCreator() {
        return AccountCreatorFactory.provideAccountCreator(contextProvider.get(), accountHelperProvider.get(),
                userSessionManagerProvider.get(), vtDevicePreferencesProvider.get(), accountApiProvider.get(),
                accountPropertyApiProvider.get(), messagingTokenApiProvider.get(), userApiProvider.get(),
                userDbHelperProvider.get(), serverAuthenticator(), syncHelperProvider.get());
    }

    /**
     * Order matters here. Each factory receives provider fields, not values, so any field passed
     * in must already be assigned; a field still null at that point stays null inside the factory.
     * Fields that take part in cycles (gson, user session manager, asset util) are first created
     * as empty DelegateFactory objects and filled in later by setDelegate. Calling get() on a
     * DelegateFactory before its delegate is set throws, which is why no get() happens anywhere
     * during setup.
     */
    private void initialize(VtApplication application) {
        // Wraps the instance handed to the builder, so every consumer sees that same application
        // object.
        vtApplicationProvider = InstanceFactory.create(application);
        // The raw cast lets the application stand in for Context; VtApplication is an Android
        // Application and so a Context. This must come first because nearly every factory below
        // takes contextProvider.
        contextProvider = DoubleCheck.provider((Provider) vtApplicationProvider);
        accountManagerProvider = DoubleCheck.provider(AccountManagerFactory.create(contextProvider));
        accountHelperProvider = DoubleCheck.provider(AccountHelperFactory.create(contextProvider, accountManagerProvider));
        sessionCookieJarProvider = DoubleCheck.provider(SessionCookieJarFactory.create());
        // Cookie handling depends on the account helper and on the same SessionCookieJar instance
        // that the API client gets in line 568. Both are single-instance providers, so the two
        // share one cookie store.
        cookieInterceptorProvider = DoubleCheck.provider(
                CookieInterceptorFactory.create(contextProvider, accountHelperProvider, sessionCookieJarProvider));
        requestDataMetricDbHelperProvider = DoubleCheck.provider(RequestDataMetricDbHelperFactory.create(contextProvider));
        sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesFactory.create(contextProvider));
        // VtDevicePreferences is built on the single SharedPreferences instance from line 557.
        // That instance is also handed directly to several monitors in the service injectors.
        vtDevicePreferencesProvider = DoubleCheck.provider(
                VtDevicePreferencesFactory.create(contextProvider, sharedPreferencesProvider));
        dataUsageInterceptorProvider = DoubleCheck.provider(
                DataUsageInterceptorFactory.create(requestDataMetricDbHelperProvider, vtDevicePreferencesProvider));
        authTokenInterceptorProvider = DoubleCheck.provider(AuthTokenInterceptorFactory.create(accountHelperProvider));
        // Capacity 3 matches the three entries. Adding an interceptor needs both a new put and a
        // new capacity, otherwise the map is resized but still works.
        interceptorMapProvider = MapFactory.<Class<?>, Interceptor>builder(3)
                .put(CookieInterceptor.class, cookieInterceptorProvider)
                .put(DataUsageInterceptor.class, dataUsageInterceptorProvider)
                .put(AuthTokenInterceptor.class, authTokenInterceptorProvider).build();
        // The client is built once from the interceptor map, so every API object below shares one
        // OkHttpClient and its three interceptors.
        okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(interceptorMapProvider));
        vtApiClientProvider = DoubleCheck.provider(VtApiClientFactory.create(contextProvider, okHttpClientProvider,
                accountManagerProvider, vtDevicePreferencesProvider, sessionCookieJarProvider));
        assetDbHelperProvider = DoubleCheck.provider(AssetDbHelperFactory.create(contextProvider));
        driverCalcDbHelperProvider = DoubleCheck.provider(DriverCalcDbHelperFactory.create(contextProvider));
        mediaDbHelperProvider = DoubleCheck.provider(MediaDbHelperFactory.create(contextProvider));
        driverHistoryDbHelperProvider = DoubleCheck.provider(DriverHistoryDbHelperFactory.create(contextProvider));
        dvirPointMediaDbHelperProvider = DoubleCheck.provider(DvirPointMediaDbHelperFactory.create(contextProvider));
        // The DVIR db helpers are built bottom up: point media, then point, then area, then form
        // (which also needs the form user helper). Each must be assigned before the next one
        // refers to it.
        dvirPointDbHelperProvider = DoubleCheck.provider(
                DvirPointDbHelperFactory.create(contextProvider, dvirPointMediaDbHelperProvider));
        dvirAreaDbHelperProvider = DoubleCheck.provider(
                DvirAreaDbHelperFactory.create(contextProvider, dvirPointDbHelperProvider));
        dvirFormUserDbHelperProvider = DoubleCheck.provider(DvirFormUserDbHelperFactory.create(contextProvider));
        dvirFormDbHelperProvider = DoubleCheck.provider(
                DvirFormDbHelperFactory.create(contextProvider, dvirAreaDbHelperProvider, dvirFormUserDbHelperProvider));
        dvirMediaDbHelperProvider = DoubleCheck.provider(DvirMediaDbHelperFactory.create(contextProvider));
        mediaFileUtilProvider = DoubleCheck.provider(MediaFileUtilFactory.create(contextProvider));
        userDbHelperProvider = DoubleCheck.provider(UserDbHelperFactory.create(contextProvider));
        userUtilsProvider = DoubleCheck.provider(UserUtilsFactory.create(userDbHelperProvider, accountHelperProvider));
        syncHelperProvider = DoubleCheck.provider(SyncHelperFactory.create(contextProvider, accountHelperProvider));
        // Depends on the form and media helpers from above, so it has to be placed after lines 580
        // and 582.
        dvirDbHelperProvider = DoubleCheck.provider(DvirDbHelperFactory.create(contextProvider, dvirFormDbHelperProvider,
                dvirMediaDbHelperProvider, accountHelperProvider));
        accountPropertyDbHelperProvider = DoubleCheck.provider(AccountPropertyDbHelperFactory.create(contextProvider));
        // Gson, the user session manager and the asset util take part in dependency cycles and are bound later.
        gsonProvider = new DelegateFactory<>();
        accountPropertyUtilProvider = DoubleCheck.provider(
                AccountPropertyUtilFactory.create(contextProvider, accountPropertyDbHelperProvider, gsonProvider));
        // The delegate for the user session manager is set in line 660. DvirUtil in line 614 gets
        // this provider while it is still empty; that is fine as long as no get() happens before
        // line 660.
        userSessionManagerProvider = new DelegateFactory<>();
        workOrderMediaDbHelperProvider = DoubleCheck.provider(WorkOrderMediaDbHelperFactory.create(contextProvider));
        workOrderDbHelperProvider = DoubleCheck.provider(
                WorkOrderDbHelperFactory.create(contextProvider, workOrderMediaDbHelperProvider));
        workOrderCheckInOutDbHelperProvider = DoubleCheck.provider(
                WorkOrderCheckInOutDbHelperFactory.create(contextProvider));
        workOrderCheckInManagerProvider = DoubleCheck.provider(
                WorkOrderCheckInManagerFactory.create(workOrderDbHelperProvider, workOrderCheckInOutDbHelperProvider));
        clockProvider = DoubleCheck.provider(ClockFactory.create());
        // The delegate is set in line 609. DriverUtils needs AssetUtil and AssetUtil needs
        // DriverUtils, so DriverUtils is handed the empty delegate first.
        assetUtilProvider = new DelegateFactory<>();
        pdfUtilProvider = DoubleCheck.provider(PdfUtilFactory.create(contextProvider));
        assetStatusDbHelperProvider = DoubleCheck.provider(AssetStatusDbHelperFactory.create(contextProvider));
        // Receives assetUtilProvider before its delegate is set; DriverUtils must not call get()
        // on it during construction, or the cycle fails.
        driverUtilsProvider = DoubleCheck.provider(DriverUtilsFactory.create(contextProvider, accountPropertyUtilProvider,
                mediaFileUtilProvider, assetUtilProvider, pdfUtilProvider, userUtilsProvider, syncHelperProvider,
                assetStatusDbHelperProvider, driverCalcDbHelperProvider));
        // Closes the DriverUtils/AssetUtil cycle. From here on both resolve to one shared instance
        // each.
        DelegateFactory.setDelegate(assetUtilProvider, DoubleCheck.provider(AssetUtilFactory.create(assetDbHelperProvider,
                dvirFormDbHelperProvider, clockProvider, syncHelperProvider, driverUtilsProvider)));
        eventBusProvider = DoubleCheck.provider(EventBusFactory.create());
        // Uses assetUtilProvider, which is already bound by line 609, together with the check-in
        // manager, preferences, event bus and clock.
        appUtilsProvider = DoubleCheck.provider(AppUtilsFactory.create(contextProvider, workOrderCheckInManagerProvider,
                vtDevicePreferencesProvider, assetUtilProvider, eventBusProvider, clockProvider));
        // Takes userSessionManagerProvider while it is still an empty delegate; it is bound in
        // line 660, before any get() can happen.
        dvirUtilProvider = DoubleCheck.provider(DvirUtilFactory.create(contextProvider, mediaFileUtilProvider,
                userUtilsProvider, syncHelperProvider, dvirAreaDbHelperProvider, dvirDbHelperProvider,
                dvirFormDbHelperProvider, dvirPointDbHelperProvider, vtDevicePreferencesProvider,
                accountPropertyUtilProvider, userSessionManagerProvider, appUtilsProvider));
        jobSiteDbHelperProvider = DoubleCheck.provider(JobSiteDbHelperFactory.create(contextProvider));
        userPreferenceDbHelperProvider = DoubleCheck.provider(UserPreferenceDbHelperFactory.create(contextProvider));
        mediaUploaderProvider = DoubleCheck.provider(MediaUploaderFactory.create(contextProvider, vtApiClientProvider));
        // Closes the gson cycle. The Gson instance depends on many db helpers, DvirUtil and the
        // media uploader, so every API below that takes gsonProvider shares it. Building Gson
        // pulls in all of these.
        DelegateFactory.setDelegate(gsonProvider, DoubleCheck.provider(GsonFactory.create(contextProvider,
                assetDbHelperProvider, driverCalcDbHelperProvider, mediaDbHelperProvider, driverHistoryDbHelperProvider,
                dvirAreaDbHelperProvider, dvirFormDbHelperProvider, dvirFormUserDbHelperProvider,
                dvirPointMediaDbHelperProvider, dvirMediaDbHelperProvider, dvirUtilProvider, jobSiteDbHelperProvider,
                userPreferenceDbHelperProvider, userDbHelperProvider, workOrderDbHelperProvider,
                workOrderMediaDbHelperProvider, mediaUploaderProvider)));
        accountPropertyApiProvider = DoubleCheck.provider(
                AccountPropertyApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        assetSelectionDbHelperProvider = DoubleCheck.provider(AssetSelectionDbHelperFactory.create(contextProvider));
        assetSelectionApiProvider = DoubleCheck.provider(
                AssetSelectionApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        assetSelectionUtilProvider = DoubleCheck.provider(AssetSelectionUtilFactory.create(contextProvider,
                assetDbHelperProvider, assetSelectionDbHelperProvider, assetSelectionApiProvider));
        // Publishes through assetUtilProvider, which is already bound; it is then shared by driver
        // status, duty status, the user session manager and the vbus recorder.
        integrationPointsPublisherProvider = DoubleCheck.provider(
                IntegrationPointsPublisherFactory.create(contextProvider, assetUtilProvider, vtDevicePreferencesProvider));
        loggedInUserDbHelperProvider = DoubleCheck.provider(LoggedInUserDbHelperFactory.create(contextProvider));
        terminalDbHelperProvider = DoubleCheck.provider(TerminalDbHelperFactory.create(contextProvider));
        resourcesProvider = DoubleCheck.provider(ResourcesFactory.create(contextProvider));
        driverDailyDbHelperProvider = DoubleCheck.provider(
                DriverDailyDbHelperFactory.create(contextProvider, syncHelperProvider));
        driverStatusApiProvider = DoubleCheck.provider(
                DriverStatusApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        connectivityManagerProvider = DoubleCheck.provider(ConnectivityManagerFactory.create(contextProvider));
        wifiManagerProvider = DoubleCheck.provider(WifiManagerFactory.create(contextProvider));
        networkUtilProvider = DoubleCheck.provider(
                NetworkUtilFactory.create(connectivityManagerProvider, wifiManagerProvider));
        deviceManagerConnectionStatusDbHelperProvider = DoubleCheck.provider(
                DeviceManagerConnectionStatusDbHelperFactory.create(contextProvider));
        // Shared by DutyStatusHelper, ServiceNotificationUtil and the DriverStatusMonitor in every
        // VtService injector, so they all send through one sender.
        driverStatusSenderProvider = DoubleCheck.provider(DriverStatusSenderFactory.create(contextProvider,
                accountPropertyUtilProvider, driverStatusApiProvider, vtDevicePreferencesProvider, assetDbHelperProvider,
                networkUtilProvider, deviceManagerConnectionStatusDbHelperProvider, userDbHelperProvider,
                integrationPointsPublisherProvider));
        // Must come before the logout helper in line 658, which takes it, and that in turn before
        // the user session manager in line 660.
        dutyStatusHelperProvider = DoubleCheck.provider(DutyStatusHelperFactory.create(contextProvider,
                syncHelperProvider, accountPropertyUtilProvider, appUtilsProvider, vtDevicePreferencesProvider,
                driverUtilsProvider, driverCalcDbHelperProvider, driverHistoryDbHelperProvider,
                driverDailyDbHelperProvider, driverStatusSenderProvider, clockProvider,
                integrationPointsPublisherProvider));
        logoutHelperProvider = DoubleCheck.provider(LogoutHelperFactory.create(accountHelperProvider,
                terminalDbHelperProvider, accountPropertyUtilProvider, resourcesProvider, dutyStatusHelperProvider));
        // Closes the last cycle. The user session manager depends on the logout helper and many
        // utils, several of which already hold this provider. It must be bound before the end of
        // initialize, because initialize2 and the injectors call get() on it.
        DelegateFactory.setDelegate(userSessionManagerProvider,
                DoubleCheck.provider(UserSessionManagerFactory.create(contextProvider, accountPropertyApiProvider,
                accountHelperProvider, accountPropertyUtilProvider, appUtilsProvider, assetSelectionUtilProvider,
                driverUtilsProvider, driverHistoryDbHelperProvider, assetUtilProvider, clockProvider,
                integrationPointsPublisherProvider, loggedInUserDbHelperProvider, sharedPreferencesProvider,
                syncHelperProvider, userDbHelperProvider, logoutHelperProvider, vtDevicePreferencesProvider)));
        contentResolverProvider = DoubleCheck.provider(ContentResolverFactory.create(contextProvider));
        vbusDataDbHelperProvider = DoubleCheck.provider(VbusDataDbHelperFactory.create(contextProvider));
        vbusDataUtilProvider = DoubleCheck.provider(VbusDataUtilFactory.create(vbusDataDbHelperProvider));
        deviceUtilProvider = DoubleCheck.provider(DeviceUtilFactory.create(contextProvider));
        integrationPointsDvirHelperProvider = DoubleCheck.provider(
                IntegrationPointsDvirHelperFactory.create(dvirFormDbHelperProvider, dvirUtilProvider, assetUtilProvider));
        driverDailyDocumentDbHelperProvider = DoubleCheck.provider(
                DriverDailyDocumentDbHelperFactory.create(contextProvider, mediaDbHelperProvider));
        syncHistoryDbHelperProvider = DoubleCheck.provider(SyncHistoryDbHelperFactory.create(contextProvider));
        eldMalfunctionDbHelperProvider = DoubleCheck.provider(EldMalfunctionDbHelperFactory.create(contextProvider));
        dvirFormApiProvider = DoubleCheck.provider(DvirFormApiFactory.create(contextProvider, vtApiClientProvider,
                gsonProvider, dvirPointMediaDbHelperProvider, mediaUploaderProvider));
        schedulerProviderProvider = DoubleCheck.provider(SchedulerProviderFactory.create());
        analyticsProvider = DoubleCheck.provider(AnalyticsFactory.create(contextProvider, schedulerProviderProvider));
        deviceLogApiProvider = DoubleCheck.provider(
                DeviceLogApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        messagingTokenApiProvider = DoubleCheck.provider(
                MessagingTokenApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        // Left unscoped on purpose of the wiring: each get() builds a new DatabaseCleanup from the
        // shared db helpers. The work configuration keeps this provider, so each request for a
        // cleanup object gets a fresh one.
        databaseCleanupProvider = DatabaseCleanupFactory.create(accountHelperProvider, vbusDataDbHelperProvider,
                driverDailyDbHelperProvider, driverCalcDbHelperProvider, driverDailyDocumentDbHelperProvider,
                driverHistoryDbHelperProvider, dvirDbHelperProvider, dvirFormDbHelperProvider,
                assetStatusDbHelperProvider, syncHistoryDbHelperProvider, terminalDbHelperProvider,
                eldMalfunctionDbHelperProvider, workOrderDbHelperProvider);
        workRequestDbHelperProvider = DoubleCheck.provider(WorkRequestDbHelperFactory.create(contextProvider));
        // Built once from the account, preference, API, cleanup and work-request providers;
        // VtApplication receives this instance in injectVtApplication.
        workConfigurationProvider = DoubleCheck.provider(WorkConfigurationFactory.create(accountHelperProvider,
                accountManagerProvider, vtDevicePreferencesProvider, deviceLogApiProvider, messagingTokenApiProvider,
                databaseCleanupProvider, workRequestDbHelperProvider, syncHelperProvider));
        // Each get() returns a new factory object. The factory is stateless and only calls the
        // injector constructor, so a fresh instance per injection request costs one allocation.
        driverLogFormDialogInjectorFactoryProvider = new Provider<DriverLogFormDialogModule.Injector.Factory>() {
            @Override
            public DriverLogFormDialogModule.Injector.Factory get() {
                return new DriverLogFormDialogInjectorFactory();
            }
        };
        viewLogFragmentInjectorFactoryProvider = new Provider<ViewLogFragmentModule.Injector.Factory>() {
            @Override
            public ViewLogFragmentModule.Injector.Factory get() {
                return new ViewLogFragmentInjectorFactory();
            }
        };
        mainActivityInjectorFactoryProvider = new Provider<MainActivityModule.Injector.Factory>() {
            @Override
            public MainActivityModule.Injector.Factory get() {
                return new MainActivityInjectorFactory();
            }
        };
        fmcsaTransferDialogInjectorFactoryProvider = new Provider<FmcsaTransferDialogModule.Injector.Factory>() {
            @Override
            public FmcsaTransferDialogModule.Injector.Factory get() {
                return new FmcsaTransferDialogInjectorFactory();
            }
        };
        vtBroadcastReceiverInjectorFactoryProvider = new Provider<VtBroadcastReceiverModule.Injector.Factory>() {
            @Override
            public VtBroadcastReceiverModule.Injector.Factory get() {
                return new VtBroadcastReceiverInjectorFactory();
            }
        };
        vtServiceInjectorFactoryProvider = new Provider<VtServiceModule.Injector.Factory>() {
            @Override
            public VtServiceModule.Injector.Factory get() {
                return new VtServiceInjectorFactory();
            }
        };
        vbusServiceInjectorFactoryProvider = new Provider<VbusServiceModule.Injector.Factory>() {
            @Override
            public VbusServiceModule.Injector.Factory get() {
                return new VbusServiceInjectorFactory();
            }
        };
        accountPropertySyncProvider = DoubleCheck.provider(AccountPropertySyncFactory.create(contextProvider,
                accountHelperProvider, accountPropertyApiProvider, accountPropertyDbHelperProvider,
                accountPropertyUtilProvider, syncHistoryDbHelperProvider));
        dvirFormTemplateDbHelperProvider = DoubleCheck.provider(DvirFormTemplateDbHelperFactory.create(contextProvider,
                dvirAreaDbHelperProvider, dvirFormUserDbHelperProvider));
        dvirFormTemplateSyncProvider = DoubleCheck.provider(DvirFormTemplateSyncFactory.create(contextProvider,
                accountHelperProvider, accountPropertyUtilProvider, dvirFormApiProvider,
                dvirFormTemplateDbHelperProvider, syncHistoryDbHelperProvider));
        assetApiProvider = DoubleCheck.provider(AssetApiFactory.create(contextProvider, vtApiClientProvider,
                gsonProvider, dvirFormDbHelperProvider, dvirFormTemplateSyncProvider));
        // Takes userSessionManagerProvider, which is already bound by line 660; the same holds for
        // every sync below that takes it.
        assetSyncProvider = DoubleCheck.provider(AssetSyncFactory.create(contextProvider, userSessionManagerProvider,
                accountHelperProvider, accountPropertyUtilProvider, assetApiProvider, assetDbHelperProvider,
                driverUtilsProvider, syncHistoryDbHelperProvider));
        driverHistoryApiProvider = DoubleCheck.provider(
                DriverHistoryApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        driverHistorySyncProvider = DoubleCheck.provider(DriverHistorySyncFactory.create(contextProvider,
                userSessionManagerProvider, accountHelperProvider, accountPropertyUtilProvider,
                driverHistoryApiProvider, driverHistoryDbHelperProvider, syncHistoryDbHelperProvider));
        // Driver daily API reaches into driver history sync, so line 750 must run first.
        driverDailyApiProvider = DoubleCheck.provider(DriverDailyApiFactory.create(contextProvider, vtApiClientProvider,
                gsonProvider, userSessionManagerProvider, driverHistoryDbHelperProvider, driverHistorySyncProvider));
        driverDailySyncProvider = DoubleCheck.provider(DriverDailySyncFactory.create(contextProvider,
                accountHelperProvider, accountPropertyUtilProvider, driverDailyApiProvider, driverDailyDbHelperProvider,
                driverHistoryDbHelperProvider, syncHistoryDbHelperProvider));
    }

    /**
     * Second half of setup, kept separate from initialize; it reads many fields that initialize
     * has assigned, so the constructor must call it second.
     */
    private void initialize2(VtApplication application) {
        driverDailyDocumentApiProvider = DoubleCheck.provider(DriverDailyDocumentApiFactory.create(contextProvider,
                vtApiClientProvider, gsonProvider, mediaDbHelperProvider, mediaUploaderProvider));
        driverDailyDocumentSyncProvider = DoubleCheck.provider(DriverDailyDocumentSyncFactory.create(contextProvider,
                accountHelperProvider, accountPropertyUtilProvider, driverDailyDocumentApiProvider,
                driverDailyDocumentDbHelperProvider, syncHistoryDbHelperProvider));
        failedResourceSyncDbHelperProvider = DoubleCheck.provider(FailedResourceSyncDbHelperFactory.create(contextProvider));
        driverCalcApiProvider = DoubleCheck.provider(DriverCalcApiFactory.create(contextProvider, vtApiClientProvider,
                gsonProvider, failedResourceSyncDbHelperProvider));
        driverCalcSyncProvider = DoubleCheck.provider(DriverCalcSyncFactory.create(contextProvider,
                userSessionManagerProvider, accountHelperProvider, accountPropertyUtilProvider, driverCalcApiProvider,
                driverCalcDbHelperProvider, syncHistoryDbHelperProvider, driverUtilsProvider,
                failedResourceSyncDbHelperProvider));
        dvirFormHistoryDbHelperProvider = DoubleCheck.provider(DvirFormHistoryDbHelperFactory.create(contextProvider,
                dvirAreaDbHelperProvider, dvirFormUserDbHelperProvider));
        dvirFormHistorySyncProvider = DoubleCheck.provider(DvirFormHistorySyncFactory.create(contextProvider,
                accountHelperProvider, accountPropertyUtilProvider, dvirFormApiProvider, dvirFormHistoryDbHelperProvider,
                syncHistoryDbHelperProvider));
        dvirApiProvider = DoubleCheck.provider(DvirApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider,
                dvirMediaDbHelperProvider, mediaUploaderProvider, failedResourceSyncDbHelperProvider));
        dvirSyncProvider = DoubleCheck.provider(DvirSyncFactory.create(contextProvider, accountHelperProvider,
                accountPropertyUtilProvider, dvirApiProvider, dvirDbHelperProvider, dvirFormHistoryDbHelperProvider,
                syncHistoryDbHelperProvider, failedResourceSyncDbHelperProvider));
        // Asset status and terminal APIs both hold the single asset sync from line 745, so both
        // sync through one object.
        assetStatusApiProvider = DoubleCheck.provider(AssetStatusApiFactory.create(contextProvider, vtApiClientProvider,
                gsonProvider, assetDbHelperProvider, assetSyncProvider));
        assetStatusSyncProvider = DoubleCheck.provider(AssetStatusSyncFactory.create(contextProvider,
                accountHelperProvider, accountPropertyUtilProvider, assetStatusApiProvider, assetStatusDbHelperProvider,
                syncHistoryDbHelperProvider));
        jobSiteApiProvider = DoubleCheck.provider(
                JobSiteApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        jobSiteSyncProvider = DoubleCheck.provider(JobSiteSyncFactory.create(contextProvider, accountHelperProvider,
                accountPropertyUtilProvider, jobSiteApiProvider, jobSiteDbHelperProvider, syncHistoryDbHelperProvider));
        userPreferenceApiProvider = DoubleCheck.provider(
                UserPreferenceApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        userPreferenceSyncProvider = DoubleCheck.provider(UserPreferenceSyncFactory.create(contextProvider,
                accountHelperProvider, accountPropertyUtilProvider, userPreferenceApiProvider,
                userPreferenceDbHelperProvider, syncHistoryDbHelperProvider));
        terminalApiProvider = DoubleCheck.provider(TerminalApiFactory.create(contextProvider, vtApiClientProvider,
                gsonProvider, assetDbHelperProvider, assetSyncProvider));
        terminalSyncProvider = DoubleCheck.provider(TerminalSyncFactory.create(contextProvider, accountHelperProvider,
                accountPropertyUtilProvider, terminalApiProvider, terminalDbHelperProvider, syncHistoryDbHelperProvider));
        // The user API triggers user preference sync, so line 794 must run before it.
        userApiProvider = DoubleCheck.provider(UserApiFactory.create(contextProvider, accountHelperProvider,
                vtApiClientProvider, userPreferenceDbHelperProvider, userPreferenceSyncProvider, gsonProvider));
        userSyncProvider = DoubleCheck.provider(UserSyncFactory.create(contextProvider, accountHelperProvider,
                accountPropertyUtilProvider, userApiProvider, userDbHelperProvider, syncHistoryDbHelperProvider));
        eldMalfunctionApiProvider = DoubleCheck.provider(
                EldMalfunctionApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        eldMalfunctionSyncProvider = DoubleCheck.provider(EldMalfunctionSyncFactory.create(contextProvider,
                accountHelperProvider, accountPropertyUtilProvider, eldMalfunctionApiProvider,
                eldMalfunctionDbHelperProvider, syncHistoryDbHelperProvider));
        workOrderApiProvider = DoubleCheck.provider(WorkOrderApiFactory.create(contextProvider, vtApiClientProvider,
                gsonProvider, jobSiteSyncProvider, jobSiteDbHelperProvider, workOrderMediaDbHelperProvider,
                mediaUploaderProvider));
        workOrderSyncProvider = DoubleCheck.provider(WorkOrderSyncFactory.create(contextProvider,
                userSessionManagerProvider, accountHelperProvider, accountPropertyUtilProvider, appUtilsProvider,
                userUtilsProvider, workOrderApiProvider, workOrderDbHelperProvider, jobSiteDbHelperProvider,
                syncHistoryDbHelperProvider));
        accountApiProvider = DoubleCheck.provider(
                AccountApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        broadcastActionHandlerProvider = DoubleCheck.provider(BroadcastActionHandlerFactory.create(contextProvider,
                userSessionManagerProvider, accountPropertyUtilProvider, assetDbHelperProvider,
                loggedInUserDbHelperProvider, assetUtilProvider, driverUtilsProvider, driverHistoryDbHelperProvider,
                appUtilsProvider, assetSelectionUtilProvider, userUtilsProvider, gsonProvider,
                integrationPointsPublisherProvider, syncHelperProvider));
        // Gives the duty status change presenter (line 1673) access to this whole component
        // through a provider that always returns this object.
        appComponentProvider = InstanceFactory.create((AppComponent) this);
        dvirPdfApiProvider = DoubleCheck.provider(
                DvirPdfApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        // Unscoped twin of serverAuthenticator(): each get() builds a new authenticator. It must
        // be assigned before line 829, which takes it.
        serverAuthenticatorProvider = ServerAuthenticatorFactory.create(contextProvider, appUtilsProvider,
                vtApiClientProvider);
        // Unscoped: each get() builds a new AccountCreator and a new ServerAuthenticator. Used by
        // the main activity view model and the authenticator presenter.
        accountCreatorProvider = AccountCreatorFactory.create(contextProvider, accountHelperProvider,
                userSessionManagerProvider, vtDevicePreferencesProvider, accountApiProvider, accountPropertyApiProvider,
                messagingTokenApiProvider, userApiProvider, userDbHelperProvider, serverAuthenticatorProvider,
                syncHelperProvider);
        driverLogFormViewModelProvider = DriverLogFormViewModelFactory.create(contextProvider, driverUtilsProvider,
                syncHelperProvider, userSessionManagerProvider);
        viewLogViewModelProvider = ViewLogViewModelFactory.create(userSessionManagerProvider);
        mainActivityViewModelProvider = MainActivityViewModelFactory.create(userSessionManagerProvider,
                accountHelperProvider, userUtilsProvider, accountCreatorProvider, contextProvider,
                accountPropertyUtilProvider, terminalDbHelperProvider, vtDevicePreferencesProvider);
        // Capacity 3 matches the three view models; a view model class missing from this map
        // cannot be built by viewModelFactoryProvider.
        viewModelMapProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(3)
                .put(DriverLogFormViewModel.class, driverLogFormViewModelProvider)
                .put(ViewLogViewModel.class, viewLogViewModelProvider)
                .put(MainActivityViewModel.class, mainActivityViewModelProvider).build();
        // One factory for the whole app, shared by MainActivity, ViewLogFragment and
        // DriverLogFormDialogFragment; the view models it returns are still new on each request.
        viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactoryFactory.create(viewModelMapProvider));
        notificationManagerProvider = DoubleCheck.provider(NotificationManagerFactory.create(contextProvider));
        fmcsaApiProvider = DoubleCheck.provider(FmcsaApiFactory.create(contextProvider, vtApiClientProvider, gsonProvider));
        serviceNotificationUtilProvider = DoubleCheck.provider(ServiceNotificationUtilFactory.create(contextProvider,
                userSessionManagerProvider, accountPropertyUtilProvider, driverUtilsProvider, driverStatusSenderProvider,
                clockProvider, analyticsProvider, syncHelperProvider));
        shortHaulCheckerProvider = DoubleCheck.provider(
                ShortHaulCheckerFactory.create(contextProvider, userPreferenceDbHelperProvider, userUtilsProvider));
    }

    @Override
    public AccountHelper accountHelper() {
        return accountHelperProvider.get();
    }

    @Override
    public AccountManager accountManager() {
        return accountManagerProvider.get();
    }

    @Override
    public UserSessionManager userSessionManager() {
        return userSessionManagerProvider.get();
    }

    @Override
    public Context context() {
        return contextProvider.get();
    }

    @Override
    public ContentResolver contentResolver() {
        return contentResolverProvider.get();
    }

    @Override
    public VtApiClient vtApiClient() {
        return vtApiClientProvider.get();
    }

    @Override
    public SyncHelper syncHelper() {
        return syncHelperProvider.get();
    }

    @Override
    public AccountPropertyUtil accountPropertyUtil() {
        return accountPropertyUtilProvider.get();
    }

    @Override
    public AppUtils appUtils() {
        return appUtilsProvider.get();
    }

    @Override
    public AssetSelectionUtil assetSelectionUtil() {
        return assetSelectionUtilProvider.get();
    }

    @Override
    public WorkOrderCheckInManager workOrderCheckInManager() {
        return workOrderCheckInManagerProvider.get();
    }

    @Override
    public VbusDataUtil vbusDataUtil() {
        return vbusDataUtilProvider.get();
    }

    @Override
    public DeviceManagerConnectionStatusDbHelper deviceManagerConnectionStatusDbHelper() {
        return deviceManagerConnectionStatusDbHelperProvider.get();
    }

    @Override
    public VtDevicePreferences devicePreferences() {
        return vtDevicePreferencesProvider.get();
    }

    @Override
    public DriverUtils driverUtils() {
        return driverUtilsProvider.get();
    }

    @Override
    public DvirUtil dvirUtil() {
        return dvirUtilProvider.get();
    }

    @Override
    public MediaFileUtil mediaFileUtil() {
        return mediaFileUtilProvider.get();
    }

    @Override
    public AssetUtil assetUtil() {
        return assetUtilProvider.get();
    }

    @Override
    public VtClock clock() {
        return clockProvider.get();
    }

    @Override
    public DeviceUtil deviceUtil() {
        return deviceUtilProvider.get();
    }

    @Override
    public NetworkUtil networkUtil() {
        return networkUtilProvider.get();
    }

    @Override
    public PdfUtil pdfUtil() {
        return pdfUtilProvider.get();
    }

    @Override
    public IntegrationPointsPublisher integrationPointsPublisher() {
        return integrationPointsPublisherProvider.get();
    }

    @Override
    public IntegrationPointsDvirHelper integrationPointsDvirHelper() {
        return integrationPointsDvirHelperProvider.get();
    }

    /**
     * Unlike the other accessors, this builds a new DatabaseCleanup on each call from the current
     * singletons instead of reading a cached instance.
     */
    @Override
    public DatabaseCleanup databaseCleanup() {
        return DatabaseCleanupFactory.newInstance(accountHelperProvider.get(), vbusDataDbHelperProvider.get(),
                driverDailyDbHelperProvider.get(), driverCalcDbHelperProvider.get(),
                driverDailyDocumentDbHelperProvider.get(), driverHistoryDbHelperProvider.get(),
                dvirDbHelperProvider.get(), dvirFormDbHelperProvider.get(), assetStatusDbHelperProvider.get(),
                syncHistoryDbHelperProvider.get(), terminalDbHelperProvider.get(), eldMalfunctionDbHelperProvider.get(),
                workOrderDbHelperProvider.get());
    }

    @Override
    public UserUtils userUtils() {
        return userUtilsProvider.get();
    }

    @Override
    public AssetDbHelper assetDbHelper() {
        return assetDbHelperProvider.get();
    }

    @Override
    public AssetSelectionDbHelper assetSelectionDbHelper() {
        return assetSelectionDbHelperProvider.get();
    }

    @Override
    public DriverDailyDbHelper driverDailyDbHelper() {
        return driverDailyDbHelperProvider.get();
    }

    @Override
    public DriverCalcDbHelper driverCalcDbHelper() {
        return driverCalcDbHelperProvider.get();
    }

    @Override
    public DriverDailyDocumentDbHelper driverDailyDocumentDbHelper() {
        return driverDailyDocumentDbHelperProvider.get();
    }

    @Override
    public DriverHistoryDbHelper driverHistoryDbHelper() {
        return driverHistoryDbHelperProvider.get();
    }

    @Override
    public DvirDbHelper dvirDbHelper() {
        return dvirDbHelperProvider.get();
    }

    @Override
    public DvirFormApi dvirFormApi() {
        return dvirFormApiProvider.get();
    }

    @Override
    public DvirFormDbHelper dvirFormDbHelper() {
        return dvirFormDbHelperProvider.get();
    }

    @Override
    public AssetStatusDbHelper assetStatusDbHelper() {
        return assetStatusDbHelperProvider.get();
    }

    @Override
    public DvirPointMediaDbHelper dvirPointMediaDbHelper() {
        return dvirPointMediaDbHelperProvider.get();
    }

    @Override
    public JobSiteDbHelper jobSiteDbHelper() {
        return jobSiteDbHelperProvider.get();
    }

    @Override
    public RequestDataMetricDbHelper requestDataMetricDbHelper() {
        return requestDataMetricDbHelperProvider.get();
    }

    @Override
    public UserPreferenceDbHelper userPreferenceDbHelper() {
        return userPreferenceDbHelperProvider.get();
    }

    @Override
    public UserDbHelper userDbHelper() {
        return userDbHelperProvider.get();
    }

    @Override
    public TerminalDbHelper terminalDbHelper() {
        return terminalDbHelperProvider.get();
    }

    @Override
    public WorkOrderDbHelper workOrderDbHelper() {
        return workOrderDbHelperProvider.get();
    }

    @Override
    public Analytics analytics() {
        return analyticsProvider.get();
    }

    /**
     * Fills the receiver's fields from the app-wide singletons; calling it again overwrites them
     * with the same instances.
     */
    @Override
    public void inject(AccountRemovedReceiver receiver) {
        injectAccountRemovedReceiver(receiver);
    }

    @Override
    public void inject(VtApplication application) {
        injectVtApplication(application);
    }

    @Override
    public void inject(SyncAdapter syncAdapter) {
        injectSyncAdapter(syncAdapter);
    }

    @Override
    public void inject(FcmService service) {
        injectFcmService(service);
    }

    /**
     * Each call returns a new builder and so a new subcomponent.
     */
    @Override
    public AuthenticatorComponent.Builder authenticatorComponentBuilder() {
        return new AuthenticatorComponentBuilder();
    }

    @Override
    public StartBreakComponent.Builder startBreakComponentBuilder() {
        return new StartBreakComponentBuilder();
    }

    @Override
    public DriverAuthenticationDialogComponent.Builder driverAuthenticationDialogComponentBuilder() {
        return new DriverAuthenticationDialogComponentBuilder();
    }

    @Override
    public DutyStatusChangeComponent.Builder dutyStatusChangeComponentBuilder() {
        return new DutyStatusChangeComponentBuilder();
    }

    @Override
    public DvirComponent.Builder dvirComponentBuilder() {
        return new DvirComponentBuilder();
    }

    @Override
    public EquipmentComponent.Builder equipmentComponentBuilder() {
        return new EquipmentComponentBuilder();
    }

    @Override
    public CountryCycleComponent.Builder countryCycleComponentBuilder() {
        return new CountryCycleComponentBuilder();
    }

    @Override
    public AuthenticatorActivityComponent.Builder authenticatorActivityComponentBuilder() {
        return new AuthenticatorActivityComponentBuilder();
    }

    /**
     * The order of these calls is not significant: each sets one field from a singleton. The user
     * session manager get() is safe only because its delegate is set during construction.
     */
    private AccountRemovedReceiver injectAccountRemovedReceiver(AccountRemovedReceiver receiver) {
        AccountRemovedReceiver_MembersInjector.injectLoggedInUserDbHelper(receiver, loggedInUserDbHelperProvider.get());
        AccountRemovedReceiver_MembersInjector.injectAccountHelper(receiver, accountHelperProvider.get());
        AccountRemovedReceiver_MembersInjector.injectUserSessionManager(receiver, userSessionManagerProvider.get());
        return receiver;
    }

    /**
     * Builds a new dispatching injector on every call, from the current injector factory
     * providers.
     */
    private VtApplication injectVtApplication(VtApplication application) {
        VtApplication_MembersInjector.injectWorkConfiguration(application, workConfigurationProvider.get());
        VtApplication_MembersInjector.injectAndroidInjector(application, dispatchingAndroidInjector());
        return application;
    }

    /**
     * Each sync injected here is a singleton, so every SyncAdapter instance shares the same sync
     * objects with the rest of the app.
     */
    private SyncAdapter injectSyncAdapter(SyncAdapter syncAdapter) {
        SyncAdapter_MembersInjector.injectAccountPropertySync(syncAdapter, accountPropertySyncProvider.get());
        SyncAdapter_MembersInjector.injectAssetSync(syncAdapter, assetSyncProvider.get());
        SyncAdapter_MembersInjector.injectDriverDailySync(syncAdapter, driverDailySyncProvider.get());
        SyncAdapter_MembersInjector.injectDriverDailyDocumentSync(syncAdapter, driverDailyDocumentSyncProvider.get());
        SyncAdapter_MembersInjector.injectDriverCalcSync(syncAdapter, driverCalcSyncProvider.get());
        SyncAdapter_MembersInjector.injectDriverHistorySync(syncAdapter, driverHistorySyncProvider.get());
        SyncAdapter_MembersInjector.injectDvirFormHistorySync(syncAdapter, dvirFormHistorySyncProvider.get());
        SyncAdapter_MembersInjector.injectDvirFormTemplateSync(syncAdapter, dvirFormTemplateSyncProvider.get());
        SyncAdapter_MembersInjector.injectDvirSync(syncAdapter, dvirSyncProvider.get());
        SyncAdapter_MembersInjector.injectAssetStatusSync(syncAdapter, assetStatusSyncProvider.get());
        SyncAdapter_MembersInjector.injectJobSiteSync(syncAdapter, jobSiteSyncProvider.get());
        SyncAdapter_MembersInjector.injectUserPreferenceSync(syncAdapter, userPreferenceSyncProvider.get());
        SyncAdapter_MembersInjector.injectTerminalSync(syncAdapter, terminalSyncProvider.get());
        SyncAdapter_MembersInjector.injectUserSync(syncAdapter, userSyncProvider.get());
        SyncAdapter_MembersInjector.injectEldMalfunctionSync(syncAdapter, eldMalfunctionSyncProvider.get());
        SyncAdapter_MembersInjector.injectWorkOrderSync(syncAdapter, workOrderSyncProvider.get());
        SyncAdapter_MembersInjector.injectAccountHelper(syncAdapter, accountHelperProvider.get());
        SyncAdapter_MembersInjector.injectAccountPropertyUtil(syncAdapter, accountPropertyUtilProvider.get());
        SyncAdapter_MembersInjector.injectDevicePreferences(syncAdapter, vtDevicePreferencesProvider.get());
        SyncAdapter_MembersInjector.injectUserDbHelper(syncAdapter, userDbHelperProvider.get());
        SyncAdapter_MembersInjector.injectTerminalDbHelper(syncAdapter, terminalDbHelperProvider.get());
        SyncAdapter_MembersInjector.injectUserUtils(syncAdapter, userUtilsProvider.get());
        SyncAdapter_MembersInjector.injectResources(syncAdapter, resourcesProvider.get());
        return syncAdapter;
    }

    private FcmService injectFcmService(FcmService service) {
        FcmService_MembersInjector.injectAccountHelper(service, accountHelperProvider.get());
        FcmService_MembersInjector.injectAppUtils(service, appUtilsProvider.get());
        FcmService_MembersInjector.injectDevicePreferences(service, vtDevicePreferencesProvider.get());
        FcmService_MembersInjector.injectLoggedInUserDbHelper(service, loggedInUserDbHelperProvider.get());
        FcmService_MembersInjector.injectRequestDataMetricDbHelper(service, requestDataMetricDbHelperProvider.get());
        FcmService_MembersInjector.injectSyncHelper(service, syncHelperProvider.get());
        return service;
    }

    /**
     * One object per VbusService injection. Its DoubleCheck providers are single-instance only
     * within this injector, so each injected VbusService gets its own HandlerThread, device
     * manager, processor, recorder and connection manager. The shared singletons are read from the
     * outer component.
     */
    private final class VbusServiceInjectorImpl implements VbusServiceModule.Injector {
        private Provider<IUserSession> userSessionProvider;
        private Provider<HandlerThread> handlerThreadProvider;
        private Provider<Handler> handlerProvider;
        private Provider<VbusDeviceManager> vbusDeviceManagerProvider;
        private Provider<VbusDataProcessor> vbusDataProcessorProvider;
        private Provider<VbusEventRecorder> vbusEventRecorderProvider;
        private Provider<VbusConnectionManager> vbusConnectionManagerProvider;

        private VbusServiceInjectorImpl(VbusService service) {
            initialize(service);
        }

        private void initialize(VbusService service) {
            // The user session object comes from the app-wide user session manager, and is
            // captured once per injector.
            userSessionProvider = DoubleCheck.provider(
                    VbusUserSessionFactory.create(AppComponentImpl.this.userSessionManagerProvider));
            handlerThreadProvider = DoubleCheck.provider(VbusHandlerThreadFactory.create());
            // Not wrapped in DoubleCheck, so every consumer gets a separate Handler; all of them
            // are built on the single HandlerThread of this injector.
            handlerProvider = VbusHandlerFactory.create(handlerThreadProvider);
            vbusDeviceManagerProvider = DoubleCheck.provider(VbusDeviceManagerFactory.create(
                    AppComponentImpl.this.contextProvider, AppComponentImpl.this.vtDevicePreferencesProvider,
                    userSessionProvider));
            vbusDataProcessorProvider = DoubleCheck.provider(VbusDataProcessorFactory.create(userSessionProvider,
                    AppComponentImpl.this.vbusDataDbHelperProvider, AppComponentImpl.this.vtDevicePreferencesProvider,
                    vbusDeviceManagerProvider, AppComponentImpl.this.assetStatusDbHelperProvider,
                    AppComponentImpl.this.clockProvider));
            vbusEventRecorderProvider = DoubleCheck.provider(VbusEventRecorderFactory.create(
                    AppComponentImpl.this.assetDbHelperProvider, AppComponentImpl.this.vbusDataDbHelperProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.assetStatusDbHelperProvider,
                    AppComponentImpl.this.clockProvider, AppComponentImpl.this.integrationPointsPublisherProvider,
                    AppComponentImpl.this.syncHelperProvider, AppComponentImpl.this.eldMalfunctionDbHelperProvider));
            // Must come last: it takes the handler, processor and recorder providers assigned
            // above.
            vbusConnectionManagerProvider = DoubleCheck.provider(VbusConnectionManagerFactory.create(
                    AppComponentImpl.this.contextProvider, AppComponentImpl.this.vtDevicePreferencesProvider,
                    handlerProvider, AppComponentImpl.this.sharedPreferencesProvider, userSessionProvider,
                    vbusDataProcessorProvider, vbusEventRecorderProvider));
        }

        @Override
        public void inject(VbusService service) {
            injectVbusService(service);
        }

        /**
         * The same HandlerThread instance that backs the connection manager's handler is handed to
         * the service.
         */
        private VbusService injectVbusService(VbusService service) {
            VbusService_MembersInjector.injectUserSessionManager(service,
                    AppComponentImpl.this.userSessionManagerProvider.get());
            VbusService_MembersInjector.injectUserSession(service, userSessionProvider.get());
            VbusService_MembersInjector.injectDevicePreferences(service,
                    AppComponentImpl.this.vtDevicePreferencesProvider.get());
            VbusService_MembersInjector.injectAssetUtil(service, AppComponentImpl.this.assetUtilProvider.get());
            VbusService_MembersInjector.injectClock(service, AppComponentImpl.this.clockProvider.get());
            VbusService_MembersInjector.injectUserUtils(service, AppComponentImpl.this.userUtilsProvider.get());
            VbusService_MembersInjector.injectVbusConnectionManager(service, vbusConnectionManagerProvider.get());
            VbusService_MembersInjector.injectHandlerThread(service, handlerThreadProvider.get());
            return service;
        }
    }

    /**
     * Rejects a null service with a NullPointerException before any injector state is built.
     */
    private final class VbusServiceInjectorFactory implements VbusServiceModule.Injector.Factory {
        @Override
        public VbusServiceModule.Injector create(VbusService service) {
            Preconditions.checkNotNull(service);
            return new VbusServiceInjectorImpl(service);
        }
    }

    /**
     * One object per VtService injection. All monitors and compliance tests here share one
     * HandlerThread, and a Handler built on it; a second VtService injection gets a new thread and
     * new monitors.
     */
    private final class VtServiceInjectorImpl implements VtServiceModule.Injector {
        private Provider<IUserSession> userSessionProvider;
        private Provider<HandlerThread> handlerThreadProvider;
        private Provider<Handler> handlerProvider;
        private Provider<CargoSecurementMonitor> cargoSecurementMonitorProvider;
        private Provider<DriverStatusMonitor> driverStatusMonitorProvider;
        private Provider<ViolationMonitor> violationMonitorProvider;
        private Provider<LocationManager> locationManagerProvider;
        private Provider<GpsTracker> gpsTrackerProvider;
        private Provider<ComplianceTest> assetStatusComplianceTestProvider;
        private Provider<ComplianceTest> fmcsaComplianceTestProvider;
        private Provider<ComplianceTest> vbusConnectionComplianceTestProvider;
        private Provider<ComplianceTest> driverHistoryComplianceTestProvider;
        private Provider<ComplianceTest> engineComplianceTestProvider;
        private Provider<ComplianceTest> positioningComplianceTestProvider;
        private Provider<Set<ComplianceTest>> complianceTestsProvider;
        private Provider<MalfunctionMonitor> malfunctionMonitorProvider;
        private Provider<IUserPreferenceUtil> userPreferenceUtilProvider;

        private VtServiceInjectorImpl(VtService service) {
            initialize(service);
        }

        private void initialize(VtService service) {
            userSessionProvider = DoubleCheck.provider(
                    VtServiceUserSessionFactory.create(AppComponentImpl.this.userSessionManagerProvider));
            handlerThreadProvider = DoubleCheck.provider(VtServiceHandlerThreadFactory.create());
            // Unscoped like the vbus handler: each monitor gets its own Handler on the same
            // HandlerThread.
            handlerProvider = VtServiceHandlerFactory.create(handlerThreadProvider);
            cargoSecurementMonitorProvider = DoubleCheck.provider(CargoSecurementMonitorFactory.create(
                    AppComponentImpl.this.contextProvider, AppComponentImpl.this.vtDevicePreferencesProvider,
                    AppComponentImpl.this.sharedPreferencesProvider, userSessionProvider, handlerProvider));
            driverStatusMonitorProvider = DoubleCheck.provider(DriverStatusMonitorFactory.create(
                    AppComponentImpl.this.contextProvider, AppComponentImpl.this.accountPropertyUtilProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.driverStatusSenderProvider,
                    AppComponentImpl.this.sharedPreferencesProvider, userSessionProvider, handlerProvider));
            violationMonitorProvider = DoubleCheck.provider(ViolationMonitorFactory.create(
                    AppComponentImpl.this.contextProvider, handlerProvider, userSessionProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.sharedPreferencesProvider));
            locationManagerProvider = DoubleCheck.provider(LocationManagerFactory.create(AppComponentImpl.this.contextProvider));
            gpsTrackerProvider = DoubleCheck.provider(GpsTrackerFactory.create(AppComponentImpl.this.userSessionManagerProvider,
                    AppComponentImpl.this.contextProvider, handlerProvider, userSessionProvider,
                    AppComponentImpl.this.assetStatusDbHelperProvider, AppComponentImpl.this.clockProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.sharedPreferencesProvider,
                    locationManagerProvider, AppComponentImpl.this.serviceNotificationUtilProvider,
                    AppComponentImpl.this.shortHaulCheckerProvider));
            assetStatusComplianceTestProvider = DoubleCheck.provider(AssetStatusComplianceTestFactory.create(
                    userSessionProvider, handlerProvider, AppComponentImpl.this.assetStatusDbHelperProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider));
            fmcsaComplianceTestProvider = DoubleCheck.provider(FmcsaComplianceTestFactory.create(
                    AppComponentImpl.this.accountPropertyUtilProvider, AppComponentImpl.this.vtDevicePreferencesProvider,
                    userSessionProvider, AppComponentImpl.this.fmcsaApiProvider, AppComponentImpl.this.networkUtilProvider,
                    AppComponentImpl.this.assetStatusDbHelperProvider, AppComponentImpl.this.clockProvider,
                    handlerProvider));
            vbusConnectionComplianceTestProvider = DoubleCheck.provider(VbusConnectionComplianceTestFactory.create(
                    userSessionProvider, handlerProvider, AppComponentImpl.this.assetStatusDbHelperProvider,
                    AppComponentImpl.this.clockProvider, AppComponentImpl.this.vtDevicePreferencesProvider));
            driverHistoryComplianceTestProvider = DoubleCheck.provider(DriverHistoryComplianceTestFactory.create(
                    userSessionProvider, handlerProvider, AppComponentImpl.this.assetStatusDbHelperProvider,
                    AppComponentImpl.this.driverHistoryDbHelperProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider));
            engineComplianceTestProvider = DoubleCheck.provider(EngineComplianceTestFactory.create(userSessionProvider,
                    handlerProvider, AppComponentImpl.this.assetStatusDbHelperProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider));
            positioningComplianceTestProvider = DoubleCheck.provider(PositioningComplianceTestFactory.create(
                    userSessionProvider, handlerProvider, AppComponentImpl.this.driverHistoryDbHelperProvider,
                    AppComponentImpl.this.assetStatusDbHelperProvider, AppComponentImpl.this.clockProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.syncHelperProvider));
            // Declares 6 single-element providers and 0 set providers. A new compliance test needs
            // its own addProvider call and the count raised, or the set is built with a wrong size
            // hint. Each get() builds a new set, but its elements are the scoped tests, so their
            // instances are the same.
            complianceTestsProvider = SetFactory.<ComplianceTest>builder(6, 0)
                    .addProvider(assetStatusComplianceTestProvider).addProvider(fmcsaComplianceTestProvider)
                    .addProvider(vbusConnectionComplianceTestProvider).addProvider(driverHistoryComplianceTestProvider)
                    .addProvider(engineComplianceTestProvider).addProvider(positioningComplianceTestProvider).build();
            // Every compliance test above must be assigned before this line, because the set is
            // handed to the monitor here.
            malfunctionMonitorProvider = DoubleCheck.provider(MalfunctionMonitorFactory.create(
                    AppComponentImpl.this.contextProvider, handlerProvider, userSessionProvider, complianceTestsProvider,
                    AppComponentImpl.this.vtDevicePreferencesProvider, AppComponentImpl.this.sharedPreferencesProvider));
            userPreferenceUtilProvider = DoubleCheck.provider(UserPreferenceUtilFactory.create(userSessionProvider));
        }

        @Override
        public void inject(VtService service) {
            injectVtService(service);
        }

        /**
         * The HandlerThread injected here is the same one behind every monitor's handler, so the
         * service controls the thread they all run on.
         */
        private VtService injectVtService(VtService service) {
            VtService_MembersInjector.injectCargoSecurementMonitor(service, cargoSecurementMonitorProvider.get());
            VtService_MembersInjector.injectDriverStatusMonitor(service, driverStatusMonitorProvider.get());
            VtService_MembersInjector.injectViolationMonitor(service, violationMonitorProvider.get());
            VtService_MembersInjector.injectGpsTracker(service, gpsTrackerProvider.get());
            VtService_MembersInjector.injectMalfunctionMonitor(service, malfunctionMonitorProvider.get());
            VtService_MembersInjector.injectUserPreferenceUtil(service, userPreferenceUtilProvider.get());
            VtService_MembersInjector.injectHandlerThread(service, handlerThreadProvider.get());
            return service;
        }
    }

    private final class VtServiceInjectorFactory implements VtServiceModule.Injector.Factory {
        @Override
        public VtServiceModule.Injector create(VtService service) {
            Preconditions.checkNotNull(service);
            return new VtServiceInjectorImpl(service);
        }
    }

    /**
     * Holds no state; the constructor argument is not kept, and injection only reads the shared
     * broadcast action handler.
     */
    private final class VtBroadcastReceiverInjectorImpl implements VtBroadcastReceiverModule.Injector {
        private VtBroadcastReceiverInjectorImpl(VtBroadcastReceiver receiver) {}

        @Override
        public void inject(VtBroadcastReceiver receiver) {
            injectVtBroadcastReceiver(receiver);
        }

        private VtBroadcastReceiver injectVtBroadcastReceiver(VtBroadcastReceiver receiver) {
            VtBroadcastReceiver_MembersInjector.injectBroadcastActionHandler(receiver,
                    AppComponentImpl.this.broadcastActionHandlerProvider.get());
            return receiver;
        }
    }

    private final class VtBroadcastReceiverInjectorFactory implements VtBroadcastReceiverModule.Injector.Factory {
        @Override
        public VtBroadcastReceiverModule.Injector create(VtBroadcastReceiver receiver) {
            Preconditions.checkNotNull(receiver);
            return new VtBroadcastReceiverInjectorImpl(receiver);
        }
    }

    private final class FmcsaTransferDialogInjectorImpl implements FmcsaTransferDialogModule.Injector {
        private FmcsaTransferDialogInjectorImpl(FmcsaTransferDialog dialog) {}

        @Override
        public void inject(FmcsaTransferDialog dialog) {
            injectFmcsaTransferDialog(dialog);
        }

        private FmcsaTransferDialog injectFmcsaTransferDialog(FmcsaTransferDialog dialog) {
            FmcsaTransferDialog_MembersInjector.injectAccountHelper(dialog, AppComponentImpl.this.accountHelperProvider.get());
            FmcsaTransferDialog_MembersInjector.injectDevicePreferences(dialog,
                    AppComponentImpl.this.vtDevicePreferencesProvider.get());
            FmcsaTransferDialog_MembersInjector.injectDriverHistoryDbHelper(dialog,
                    AppComponentImpl.this.driverHistoryDbHelperProvider.get());
            FmcsaTransferDialog_MembersInjector.injectFmcsaApi(dialog, AppComponentImpl.this.fmcsaApiProvider.get());
            FmcsaTransferDialog_MembersInjector.injectNetworkUtil(dialog, AppComponentImpl.this.networkUtilProvider.get());
            FmcsaTransferDialog_MembersInjector.injectUserDbHelper(dialog, AppComponentImpl.this.userDbHelperProvider.get());
            FmcsaTransferDialog_MembersInjector.injectUserUtils(dialog, AppComponentImpl.this.userUtilsProvider.get());
            return dialog;
        }
    }

    private final class FmcsaTransferDialogInjectorFactory implements FmcsaTransferDialogModule.Injector.Factory {
        @Override
        public FmcsaTransferDialogModule.Injector create(FmcsaTransferDialog dialog) {
            Preconditions.checkNotNull(dialog);
            return new FmcsaTransferDialogInjectorImpl(dialog);
        }
    }

    private final class MainActivityInjectorImpl implements MainActivityModule.Injector {
        private MainActivityInjectorImpl(MainActivity activity) {}

        @Override
        public void inject(MainActivity activity) {
            injectMainActivity(activity);
        }

        /**
         * The notification manager and view model factory are both app-wide singletons.
         */
        private MainActivity injectMainActivity(MainActivity activity) {
            MainActivity_MembersInjector.injectNotificationManager(activity,
                    AppComponentImpl.this.notificationManagerProvider.get());
            MainActivity_MembersInjector.injectViewModelFactory(activity, AppComponentImpl.this.viewModelFactoryProvider.get());
            return activity;
        }
    }

    private final class MainActivityInjectorFactory implements MainActivityModule.Injector.Factory {
        @Override
        public MainActivityModule.Injector create(MainActivity activity) {
            Preconditions.checkNotNull(activity);
            return new MainActivityInjectorImpl(activity);
        }
    }

    private final class ViewLogFragmentInjectorImpl implements ViewLogFragmentModule.Injector {
        private ViewLogFragmentInjectorImpl(ViewLogFragment fragment) {}

        @Override
        public void inject(ViewLogFragment fragment) {
            injectViewLogFragment(fragment);
        }

        private ViewLogFragment injectViewLogFragment(ViewLogFragment fragment) {
            ViewLogFragment_MembersInjector.injectViewModelFactory(fragment,
                    AppComponentImpl.this.viewModelFactoryProvider.get());
            return fragment;
        }
    }

    private final class ViewLogFragmentInjectorFactory implements ViewLogFragmentModule.Injector.Factory {
        @Override
        public ViewLogFragmentModule.Injector create(ViewLogFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new ViewLogFragmentInjectorImpl(fragment);
        }
    }

    private final class DriverLogFormDialogInjectorImpl implements DriverLogFormDialogModule.Injector {
        private DriverLogFormDialogInjectorImpl(DriverLogFormDialogFragment dialog) {}

        @Override
        public void inject(DriverLogFormDialogFragment dialog) {
            injectDriverLogFormDialogFragment(dialog);
        }

        private DriverLogFormDialogFragment injectDriverLogFormDialogFragment(DriverLogFormDialogFragment dialog) {
            DriverLogFormDialogFragment_MembersInjector.injectViewModelFactory(dialog,
                    AppComponentImpl.this.viewModelFactoryProvider.get());
            return dialog;
        }
    }

    private final class DriverLogFormDialogInjectorFactory implements DriverLogFormDialogModule.Injector.Factory {
        @Override
        public DriverLogFormDialogModule.Injector create(DriverLogFormDialogFragment dialog) {
            Preconditions.checkNotNull(dialog);
            return new DriverLogFormDialogInjectorImpl(dialog);
        }
    }

    /**
     * One per AuthenticatorActivity; the presenter and intent are cached for the life of this
     * component, not the app.
     */
    private final class AuthenticatorActivityComponentImpl implements AuthenticatorActivityComponent {
        private Provider<AuthenticatorActivity> activityProvider;
        private Provider<AuthenticatorContract.View> viewProvider;
        private Provider<Intent> intentProvider;
        private Provider<AuthenticatorContract.Presenter> presenterProvider;

        private AuthenticatorActivityComponentImpl(AuthenticatorActivity activity) {
            initialize(activity);
        }

        private void initialize(AuthenticatorActivity activity) {
            activityProvider = InstanceFactory.create(activity);
            // The raw cast uses the activity itself as the presenter's view, so the activity must
            // implement AuthenticatorContract.View or get() fails with a ClassCastException.
            viewProvider = DoubleCheck.provider((Provider) activityProvider);
            // The intent is derived from the activity and read once, the first time the presenter
            // is built.
            intentProvider = DoubleCheck.provider(AuthenticatorIntentFactory.create(activityProvider));
            presenterProvider = DoubleCheck.provider(AuthenticatorPresenterFactory.create(
                    AppComponentImpl.this.contextProvider, AppComponentImpl.this.accountCreatorProvider,
                    AppComponentImpl.this.accountHelperProvider, AppComponentImpl.this.accountPropertyApiProvider,
                    AppComponentImpl.this.accountPropertyUtilProvider, AppComponentImpl.this.userSessionManagerProvider,
                    viewProvider, AppComponentImpl.this.vtDevicePreferencesProvider, intentProvider,
                    AppComponentImpl.this.schedulerProviderProvider));
        }

        @Override
        public void inject(AuthenticatorActivity activity) {
            injectAuthenticatorActivity(activity);
        }

        private AuthenticatorActivity injectAuthenticatorActivity(AuthenticatorActivity activity) {
            AuthenticatorActivity_MembersInjector.injectPresenter(activity, presenterProvider.get());
            AuthenticatorActivity_MembersInjector.injectDevicePreferences(activity,
                    AppComponentImpl.this.vtDevicePreferencesProvider.get());
            AuthenticatorActivity_MembersInjector.injectNetworkUtil(activity, AppComponentImpl.this.networkUtilProvider.get());
            AuthenticatorActivity_MembersInjector.injectVtApiClient(activity, AppComponentImpl.this.vtApiClientProvider.get());
            return activity;
        }
    }

    private final class AuthenticatorActivityComponentBuilder implements AuthenticatorActivityComponent.Builder {
        private AuthenticatorActivity activity;

        @Override
        public AuthenticatorActivityComponentBuilder activity(AuthenticatorActivity activity) {
            // Throws on null straight away instead of when build() runs.
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public AuthenticatorActivityComponent build() {
            // Throws an IllegalStateException if activity(...) was never called.
            Preconditions.checkBuilderRequirement(activity, AuthenticatorActivity.class);
            return new AuthenticatorActivityComponentImpl(activity);
        }
    }

    /**
     * The dialog argument is not used; the presenter depends only on app-wide objects and is
     * cached per component.
     */
    private final class CountryCycleComponentImpl implements CountryCycleComponent {
        private Provider<CountryCycleContract.Presenter> presenterProvider;

        private CountryCycleComponentImpl(CountryCycleSelectorDialog dialog) {
            initialize(dialog);
        }

        private void initialize(CountryCycleSelectorDialog dialog) {
            presenterProvider = DoubleCheck.provider(CountryCyclePresenterFactory.create(AppComponentImpl.this.contextProvider,
                    AppComponentImpl.this.userSessionManagerProvider, AppComponentImpl.this.clockProvider));
        }

        @Override
        public void inject(CountryCycleSelectorDialog dialog) {
            injectCountryCycleSelectorDialog(dialog);
        }

        private CountryCycleSelectorDialog injectCountryCycleSelectorDialog(CountryCycleSelectorDialog dialog) {
            CountryCycleSelectorDialog_MembersInjector.injectPresenter(dialog, presenterProvider.get());
            return dialog;
        }
    }

    private final class CountryCycleComponentBuilder implements CountryCycleComponent.Builder {
        private CountryCycleSelectorDialog dialog;

        @Override
        public CountryCycleComponentBuilder dialog(CountryCycleSelectorDialog dialog) {
            this.dialog = Preconditions.checkNotNull(dialog);
            return this;
        }

        @Override
        public CountryCycleComponent build() {
            Preconditions.checkBuilderRequirement(dialog, CountryCycleSelectorDialog.class);
            return new CountryCycleComponentImpl(dialog);
        }
    }

    private final class EquipmentComponentImpl implements EquipmentComponent {
        private Provider<EquipmentFragment> fragmentProvider;
        private Provider<EquipmentContract.View> viewProvider;
        private Provider<EquipmentContract.Presenter> presenterProvider;

        private EquipmentComponentImpl(EquipmentFragment fragment) {
            initialize(fragment);
        }

        private void initialize(EquipmentFragment fragment) {
            fragmentProvider = InstanceFactory.create(fragment);
            // The raw cast requires EquipmentFragment to implement EquipmentContract.View,
            // otherwise building the presenter fails with a ClassCastException.
            viewProvider = DoubleCheck.provider((Provider) fragmentProvider);
            presenterProvider = DoubleCheck.provider(EquipmentPresenterFactory.create(viewProvider,
                    AppComponentImpl.this.userSessionManagerProvider, AppComponentImpl.this.contentResolverProvider,
                    AppComponentImpl.this.assetUtilProvider, AppComponentImpl.this.schedulerProviderProvider,
                    AppComponentImpl.this.syncHelperProvider));
        }

        @Override
        public void inject(EquipmentFragment fragment) {
            injectEquipmentFragment(fragment);
        }

        private EquipmentFragment injectEquipmentFragment(EquipmentFragment fragment) {
            EquipmentFragment_MembersInjector.injectPresenter(fragment, presenterProvider.get());
            return fragment;
        }
    }

    private final class EquipmentComponentBuilder implements EquipmentComponent.Builder {
        private EquipmentFragment fragment;

        @Override
        public EquipmentComponentBuilder fragment(EquipmentFragment fragment) {
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public EquipmentComponent build() {
            Preconditions.checkBuilderRequirement(fragment, EquipmentFragment.class);
            return new EquipmentComponentImpl(fragment);
        }
    }

    private final class DvirComponentImpl implements DvirComponent {
        private Provider<DvirFragment> fragmentProvider;
        private Provider<DvirContract.View> viewProvider;
        private Provider<DvirContract.Presenter> presenterProvider;

        private DvirComponentImpl(DvirFragment fragment) {
            initialize(fragment);
        }

        private void initialize(DvirFragment fragment) {
            fragmentProvider = InstanceFactory.create(fragment);
            // The raw cast requires DvirFragment to implement DvirContract.View, otherwise
            // building the presenter fails with a ClassCastException.
            viewProvider = DoubleCheck.provider((Provider) fragmentProvider);
            presenterProvider = DoubleCheck.provider(DvirPresenterFactory.create(AppComponentImpl.this.contextProvider,
                    viewProvider, AppComponentImpl.this.dvirPdfApiProvider, AppComponentImpl.this.assetUtilProvider,
                    AppComponentImpl.this.networkUtilProvider, AppComponentImpl.this.schedulerProviderProvider,
                    AppComponentImpl.this.userUtilsProvider));
        }

        @Override
        public void inject(DvirFragment fragment) {
            injectDvirFragment(fragment);
        }

        private DvirFragment injectDvirFragment(DvirFragment fragment) {
            DvirFragment_MembersInjector.injectPresenter(fragment, presenterProvider.get());
            return fragment;
        }
    }

    private final class DvirComponentBuilder implements DvirComponent.Builder {
        private DvirFragment fragment;

        @Override
        public DvirComponentBuilder fragment(DvirFragment fragment) {
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public DvirComponent build() {
            Preconditions.checkBuilderRequirement(fragment, DvirFragment.class);
            return new DvirComponentImpl(fragment);
        }
    }

    private final class DutyStatusChangeComponentImpl implements DutyStatusChangeComponent {
        private Provider<DutyStatusChangeModel> modelProvider;
        private Provider<DutyStatusChangeDialog> dialogProvider;
        private Provider<DutyStatusChangeContract.View> viewProvider;
        private Provider<DutyStatusChangeContract.Presenter> presenterProvider;

        private DutyStatusChangeComponentImpl(DutyStatusChangeDialog dialog) {
            initialize(dialog);
        }

        private void initialize(DutyStatusChangeDialog dialog) {
            // The model is cached per component, so the dialog and its presenter share the same
            // model instance.
            modelProvider = DoubleCheck.provider(DutyStatusChangeModelFactory.create());
            dialogProvider = InstanceFactory.create(dialog);
            // The raw cast requires DutyStatusChangeDialog to implement
            // DutyStatusChangeContract.View.
            viewProvider = DoubleCheck.provider((Provider) dialogProvider);
            presenterProvider = DoubleCheck.provider(DutyStatusChangePresenterFactory.create(viewProvider, modelProvider,
                    AppComponentImpl.this.clockProvider, AppComponentImpl.this.appComponentProvider));
        }

        @Override
        public void inject(DutyStatusChangeDialog dialog) {
            injectDutyStatusChangeDialog(dialog);
        }

        private DutyStatusChangeDialog injectDutyStatusChangeDialog(DutyStatusChangeDialog dialog) {
            // The model is injected before the presenter; both calls return the cached instances,
            // so the order has no effect on which objects are shared.
            DutyStatusChangeDialog_MembersInjector.injectModel(dialog, modelProvider.get());
            DutyStatusChangeDialog_MembersInjector.injectPresenter(dialog, presenterProvider.get());
            return dialog;
        }
    }

    private final class DutyStatusChangeComponentBuilder implements DutyStatusChangeComponent.Builder {
        private DutyStatusChangeDialog dialog;

        @Override
        public DutyStatusChangeComponentBuilder dialog(DutyStatusChangeDialog dialog) {
            this.dialog = Preconditions.checkNotNull(dialog);
            return this;
        }

        @Override
        public DutyStatusChangeComponent build() {
            Preconditions.checkBuilderRequirement(dialog, DutyStatusChangeDialog.class);
            return new DutyStatusChangeComponentImpl(dialog);
        }
    }

    /**
     * Holds no state; every injection reads singletons, except the server authenticator, which is
     * new for each injection.
     */
    private final class DriverAuthenticationDialogComponentImpl implements DriverAuthenticationDialogComponent {
        private DriverAuthenticationDialogComponentImpl(DriverAuthenticationDialog dialog) {}

        @Override
        public void inject(DriverAuthenticationDialog dialog) {
            injectDriverAuthenticationDialog(dialog);
        }

        private DriverAuthenticationDialog injectDriverAuthenticationDialog(DriverAuthenticationDialog dialog) {
            DriverAuthenticationDialog_MembersInjector.injectAccountHelper(dialog,
                    AppComponentImpl.this.accountHelperProvider.get());
            DriverAuthenticationDialog_MembersInjector.injectUserUtils(dialog, AppComponentImpl.this.userUtilsProvider.get());
            // Gets its own ServerAuthenticator instance, not shared with other callers.
            DriverAuthenticationDialog_MembersInjector.injectServerAuthenticator(dialog,
                    AppComponentImpl.this.serverAuthenticator());
            return dialog;
        }
    }

    private final class DriverAuthenticationDialogComponentBuilder implements DriverAuthenticationDialogComponent.Builder {
        private DriverAuthenticationDialog dialog;

        @Override
        public DriverAuthenticationDialogComponentBuilder dialog(DriverAuthenticationDialog dialog) {
            this.dialog = Preconditions.checkNotNull(dialog);
            return this;
        }

        @Override
        public DriverAuthenticationDialogComponent build() {
            Preconditions.checkBuilderRequirement(dialog, DriverAuthenticationDialog.class);
            return new DriverAuthenticationDialogComponentImpl(dialog);
        }
    }

    private final class StartBreakComponentImpl implements StartBreakComponent {
        private Provider<StartBreakContract.Presenter> presenterProvider;

        private StartBreakComponentImpl(StartBreakDialog dialog) {
            initialize(dialog);
        }

        private void initialize(StartBreakDialog dialog) {
            presenterProvider = DoubleCheck.provider(StartBreakPresenterFactory.create(
                    AppComponentImpl.this.userSessionManagerProvider, AppComponentImpl.this.driverUtilsProvider,
                    AppComponentImpl.this.eventBusProvider, AppComponentImpl.this.clockProvider));
        }

        @Override
        public void inject(StartBreakDialog dialog) {
            injectStartBreakDialog(dialog);
        }

        private StartBreakDialog injectStartBreakDialog(StartBreakDialog dialog) {
            StartBreakDialog_MembersInjector.injectPresenter(dialog, presenterProvider.get());
            return dialog;
        }
    }

    private final class StartBreakComponentBuilder implements StartBreakComponent.Builder {
        private StartBreakDialog dialog;

        @Override
        public StartBreakComponentBuilder dialog(StartBreakDialog dialog) {
            this.dialog = Preconditions.checkNotNull(dialog);
            return this;
        }

        @Override
        public StartBreakComponent build() {
            Preconditions.checkBuilderRequirement(dialog, StartBreakDialog.class);
            return new StartBreakComponentImpl(dialog);
        }
    }

    /**
     * Stateless; both injections read app-wide objects. LoginTaskActivityDialog gets a new
     * AccountCreator each time and AuthenticatorService a new ServerAuthenticator.
     */
    private final class AuthenticatorComponentImpl implements AuthenticatorComponent {
        @Override
        public void inject(LoginTaskActivityDialog dialog) {
            injectLoginTaskActivityDialog(dialog);
        }

        @Override
        public void inject(AuthenticatorService service) {
            injectAuthenticatorService(service);
        }

        private LoginTaskActivityDialog injectLoginTaskActivityDialog(LoginTaskActivityDialog dialog) {
            // Builds a fresh AccountCreator, and with it a fresh ServerAuthenticator, for each
            // dialog injection.
            LoginTaskActivityDialog_MembersInjector.injectAccountCreator(dialog, AppComponentImpl.this.accountCreator());
            LoginTaskActivityDialog_MembersInjector.injectAccountHelper(dialog,
                    AppComponentImpl.this.accountHelperProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectAccountPropertyUtil(dialog,
                    AppComponentImpl.this.accountPropertyUtilProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectAppUtils(dialog, AppComponentImpl.this.appUtilsProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectDevicePreferences(dialog,
                    AppComponentImpl.this.vtDevicePreferencesProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectNetworkUtil(dialog, AppComponentImpl.this.networkUtilProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectTerminalDbHelper(dialog,
                    AppComponentImpl.this.terminalDbHelperProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectUserUtils(dialog, AppComponentImpl.this.userUtilsProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectLoggedInUserDbHelper(dialog,
                    AppComponentImpl.this.loggedInUserDbHelperProvider.get());
            LoginTaskActivityDialog_MembersInjector.injectBroadcastActionHandler(dialog,
                    AppComponentImpl.this.broadcastActionHandlerProvider.get());
            return dialog;
        }

        private AuthenticatorService injectAuthenticatorService(AuthenticatorService service) {
            AuthenticatorService_MembersInjector.injectAccountHelper(service,
                    AppComponentImpl.this.accountHelperProvider.get());
            AuthenticatorService_MembersInjector.injectAccountManager(service,
                    AppComponentImpl.this.accountManagerProvider.get());
            AuthenticatorService_MembersInjector.injectUserSessionManager(service,
                    AppComponentImpl.this.userSessionManagerProvider.get());
            AuthenticatorService_MembersInjector.injectServerAuthenticator(service,
                    AppComponentImpl.this.serverAuthenticator());
            return service;
        }
    }

    /**
     * Needs no seed instance, so build() always succeeds.
     */
    private final class AuthenticatorComponentBuilder implements AuthenticatorComponent.Builder {
        @Override
        public AuthenticatorComponent build() {
            return new AuthenticatorComponentImpl();
        }
    }

    /**
     * Static, because it must exist before any component does.
     */
    private static final class AppComponentBuilder implements AppComponent.Builder {
        private VtApplication application;

        @Override
        public AppComponentBuilder application(VtApplication application) {
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public AppComponent build() {
            Preconditions.checkBuilderRequirement(application, VtApplication.class);
            // The constructor runs the whole setup, so all cycles are closed before the component
            // is returned.
            return new AppComponentImpl(application);
        }
    }
}
