/*
 * Builds AccountPropertySync instances for injection from six providers. get() resolves them in
 * field order and hands the values to provideSyncManager, which forwards them to
 * ProvidersModule.provideAccountPropertySync. That method constructs a new sync object, and the
 * result is null-checked. create() and the constructor only store the providers, which are queried
 * again on every get().
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.api.AccountPropertyRequest;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.AccountPropertySync;
import com.solnonia.vtlib.util.AccountPropertyReader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SyncManagerFactory implements Factory<AccountPropertySync> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountHelper> authProvider;

  private final Provider<AccountPropertyRequest> dbHelperProvider;

  private final Provider<AccountPropertyDbHelper> logProvider;

  private final Provider<AccountPropertyReader> utilProvider;

  private final Provider<RequestMetricMapper> storeProvider;

  public SyncManagerFactory(Provider<Context> contextProvider,
      Provider<AccountHelper> authProvider,
      Provider<AccountPropertyRequest> dbHelperProvider,
      Provider<AccountPropertyDbHelper> logProvider,
      Provider<AccountPropertyReader> utilProvider,
      Provider<RequestMetricMapper> storeProvider) {
    this.contextProvider = contextProvider;
    this.authProvider = authProvider;
    this.dbHelperProvider = dbHelperProvider;
    this.logProvider = logProvider;
    this.utilProvider = utilProvider;
    this.storeProvider = storeProvider;
  }

  /**
   * Resolution order follows the module's parameter list, where AccountPropertyReader sits after
   * the request and the db helper rather than right after AccountHelper.
   */
  @Override
  public AccountPropertySync get() {
    return provideSyncManager(contextProvider.get(), authProvider.get(), dbHelperProvider.get(), logProvider.get(), utilProvider.get(), storeProvider.get());
  }

  public static SyncManagerFactory create(Provider<Context> contextProvider,
      Provider<AccountHelper> authProvider,
      Provider<AccountPropertyRequest> dbHelperProvider,
      Provider<AccountPropertyDbHelper> logProvider,
      Provider<AccountPropertyReader> utilProvider,
      Provider<RequestMetricMapper> storeProvider) {
    return new SyncManagerFactory(contextProvider, authProvider, dbHelperProvider, logProvider, utilProvider, storeProvider);
  }

  /**
   * All six parameter types are distinct, so reordering arguments here or in get() fails to
   * compile rather than miswiring the sync. A null result throws a NullPointerException.
   */
  public static AccountPropertySync provideSyncManager(Context context,
      AccountHelper auth,
      AccountPropertyRequest dbHelper,
      AccountPropertyDbHelper log,
      AccountPropertyReader util,
      RequestMetricMapper store) {
    return Preconditions.checkNotNull(ProvidersModule.provideAccountPropertySync(context, auth, dbHelper, log, util, store), "Cannot return null from a non-@Nullable @Provides method");
  }
}
