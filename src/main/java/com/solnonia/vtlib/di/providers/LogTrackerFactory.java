/*
 * Each get() resolves a Context, a VtHttpClient and a Gson from the stored providers and passes
 * them through provideLogTracker. A null returned by the module method is rejected with a
 * NullPointerException rather than injected.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.api.AssetStatusRequest;
import com.solnonia.vtlib.network.VtHttpClient;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AssetStatusRequest, despite the class name; the instance comes from
 * ApiModule.apiAssetStatus. AssetStatusSyncFactory consumes this binding.
 */
public final class LogTrackerFactory implements dagger.internal.Factory<AssetStatusRequest> {
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<VtHttpClient> vtHttpClient;
    private final javax.inject.Provider<Gson> gson;

    public LogTrackerFactory(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson) {
        this.context = context;
        this.vtHttpClient = vtHttpClient;
        this.gson = gson;
    }

    @Override
    public AssetStatusRequest get() {
        // The providers are consulted on every call, in declaration order. Any scoping of the
        // three inputs therefore comes from those providers, not from this class.
        return provideLogTracker(this.context.get(), this.vtHttpClient.get(), this.gson.get());
    }

    public static LogTrackerFactory create(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson) {
        return new LogTrackerFactory(context, vtHttpClient, gson);
    }

    /**
     * Static entry point usable without a factory instance. The not-null check applies here as
     * well as through get().
     */
    public static AssetStatusRequest provideLogTracker(Context context, VtHttpClient vtHttpClient, Gson gson) {
        return Preconditions.checkNotNull(ApiModule.apiAssetStatus(context, vtHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
    }
}
