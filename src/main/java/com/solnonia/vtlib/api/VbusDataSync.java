/*
 * Binds the base API to VbusData, converting response lists with the given Gson, and adds no
 * behavior of its own.
 */
package com.solnonia.vtlib.api;

import com.google.gson.Gson;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.model.impl.VbusData;

public final class VbusDataSync extends BaseApi<VbusData> {

   public VbusDataSync(String apiPath, VtHttpClient okHttpHelper, Gson gson) {
      super(okHttpHelper, apiPath, (ModelConverter) (new ModelListConverter<>(VbusData.class, gson)));
   }
}
