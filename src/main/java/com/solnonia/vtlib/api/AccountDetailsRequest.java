/*
 * Fetches account details from an endpoint that returns a single JSON object. The converter parses
 * the object with Gson and wraps it in a one-element list, so the list-based BaseApi flow can
 * carry it. Malformed JSON is rethrown as VtParseException, and the response is closed whether
 * parsing succeeds or fails.
 */
package com.solnonia.vtlib.api;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solnonia.vtlib.exceptions.VtParseException;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.model.impl.AccountDetails;

import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AccountDetailsRequest extends BaseApi<AccountDetails> {
    public AccountDetailsRequest(String apiPath, VtHttpClient okHttpHelper, Gson gson) {
        super(okHttpHelper, apiPath, new ModelListConverter<AccountDetails>(AccountDetails.class, gson) {
            // The endpoint returns a single object, which is wrapped in a list.
            @Override
            public List<AccountDetails> parseList(Response response) {
                try {
                    ResponseBody responseBody = response.body();
                    AccountDetails accountDetails = gson.fromJson(responseBody != null ? responseBody.charStream() : null, AccountDetails.class);
                    // Built as a mutable list with exactly one entry, the parsed object.
                    return kotlin.collections.CollectionsKt.mutableListOf(new AccountDetails[]{accountDetails});
                } catch (JsonSyntaxException e) {
                    throw new VtParseException("Error parsing JSON.", e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
