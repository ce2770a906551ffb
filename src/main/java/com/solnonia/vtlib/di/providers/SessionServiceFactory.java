/*
 * Provides the UserApi binding from six inputs: a Context, an AccountHelper, a VtHttpClient, a
 * TerminalMapper, a TerminalSync and a Gson. get() resolves all six providers and passes them to
 * provideSessionService, which builds the result through ApiModule.apiUsers and turns a null
 * return into a NullPointerException. Nothing is stored besides the providers, so every call to
 * get() reaches ApiModule.apiUsers again.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.api.UserApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
import com.solnonia.vtlib.sync.TerminalSync;

import dagger.internal.Preconditions;

public final class SessionServiceFactory implements dagger.internal.Factory<UserApi> {
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<AccountHelper> accountHelper;
    private final javax.inject.Provider<VtHttpClient> vtHttpClient;
    private final javax.inject.Provider<TerminalMapper> terminalMapper;
    private final javax.inject.Provider<TerminalSync> terminalSync;
    private final javax.inject.Provider<Gson> gson;

    public SessionServiceFactory(javax.inject.Provider<Context> context, javax.inject.Provider<AccountHelper> accountHelper, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<TerminalMapper> terminalMapper, javax.inject.Provider<TerminalSync> terminalSync, javax.inject.Provider<Gson> gson) {
        this.context = context;
        this.accountHelper = accountHelper;
        this.vtHttpClient = vtHttpClient;
        this.terminalMapper = terminalMapper;
        this.terminalSync = terminalSync;
        this.gson = gson;
    }

    @Override
    public UserApi get() {
        // The providers are resolved left to right before ApiModule.apiUsers runs. Here
        // accountHelper sits second, so the order differs from the context, vtHttpClient, gson
        // pattern of the three-argument factories. Arguments must be kept in exactly this sequence
        // when editing.
        return provideSessionService(this.context.get(), this.accountHelper.get(), this.vtHttpClient.get(), this.terminalMapper.get(), this.terminalSync.get(), this.gson.get());
    }

    public static SessionServiceFactory create(javax.inject.Provider<Context> context, javax.inject.Provider<AccountHelper> accountHelper, javax.inject.Provider<VtHttpClient> vtHttpClient, javax.inject.Provider<TerminalMapper> terminalMapper, javax.inject.Provider<TerminalSync> terminalSync, javax.inject.Provider<Gson> gson) {
        return new SessionServiceFactory(context, accountHelper, vtHttpClient, terminalMapper, terminalSync, gson);
    }

    /**
     * Static form of the same construction, with the same null check, for callers that already
     * hold all six dependencies.
     */
    public static UserApi provideSessionService(Context context, AccountHelper accountHelper, VtHttpClient vtHttpClient, TerminalMapper terminalMapper, TerminalSync terminalSync, Gson gson) {
        return Preconditions.checkNotNull(ApiModule.apiUsers(context, accountHelper, vtHttpClient, terminalMapper, terminalSync, gson), "Cannot return null from a non-@Nullable @Provides method");
    }
}
