/*
 * Provides DriverCalcDbHelper objects built from a Context and a SyncHelper. get() resolves both
 * providers, context first, and passes them through provideDriverCalcDbHelper to ProvidersModule,
 * which constructs a new helper on each call.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RecordStoreFactory implements Factory<DriverCalcDbHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<SyncHelper> recordProvider;

  public RecordStoreFactory(Provider<Context> contextProvider,
      Provider<SyncHelper> recordProvider) {
    this.contextProvider = contextProvider;
    this.recordProvider = recordProvider;
  }

  @Override
  public DriverCalcDbHelper get() {
    return provideDriverCalcDbHelper(contextProvider.get(), recordProvider.get());
  }

  public static RecordStoreFactory create(Provider<Context> contextProvider,
      Provider<SyncHelper> recordProvider) {
    return new RecordStoreFactory(contextProvider, recordProvider);
  }

  /**
   * Direct path for callers that already hold both objects. A null from the module raises a
   * NullPointerException with the given message.
   */
  public static DriverCalcDbHelper provideDriverCalcDbHelper(Context context, SyncHelper record) {
    return Preconditions.checkNotNull(ProvidersModule.provideDriverCalcDbHelper(context, record), "Cannot return null from a non-@Nullable @Provides method");
  }
}
