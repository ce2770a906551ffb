/*
 * Supplies an IntegrationPointsPublisher from a Context, an AssetManager and VtDevicePreferences.
 * get() resolves these three Providers in that order and hands the instances to providePublisher.
 * That method delegates to AppModule.provideIntegrationPublisher and rejects a null result with
 * NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class IntegrationPublisherFactory implements Factory {

    /**
     * The three fields are read once per get(); their order matches the parameters of
     * providePublisher.
     */
    private final Provider<Context> contextProvider;
    private final Provider<AssetManager> sessionStoreProvider;
    private final Provider<VtDevicePreferences> preferencesProvider;

    public IntegrationPublisherFactory(
            Provider<Context> contextProvider,
            Provider<AssetManager> sessionStoreProvider,
            Provider<VtDevicePreferences> preferencesProvider) {
        this.contextProvider = contextProvider;
        this.sessionStoreProvider = sessionStoreProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public IntegrationPointsPublisher get() {
        // Resolution order matches the parameter order: Context, then AssetManager, then
        // VtDevicePreferences.
        return providePublisher(
                contextProvider.get(),
                sessionStoreProvider.get(),
                preferencesProvider.get());
    }

    public static IntegrationPublisherFactory create(
            Provider<Context> contextProvider,
            Provider<AssetManager> sessionStoreProvider,
            Provider<VtDevicePreferences> preferencesProvider) {
        return new IntegrationPublisherFactory(contextProvider, sessionStoreProvider, preferencesProvider);
    }

    /**
     * The name of this static method differs from the AppModule method it calls. Look for
     * provideIntegrationPublisher when tracing where the publisher is built.
     */
    public static IntegrationPointsPublisher providePublisher(
            Context context,
            AssetManager sessionStore,
            VtDevicePreferences preferences) {
        return Preconditions.checkNotNull(AppModule.provideIntegrationPublisher(context, sessionStore, preferences), "Cannot return null from a non-@Nullable @Provides method");
    }

}
