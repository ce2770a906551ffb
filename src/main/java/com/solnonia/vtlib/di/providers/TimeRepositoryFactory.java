/*
 * Supplies the MessagingTokenApi binding. get() takes a Context, a VtHttpClient and a Gson from
 * its providers and passes them to provideTimeRepository, which calls ApiModule.apiGcmRegistration
 * and throws a NullPointerException if it gets null back.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.api.MessagingTokenApi;
import com.solnonia.vtlib.network.VtHttpClient;

import dagger.internal.Preconditions;

public final class TimeRepositoryFactory implements dagger.internal.Factory<MessagingTokenApi> {
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<VtHttpClient> vtHttpClient;
    private final javax.inject.Provider<Gson> gson;

    public TimeRepositoryFactory(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson) {
        this.context = context;
        this.vtHttpClient = vtHttpClient;
        this.gson = gson;
    }

    @Override
    public MessagingTokenApi get() {
        // The three providers are queried afresh on each call, in field order, before the module
        // method runs.
        return provideTimeRepository(this.context.get(), this.vtHttpClient.get(), this.gson.get());
    }

    public static TimeRepositoryFactory create(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson) {
        return new TimeRepositoryFactory(context, vtHttpClient, gson);
    }

    /**
     * Can be called without a factory instance. It returns the module's result only after
     * checkNotNull has confirmed it is not null.
     */
    public static MessagingTokenApi provideTimeRepository(Context context, VtHttpClient vtHttpClient, Gson gson) {
        return Preconditions.checkNotNull(ApiModule.apiGcmRegistration(context, vtHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
    }
}
