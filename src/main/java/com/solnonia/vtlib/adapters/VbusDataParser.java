/*
 * Converts VbusData between its JSON form and the local model for five keys that are handed to the
 * base factory's exclude. On parse, server ids for the asset and the driver history are swapped
 * for local ids through the two providers, and integer flags become booleans. On build,
 * collectFields reverses both mappings for the requested fields. Both providers are held for the
 * parser's lifetime and are used in both directions.
 */
package com.solnonia.vtlib.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JsonTypeAdapterFactory that implements VbusData parsing logic. Allows VT to filter out
 * properties or add additional properties.
 */
public final class VbusDataParser extends SelectiveTypeAdapterFactory {

    private final AssetProvider assetDbHelper;
    private final DriverHistoryProvider driverHistoryDbHelper;

    /**
     * Initializes the VBUS data parser.
     *
     * @param assetDbHelper         Asset data store
     * @param driverHistoryDbHelper Driver History data store
     */
    public VbusDataParser(AssetProvider assetDbHelper, DriverHistoryProvider driverHistoryDbHelper) {
        super(VbusData.class);

        this.assetDbHelper = assetDbHelper;
        this.driverHistoryDbHelper = driverHistoryDbHelper;

        // These five keys are exactly the ones parseVbusFields and buildVbusFields handle.
        exclude("assetId", "driverHistoryId", "ignition", "ptoStatus", "seatBelt");
    }

    protected VbusData parseVbusFields(VbusData vbusData, Map<String, ? extends JsonElement> map) {
        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            IAsset currentAsset;
            IDriverHistory currentDh;

            switch (key) {
                case "assetId":
                    // The JSON assetId is a server id; the value stored is the local asset's
                    // id, which serves as its local key.
                    long assetId = value.getAsLong();
                    currentAsset = (IAsset) assetDbHelper.findByServerId(assetId);
                    // When no local asset matches, assetId is left unchanged instead of being set
                    // to the raw server id.
                    if (null != currentAsset) vbusData.setAssetId(currentAsset.getId());
                    break;
                case "driverHistoryId":
                    long dhId = value.getAsLong();
                    currentDh = (IDriverHistory) driverHistoryDbHelper.findByServerId(dhId);
                    if (null != currentDh)
                        vbusData.setDriverHistoryId(currentDh.getId());
                    break;
                case "ignition":
                    // Any positive integer counts as true, e.g. 2 gives true while 0 or -1 give
                    // false; a later build writes true as 1, so a 2 does not survive a round trip.
                    vbusData.setIgnition(value.getAsInt() > 0);
                    break;
                case "ptoStatus":
                    vbusData.setPtoStatus(value.getAsInt() > 0);
                    break;
                case "seatBelt":
                    vbusData.setSeatBelt(value.getAsInt() > 0);
                    break;
            }
        }

        // Unlike the other parsers here, this one then passes the whole map on to the base class's
        // parseCustomFields.
        return (VbusData) super.parseCustomFields(vbusData, map);
    }

    /**
     * Reverse of parseVbusFields: local keys become server ids (serverId) and booleans become
     * 1/0, e.g. true gives 1.
     */
    protected Map<String, JsonElement> buildVbusFields(VbusData vbusData, List<String> customFields) {
        // Only fields named in customFields are written; a null local value, or a local id with no
        // stored row, leaves that key out of the map instead of writing null.
        Map<String, JsonElement> map = new HashMap<>();

        for (String field : customFields) {
            Boolean fieldValue;
            switch (field) {
                case "assetId":
                    if (vbusData.getAssetId() != null) {
                        // The lookup goes by local id, the same value parseVbusFields stored.
                        IAsset asset = (IAsset) assetDbHelper.findById(vbusData.getAssetId());
                        if (asset != null) map.put(field, new JsonPrimitive(asset.getServerId()));
                    }
                    break;
                case "driverHistoryId":
                    if (vbusData.getDriverHistoryId() != null) {
                        IDriverHistory dh = (IDriverHistory) driverHistoryDbHelper.findById(vbusData.getDriverHistoryId());
                        if (dh != null) map.put(field, new JsonPrimitive(dh.getServerId()));
                    }
                    break;
                case "ignition":
                    fieldValue = vbusData.getIgnition();
                    if (fieldValue != null) map.put(field, new JsonPrimitive(!fieldValue ? 0 : 1));
                    break;
                case "ptoStatus":
                    fieldValue = vbusData.getPtoStatus();
                    if (fieldValue != null) map.put(field, new JsonPrimitive(!fieldValue ? 0 : 1));
                    break;
                case "seatBelt":
                    fieldValue = vbusData.getSeatBelt();
                    if (fieldValue != null) map.put(field, new JsonPrimitive(!fieldValue ? 0 : 1));
                    break;
            }
        }

        return map;
    }

    @Override
    public Object parseCustomFields(Object obj, Map map) {
        // These overrides bridge the base class's untyped hooks to the typed methods; obj must be
        // a VbusData or the cast throws ClassCastException.
        return parseVbusFields((VbusData) obj, map);
    }

    @Override
    public Map collectFields(Object obj, List customFields) {
        return buildVbusFields((VbusData) obj, customFields);
    }
}
