/*
 * Produces DvirSync objects for dependency injection by resolving eight providers and passing the
 * results to ProvidersModule.provideDvirSync. create and the constructor only record the
 * providers. get forwards to provide, which resolves them and calls the static provideRepository,
 * where a null module result is rejected. Because the class implements Factory without a type
 * argument, get is declared to return Object and hands back the DvirSync untyped. No state beyond
 * the provider references is kept between calls.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.DvirApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dvir.DvirDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormUserProvider;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.DvirSync;
import com.solnonia.vtlib.util.AccountPropertyReader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DvirSync; it does not cache, so each get call builds a new instance unless
 * the caller scopes it.
 */
public final class DvirSyncFactory implements Factory {
    /**
     * Field names do not follow the types held: dataUtilProvider gives the AccountPropertyReader,
     * cacheProvider the DvirDbHelper, helperProvider the form user provider, listProvider the
     * failed-sync dao, recordsProvider the metric mapper and sessionProvider the DvirApi.
     */
    private final Provider<AccountHelper> authenticationProvider;
    private final Provider<AccountPropertyReader> dataUtilProvider;
    private final Provider<DvirDbHelper> cacheProvider;
    private final Provider<DvirFormUserProvider> helperProvider;
    private final Provider<FailedResourceSyncDao> listProvider;
    private final Provider<RequestMetricMapper> recordsProvider;
    private final Provider<DvirApi> sessionProvider;
    private final Provider<Context> contextProvider;

    /**
     * Parameter order is context, account helper, reader, API, database helper, form user
     * provider, metric mapper, failed-sync dao; provide and provideRepository pass values in this
     * same order.
     */
    public DvirSyncFactory(
            Provider<Context> contextProvider,
            Provider<AccountHelper> authenticationProvider,
            Provider<AccountPropertyReader> dataUtilProvider,
            Provider<DvirApi> sessionProvider,
            Provider<DvirDbHelper> cacheProvider,
            Provider<DvirFormUserProvider> helperProvider,
            Provider<RequestMetricMapper> recordsProvider,
            Provider<FailedResourceSyncDao> listProvider) {
        // Field declaration order differs from parameter order; only the parameter order matters
        // here, because each field is assigned by name.
        this.contextProvider = contextProvider;
        this.authenticationProvider = authenticationProvider;
        this.dataUtilProvider = dataUtilProvider;
        this.sessionProvider = sessionProvider;
        this.cacheProvider = cacheProvider;
        this.helperProvider = helperProvider;
        this.recordsProvider = recordsProvider;
        this.listProvider = listProvider;
    }

    /**
     * All eight providers are resolved on each call, so any provider that throws stops
     * construction before ProvidersModule is reached.
     */
    public DvirSync provide() {
        // Java evaluates these arguments left to right, so a throwing provider also prevents every
        // provider after it in this list from being called.
        return provideRepository(this.contextProvider.get(), this.authenticationProvider.get(), this.dataUtilProvider.get(), this.sessionProvider.get(), this.cacheProvider.get(), this.helperProvider.get(), this.recordsProvider.get(), this.listProvider.get());
    }

    public static DvirSyncFactory create(
            Provider<Context> contextProvider,
            Provider<AccountHelper> authenticationProvider,
            Provider<AccountPropertyReader> dataUtilProvider,
            Provider<DvirApi> sessionProvider,
            Provider<DvirDbHelper> cacheProvider,
            Provider<DvirFormUserProvider> helperProvider,
            Provider<RequestMetricMapper> recordsProvider,
            Provider<FailedResourceSyncDao> listProvider) {
        // Each call returns a new factory; two factories made from the same providers still share
        // whatever those providers share.
        return new DvirSyncFactory(
                contextProvider,
                authenticationProvider,
                dataUtilProvider,
                sessionProvider,
                cacheProvider,
                helperProvider,
                recordsProvider,
                listProvider
        );
    }

    /**
     * Argument order must match ProvidersModule.provideDvirSync. RequestMetricMapper and
     * FailedResourceSyncDao are distinct types, so a mismatch would fail to compile rather than be
     * swapped silently. A null result throws.
     */
    public static DvirSync provideRepository(
            Context context,
            AccountHelper accountHelper,
            AccountPropertyReader accountPropertyReader,
            DvirApi dvirApi,
            DvirDbHelper dvirDbHelper,
            DvirFormUserProvider dvirFormUserProvider,
            RequestMetricMapper requestMetricMapper,
            FailedResourceSyncDao failedResourceSyncDao) {
        // When the module result is non-null, checkNotNull returns that same reference, so the
        // caller gets exactly the object ProvidersModule built.
        return Preconditions.checkNotNull(ProvidersModule.provideDvirSync(context, accountHelper, accountPropertyReader, dvirApi, dvirDbHelper, dvirFormUserProvider, requestMetricMapper, failedResourceSyncDao), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Callers receive the DvirSync typed as Object and need a cast to use it as a DvirSync.
     */
    @Override
    public Object get() {
        return this.provide();
    }
}
