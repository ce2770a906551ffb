/*
 * Post-processes ELD malfunctions parsed from the server so that each points at a local vehicle
 * asset. onConverted looks each vehicle up by server id, asks fetchAndFind with the asset sync
 * when it is not stored locally, drops malfunctions whose vehicle still cannot be found, and
 * replaces the rest in place.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;

import com.google.gson.Gson;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.sync.AssetSync;
import com.solnonia.vtlib.sync.BaseServerSync;

import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

public final class EldMalfunctionApi extends BaseApi<EldMalfunction> {

    private final AssetProvider assetDbHelper;
    private final AssetSync assetSync;

    public EldMalfunctionApi(
            @NotNull String apiPath,
            @NotNull VtHttpClient okHttpHelper,
            @NotNull Gson gson,
            @NotNull AssetProvider assetDbHelper,
            @NotNull AssetSync assetSync) {
        super(okHttpHelper, apiPath, new ModelListConverter<>(EldMalfunction.class, gson));
        this.assetDbHelper = assetDbHelper;
        this.assetSync = assetSync;
    }

    @Override
    protected void onConverted(@NotNull List<EldMalfunction> eldMalfunctionList, @NotNull Account account) {
        for (ListIterator<EldMalfunction> it = eldMalfunctionList.listIterator(); it.hasNext();) {
            EldMalfunction eldMalfunction = it.next();
            long vehicleAssetId = eldMalfunction.getVehicleAssetId();
            IAsset vehicle = (IAsset) assetDbHelper.findByServerId(vehicleAssetId);

            // A vehicle missing locally is looked up again through fetchAndFind with the asset
            // sync and DAO before the entry is given up.
            if (vehicle == null) {
                vehicle = (IAsset) fetchAndFind(account, (BaseServerSync) assetSync, (ModelContentDao) assetDbHelper,
                        vehicleAssetId, new ModelChanges.Builder());
            }

            if (vehicle == null) {
                // Removal and the later set go through the iterator, so the list must support
                // both; set is valid here because no remove has happened since next.
                it.remove();
            } else {
                // The server vehicle id is swapped for the local asset's id, so the kept
                // entries refer to local rows instead.
                eldMalfunction = new EldMalfunction.Builder(eldMalfunction)
                        .withVehicleAssetId(vehicle.getId())
                        .build();

                it.set(eldMalfunction);
            }
        }
    }
}
