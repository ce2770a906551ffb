/*
 * Builds the network and parsing objects that server access rests on. Three OkHttp interceptors go
 * into okHttpClient, whose client is wrapped, together with AccountManager, device preferences and
 * an ErrorResponseParser, into a VtHttpClient. gson builds a Gson whose adapters reach into local
 * database helpers and a MediaDownloader. The api* methods pair an endpoint path read from string
 * resources with that client and Gson, plus whatever stores or sync helpers the endpoint needs,
 * and syncService assembles a DriverStatusSender. The factory classes in this package call these
 * static methods and null-check their results, so each method's inputs must already be buildable.
 */
package com.solnonia.vtlib.di.providers;

import android.accounts.AccountManager;
import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.adapters.AccountDetailsMapper;
import com.solnonia.vtlib.adapters.AssetMapper;
import com.solnonia.vtlib.adapters.AssetStatusMapper;
import com.solnonia.vtlib.adapters.CarrierInformationAdapter;
import com.solnonia.vtlib.adapters.DriverDailyAdapter;
import com.solnonia.vtlib.adapters.DriverDailyDocumentMapper;
import com.solnonia.vtlib.adapters.DriverHistoryAdapter;
import com.solnonia.vtlib.adapters.DvirAreaAdapter;
import com.solnonia.vtlib.adapters.DvirFormParser;
import com.solnonia.vtlib.adapters.DvirParser;
import com.solnonia.vtlib.adapters.DvirPointParser;
import com.solnonia.vtlib.adapters.EldMalfunctionParser;
import com.solnonia.vtlib.adapters.ErrorResponseParser;
import com.solnonia.vtlib.adapters.JobSiteParser;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.adapters.UserJsonParser;
import com.solnonia.vtlib.adapters.UserPreferenceAdapter;
import com.solnonia.vtlib.adapters.VbusDataParser;
import com.solnonia.vtlib.adapters.WorkOrderParser;
import com.solnonia.vtlib.api.AccountDetailsRequest;
import com.solnonia.vtlib.api.AccountPropertyRequest;
import com.solnonia.vtlib.api.AssetRequest;
import com.solnonia.vtlib.api.AssetStatusRequest;
import com.solnonia.vtlib.api.DailyDocumentApi;
import com.solnonia.vtlib.api.DriverCalcRequest;
import com.solnonia.vtlib.api.DriverDailyRequest;
import com.solnonia.vtlib.api.DriverHistoryApi;
import com.solnonia.vtlib.api.DriverStatusApi;
import com.solnonia.vtlib.api.DvirApi;
import com.solnonia.vtlib.api.DvirFormApi;
import com.solnonia.vtlib.api.DvirFormHistoryApi;
import com.solnonia.vtlib.api.EldMalfunctionApi;
import com.solnonia.vtlib.api.FmcsaClient;
import com.solnonia.vtlib.api.JobSiteApi;
import com.solnonia.vtlib.api.MessagingTokenApi;
import com.solnonia.vtlib.api.MyUserApi;
import com.solnonia.vtlib.api.TerminalApi;
import com.solnonia.vtlib.api.UserApi;
import com.solnonia.vtlib.api.UserPreferenceSync;
import com.solnonia.vtlib.api.VbusDataSync;
import com.solnonia.vtlib.api.WorkOrderRequest;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.network.AccountTokenInterceptor;
import com.solnonia.vtlib.network.CookieSyncInterceptor;
import com.solnonia.vtlib.network.DataUsageInterceptor;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.json.adapter.DateTimeAdapter;
import com.solnonia.vtlib.json.adapter.DateTimeZoneAdapter;
import com.solnonia.vtlib.json.adapter.DriverCalcAdapter;
import com.solnonia.vtlib.json.adapter.DurationAdapter;
import com.solnonia.vtlib.json.adapter.GeometryAdapter;
import com.solnonia.vtlib.json.adapter.LocalDateAdapter;
import com.solnonia.vtlib.json.adapter.LocalTimeAdapter;
import com.solnonia.vtlib.json.adapter.UserPermissionSetAdapter;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.DriverStatusDbHelper;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
import com.solnonia.vtlib.provider.dao.RequestDataMetricMapper;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelperProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.provider.dvir.DvirAreaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormTableHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.sync.AssetSync;
import com.solnonia.vtlib.sync.DriverHistorySync;
import com.solnonia.vtlib.sync.DvirFormTemplateSync;
import com.solnonia.vtlib.sync.JobSiteSync;
import com.solnonia.vtlib.sync.TerminalSync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.NetworkStatusChecker;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Holds only package-private static methods, so it cannot be instantiated directly and only code
 * in this package, such as the factories here, can call them.
 */
public abstract class ApiModule {
    /**
     * Returns a new parser on each call; authInterceptor and apiClient both take an
     * ErrorResponseParser, and they see the same object only if the graph hands them one shared
     * instance.
     */
    static ErrorResponseParser createAuthState() {
        return new ErrorResponseParser();
    }

    /**
     * Builds an AccountTokenInterceptor whose account type is read from the account_type string
     * resource when this runs, together with the account helper and error parser it receives.
     */
    static Interceptor authInterceptor(Context context, AccountHelper authSession, ErrorResponseParser authState) {
        return new AccountTokenInterceptor(context.getString(R.string.account_type), authSession, authState);
    }

    /**
     * Wraps the request-metric mapper and device preferences in a DataUsageInterceptor;
     * okHttpClient finds it under that concrete class.
     */
    static Interceptor preferencesInterceptor(RequestDataMetricMapper deviceDataStore, VtDevicePreferences preferences) {
        return new DataUsageInterceptor(deviceDataStore, preferences);
    }

    /**
     * Wraps the account helper in a CookieSyncInterceptor; okHttpClient finds it under that
     * concrete class.
     */
    static Interceptor tokenInterceptor(AccountHelper accountHelper) {
        return new CookieSyncInterceptor(accountHelper);
    }

    /**
     * Reads exactly three entries, keyed by concrete interceptor class, and ignores any other key.
     * Map.get returns null for a missing key, so the DataUsageInterceptor, CookieSyncInterceptor
     * and AccountTokenInterceptor entries must all be present before the client is built.
     */
    static OkHttpClient okHttpClient(Map<Class<?>, Interceptor> okHttpInterceptors) {
        // MODERN_TLS covers https URLs and CLEARTEXT allows plain http ones; without CLEARTEXT,
        // OkHttp refuses http endpoints.
        final List<okhttp3.ConnectionSpec> connectionSpecs = Arrays.asList(okhttp3.ConnectionSpec.MODERN_TLS, okhttp3.ConnectionSpec.CLEARTEXT);

        // A call may wait up to 30 s to connect and 40 s on a read or write. Application
        // interceptors run in the order they are added: DataUsageInterceptor sees each request
        // first and its response last, then CookieSyncInterceptor, then AccountTokenInterceptor
        // just before the network. The token interceptor therefore sees whatever the other two did
        // to the request, and reordering these calls changes which interceptor observes which
        // changes.
        return new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(40L, TimeUnit.SECONDS)
                .writeTimeout(40L, TimeUnit.SECONDS)
                .connectionSpecs(connectionSpecs)
                .addInterceptor(okHttpInterceptors.get(DataUsageInterceptor.class))
                .addInterceptor(okHttpInterceptors.get(CookieSyncInterceptor.class))
                .addInterceptor(okHttpInterceptors.get(AccountTokenInterceptor.class))
                .build();
    }

    /**
     * Combines the configured OkHttpClient with the account manager, preferences and error parser;
     * every api* method below receives the resulting client.
     */
    static VtHttpClient apiClient(
            Context context,
            OkHttpClient okHttpClient,
            AccountManager accountManager,
            VtDevicePreferences preferences,
            ErrorResponseParser authState
    ) {
        return new VtHttpClient(context, okHttpClient, accountManager, preferences, authState);
    }

    /**
     * Uses every parameter, but only as constructor input for the adapters it registers; context
     * reaches only UserPreferenceAdapter. The returned Gson is what every api* method below uses
     * to read and write JSON.
     */
    static Gson gson(Context context,
                  AssetProvider assetProvider,
                  DriverDailyProvider driverDailyProvider,
                  DvirFormTableHelper dvirFormTableHelper,
                  DriverHistoryProvider driverHistoryProvider,
                  DvirAreaDbHelper dvirAreaDbHelper,
                  DvirFormDbHelper dvirFormDbHelper,
                  DvirFormMediaDbHelper dvirFormMediaDbHelper,
                  DvirPointMediaDbHelper dvirPointMediaDbHelper,
                  DvirAreaMediaDbHelper dvirAreaMediaDbHelper,
                  DvirManager dvirManager,
                  JobSiteMapper jobSiteMapper,
                  TerminalMapper terminalMapper,
                  UserDbHelper userDbHelper,
                  WorkOrderProvider workOrderProvider,
                  WorkOrderMediaDbHelperProvider workOrderMediaDbHelperProvider,
                  MediaDownloader mediaDownloader) {
        // The Joda DateTime, DateTimeZone, Duration, LocalDate and LocalTime types and JTS
        // Geometry get fixed adapters, and declared IDriverCalc values go through
        // DriverCalcAdapter backed by the history provider. The permission adapter is registered
        // under the parameterized type from TypeToken.getParameterized, so it applies only where
        // the declared type is exactly EnumSet of UserPermission, not a raw EnumSet or a set of
        // another enum. Adapters registered here are consulted before Gson's reflective fallback.
        // The two exclusion strategies make @Expose an opt-out only.
        return new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
                .registerTypeAdapter(DateTimeZone.class, new DateTimeZoneAdapter())
                .registerTypeAdapter(Duration.class, new DurationAdapter())
                .registerTypeAdapter(LocalDate.class, new LocalDateAdapter())
                .registerTypeAdapter(LocalTime.class, new LocalTimeAdapter())
                .registerTypeAdapter(com.vividsolutions.jts.geom.Geometry.class, new GeometryAdapter())
                .registerTypeAdapter(IDriverCalc.class, new DriverCalcAdapter(driverHistoryProvider))
                .registerTypeAdapter(com.google.gson.reflect.TypeToken.getParameterized(java.util.EnumSet.class, UserPermission.class).getType(), new UserPermissionSetAdapter())
                .registerTypeAdapterFactory(new AccountDetailsMapper())
                .registerTypeAdapterFactory(new AssetMapper(dvirFormDbHelper, terminalMapper))
                .registerTypeAdapterFactory(new AssetStatusMapper(assetProvider))
                .registerTypeAdapterFactory(new CarrierInformationAdapter())
                .registerTypeAdapterFactory(new DriverDailyAdapter(assetProvider, userDbHelper))
                .registerTypeAdapterFactory(new DriverDailyDocumentMapper(driverDailyProvider, dvirFormTableHelper, assetProvider, mediaDownloader))
                .registerTypeAdapterFactory(new DriverHistoryAdapter(assetProvider))
                .registerTypeAdapterFactory(new EldMalfunctionParser(assetProvider))
                .registerTypeAdapterFactory(new DvirParser(dvirManager, dvirFormDbHelper, dvirAreaMediaDbHelper, mediaDownloader))
                .registerTypeAdapterFactory(new DvirFormParser(assetProvider, dvirFormDbHelper, dvirFormMediaDbHelper, mediaDownloader))
                .registerTypeAdapterFactory(new DvirAreaAdapter(dvirFormDbHelper))
                .registerTypeAdapterFactory(new DvirPointParser(dvirAreaDbHelper, dvirPointMediaDbHelper, mediaDownloader))
                .registerTypeAdapterFactory(new JobSiteParser())
                .registerTypeAdapterFactory(new UserJsonParser())
                .registerTypeAdapterFactory(new UserPreferenceAdapter(context, assetProvider))
                .registerTypeAdapterFactory(new VbusDataParser(assetProvider, driverHistoryProvider))
                .registerTypeAdapterFactory(new WorkOrderParser(jobSiteMapper, workOrderProvider, workOrderMediaDbHelperProvider, mediaDownloader))
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    // Skips fields whose @Expose annotation has its first flag turned off
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        // A field with no @Expose is never skipped here, so un-annotated fields
                        // are written. For example, @Expose(serialize = false) keeps a field out
                        // of the output while it is still read from JSON.
                        Expose annotation = fieldAttributes.getAnnotation(Expose.class);
                        return annotation != null && !annotation.serialize();
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        // No type is dropped as a whole; only the field rule above excludes
                        // anything on output.
                        return false;
                    }
                })
                .addDeserializationExclusionStrategy(new ExclusionStrategy() {
                    // Skips fields whose @Expose annotation has its second flag turned off
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        // The mirror rule applies on input: @Expose(deserialize = false) fields
                        // are still written but ignored when parsing, so they keep whatever value
                        // the object had after construction.
                        Expose annotation = fieldAttributes.getAnnotation(Expose.class);
                        return annotation != null && !annotation.deserialize();
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        // No type is dropped as a whole when reading either.
                        return false;
                    }
                })
                .create();
    }

    /**
     * Like most api* methods below, this resolves its endpoint path from a string resource at
     * build time, pairs it with the client and Gson, and returns a new object on each call.
     */
    static AccountDetailsRequest apiAccountDetails(Context context, VtHttpClient apiClient, Gson gson) {
        return new AccountDetailsRequest(context.getString(R.string.api_account_details), apiClient, gson);
    }

    static AccountPropertyRequest apiAccountProperties(Context context, VtHttpClient apiClient, Gson gson) {
        return new AccountPropertyRequest(context.getString(R.string.api_account_properties), apiClient, gson);
    }

    /**
     * AssetRequest also receives the DVIR form helper and the DVIR form template sync, in the
     * order they are declared here.
     */
    static AssetRequest apiAssets(Context context, VtHttpClient apiClient, Gson gson,
              DvirFormDbHelper dvirFormProviders, DvirFormTemplateSync dvirFormTemplateSync) {
        return new AssetRequest(context.getString(R.string.api_assets), apiClient, gson, dvirFormProviders, dvirFormTemplateSync);
    }

    static AssetStatusRequest apiAssetStatus(Context context, VtHttpClient apiClient, Gson gson) {
        return new AssetStatusRequest(context.getString(R.string.api_asset_status), apiClient, gson);
    }

    /**
     * DriverCalcRequest additionally gets the session manager, the driver history provider and the
     * driver history sync, in parameter order.
     */
    static DriverCalcRequest apiDriverCalc(Context context, VtHttpClient apiClient, Gson gson,
               UserSessionManager sessionManager, DriverHistoryProvider driverHistoryProvider, DriverHistorySync driverHistorySync) {
        return new DriverCalcRequest(context.getString(R.string.api_driver_calc), apiClient, gson, sessionManager, driverHistoryProvider, driverHistorySync);
    }

    /**
     * Unlike most requests here, DriverDailyRequest receives the Context itself ahead of the
     * endpoint path, plus the failed-resource store.
     */
    static DriverDailyRequest apiDriverDaily(Context context, VtHttpClient apiClient, Gson gson,
              FailedResourceSyncDao failedResourceSyncDao) {
        return new DriverDailyRequest(context, context.getString(R.string.api_driver_daily), apiClient, gson, failedResourceSyncDao);
    }

    /**
     * dvirFormPrivder is a DvirFormTableHelper and is handed to DailyDocumentApi along with the
     * media downloader.
     */
    static DailyDocumentApi apiDriverDailyDocuments(Context context, VtHttpClient apiClient, Gson gson,
              DvirFormTableHelper dvirFormPrivder, MediaDownloader mediaDownloader) {
        return new DailyDocumentApi(context.getString(R.string.api_driver_daily_documents), apiClient, gson, dvirFormPrivder, mediaDownloader);
    }

    static DriverHistoryApi apiDriverHistory(Context context, VtHttpClient apiClient, Gson gson) {
        return new DriverHistoryApi(context.getString(R.string.api_driver_history), apiClient, gson);
    }

    static DriverStatusApi apiDriverStatus(Context context, VtHttpClient apiClient, Gson gson) {
        return new DriverStatusApi(context.getString(R.string.api_driver_status), apiClient, gson);
    }

    /**
     * DvirApi also takes the Context first, then the endpoint, the area media helper, the media
     * downloader and the failed-resource store.
     */
    static DvirApi apiDvir(Context context, VtHttpClient apiClient, Gson gson,
               DvirAreaMediaDbHelper dvirAreaMediaDbHelper, MediaDownloader mediaDownloader, FailedResourceSyncDao failedResourceSyncDao) {
        return new DvirApi(context, context.getString(R.string.api_dvir), apiClient, gson, dvirAreaMediaDbHelper, mediaDownloader, failedResourceSyncDao);
    }

    /**
     * This and apiDvirFormList read the same api_dvir_form resource, so editing that string moves
     * both the DvirFormApi and the DvirFormHistoryApi.
     */
    static DvirFormApi apiDvirForm(Context context, VtHttpClient apiClient, Gson gson,
                DvirPointMediaDbHelper dvirPointMediaDbHelper, MediaDownloader mediaDownloader) {
        return new DvirFormApi(context.getString(R.string.api_dvir_form), apiClient, gson, dvirPointMediaDbHelper, mediaDownloader);
    }

    /**
     * Shares the api_dvir_form path with apiDvirForm but builds a DvirFormHistoryApi that needs no
     * media helpers.
     */
    static DvirFormHistoryApi apiDvirFormList(Context context, VtHttpClient apiClient, Gson gson) {
        return new DvirFormHistoryApi(context.getString(R.string.api_dvir_form), apiClient, gson);
    }

    /**
     * EldMalfunctionApi also gets the asset store and AssetSync.
     */
    static EldMalfunctionApi apiEldMalfunction(Context context, VtHttpClient apiClient, Gson gson, AssetProvider assetProvider, AssetSync assetSync) {
        return new EldMalfunctionApi(context.getString(R.string.api_eld_malfunction), apiClient, gson, assetProvider, assetSync);
    }

    /**
     * FmcsaClient is the one product here given the Context instead of an endpoint string from
     * resources, and its arguments run context, gson, apiClient.
     */
    static FmcsaClient apiEldLog(Context context, VtHttpClient apiClient, Gson gson) {
        return new FmcsaClient(context, gson, apiClient);
    }

    static JobSiteApi apiJobsites(Context context, VtHttpClient apiClient, Gson gson) {
        return new JobSiteApi(context.getString(R.string.api_jobsites), apiClient, gson);
    }

    /**
     * The endpoint comes from the api_google_cloud_messaging_registration resource.
     */
    static MessagingTokenApi apiGcmRegistration(Context context, VtHttpClient apiClient, Gson gson) {
        return new MessagingTokenApi(context.getString(R.string.api_google_cloud_messaging_registration), apiClient, gson);
    }

    static TerminalApi apiTerminals(Context context, VtHttpClient apiClient, Gson gson) {
        return new TerminalApi(context.getString(R.string.api_terminals), apiClient, gson);
    }

    static MyUserApi apiMyUser(Context context, VtHttpClient apiClient, Gson gson) {
        return new MyUserApi(context.getString(R.string.api_my_user), apiClient, gson);
    }

    /**
     * UserApi needs two paths, the users endpoint and the users permissions endpoint, and receives
     * its collaborators in a different order from this parameter list: account helper, client,
     * terminal mapper, terminal sync, then Gson.
     */
    static UserApi apiUsers(
            Context context,
            AccountHelper accountHelper,
            VtHttpClient apiClient,
            TerminalMapper terminalMapper,
            TerminalSync terminalSync,
            Gson gson
    ) {
        return new UserApi(
                context.getString(R.string.api_users),
                context.getString(R.string.api_users_permissions),
                accountHelper, apiClient, terminalMapper, terminalSync, gson);
    }

    /**
     * UserPreferenceSync takes the Context before its endpoint path, plus the asset store and
     * AssetSync.
     */
    static UserPreferenceSync apiUserPreferences(
            Context context,
            VtHttpClient apiClient,
            Gson gson,
            AssetProvider assetProvider,
            AssetSync assetSync
    ) {
        return new UserPreferenceSync(context, context.getString(R.string.api_user_preference), apiClient, gson, assetProvider, assetSync);
    }

    static VbusDataSync apiVbus(
            Context context,
            VtHttpClient apiClient,
            Gson gson
    ) {
        // VbusDataSync needs only its endpoint path, the client and Gson.
        return new VbusDataSync(context.getString(R.string.api_vbus), apiClient, gson);
    }

    static WorkOrderRequest apiWorkorders(
            Context context,
            VtHttpClient apiClient,
            Gson gson,
            JobSiteSync jobSiteSync,
            JobSiteMapper jobSiteMapper,
            WorkOrderMediaDbHelperProvider workOrderMediaDbHelperProvider,
            MediaDownloader mediaDownloader
    ) {
        // The job site mapper is passed before the job site sync, the reverse of the parameter
        // order.
        return new WorkOrderRequest(context.getString(R.string.api_workorders), apiClient, gson, jobSiteMapper, jobSiteSync, workOrderMediaDbHelperProvider, mediaDownloader);
    }

    /**
     * Builds a DriverStatusSender, which takes no endpoint path or VtHttpClient of its own. Its
     * server access goes through the DriverStatusApi it receives, such as the one apiDriverStatus
     * builds, alongside the local stores, the network checker and the integration publisher.
     */
    static DriverStatusSender syncService(
            Context context,
            AccountPropertyReader accountPropertyMapper,
            DriverStatusApi driverStatusApi,
            VtDevicePreferences preferences,
            AssetProvider assetProvider,
            NetworkStatusChecker networkStatusChecker,
            DriverStatusDbHelper driverStatusDbHelper,
            UserDbHelper userDbHelper,
            IntegrationPointsPublisher integrationPointsPublisher
    ) {
        return new DriverStatusSender(context, accountPropertyMapper, driverStatusApi, preferences, assetProvider, networkStatusChecker, driverStatusDbHelper, userDbHelper, integrationPointsPublisher);
    }
}
