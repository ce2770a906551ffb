/*
 * Provider adapter that fetches a Context each time it is asked and passes it to
 * ProvidersModule.provideDvirPointMediaDbHelper, wrapped in a non-null check. Both get() and
 * provide() go through the static provideDatabase, so every path rejects a null helper.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DatabaseFactory implements Factory {
    private final Provider<Context> contextProvider;

    public DatabaseFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public DvirPointMediaDbHelper provide() {
        // Nothing is cached: each call fetches the Context again and runs the module method again.
        return provideDatabase(this.contextProvider.get());
    }

    public static DatabaseFactory create(Provider<Context> contextProvider) {
        return new DatabaseFactory(contextProvider);
    }

    /**
     * A null result from ProvidersModule.provideDvirPointMediaDbHelper throws instead of being injected.
     */
    public static DvirPointMediaDbHelper provideDatabase(Context context) {
        return Preconditions.checkNotNull(ProvidersModule.provideDvirPointMediaDbHelper(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Object get() {
        return provide();
    }
}
