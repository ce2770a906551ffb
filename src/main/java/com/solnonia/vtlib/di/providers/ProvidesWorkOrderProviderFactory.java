/*
 * Supplies a WorkOrderProvider built from an Android Context and a WorkOrderMediaDbHelperProvider.
 * Unlike the single-argument factories here, get() resolves two providers, context first, and
 * passes both to provide(). provide() calls ProvidersModule.provideWorkOrderProvider and rejects a
 * null result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelperProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for WorkOrderProvider whose providers are resolved afresh on each get(); it caches
 * nothing.
 */
public final class ProvidesWorkOrderProviderFactory implements Factory<WorkOrderProvider> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the WorkOrderMediaDbHelperProvider passed second; the name repository is only a
   * positional label.
   */
  private final Provider<WorkOrderMediaDbHelperProvider> repositoryProvider;

  public ProvidesWorkOrderProviderFactory(Provider<Context> contextProvider,
      Provider<WorkOrderMediaDbHelperProvider> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WorkOrderProvider get() {
    // The Context is resolved before the helper; if the Context provider throws, the helper
    // provider and module method are not called.
    return provide(contextProvider.get(), repositoryProvider.get());
  }

  public static ProvidesWorkOrderProviderFactory create(Provider<Context> contextProvider,
      Provider<WorkOrderMediaDbHelperProvider> repositoryProvider) {
    // Same effect as the constructor; neither provider is checked for null here.
    return new ProvidesWorkOrderProviderFactory(contextProvider, repositoryProvider);
  }

  /**
   * Argument order must match ProvidersModule.provideWorkOrderProvider.
   */
  public static WorkOrderProvider provide(Context context,
      WorkOrderMediaDbHelperProvider repository) {
    // Throws NullPointerException if provideWorkOrderProvider returns null.
    return Preconditions.checkNotNull(ProvidersModule.provideWorkOrderProvider(context, repository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
