/*
 * Provides the FmcsaClient binding. get() resolves a Context, a VtHttpClient and a Gson from its
 * providers and passes them to provideApiRepository, which obtains the client from
 * ApiModule.apiEldLog. A null from that module method becomes a NullPointerException rather than
 * being injected.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.api.FmcsaClient;
import com.solnonia.vtlib.network.VtHttpClient;

import dagger.internal.Preconditions;

public final class ApiRepositoryFactory implements dagger.internal.Factory<FmcsaClient> {
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<VtHttpClient> vtHttpClient;
    private final javax.inject.Provider<Gson> gson;

    public ApiRepositoryFactory(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson) {
        this.context = context;
        this.vtHttpClient = vtHttpClient;
        this.gson = gson;
    }

    @Override
    public FmcsaClient get() {
        // The providers are queried anew on every call, in the order context, vtHttpClient, gson.
        return provideApiRepository(this.context.get(), this.vtHttpClient.get(), this.gson.get());
    }

    public static ApiRepositoryFactory create(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson) {
        return new ApiRepositoryFactory(context, vtHttpClient, gson);
    }

    /**
     * Static, so callers that already hold the arguments can skip the providers. The result is
     * checked for null in the same way as through get().
     */
    public static FmcsaClient provideApiRepository(Context context, VtHttpClient vtHttpClient, Gson gson) {
        return Preconditions.checkNotNull(ApiModule.apiEldLog(context, vtHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
    }
}
