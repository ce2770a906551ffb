/*
 * Dagger factory that turns a provider of AccountHelper into the okhttp Interceptor built by
 * ApiModule.tokenInterceptor, and fails fast when that method yields null.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.authentication.account.AccountHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.Interceptor;

/**
 * Dagger factory for the Interceptor produced by ApiModule.tokenInterceptor from an AccountHelper.
 */
public final class TokenInterceptorFactory implements Factory<Interceptor> {
    /**
     * Kept unresolved so that each get() can ask it again.
     */
    private final javax.inject.Provider<AccountHelper> accountHelper;

    public TokenInterceptorFactory(javax.inject.Provider<AccountHelper> accountHelper) {
        this.accountHelper = accountHelper;
    }

    @Override
    public Interceptor get() {
        // The AccountHelper is resolved on every get(), not cached by this factory.
        return provideTokenInterceptor(this.accountHelper.get());
    }

    /**
     * Only wraps the provider. Nothing is resolved until get() runs.
     */
    public static TokenInterceptorFactory create(javax.inject.Provider<AccountHelper> accountHelper) {
        return new TokenInterceptorFactory(accountHelper);
    }

    /**
     * Static form that works without a factory instance, for callers that already hold an
     * AccountHelper.
     */
    public static Interceptor provideTokenInterceptor(AccountHelper accountHelper) {
        // Throws if tokenInterceptor returns null.
        return Preconditions.checkNotNull(ApiModule.tokenInterceptor(accountHelper), "Cannot return null from a non-@Nullable @Provides method");
    }
}
