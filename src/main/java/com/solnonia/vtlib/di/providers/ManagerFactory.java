/*
 * Provider adapter that builds a DvirFormTemplateSync from six dependencies, each held as its own
 * Provider. provide() resolves all six on every call and hands them to the static provideManager,
 * which calls ProvidersModule.provideDvirFormTemplateSync and rejects a null result. The field
 * names do not describe their types: authenticationProvider holds AccountHelper, dataUtilProvider
 * AccountPropertyReader, settingsProvider DvirFormApi, databaseProvider DvirFormTemplateProvider
 * and recordsProvider RequestMetricMapper. When editing, go by the declared types.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.DvirFormApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormTemplateProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.DvirFormTemplateSync;
import com.solnonia.vtlib.util.AccountPropertyReader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ManagerFactory implements Factory {
    private final Provider<AccountHelper> authenticationProvider;
    private final Provider<AccountPropertyReader> dataUtilProvider;
    private final Provider<DvirFormTemplateProvider> databaseProvider;
    private final Provider<RequestMetricMapper> recordsProvider;
    private final Provider<DvirFormApi> settingsProvider;
    private final Provider<Context> contextProvider;

    @Override
    public Object get() {
        // The raw Factory's get() returns Object, so it forwards to the typed provide().
        return this.provide();
    }

    /**
     * Parameter order is context, account helper, property reader, form API, template provider,
     * metric mapper. This differs from the field declaration order above; create() and provide()
     * both follow this parameter order.
     */
    public ManagerFactory(
            Provider<Context> contextProvider,
            Provider<AccountHelper> authenticationProvider,
            Provider<AccountPropertyReader> dataUtilProvider,
            Provider<DvirFormApi> settingsProvider,
            Provider<DvirFormTemplateProvider> databaseProvider,
            Provider<RequestMetricMapper> recordsProvider) {
        this.contextProvider = contextProvider;
        this.authenticationProvider = authenticationProvider;
        this.dataUtilProvider = dataUtilProvider;
        this.settingsProvider = settingsProvider;
        this.databaseProvider = databaseProvider;
        this.recordsProvider = recordsProvider;
    }

    public DvirFormTemplateSync provide() {
        // All six providers are resolved on every call, in argument order, so a failure in any of
        // them aborts the construction. No result is cached.
        return provideManager(this.contextProvider.get(), this.authenticationProvider.get(), this.dataUtilProvider.get(), this.settingsProvider.get(), this.databaseProvider.get(), this.recordsProvider.get());
    }

    /**
     * Static convenience with the same parameter order as the constructor, which it calls
     * directly.
     */
    public static ManagerFactory create(
            Provider<Context> contextProvider,
            Provider<AccountHelper> authenticationProvider,
            Provider<AccountPropertyReader> dataUtilProvider,
            Provider<DvirFormApi> settingsProvider,
            Provider<DvirFormTemplateProvider> databaseProvider,
            Provider<RequestMetricMapper> recordsProvider) {
        return new ManagerFactory(
                contextProvider,
                authenticationProvider,
                dataUtilProvider,
                settingsProvider,
                databaseProvider,
                recordsProvider
        );
    }

    /**
     * Argument order must match ProvidersModule.provideDvirFormTemplateSync exactly; several of these types
     * could be swapped only if the module signature changes too. A null result throws from
     * checkNotNull.
     */
    public static DvirFormTemplateSync provideManager(
            Context context,
            AccountHelper accountHelper,
            AccountPropertyReader accountPropertyReader,
            DvirFormApi dvirFormApi,
            DvirFormTemplateProvider dvirFormTemplateProvider,
            RequestMetricMapper requestMetricMapper) {
        return Preconditions.checkNotNull(ProvidersModule.provideDvirFormTemplateSync(context, accountHelper, accountPropertyReader, dvirFormApi, dvirFormTemplateProvider, requestMetricMapper), "Cannot return null from a non-@Nullable @Provides method");
    }
}
