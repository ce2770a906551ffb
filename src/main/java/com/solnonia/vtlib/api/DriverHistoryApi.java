/*
 * Fetches driver history records with query-string parameters and parses them into DriverHistory
 * models.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;

import com.google.gson.Gson;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.model.impl.DriverHistory;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public final class DriverHistoryApi extends BaseApi<IDriverHistory> {

    public DriverHistoryApi(@NotNull String apiPath, @NotNull VtHttpClient okHttpHelper, @NotNull Gson gson) {
        super(okHttpHelper, apiPath, new ModelListConverter<>(DriverHistory.class, gson));
    }

    @Override
    public VtResponseBody<List<IDriverHistory>> fetchWithQuery(@NotNull Account account, @NotNull Map<String, String> queryStringParams) {
        Call apiCall = getOkHttpHelper().newApiCall(account, getApiPath(), queryStringParams);
        Response httpResponse = getOkHttpHelper().execute(apiCall);

        // The onConverted hook runs on the parsed list before it is wrapped with the raw HTTP
        // response, so callers get both the raw response and the converted models.
        List<IDriverHistory> parsedResult = getConverter().parseResponse(httpResponse);
        onConverted(parsedResult, account);

        return new VtResponseBody<>(httpResponse, parsedResult);
    }
}
