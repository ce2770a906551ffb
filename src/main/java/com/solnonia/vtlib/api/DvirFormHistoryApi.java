/*
 * Binds the DVIR form history endpoint to a list converter for DvirFormHistory, adding no
 * behaviour beyond the base client.
 */
package com.solnonia.vtlib.api;

import com.google.gson.Gson;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.model.impl.DvirFormHistory;

import org.jetbrains.annotations.NotNull;

public final class DvirFormHistoryApi extends BaseApi<DvirFormHistory> {

    public DvirFormHistoryApi(
            @NotNull String apiPath,
            @NotNull VtHttpClient okHttpHelper,
            @NotNull Gson gson) {
        super(okHttpHelper, apiPath, new ModelListConverter<>(DvirFormHistory.class, gson));
    }
}
