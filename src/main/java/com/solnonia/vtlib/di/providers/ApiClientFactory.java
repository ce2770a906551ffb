/*
 * Builds the VtHttpClient binding from five providers: a Context, an OkHttpClient, an
 * AccountManager, device preferences and an error-response parser. Each get() resolves all five
 * and passes them to provideApiClient, which calls ApiModule.apiClient and refuses a null result.
 * The factory holds only the providers and never a built client. Whether callers share one client
 * therefore depends on those providers and on ApiModule, not on this class.
 */
package com.solnonia.vtlib.di.providers;

import android.accounts.AccountManager;
import android.content.Context;

import com.solnonia.vtlib.adapters.ErrorResponseParser;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

public final class ApiClientFactory implements dagger.internal.Factory<VtHttpClient> {
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<OkHttpClient> okHttpClient;
    private final javax.inject.Provider<AccountManager> accountManager;
    private final javax.inject.Provider<VtDevicePreferences> preferences;
    private final javax.inject.Provider<ErrorResponseParser> errorResponseParser;

    public ApiClientFactory(javax.inject.Provider<Context> context, javax.inject.Provider<OkHttpClient> okHttpClient, javax.inject.Provider<AccountManager> accountManager, javax.inject.Provider<VtDevicePreferences> preferences, javax.inject.Provider<ErrorResponseParser> errorResponseParser) {
        this.context = context;
        this.okHttpClient = okHttpClient;
        this.accountManager = accountManager;
        this.preferences = preferences;
        this.errorResponseParser = errorResponseParser;
    }

    @Override
    public VtHttpClient get() {
        // Java evaluates the arguments left to right, so the providers are resolved in field order
        // before ApiModule.apiClient runs. An exception from any provider stops the call before
        // the module is reached.
        return provideApiClient(this.context.get(), this.okHttpClient.get(), this.accountManager.get(), this.preferences.get(), this.errorResponseParser.get());
    }

    public static ApiClientFactory create(javax.inject.Provider<Context> context, javax.inject.Provider<OkHttpClient> okHttpClient, javax.inject.Provider<AccountManager> accountManager, javax.inject.Provider<VtDevicePreferences> preferences, javax.inject.Provider<ErrorResponseParser> errorResponseParser) {
        return new ApiClientFactory(context, okHttpClient, accountManager, preferences, errorResponseParser);
    }

    public static VtHttpClient provideApiClient(Context context, OkHttpClient okHttpClient, AccountManager accountManager, VtDevicePreferences preferences, ErrorResponseParser errorResponseParser) {
        // A null from ApiModule.apiClient makes checkNotNull throw a NullPointerException with the
        // quoted message, so get() never returns null.
        return Preconditions.checkNotNull(ApiModule.apiClient(context, okHttpClient, accountManager, preferences, errorResponseParser), "Cannot return null from a non-@Nullable @Provides method");
    }
}
