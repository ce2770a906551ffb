/*
 * Static factory methods that assemble the app's object graph: each takes its dependencies as
 * parameters and either builds one object or fetches it from Android (preferences, resources,
 * system services, the account manager). The lowest layer comes straight from a Context, such as
 * SharedPreferences and AccountManager. The next layer wraps it: VtDevicePreferences and
 * AccountHelper, then SyncHelper and AccountPropertyReader. The large managers and factories on
 * top take those. ViewModels sit at the end and draw on UserSessionManager, often only its
 * foreground session. Where two objects need each other, one of them receives a Provider instead
 * of the instance, so neither has to exist before the other is built.
 */
package com.solnonia.vtlib.di.providers;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider.Factory;

import com.solnonia.geospatial.StateBoundariesUtil;
import com.solnonia.drivertraq.dialogs.DriverLogFormViewModel;
import com.solnonia.drivertraq.viewlog.DriverHistoryEditor;
import com.solnonia.hos.exemptions.ShortHaulChecker;
import com.solnonia.hos_integration.util.IntegrationPointsDvirHelper;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.hvat.main_activity.SplashFragmentViewModel;
import com.solnonia.hvat.workorder.WorkOrderCheckInManager;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.api.AccountDetailsRequest;
import com.solnonia.vtlib.api.AccountPropertyRequest;
import com.solnonia.vtlib.api.AssetStatusRequest;
import com.solnonia.vtlib.api.MessagingTokenApi;
import com.solnonia.vtlib.api.MyUserApi;
import com.solnonia.vtlib.api.UserApi;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.authentication.authenticator.ServerAuthenticator;
import com.solnonia.vtlib.viewmodel.HosAlgorithmManagerFactory;
import com.solnonia.vtlib.viewmodel.ReceiverFactory;
import com.solnonia.vtlib.viewmodel.UserSessionFactory;
import com.solnonia.vtlib.viewmodel.ViewModelFactory;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.form.dailylog.PdfUtil;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dvir.DvirAreaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.provider.dao.VtAccountMapper;
import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.scheduler.RxSchedulerProvider;
import com.solnonia.vtlib.scheduler.SchedulerProvider;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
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
import com.solnonia.vtlib.util.VbusStateHandler;
import com.solnonia.vtlib.work.SyncWorkScheduler;
import com.solnonia.vtlib.work.workers.AccountDataCleanup;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Abstract and holding only static methods, so it is used through those methods and never
 * instantiated; every method returns a fresh object except where it delegates to an Android or
 * library lookup.
 */
public abstract class AppModule {

    /**
     * Returns the package's default preferences file. The SharedPreferences parameter of
     * provideDevicePreferences and provideUserSessionManager is meant to be fed from here, so
     * device settings and session state read and write one store.
     */
    static SharedPreferences provideSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Resources come from the given Context, so configuration such as locale is the one in force
     * for that Context when this runs.
     */
    static Resources provideResources(Context context) {
        return context.getResources();
    }

    /**
     * Plain constructor forwarding in the same order as the parameters. UserSessionFactory pulls
     * in HosAlgorithmManagerFactory, which needs DriverDailyManager, AppUtils and others, so
     * asking for this manager builds most of the graph.
     */
    static UserSessionManager provideUserSessionManager(
            Context context,
            AccountPropertyRequest accountPropertyRequest,
            AccountHelper accountHelper,
            AccountPropertyReader accountPropertyReader,
            AppUtils appUtils,
            AssetStatusSync assetStatusSync,
            DriverDailyManager driverDailyManager,
            DriverHistoryProvider driverHistoryProvider,
            AssetManager assetManager,
            EventFactory eventFactory,
            IntegrationPointsPublisher integrationPointsPublisher,
            VtAccountMapper vtAccountMapper,
            SharedPreferences sharedPreferences,
            SyncHelper syncHelper,
            UserDbHelper userDbHelper,
            UserSessionFactory userSessionFactory,
            VtDevicePreferences devicePreferences) {
        return new UserSessionManager(
                context,
                accountPropertyRequest,
                accountHelper,
                accountPropertyReader,
                appUtils,
                assetStatusSync,
                driverDailyManager,
                driverHistoryProvider,
                assetManager,
                eventFactory,
                integrationPointsPublisher,
                vtAccountMapper,
                sharedPreferences,
                syncHelper,
                userDbHelper,
                userSessionFactory,
                devicePreferences);
    }

    /**
     * AccountPropertyReader gets its rows from AccountPropertyDbHelper and takes the Gson instance
     * as a parameter rather than creating one.
     */
    static AccountPropertyReader provideAccountPropertyReader(Context context, AccountPropertyDbHelper accountPropertyDbHelper, com.google.gson.Gson gson) {
        return new AccountPropertyReader(context, accountPropertyDbHelper, gson);
    }

    /**
     * AppUtils reaches work orders, assets and the event bus through these collaborators, so
     * anything depending on AppUtils transitively depends on all of them.
     */
    static AppUtils provideAppUtils(
            Context context,
            WorkOrderCheckInManager workOrderCheckInManager,
            VtDevicePreferences devicePreferences,
            AssetManager assetManager,
            EventBus eventBus,
            EventFactory eventFactory) {
        return new AppUtils(
                context,
                workOrderCheckInManager,
                devicePreferences,
                assetManager,
                eventBus,
                eventFactory);
    }

    /**
     * AccountCreator needs UserSessionManager, so the whole session graph must be buildable before
     * an account can be created.
     */
    static AccountCreator provideAccountCreator(
            Context context,
            AccountHelper accountHelper,
            UserSessionManager userSessionManager,
            VtDevicePreferences devicePreferences,
            AccountDetailsRequest accountDetailsRequest,
            AccountPropertyRequest accountPropertyRequest,
            MyUserApi myUserApi,
            UserApi userApi,
            UserDbHelper userDbHelper,
            ServerAuthenticator serverAuthenticator,
            SyncHelper syncHelper) {
        return new AccountCreator(
                context,
                accountHelper,
                userSessionManager,
                devicePreferences,
                accountDetailsRequest,
                accountPropertyRequest,
                myUserApi,
                userApi,
                userDbHelper,
                serverAuthenticator,
                syncHelper);
    }

    /**
     * The Context is used only to read the login and EULA-acceptance endpoint strings once, here;
     * the authenticator itself never receives the Context, and later resource changes are not
     * seen.
     */
    static ServerAuthenticator provideServerAuthenticator(
            Context context,
            AppUtils appUtils,
            VtHttpClient vtHttpClient) {
        // Argument order is appUtils, client, login path, EULA path; both paths are Strings, so
        // swapping them compiles but sends requests to the wrong endpoint.
        return new ServerAuthenticator(
                appUtils,
                vtHttpClient,
                context.getResources().getString(R.string.api_login),
                context.getResources().getString(R.string.api_accept_eula));
    }

    /**
     * AssetStatusSync combines the local asset and asset-status stores with the remote
     * AssetStatusRequest.
     */
    static AssetStatusSync provideAssetStatusSync(
            Context context,
            AssetProvider assetProvider,
            AssetStatusDbHelper assetStatusDbHelper,
            AssetStatusRequest assetStatusRequest) {
        return new AssetStatusSync(
                context,
                assetProvider,
                assetStatusDbHelper,
                assetStatusRequest);
    }

    /**
     * WorkOrderCheckInManager pairs the work-order store with the check-in/out store; AppUtils
     * takes it as a dependency.
     */
    static WorkOrderCheckInManager provideWorkOrderCheckInManager(
            WorkOrderProvider workOrderProvider,
            WorkOrderCheckInOutProvider workOrderCheckInOutProvider) {
        return new WorkOrderCheckInManager(workOrderProvider, workOrderCheckInOutProvider);
    }

    static EmailUtil provideEmailUtil(Context context) {
        return new EmailUtil(context);
    }

    /**
     * EventBus.getDefault returns the process-wide default bus, so every caller shares one bus no
     * matter how many times this is invoked.
     */
    static EventBus provideEventBus() {
        return EventBus.getDefault();
    }

    /**
     * EventFactory has a no-argument constructor, so each call yields an independent instance with
     * no shared configuration.
     */
    static EventFactory provideEventFactory() {
        return new EventFactory();
    }

    static LocationSettingsChecker provideLocationSettingsChecker(Context context) {
        return new LocationSettingsChecker(context);
    }

    /**
     * ShortHaulChecker reads terminal data through TerminalMapper and user data through UserUtils.
     */
    static ShortHaulChecker provideShortHaulChecker(
            Context context,
            TerminalMapper terminalMapper,
            UserUtils userUtils) {
        return new ShortHaulChecker(
                context,
                terminalMapper,
                userUtils);
    }

    static StateBoundariesUtil provideStateBoundariesUtil(
            Context context,
            SchedulerProvider schedulerProvider) {
        // The constructor takes the scheduler first and the Resources second, the reverse of this
        // method's parameter order.
        return new StateBoundariesUtil(schedulerProvider, context.getResources());
    }

    /**
     * VbusStateHandler depends on UserSessionManager, DriverDailyManager and DriverStatusSender,
     * so vehicle-bus handling is built on top of the full session graph.
     */
    static VbusStateHandler provideVbusStateHandler(
            Context context,
            UserSessionManager userSessionManager,
            AccountPropertyReader accountPropertyReader,
            DriverDailyManager driverDailyManager,
            DriverStatusSender driverStatusSender,
            EventFactory eventFactory,
            StateBoundariesUtil stateBoundariesUtil,
            SyncHelper syncHelper) {
        return new VbusStateHandler(
                context,
                userSessionManager,
                accountPropertyReader,
                driverDailyManager,
                driverStatusSender,
                eventFactory,
                stateBoundariesUtil,
                syncHelper);
    }

    static MediaDownloader provideMediaDownloader(Context context, VtHttpClient vtHttpClient) {
        // The media endpoint path is read from resources once, at construction, and handed to the
        // downloader with the shared HTTP client.
        return new MediaDownloader(context.getString(R.string.api_media), vtHttpClient);
    }

    /**
     * UserUtils reads users through UserDbHelper and accounts through AccountHelper.
     */
    static UserUtils provideUserUtils(
            UserDbHelper userDbHelper,
            AccountHelper accountHelper) {
        return new UserUtils(userDbHelper, accountHelper);
    }

    static VtDevicePreferences provideDevicePreferences(Context context, SharedPreferences sharedPreferences) {
        // VtDevicePreferences receives the package name alongside Resources and the preferences
        // store.
        return new VtDevicePreferences(
                context.getResources(),
                context.getPackageName(),
                sharedPreferences);
    }

    /**
     * AssetManager gets a Provider for DriverDailyManager, while provideDriverDailyManager below
     * needs an AssetManager directly. The Provider lets AssetManager be built first and obtain the
     * DriverDailyManager later, so the two can be constructed even though each refers to the
     * other.
     */
    static AssetManager provideAssetManager(
            AssetProvider assetProvider,
            DvirFormDbHelper dvirFormDbHelper,
            EventFactory eventFactory,
            SyncHelper syncHelper,
            Provider<DriverDailyManager> driverDailyManagerProvider) {
        return new AssetManager(
                assetProvider,
                dvirFormDbHelper,
                eventFactory,
                syncHelper,
                driverDailyManagerProvider);
    }

    /**
     * Takes AssetManager directly; the cycle with AssetManager is broken on the AssetManager side
     * by its Provider parameter.
     */
    static DriverDailyManager provideDriverDailyManager(
            Context context,
            AccountPropertyReader accountPropertyReader,
            EmailUtil emailUtil,
            AssetManager assetManager,
            PdfUtil pdfUtil,
            UserUtils userUtils,
            SyncHelper syncHelper,
            EldMalfunctionDao eldMalfunctionDao,
            DriverDailyProvider driverDailyProvider) {
        return new DriverDailyManager(
                context,
                accountPropertyReader,
                emailUtil,
                assetManager,
                pdfUtil,
                userUtils,
                syncHelper,
                eldMalfunctionDao,
                driverDailyProvider);
    }

    static ConnectivityManager provideConnectivityManager(Context context) {
        // getSystemService returns Object, so the cast to ConnectivityManager is needed; the
        // service name and cast type must match.
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static WifiManager provideWifiManager(Context context) {
        // The WifiManager is fetched from the application context rather than the given one, so
        // the long-lived service is not tied to a shorter-lived Context such as an Activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * NetworkStatusChecker is built from the two system services provided just above.
     */
    static NetworkStatusChecker provideNetworkStatusChecker(
            ConnectivityManager connectivityManager,
            WifiManager wifiManager) {
        return new NetworkStatusChecker(connectivityManager, wifiManager);
    }

    /**
     * AccountPropertyReader and UserSessionManager arrive as Providers, so DvirManager resolves
     * them only when it calls get(), not while it is being constructed.
     */
    static DvirManager provideDvirManager(
            Context context,
            EmailUtil emailUtil,
            UserUtils userUtils,
            SyncHelper syncHelper,
            DvirAreaDbHelper dvirAreaDbHelper,
            DvirDbHelper dvirDbHelper,
            DvirFormDbHelper dvirFormDbHelper,
            DvirPointProvider dvirPointProvider,
            VtDevicePreferences devicePreferences,
            Provider<AccountPropertyReader> accountPropertyReaderProvider,
            Provider<UserSessionManager> userSessionManagerProvider,
            AppUtils appUtils) {
        return new DvirManager(
                context,
                emailUtil,
                userUtils,
                syncHelper,
                dvirAreaDbHelper,
                dvirDbHelper,
                dvirFormDbHelper,
                dvirPointProvider,
                devicePreferences,
                accountPropertyReaderProvider,
                userSessionManagerProvider,
                appUtils);
    }

    static PdfUtil providePdfUtil(Context context) {
        // The about-summary string is read once and passed to PdfUtil as its version text.
        String aboutVersion = context.getResources().getString(R.string.app_about_summary);
        return new PdfUtil(aboutVersion);
    }

    /**
     * ConnectionDurationCalculator works from the stored device-manager connection-status records.
     */
    static ConnectionDurationCalculator provideConnectionDurationCalculator(
            DeviceManagerConnectionStatusDbHelper deviceManagerConnectionStatusDbHelper) {
        return new ConnectionDurationCalculator(deviceManagerConnectionStatusDbHelper);
    }

    static IntegrationPointsPublisher provideIntegrationPublisher(
            Context context,
            AssetManager assetManager,
            VtDevicePreferences devicePreferences) {

        // The publisher uses AssetManager and device preferences, and in turn feeds
        // UserSessionManager, HosAlgorithmManagerFactory and ReceiverFactory.
        return new IntegrationPointsPublisher(context, assetManager, devicePreferences);
    }

    static IntegrationPointsDvirHelper provideIntegrationPointsDvirHelper(
            DvirFormDbHelper dvirFormDbHelper,
            DvirManager dvirManager,
            AssetManager assetManager) {
        // Needs a fully built DvirManager, so the DvirManager's own dependencies must be available
        // first.
        return new IntegrationPointsDvirHelper(dvirFormDbHelper, dvirManager, assetManager);
    }

    /**
     * SyncHelper depends only on Context and AccountHelper, which keeps it low in the graph; a
     * large number of the other providers here take it.
     */
    static SyncHelper provideSyncHelper(Context context, AccountHelper accountHelper) {
        return new SyncHelper(context, accountHelper);
    }

    static AccountManager provideAccountManager(Context context) {
        // AccountManager.get returns the system account manager for the Context; AccountHelper and
        // the worker factory receive it.
        return AccountManager.get(context);
    }

    static AccountHelper provideAccountHelper(Context context, AccountManager accountManager) {
        return new AccountHelper(context, accountManager);
    }

    /**
     * HosAlgorithmManagerFactory bundles daily, history and calculation stores with the status
     * sender and integration publisher; UserSessionFactory takes it to create sessions.
     */
    static HosAlgorithmManagerFactory provideHosAlgorithmManagerFactory(
            Context context,
            SyncHelper syncHelper,
            AccountPropertyReader accountPropertyReader,
            AppUtils appUtils,
            VtDevicePreferences devicePreferences,
            DriverDailyManager driverDailyManager,
            DriverDailyProvider driverDailyProvider,
            DriverHistoryProvider driverHistoryProvider,
            DriverCalcDbHelper driverCalcDbHelper,
            DriverStatusSender driverStatusSender,
            EventFactory eventFactory,
            IntegrationPointsPublisher integrationPointsPublisher) {

        return new HosAlgorithmManagerFactory(
                context,
                syncHelper,
                accountPropertyReader,
                appUtils,
                devicePreferences,
                driverDailyManager,
                driverDailyProvider,
                driverHistoryProvider,
                driverCalcDbHelper,
                driverStatusSender,
                eventFactory,
                integrationPointsPublisher);
    }

    /**
     * UserSessionFactory combines account access, user preferences, account properties, Resources
     * and the HOS factory; UserSessionManager consumes it.
     */
    static UserSessionFactory provideUserSessionFactory(
            AccountHelper accountHelper,
            UserPreferenceProvider userPreferenceProvider,
            AccountPropertyReader accountPropertyReader,
            Resources resources,
            HosAlgorithmManagerFactory hosAlgorithmManagerFactory) {

        return new UserSessionFactory(
                accountHelper,
                userPreferenceProvider,
                accountPropertyReader,
                resources,
                hosAlgorithmManagerFactory);
    }

    static SchedulerProvider provideSchedulerProvider() {
        // Callers see only the SchedulerProvider interface; the concrete choice of
        // RxSchedulerProvider is made here alone.
        return new RxSchedulerProvider();
    }

    static NotificationManager provideNotificationManager(Context context) {
        // Cast needed because getSystemService returns Object.
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * ReceiverFactory takes the same session, asset, daily and history collaborators that
     * UserSessionManager uses, plus UserUtils and Gson.
     */
    static ReceiverFactory provideReceiverFactory(
            Context context,
            UserSessionManager userSessionManager,
            AccountPropertyReader accountPropertyReader,
            AssetProvider assetProvider,
            VtAccountMapper vtAccountMapper,
            AssetManager assetManager,
            DriverDailyManager driverDailyManager,
            DriverHistoryProvider driverHistoryProvider,
            AppUtils appUtils,
            AssetStatusSync assetStatusSync,
            UserUtils userUtils,
            com.google.gson.Gson gson,
            IntegrationPointsPublisher integrationPointsPublisher,
            SyncHelper syncHelper) {

        return new ReceiverFactory(
                context,
                userSessionManager,
                accountPropertyReader,
                assetProvider,
                vtAccountMapper,
                assetManager,
                driverDailyManager,
                driverHistoryProvider,
                appUtils,
                assetStatusSync,
                userUtils,
                gson,
                integrationPointsPublisher,
                syncHelper);
    }

    /**
     * The parameter order differs from SyncWorkScheduler's constructor, where syncHelper comes
     * before accountDataCleanup and webPageCacheProvider; keep the two lists matched by type, not by
     * position.
     */
    static androidx.work.WorkerFactory provideWorkManagerFactory(
            AccountHelper accountHelper,
            AccountManager accountManager,
            VtDevicePreferences vtDevicePreferences,
            MessagingTokenApi messagingTokenApi,
            MyUserApi myUserApi,
            AccountDataCleanup accountDataCleanup,
            WebPageCacheProvider webPageCacheProvider,
            SyncHelper syncHelper) {

        // The declared return type is the WorkManager library's WorkerFactory, so callers see only
        // that contract; SyncWorkScheduler must be a subclass of it.
        return new SyncWorkScheduler(
                accountHelper,
                accountManager,
                vtDevicePreferences,
                messagingTokenApi,
                myUserApi,
                syncHelper,
                accountDataCleanup,
                webPageCacheProvider);
    }

    /**
     * Builds AccountDataCleanup with the full set of stores it is handed for syncing.
     */
    static AccountDataCleanup provideAccountDataCleanup(
            AccountHelper accountHelper,
            DeviceManagerConnectionStatusDbHelper deviceManagerConnectionStatusDbHelper,
            DriverCalcDbHelper driverCalcDbHelper,
            DriverDailyProvider driverDailyProvider,
            DriverDailyDocumentProvider driverDailyDocumentProvider,
            DriverHistoryProvider driverHistoryProvider,
            DvirDbHelper dvirDbHelper,
            DvirFormDbHelper dvirFormDbHelper,
            EldMalfunctionDao eldMalfunctionDao,
            RequestMetricMapper requestMetricMapper,
            UserPreferenceProvider userPreferenceProvider,
            VbusDataProvider vbusDataProvider,
            WorkOrderProvider workOrderProvider) {

        // Raw HashSet. Entries are deduplicated by equals/hashCode, and iteration order is
        // unrelated to insertion order, so AccountDataCleanup cannot rely on the order below.
        // Adding a store needs both a new parameter and a new add call.
        Set resourceStores = new HashSet<>();
        // Twelve stores are added, one per parameter other than accountHelper.
        resourceStores.add(deviceManagerConnectionStatusDbHelper);
        resourceStores.add(driverCalcDbHelper);
        resourceStores.add(driverDailyProvider);
        resourceStores.add(driverDailyDocumentProvider);
        resourceStores.add(driverHistoryProvider);
        resourceStores.add(dvirDbHelper);
        resourceStores.add(dvirFormDbHelper);
        resourceStores.add(eldMalfunctionDao);
        resourceStores.add(requestMetricMapper);
        resourceStores.add(userPreferenceProvider);
        resourceStores.add(vbusDataProvider);
        resourceStores.add(workOrderProvider);

        // AccountDataCleanup receives the set together with AccountHelper.
        return new AccountDataCleanup(resourceStores, accountHelper);
    }

    static Factory provideViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelLookup) {
        // ViewModelFactory looks up each requested ViewModel class in this map and gets the
        // instance from the mapped Provider.
        return new ViewModelFactory(viewModelLookup);
    }

    static ViewModel provideDialogViewModel(
            Context context,
            DriverDailyManager driverDailyManager,
            SyncHelper syncHelper,
            UserSessionManager userSessionManager) {

        // The foreground session is read once, when this ViewModel is built; a session that
        // becomes foreground later is not seen by this instance.
        return new DriverLogFormViewModel(context, driverDailyManager, syncHelper, userSessionManager.getForegroundSession());
    }

    static ViewModel provideViewLogViewModel(UserSessionManager userSessionManager) {
        // The same one-time capture of the foreground session applies here.
        return new DriverHistoryEditor(userSessionManager.getForegroundSession());
    }

    static ViewModel provideMainViewModel(
            UserSessionManager userSessionManager,
            AccountHelper accountHelper,
            UserUtils userUtils,
            AccountCreator accountCreator,
            Context context,
            AccountPropertyReader accountPropertyReader,
            UserPreferenceProvider userPreferenceProvider,
            VtDevicePreferences devicePreferences) {

        // SplashFragmentViewModel gets AccountCreator as well as the session manager, so building
        // it also builds the account-creation graph.
        return new SplashFragmentViewModel(
                userSessionManager,
                accountHelper,
                userUtils,
                accountCreator,
                context,
                accountPropertyReader,
                userPreferenceProvider,
                devicePreferences);
    }
}
