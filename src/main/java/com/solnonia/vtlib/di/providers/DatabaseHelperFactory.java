/*
 * Provider adapter that pulls a Context and delegates to
 * ProvidersModule.provideDvirAreaMediaDbHelper, rejecting a null result. The raw get() forwards to
 * provide(), which forwards to the static provideConfig, so every path applies the same null
 * check.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DatabaseHelperFactory implements Factory {
    private final Provider<Context> contextProvider;

    public DatabaseHelperFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public DvirAreaMediaDbHelper provide() {
        // No instance is stored here; every call re-reads the Context provider and invokes the
        // module method anew.
        return provideConfig(this.contextProvider.get());
    }

    public static DatabaseHelperFactory create(Provider<Context> contextProvider) {
        return new DatabaseHelperFactory(contextProvider);
    }

    /**
     * Delegates to ProvidersModule.provideDvirAreaMediaDbHelper; a null result throws from checkNotNull.
     */
    public static DvirAreaMediaDbHelper provideConfig(Context context) {
        return Preconditions.checkNotNull(ProvidersModule.provideDvirAreaMediaDbHelper(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Object get() {
        return provide();
    }
}
