/*
 * Provides the UserPreferenceSync binding. get() gathers a Context, a VtHttpClient, a Gson, an
 * AssetProvider and an AssetSync from five providers and passes them to provideSyncService. That
 * method delegates construction to ApiModule.apiUserPreferences and rejects a null result with a
 * NullPointerException. The asset provider and asset sync are forwarded unchanged; this class only
 * routes them.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.api.UserPreferenceSync;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.sync.AssetSync;

import dagger.internal.Preconditions;

public final class SyncServiceFactory implements dagger.internal.Factory<UserPreferenceSync> {
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<VtHttpClient> vtHttpClient;
    private final javax.inject.Provider<Gson> gson;
    private final javax.inject.Provider<AssetProvider> assetProvider;
    private final javax.inject.Provider<AssetSync> assetSync;

    public SyncServiceFactory(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson, javax.inject.Provider<AssetProvider> assetProvider, javax.inject.Provider<AssetSync> assetSync) {
        this.context = context;
        this.vtHttpClient = vtHttpClient;
        this.gson = gson;
        this.assetProvider = assetProvider;
        this.assetSync = assetSync;
    }

    @Override
    public UserPreferenceSync get() {
        // Every get() resolves the five providers left to right before calling the module, so a
        // provider that throws prevents ApiModule.apiUserPreferences from running.
        return provideSyncService(this.context.get(), this.vtHttpClient.get(), this.gson.get(), this.assetProvider.get(), this.assetSync.get());
    }

    public static SyncServiceFactory create(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson, javax.inject.Provider<AssetProvider> assetProvider, javax.inject.Provider<AssetSync> assetSync) {
        return new SyncServiceFactory(context, vtHttpClient, gson, assetProvider, assetSync);
    }

    /**
     * Static path to the same result with explicit arguments, guarded by the same null check.
     */
    public static UserPreferenceSync provideSyncService(Context context, VtHttpClient vtHttpClient, Gson gson, AssetProvider assetProvider, AssetSync assetSync) {
        return Preconditions.checkNotNull(ApiModule.apiUserPreferences(context, vtHttpClient, gson, assetProvider, assetSync), "Cannot return null from a non-@Nullable @Provides method");
    }
}
