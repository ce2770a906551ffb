/*
 * Provider adapter that builds a DvirPointProvider from a Context and a DvirPointMediaDbHelper,
 * resolving both providers on each call. The static provideHelper delegates to
 * ProvidersModule.provideDvirPointProvider and rejects a null result. DatabaseFactory in this
 * package produces the DvirPointMediaDbHelper type this class consumes.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProviderHelperFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<DvirPointMediaDbHelper> databaseProvider;

    public ProviderHelperFactory(Provider<Context> contextProvider, Provider<DvirPointMediaDbHelper> databaseProvider) {
        this.contextProvider = contextProvider;
        this.databaseProvider = databaseProvider;
    }

    public DvirPointProvider provide() {
        // Both dependencies are fetched fresh on every call, and no result is kept between calls.
        return provideHelper(this.contextProvider.get(), this.databaseProvider.get());
    }

    public static ProviderHelperFactory create(Provider<Context> contextProvider, Provider<DvirPointMediaDbHelper> databaseProvider) {
        return new ProviderHelperFactory(contextProvider, databaseProvider);
    }

    public static DvirPointProvider provideHelper(Context context, DvirPointMediaDbHelper dvirPointMediaDbHelper) {
        return Preconditions.checkNotNull(ProvidersModule.provideDvirPointProvider(context, dvirPointMediaDbHelper), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Object get() {
        return provide();
    }
}
