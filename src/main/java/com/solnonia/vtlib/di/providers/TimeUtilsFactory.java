/*
 * Supplies an EmailUtil from a Context. get() resolves the Context Provider and passes it through
 * provideEmailUtil to AppModule.provideEmailUtil, and a null result raises NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.util.EmailUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TimeUtilsFactory implements Factory {

    private final Provider<Context> contextProvider;

    /**
     * Stores the Provider only; the Context is read at each get().
     */
    public TimeUtilsFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public EmailUtil get() {
        return provideEmailUtil(contextProvider.get());
    }

    public static TimeUtilsFactory create(Provider<Context> contextProvider) {
        return new TimeUtilsFactory(contextProvider);
    }

    public static EmailUtil provideEmailUtil(Context context) {
        return Preconditions.checkNotNull(AppModule.provideEmailUtil(context), "Cannot return null from a non-@Nullable @Provides method");
    }

}
