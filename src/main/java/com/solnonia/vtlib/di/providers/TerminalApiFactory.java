/*
 * Supplies TerminalApi objects for injection by resolving a Context, a VtHttpClient and a Gson and
 * passing them, in that order, to ApiModule.apiTerminals, with a null check on the result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.api.TerminalApi;
import com.solnonia.vtlib.network.VtHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for TerminalApi; the instance comes from
 * ApiModule.apiTerminals.
 */
public final class TerminalApiFactory implements Factory<TerminalApi> {
    /**
     * Three providers stored by the constructor and read only in get(); each get() calls all three
     * once.
     */
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<VtHttpClient> vtHttpClient;
    private final javax.inject.Provider<Gson> gson;

    /**
     * Stores the providers without calling them, so no Context, client or Gson is needed to build
     * the factory.
     */
    public TerminalApiFactory(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson) {
        this.context = context;
        this.vtHttpClient = vtHttpClient;
        this.gson = gson;
    }

    @Override
    public TerminalApi get() {
        // Resolves all three providers on every call, so an unscoped binding yields a new
        // TerminalApi each time.
        return provideTerminalApi(this.context.get(), this.vtHttpClient.get(), this.gson.get());
    }

    /**
     * Returns a new factory on every call over the given providers.
     */
    public static TerminalApiFactory create(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson) {
        return new TerminalApiFactory(context, vtHttpClient, gson);
    }

    /**
     * Static, so a caller with resolved instances can build a TerminalApi without a factory.
     */
    public static TerminalApi provideTerminalApi(Context context, VtHttpClient vtHttpClient, Gson gson) {
        // Throws with the given message if apiTerminals returns null, since the binding is
        // non-nullable.
        return Preconditions.checkNotNull(ApiModule.apiTerminals(context, vtHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
    }
}
