/*
 * Supplies DriverDailyManager for dependency injection. The constructor and create store the nine
 * providers without touching them. get() reads each one once, left to right, and hands the values
 * to the static provideDriverDailyManager. That method forwards them to the module and throws
 * NullPointerException if the module returns null. Each get() repeats the whole lookup, so no
 * manager is kept here.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.form.dailylog.PdfUtil;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.EmailUtil;
import com.solnonia.vtlib.util.UserUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies DriverDailyManager through AppModule.provideDriverDailyManager, called from this
 * factory's method of the same name.
 */
public final class UtilManagerFactory implements Factory<DriverDailyManager> {
  /**
   * Every provider field is read only inside get(), once per call, in the order these fields are
   * declared.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AccountPropertyReader> accountPropertyReaderProvider;

  private final Provider<EmailUtil> emailUtilProvider;

  private final Provider<AssetManager> assetManagerProvider;

  /**
   * Supplies the PdfUtil passed as the form argument. Field names follow the parameter names, not
   * the types.
   */
  private final Provider<PdfUtil> formProvider;

  private final Provider<UserUtils> userUtilsProvider;

  private final Provider<SyncHelper> syncHelperProvider;

  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  /**
   * Supplies the DriverDailyProvider passed last, as driverDaily.
   */
  private final Provider<DriverDailyProvider> driverDailyProvider;

  /**
   * Stores the providers without resolving any, so building the factory cannot fail on a
   * dependency. Failures surface on the first get().
   */
  public UtilManagerFactory(Provider<Context> contextProvider,
      Provider<AccountPropertyReader> accountPropertyReaderProvider, Provider<EmailUtil> emailUtilProvider,
      Provider<AssetManager> assetManagerProvider, Provider<PdfUtil> formProvider,
      Provider<UserUtils> userUtilsProvider, Provider<SyncHelper> syncHelperProvider, Provider<EldMalfunctionDao> eldMalfunctionDaoProvider, Provider<DriverDailyProvider> driverDailyProvider) {
    this.contextProvider = contextProvider;
    this.accountPropertyReaderProvider = accountPropertyReaderProvider;
    this.emailUtilProvider = emailUtilProvider;
    this.assetManagerProvider = assetManagerProvider;
    this.formProvider = formProvider;
    this.userUtilsProvider = userUtilsProvider;
    this.syncHelperProvider = syncHelperProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.driverDailyProvider = driverDailyProvider;
  }

  @Override
  public DriverDailyManager get() {
    // Argument order mirrors provideDriverDailyManager and the module's method one to one; a change to either
    // signature needs the same change here and in create.
    return provideDriverDailyManager(contextProvider.get(), accountPropertyReaderProvider.get(), emailUtilProvider.get(), assetManagerProvider.get(), formProvider.get(), userUtilsProvider.get(), syncHelperProvider.get(), eldMalfunctionDaoProvider.get(), driverDailyProvider.get());
  }

  public static UtilManagerFactory create(Provider<Context> contextProvider,
      Provider<AccountPropertyReader> accountPropertyReaderProvider, Provider<EmailUtil> emailUtilProvider,
      Provider<AssetManager> assetManagerProvider, Provider<PdfUtil> formProvider,
      Provider<UserUtils> userUtilsProvider, Provider<SyncHelper> syncHelperProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<DriverDailyProvider> driverDailyProvider) {
    // All nine parameter types differ, so passing two providers in swapped order fails to compile
    // rather than miswiring.
    return new UtilManagerFactory(contextProvider, accountPropertyReaderProvider, emailUtilProvider, assetManagerProvider, formProvider, userUtilsProvider, syncHelperProvider, eldMalfunctionDaoProvider, driverDailyProvider);
  }

  /**
   * Static entry for callers that already hold concrete dependencies. It skips the providers and
   * goes straight to AppModule.provideDriverDailyManager.
   */
  public static DriverDailyManager provideDriverDailyManager(Context context, AccountPropertyReader accountPropertyReader,
      EmailUtil emailUtil, AssetManager assetManager, PdfUtil form, UserUtils userUtils, SyncHelper syncHelper,
      EldMalfunctionDao eldMalfunctionDao, DriverDailyProvider driverDaily) {
    // A null module result throws NullPointerException carrying this message, so
    // DriverDailyManager is never injected as null.
    return Preconditions.checkNotNull(AppModule.provideDriverDailyManager(context, accountPropertyReader, emailUtil, assetManager, form, userUtils, syncHelper, eldMalfunctionDao, driverDaily), "Cannot return null from a non-@Nullable @Provides method");
  }
}
