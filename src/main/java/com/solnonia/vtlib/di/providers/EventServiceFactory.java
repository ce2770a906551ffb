/*
 * Supplies AssetRequest instances for injection. get() collects a Context, a VtHttpClient, a Gson,
 * a DvirFormDbHelper and a DvirFormTemplateSync from five providers and forwards them to
 * provideEventService. That static method delegates to ApiModule.apiAssets and turns a null result
 * into a NullPointerException with a fixed message. The DVIR helper and template sync are passed
 * straight through; this class does nothing with them beyond the hand-off.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.api.AssetRequest;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.sync.DvirFormTemplateSync;

import dagger.internal.Preconditions;

/**
 * Holds only providers, never a built AssetRequest, so nothing is cached between get() calls at
 * this level.
 */
public final class EventServiceFactory implements dagger.internal.Factory<AssetRequest> {
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<VtHttpClient> vtHttpClient;
    private final javax.inject.Provider<Gson> gson;
    private final javax.inject.Provider<DvirFormDbHelper> dvirFormDbHelper;
    private final javax.inject.Provider<DvirFormTemplateSync> dvirFormTemplateSync;

    public EventServiceFactory(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson, javax.inject.Provider<DvirFormDbHelper> dvirFormDbHelper, javax.inject.Provider<DvirFormTemplateSync> dvirFormTemplateSync) {
        this.context = context;
        this.vtHttpClient = vtHttpClient;
        this.gson = gson;
        this.dvirFormDbHelper = dvirFormDbHelper;
        this.dvirFormTemplateSync = dvirFormTemplateSync;
    }

    @Override
    public AssetRequest get() {
        // All five dependencies are resolved left to right before ApiModule.apiAssets is entered,
        // so a provider that throws prevents the module call entirely.
        return provideEventService(this.context.get(), this.vtHttpClient.get(), this.gson.get(), this.dvirFormDbHelper.get(), this.dvirFormTemplateSync.get());
    }

    public static EventServiceFactory create(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson, javax.inject.Provider<DvirFormDbHelper> dvirFormDbHelper, javax.inject.Provider<DvirFormTemplateSync> dvirFormTemplateSync) {
        return new EventServiceFactory(context, vtHttpClient, gson, dvirFormDbHelper, dvirFormTemplateSync);
    }

    /**
     * Exposed statically so the same construction path, including the null check, can be used with
     * explicit arguments.
     */
    public static AssetRequest provideEventService(Context context, VtHttpClient vtHttpClient, Gson gson, DvirFormDbHelper dvirFormDbHelper, DvirFormTemplateSync dvirFormTemplateSync) {
        return Preconditions.checkNotNull(ApiModule.apiAssets(context, vtHttpClient, gson, dvirFormDbHelper, dvirFormTemplateSync), "Cannot return null from a non-@Nullable @Provides method");
    }
}
