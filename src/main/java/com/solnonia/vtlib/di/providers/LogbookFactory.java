/*
 * Supplies the AccountPropertyRequest binding. get() takes a Context, a VtHttpClient and a Gson
 * from its providers and passes them to provideLogbook, which calls ApiModule.apiAccountProperties
 * and refuses a null result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.api.AccountPropertyRequest;
import com.solnonia.vtlib.network.VtHttpClient;

import dagger.internal.Preconditions;

public final class LogbookFactory implements dagger.internal.Factory<AccountPropertyRequest> {
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<VtHttpClient> vtHttpClient;
    private final javax.inject.Provider<Gson> gson;

    public LogbookFactory(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson) {
        this.context = context;
        this.vtHttpClient = vtHttpClient;
        this.gson = gson;
    }

    @Override
    public AccountPropertyRequest get() {
        // Each time get() runs, the three providers are resolved in the order context,
        // vtHttpClient, gson, before the module method is called.
        return provideLogbook(this.context.get(), this.vtHttpClient.get(), this.gson.get());
    }

    public static LogbookFactory create(javax.inject.Provider<Context> context, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<Gson> gson) {
        return new LogbookFactory(context, vtHttpClient, gson);
    }

    /**
     * If ApiModule.apiAccountProperties returns null, checkNotNull throws a NullPointerException
     * carrying the quoted message.
     */
    public static AccountPropertyRequest provideLogbook(Context context, VtHttpClient vtHttpClient, Gson gson) {
        return Preconditions.checkNotNull(ApiModule.apiAccountProperties(context, vtHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
    }
}
