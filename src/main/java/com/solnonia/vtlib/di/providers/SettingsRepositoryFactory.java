/*
 * Supplies the MyUserApi binding. get() resolves a Context, a VtHttpClient and a Gson and forwards
 * them to provideSettingsRepository, which obtains the instance from ApiModule.apiMyUser and
 * throws a NullPointerException if that returns null.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.api.MyUserApi;
import com.solnonia.vtlib.network.VtHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SettingsRepositoryFactory implements Factory<MyUserApi> {
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<VtHttpClient> vtHttpClient;
    private final javax.inject.Provider<Gson> gson;

    public SettingsRepositoryFactory(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson) {
        this.context = context;
        this.vtHttpClient = vtHttpClient;
        this.gson = gson;
    }

    @Override
    public MyUserApi get() {
        // Resolved on every call in the order context, vtHttpClient, gson. This class keeps no
        // instance between calls.
        return provideSettingsRepository(this.context.get(), this.vtHttpClient.get(), this.gson.get());
    }

    public static SettingsRepositoryFactory create(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson) {
        return new SettingsRepositoryFactory(context, vtHttpClient, gson);
    }

    /**
     * Usable without constructing the factory, and applies the same not-null check as get().
     */
    public static MyUserApi provideSettingsRepository(Context context, VtHttpClient vtHttpClient, Gson gson) {
        return Preconditions.checkNotNull(ApiModule.apiMyUser(context, vtHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
    }
}
