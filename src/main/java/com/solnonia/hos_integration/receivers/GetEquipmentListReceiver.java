/*
 * Answers an equipment-list request by loading the assets visible to the session's device ids and
 * broadcasting them as JSON. The list can be narrowed to one asset type named in the incoming
 * intent. Each asset becomes an option record, marked selected when it is the vehicle or one of
 * the trailers stored in the user preferences. The reply action is the request action plus
 * "_RESULT" and echoes the caller's REQUEST_CODE. A type name that cannot be parsed ends the call
 * with result code 90 and no list.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.AssetProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class GetEquipmentListReceiver extends AbstractReceiver {
    private final AssetProvider assetDbHelper;
    private final Gson gson;

    private static final class EquipmentListOptionModel {
        private final long equipmentClientId;
        private final String equipmentName;
        private final AssetType equipmentType;
        private final boolean selected;

        public EquipmentListOptionModel(long equipmentClientId, String equipmentName, AssetType equipmentType, boolean selected) {
            this.equipmentClientId = equipmentClientId;
            this.equipmentName = equipmentName;
            this.equipmentType = equipmentType;
            this.selected = selected;
        }
    }

    public GetEquipmentListReceiver(Context context, Intent intent, IUserSession userSession, AssetProvider assetDbHelper, Gson gson) {
        super(context, intent, userSession);
        this.assetDbHelper = assetDbHelper;
        this.gson = gson;
    }

    @Override
    public void execute() {
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle or a missing key both fall back to the Vehicle type, so a
        // request with no extras returns vehicles only, not every type.
        String string = extras != null ? extras.getString("HOS_EQUIPMENT_TYPE", AssetType.Vehicle.name()) : AssetType.Vehicle.name();
        List assetsByVisibilitySets = this.assetDbHelper.getAssetsByVisibilitySets(getUserSession().getDeviceIds());
        // Keep only the requested equipment type unless all types were asked for
        if (!"All".equals(string)) {
            try {
                // valueOf throws when the name matches no AssetType constant, for example "Boat";
                // the catch below turns that into code 90 and returns before anything is
                // broadcast.
                AssetType assetType = AssetType.valueOf(string);
                Iterable<IAsset> iterable = assetsByVisibilitySets;
                Collection filtered = new ArrayList();
                for (IAsset asset : iterable) {
                    if (asset.getAssetType() == assetType) {
                        filtered.add(asset);
                    }
                }
                assetsByVisibilitySets = (List) filtered;
            } catch (Exception e) {
                sendResult(90, "Unknown specified equipment type");
                return;
            }
        }
        Iterable<IAsset> assets = assetsByVisibilitySets;
        // collectionSizeOrDefault uses the list's real size and falls back to 10 only for an
        // iterable that is not a collection.
        Collection options = new ArrayList(CollectionsKt.collectionSizeOrDefault(assets, 10));
        for (IAsset asset : assets) {
            // An asset counts as selected either as the current vehicle or as one of the selected
            // trailers, so a request for "All" can report several selected entries.
            boolean selected = getUserPreferenceUtil().getVehicleAssetId() == asset.getId()
                    || getUserPreferenceUtil().getSelectedTrailerIds().contains(asset.getId());
            options.add(new EquipmentListOptionModel(asset.getId(), asset.getName(), asset.getAssetType(), selected));
        }
        List list = (List) options;
        Intent intent = new Intent(getIntent().getAction() + "_RESULT");
        // -1 is the value of Android's Activity.RESULT_OK, marking success; failures go out
        // through sendResult with their own codes.
        intent.putExtra("RESULT_CODE", -1);
        intent.putExtra("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", -1));
        // Gson writes the private field names of EquipmentListOptionModel as the JSON keys, so
        // renaming those fields changes what the receiving app reads.
        intent.putExtra("HOS_EXTRA_EQUIPMENTS_JSON", this.gson.toJson(list));
        getContext().sendBroadcast(intent);
    }
}
