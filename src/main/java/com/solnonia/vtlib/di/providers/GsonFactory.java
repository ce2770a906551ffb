/*
 * Supplies Dagger with the shared Gson. The factory keeps one Provider for each of the seventeen
 * inputs of ApiModule.gson. get() resolves them all in a fixed order and hands them to the static
 * provideGson, which forwards them by position and rejects a null result; create builds the
 * factory from the same seventeen providers. The field and parameter names here do not match those
 * in ApiModule.gson, so the declared types and positions decide what each value becomes.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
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
import com.solnonia.vtlib.util.DvirManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GsonFactory implements Factory<Gson> {
  private final Provider<Context> context;

  /**
   * Supplies the AssetProvider, which ApiModule.gson hands to eight adapters: AssetStatusMapper,
   * DriverDailyAdapter, DriverDailyDocumentMapper, DriverHistoryAdapter, EldMalfunctionParser,
   * DvirFormParser, UserPreferenceAdapter and VbusDataParser.
   */
  private final Provider<AssetProvider> eventProvider;

  private final Provider<DriverDailyProvider> logProvider;

  private final Provider<DvirFormTableHelper> documentProvider;

  /**
   * Supplies the DriverHistoryProvider that backs both DriverCalcAdapter and VbusDataParser.
   */
  private final Provider<DriverHistoryProvider> driverCalcProvider;

  private final Provider<DvirAreaDbHelper> messageProvider;

  /**
   * Supplies the DvirFormDbHelper, which feeds AssetMapper, DvirParser, DvirFormParser and
   * DvirAreaAdapter.
   */
  private final Provider<DvirFormDbHelper> assetProvider;

  private final Provider<DvirFormMediaDbHelper> driverCalcDao;

  private final Provider<DvirPointMediaDbHelper> dvirFormProvider;

  private final Provider<DvirAreaMediaDbHelper> dvirProvider;

  /**
   * Supplies the DvirManager, which only DvirParser receives.
   */
  private final Provider<DvirManager> timeProvider;

  private final Provider<JobSiteMapper> workOrderProvider;

  private final Provider<TerminalMapper> userProvider;

  private final Provider<UserDbHelper> settingsProvider;

  private final Provider<WorkOrderProvider> userPreferenceProvider;

  private final Provider<WorkOrderMediaDbHelperProvider> terminalProvider;

  /**
   * Supplies the MediaDownloader shared by DriverDailyDocumentMapper, DvirParser, DvirFormParser,
   * DvirPointParser and WorkOrderParser.
   */
  private final Provider<MediaDownloader> syncHelper;

  public GsonFactory(
      Provider<Context> context,
      Provider<AssetProvider> eventProvider,
      Provider<DriverDailyProvider> logProvider,
      Provider<DvirFormTableHelper> documentProvider,
      Provider<DriverHistoryProvider> driverCalcProvider,
      Provider<DvirAreaDbHelper> messageProvider,
      Provider<DvirFormDbHelper> assetProvider,
      Provider<DvirFormMediaDbHelper> driverCalcDao,
      Provider<DvirPointMediaDbHelper> dvirFormProvider,
      Provider<DvirAreaMediaDbHelper> dvirProvider,
      Provider<DvirManager> timeProvider,
      Provider<JobSiteMapper> workOrderProvider,
      Provider<TerminalMapper> userProvider,
      Provider<UserDbHelper> settingsProvider,
      Provider<WorkOrderProvider> userPreferenceProvider,
      Provider<WorkOrderMediaDbHelperProvider> terminalProvider,
      Provider<MediaDownloader> syncHelper) {
    this.context = context;
    this.eventProvider = eventProvider;
    this.logProvider = logProvider;
    this.documentProvider = documentProvider;
    this.driverCalcProvider = driverCalcProvider;
    this.messageProvider = messageProvider;
    this.assetProvider = assetProvider;
    this.driverCalcDao = driverCalcDao;
    this.dvirFormProvider = dvirFormProvider;
    this.dvirProvider = dvirProvider;
    this.timeProvider = timeProvider;
    this.workOrderProvider = workOrderProvider;
    this.userProvider = userProvider;
    this.settingsProvider = settingsProvider;
    this.userPreferenceProvider = userPreferenceProvider;
    this.terminalProvider = terminalProvider;
    this.syncHelper = syncHelper;
  }

  @Override
  public Gson get() {
    // Resolves all seventeen providers on every call, so each get() builds a new Gson with new
    // adapter instances; an exception from any provider propagates before the builder runs.
    return provideGson(
      context.get(), 
      eventProvider.get(), 
      logProvider.get(), 
      documentProvider.get(), 
      driverCalcProvider.get(), 
      messageProvider.get(), 
      assetProvider.get(), 
      driverCalcDao.get(), 
      dvirFormProvider.get(), 
      dvirProvider.get(), 
      timeProvider.get(), 
      workOrderProvider.get(), 
      userProvider.get(), 
      settingsProvider.get(), 
      userPreferenceProvider.get(), 
      terminalProvider.get(), 
      syncHelper.get());
  }

  /**
   * Takes the providers in the same order as the constructor and forwards them unchanged.
   */
  public static GsonFactory create(
      Provider<Context> context,
      Provider<AssetProvider> eventProvider,
      Provider<DriverDailyProvider> logProvider,
      Provider<DvirFormTableHelper> documentProvider,
      Provider<DriverHistoryProvider> driverCalcProvider,
      Provider<DvirAreaDbHelper> messageProvider,
      Provider<DvirFormDbHelper> assetProvider,
      Provider<DvirFormMediaDbHelper> driverCalcDao,
      Provider<DvirPointMediaDbHelper> dvirFormProvider,
      Provider<DvirAreaMediaDbHelper> dvirProvider,
      Provider<DvirManager> timeProvider,
      Provider<JobSiteMapper> workOrderProvider,
      Provider<TerminalMapper> userProvider,
      Provider<UserDbHelper> settingsProvider,
      Provider<WorkOrderProvider> userPreferenceProvider,
      Provider<WorkOrderMediaDbHelperProvider> terminalProvider,
      Provider<MediaDownloader> syncHelper) {
    return new GsonFactory(
        context, 
        eventProvider, 
        logProvider, 
        documentProvider, 
        driverCalcProvider, 
        messageProvider, 
        assetProvider, 
        driverCalcDao, 
        dvirFormProvider, 
        dvirProvider, 
        timeProvider, 
        workOrderProvider, 
        userProvider, 
        settingsProvider, 
        userPreferenceProvider, 
        terminalProvider, 
        syncHelper);
  }

  /**
   * Arguments line up with ApiModule.gson by position, not name. For example, eventProvider
   * becomes its assetProvider, logProvider its driverDailyProvider, the local assetProvider its
   * dvirFormDbHelper, and syncHelper its mediaDownloader. Reordering them here or there would pass
   * a value into the wrong slot wherever two neighbouring types match.
   */
  public static Gson provideGson(
      Context context,
      AssetProvider eventProvider,
      DriverDailyProvider logProvider,
      DvirFormTableHelper documentProvider,
      DriverHistoryProvider driverCalcProvider,
      DvirAreaDbHelper messageProvider,
      DvirFormDbHelper assetProvider,
      DvirFormMediaDbHelper driverCalcDao,
      DvirPointMediaDbHelper dvirFormProvider,
      DvirAreaMediaDbHelper dvirProvider,
      DvirManager timeProvider,
      JobSiteMapper workOrderProvider,
      TerminalMapper userProvider,
      UserDbHelper settingsProvider,
      WorkOrderProvider userPreferenceProvider,
      WorkOrderMediaDbHelperProvider terminalProvider,
      MediaDownloader syncHelper) {
    // If the module returns null, checkNotNull throws a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(
        ApiModule.gson(
            context, 
            eventProvider, 
            logProvider, 
            documentProvider, 
            driverCalcProvider, 
            messageProvider, 
            assetProvider, 
            driverCalcDao, 
            dvirFormProvider, 
            dvirProvider, 
            timeProvider, 
            workOrderProvider, 
            userProvider, 
            settingsProvider, 
            userPreferenceProvider, 
            terminalProvider, 
            syncHelper), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
