/*
 * Maps an asset status's vehicle asset link between its local id and the server's assetId key. The
 * constructor passes assetId to exclude. collectFields goes through buildAssetIdMap, which turns
 * the stored local id into the asset's server id. applyFields goes through applyAssetId, which
 * turns an incoming server id back into a local id, both directions using the same asset provider.
 */
package com.solnonia.vtlib.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.provider.dao.AssetProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class AssetStatusMapper extends SelectiveTypeAdapterFactory {

   private final AssetProvider assetDbHelper;

   public AssetStatusMapper(AssetProvider assetDbHelper) {
      super(AssetStatus.class);
      this.assetDbHelper = assetDbHelper;
      this.exclude("assetId");
   }

   @Override
   public Map collectFields(Object o1, List list) {
      return buildAssetIdMap((AssetStatus) o1, (List<String>) list);
   }

   @Override
   public Object applyFields(Object o1, Map map) {
      return applyAssetId((AssetStatus) o1, (Map<String, ? extends JsonElement>) map);
   }

   protected Map<String, JsonElement> buildAssetIdMap(AssetStatus assetStatus, List<String> list) {
      Map map = new HashMap();

      for (String jsonField : list) {
          if (jsonField.hashCode() == -704776149 && jsonField.equals("assetId")) {
              // A vehicle asset id of 0 means none is linked, so no assetId is sent.
              if(assetStatus.getVehicleAssetId() != 0L) {
                  IAsset asset = (IAsset) assetDbHelper.findById(Long.valueOf(assetStatus.getVehicleAssetId()));

                  if(asset != null) {
                      // getServerId carries the server id here; an asset not stored locally
                      // leaves the field out.
                      map.put(jsonField, new JsonPrimitive((Number) Long.valueOf(asset.getServerId())));
                  }
              }
          }
      }

      return (Map<String, JsonElement>)map;
   }

   protected AssetStatus applyAssetId(AssetStatus assetStatus, Map<String, ? extends JsonElement> map) {
      Iterator iterator = map.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         String key = (String)entry.getKey();
         JsonElement value = (JsonElement)entry.getValue();
         if (key.hashCode() == -704776149 && key.equals("assetId")) {
            // getAsLong needs a numeric value. The found asset's local id replaces the stored one,
            // and an unknown server id leaves the status unchanged; for example assetId 500 stored
            // locally as row 12 sets the vehicle asset id to 12.
            long serverId = value.getAsLong();
            IAsset asset = (IAsset)this.assetDbHelper.findByServerId(Long.valueOf(serverId));
            if (asset != null) {
               assetStatus.setVehicleAssetId(asset.getId());
            }
         }
      }

      return assetStatus;
   }
}
