/*
 * Provides the OkHttpClient binding from a map of interceptors keyed by class. get() fetches the
 * map and provideHttpClient passes it to ApiModule.okHttpClient, throwing a NullPointerException
 * if that returns null.
 */
package com.solnonia.vtlib.di.providers;

import java.util.Map;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class HttpClientFactory implements Factory<OkHttpClient> {
    private final javax.inject.Provider<Map<Class<?>, Interceptor>> interceptors;

    public HttpClientFactory(javax.inject.Provider<Map<Class<?>, Interceptor>> interceptors) {
        this.interceptors = interceptors;
    }

    @Override
    public OkHttpClient get() {
        return provideHttpClient(this.interceptors.get());
    }

    public static HttpClientFactory create(javax.inject.Provider<Map<Class<?>, Interceptor>> interceptors) {
        return new HttpClientFactory(interceptors);
    }

    /**
     * The map is handed over as received. How its entries are applied, and what an empty map
     * yields, is decided by ApiModule.okHttpClient.
     */
    public static OkHttpClient provideHttpClient(Map<Class<?>, Interceptor> interceptors) {
        return Preconditions.checkNotNull(ApiModule.okHttpClient(interceptors), "Cannot return null from a non-@Nullable @Provides method");
    }
}
