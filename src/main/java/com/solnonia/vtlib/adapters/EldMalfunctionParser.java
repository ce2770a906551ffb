/*
 * Customises JSON mapping of EldMalfunction for its assetId field. Reading seeds an
 * EldMalfunction.Builder from the incoming malfunction, sets assetId from the payload, and returns
 * a newly built object rather than the one passed in. Writing looks up the asset by the
 * malfunction's asset id through AssetProvider and writes that asset's server id, leaving the key
 * out when no asset is found.
 */
package com.solnonia.vtlib.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.dao.AssetProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kotlin.jvm.internal.Intrinsics;

public final class EldMalfunctionParser extends SelectiveTypeAdapterFactory {

    private final AssetProvider assetDbHelper;

    public EldMalfunctionParser(AssetProvider assetDbHelper) {
        super(EldMalfunction.class);
        Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");

        this.assetDbHelper = assetDbHelper;
        this.exclude("assetId");
    }

    // Dispatches the untyped base signature to the typed overload.
    @Override
    public Object parseCustomFields(Object obj, Map map) {
        return parseCustomFields((EldMalfunction) obj, map);
    }

    // Dispatches the untyped base signature to the typed overload.
    @Override
    public Map collectFields(Object obj, List list) {
        return getCustomFields((EldMalfunction) obj, list);
    }

    protected EldMalfunction parseCustomFields(EldMalfunction eldMalfunction, Map<String, ? extends JsonElement> map) {
        Intrinsics.checkParameterIsNotNull(eldMalfunction, "eldMalfunction");
        Intrinsics.checkParameterIsNotNull(map, "map");

        // The builder starts from the given object so its other fields carry over; callers must
        // use the returned instance, because the argument is not changed.
        EldMalfunction.Builder eldMalfunctionBuilder = new EldMalfunction.Builder(eldMalfunction);

        for (Entry entry : map.entrySet()) {
            String name = (String) entry.getKey();
            JsonElement fieldElement = (JsonElement) entry.getValue();

            switch (name) {
                case "assetId":
                    // The server value is stored as the asset id as received, with no local
                    // lookup, while writing maps through the asset's serverId.
                    long assetId = fieldElement.getAsLong();
                    eldMalfunctionBuilder.assetId(assetId);
            }
        }

        // Built even when the map has no assetId, so a copy is returned in every case.
        return eldMalfunctionBuilder.build();
    }

    protected Map<String, JsonElement> getCustomFields(EldMalfunction eldMalfunction, List<String> customFields) {
        Intrinsics.checkParameterIsNotNull(eldMalfunction, "eldMalfunction");
        Intrinsics.checkParameterIsNotNull(customFields, "customFields");
        Map map = new HashMap();

        for (String field : customFields) {
            switch (field) {
                case "assetId":
                    // The lookup is by local id, using the value held in assetId.
                    IAsset asset = (IAsset) assetDbHelper.findById(eldMalfunction.getAssetId());
                    if (asset != null) {
                        map.put(field, new JsonPrimitive((Number) asset.getServerId()));
                    }
                    break;
            }
        }

        return map;
    }
}
