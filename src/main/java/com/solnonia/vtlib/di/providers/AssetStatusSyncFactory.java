/*
 * Supplies AssetStatusSync to injection. get() resolves a Context, an AssetProvider, an
 * AssetStatusDbHelper and an AssetStatusRequest and passes them, through the static
 * provideAssetStatusSync, to AppModule.provideAssetStatusSync, which must not return null. The
 * AssetProvider is of the type AssetProviderFactory supplies. Nothing is cached, so each get()
 * calls AppModule again.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.api.AssetStatusRequest;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import com.solnonia.vtlib.util.AssetStatusSync;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for AssetStatusSync, the only one here that delegates to AppModule rather than
 * ApiModule. It needs an AssetStatusRequest, which LogTrackerFactory provides in this package.
 */
public final class AssetStatusSyncFactory implements dagger.internal.Factory<AssetStatusSync> {
    /**
     * Though named like values, these four fields are Providers; this.context is a
     * Provider<Context>, so get() calls .get() on each.
     */
    private final Provider<Context> context;
    private final Provider<AssetProvider> assetProvider;
    private final Provider<AssetStatusDbHelper> assetStatusDbHelper;
    private final Provider<AssetStatusRequest> assetStatusRequest;

    /**
     * Stores the providers unchecked; a null one throws a NullPointerException only when get()
     * reaches it.
     */
    public AssetStatusSyncFactory(Provider<Context> context, Provider<AssetProvider> assetProvider, Provider<AssetStatusDbHelper> assetStatusDbHelper, Provider<AssetStatusRequest> assetStatusRequest) {
        this.context = context;
        this.assetProvider = assetProvider;
        this.assetStatusDbHelper = assetStatusDbHelper;
        // Every field is final, so the providers cannot change after construction.
        this.assetStatusRequest = assetStatusRequest;
    }

    @Override
    public AssetStatusSync get() {
        // Resolves four providers per call in provideAssetStatusSync's parameter order; unscoped ones give
        // new instances each time.
        return provideAssetStatusSync(this.context.get(), this.assetProvider.get(), this.assetStatusDbHelper.get(), this.assetStatusRequest.get());
    }

    public static AssetStatusSyncFactory create(Provider<Context> context, Provider<AssetProvider> assetProvider, Provider<AssetStatusDbHelper> assetStatusDbHelper, Provider<AssetStatusRequest> assetStatusRequest) {
        // Stores the providers only; their values are first requested in get().
        return new AssetStatusSyncFactory(context, assetProvider, assetStatusDbHelper, assetStatusRequest);
    }

    /**
     * Callable directly with all four instances in hand, skipping the providers.
     */
    public static AssetStatusSync provideAssetStatusSync(Context context, AssetProvider assetProvider, AssetStatusDbHelper assetStatusDbHelper, AssetStatusRequest assetStatusRequest) {
        // A null from AppModule.provideAssetStatusSync throws here with the non-@Nullable message.
        return Preconditions.checkNotNull(AppModule.provideAssetStatusSync(context, assetProvider, assetStatusDbHelper, assetStatusRequest), "Cannot return null from a non-@Nullable @Provides method");
    }
}
