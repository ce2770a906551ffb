/*
 * Supplies a NetworkStatusChecker built from the platform ConnectivityManager and WifiManager.
 * get() resolves both Providers and forwards them through provideNetworkStatusChecker to
 * AppModule, and a null result is rejected with NullPointerException.
 */
package com.solnonia.vtlib.di.providers;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.solnonia.vtlib.util.NetworkStatusChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NetworkStatusFactory implements Factory {

    private final Provider<ConnectivityManager> connectivityManagerProvider;
    private final Provider<WifiManager> wifiManagerProvider;

    public NetworkStatusFactory(
            Provider<ConnectivityManager> connectivityManagerProvider,
            Provider<WifiManager> wifiManagerProvider) {
        // Only stores the Providers, so no system service is looked up when the factory is built.
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.wifiManagerProvider = wifiManagerProvider;
    }

    @Override
    public NetworkStatusChecker get() {
        // Both services are fetched from their Providers on every get(). This class keeps no
        // reference to a resolved service between calls.
        return provideNetworkStatusChecker(connectivityManagerProvider.get(), wifiManagerProvider.get());
    }

    /**
     * Returns a new factory on each call, with the same parameter order as the constructor.
     */
    public static NetworkStatusFactory create(
            Provider<ConnectivityManager> connectivityManagerProvider,
            Provider<WifiManager> wifiManagerProvider) {
        return new NetworkStatusFactory(connectivityManagerProvider, wifiManagerProvider);
    }

    /**
     * Throws NullPointerException if AppModule.provideNetworkStatusChecker returns null.
     */
    public static NetworkStatusChecker provideNetworkStatusChecker(ConnectivityManager connectMgr, WifiManager wifiMgr) {
        return Preconditions.checkNotNull(AppModule.provideNetworkStatusChecker(connectMgr, wifiMgr), "Cannot return null from a non-@Nullable @Provides method");
    }

}
