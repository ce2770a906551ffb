/*
 * Supplies an IUserPreferenceUtil by reading the IUserSession from the injected provider and
 * passing it to ServiceModule.provideUserPreferenceUtil. Callers can go through get() or
 * provideUserPreferenceUtil(), or call the static proxy with a session they already hold. A null
 * module result throws a NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 *  com.solnonia.vtlib.di.providers.UserPreferenceUtilFactory
 **/

public final class UserPreferenceUtilFactory implements Factory {
    private final Provider<IUserSession> dataProvider;

    /**
     * This is a raw Factory, so the result is typed Object and needs a cast to
     * IUserPreferenceUtil.
     */
    @Override
    public Object get() {
        return provideUserPreferenceUtil();
    }

    public UserPreferenceUtilFactory(Provider<IUserSession> dataProvider) {
        this.dataProvider = dataProvider;
    }


    public IUserPreferenceUtil provideUserPreferenceUtil() {
        // The session provider is queried again on each call, so the result reflects whatever
        // session that provider returns at the time.
        return proxyProvideUserPreferenceUtil(dataProvider.get());
    }


    public static UserPreferenceUtilFactory create(Provider<IUserSession> dataProvider) {
        return new UserPreferenceUtilFactory(dataProvider);
    }


    /**
     * checkNotNull throws a NullPointerException with this message when the module returns null.
     */
    public static IUserPreferenceUtil proxyProvideUserPreferenceUtil(IUserSession data) {
        return Preconditions.checkNotNull(ServiceModule.provideUserPreferenceUtil(data), "Cannot return null from a non-@Nullable @Provides method");
    }
}
