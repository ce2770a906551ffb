/*
 * Sends a batch of driver status records to the server in one POST and parses the returned list.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;

import com.google.gson.Gson;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.model.impl.DriverStatus;

import java.util.List;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public final class DriverStatusApi extends BaseApi<DriverStatus> {

    public DriverStatusApi(
            @NotNull String apiPath,
            @NotNull VtHttpClient okHttpHelper,
            @NotNull Gson gson) {
        super(okHttpHelper, apiPath, new ModelListConverter<>(DriverStatus.class, gson));
    }

    @NotNull
    public VtResponseBody<List<DriverStatus>> sendStatuses(@NotNull Account account, @NotNull List<DriverStatus> models) {
        ModelConverter<List<DriverStatus>> converter = getConverter();
        RequestBody body = converter.toRequestBody(models);
        // All models go in one JSON body with no extra parameters, unlike the multipart clients
        // that add a _method field; the raw response is parsed by parseList.
        Call okHttpCall = getOkHttpHelper().newPostCall(account, getApiPath(), body, null);
        Response rawResponse = getOkHttpHelper().execute(okHttpCall);
        return parseList(rawResponse, account);
    }
}
