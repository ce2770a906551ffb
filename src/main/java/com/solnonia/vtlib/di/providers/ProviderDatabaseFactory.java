/*
 * Provider adapter that builds a DvirFormTemplateProvider from a Context, a DvirAreaDbHelper and a
 * DvirFormMediaDbHelper. provide() resolves all three providers on each call and passes them to
 * the static provideDatabase. That method delegates to
 * ProvidersModule.provideDvirFormTemplateProvider and rejects a null result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dvir.DvirAreaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormTemplateProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProviderDatabaseFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<DvirAreaDbHelper> databaseHelperProvider;
    private final Provider<DvirFormMediaDbHelper> databaseProvider;

    public ProviderDatabaseFactory(Provider<Context> contextProvider, Provider<DvirAreaDbHelper> databaseHelperProvider, Provider<DvirFormMediaDbHelper> databaseProvider) {
        this.contextProvider = contextProvider;
        this.databaseHelperProvider = databaseHelperProvider;
        this.databaseProvider = databaseProvider;
    }

    public DvirFormTemplateProvider provide() {
        // The field named databaseHelperProvider holds the area helper and databaseProvider holds
        // the form-media helper; the argument order here matches provideDatabase.
        return provideDatabase(this.contextProvider.get(), this.databaseHelperProvider.get(), this.databaseProvider.get());
    }

    public static ProviderDatabaseFactory create(Provider<Context> contextProvider, Provider<DvirAreaDbHelper> databaseHelperProvider, Provider<DvirFormMediaDbHelper> databaseProvider) {
        return new ProviderDatabaseFactory(contextProvider, databaseHelperProvider, databaseProvider);
    }

    public static DvirFormTemplateProvider provideDatabase(Context context, DvirAreaDbHelper dvirAreaDbHelper, DvirFormMediaDbHelper dvirFormMediaDbHelper) {
        // The null check makes a null from the module fail here with a NullPointerException,
        // instead of being passed on to whatever consumes the template provider.
        return Preconditions.checkNotNull(ProvidersModule.provideDvirFormTemplateProvider(context, dvirAreaDbHelper, dvirFormMediaDbHelper), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Object get() {
        return provide();
    }
}
