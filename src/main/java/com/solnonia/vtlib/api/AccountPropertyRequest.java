/*
 * Reads named account properties from the API through the shared list converter. Each getter asks
 * for one property by passing its name as a query parameter and returns the value of the first
 * result.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;

import com.google.gson.Gson;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.model.impl.AccountProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AccountPropertyRequest extends BaseApi<AccountProperty> {
    public AccountPropertyRequest(String apiPath, VtHttpClient okHttpHelper, Gson gson) {
        super(okHttpHelper, apiPath, new ModelListConverter(AccountProperty.class, gson));
    }

    public final String getCertificate(Account account) {
        Map params = (Map) new HashMap();
        // The "name" filter narrows the fetch to this one property, and only the first entry of
        // the result is read.
        params.put("name", "hos.eld.reseller.certificate");
        List<AccountProperty> body = (List) fetchAll(account, params).getBody();
        if (body == null) {
            body = kotlin.collections.CollectionsKt.emptyList();
        }
        String value = ((AccountProperty) body.get(0)).getValue();
        // A null value becomes an empty string, so callers always get a non-null String.
        return value == null ? "" : value;
    }

    /**
     * Same lookup as getCertificate, for the private-key property.
     */
    public final String getPrivateKey(Account account) {
        Map params = (Map) new HashMap();
        params.put("name", "hos.eld.reseller.private.key");
        List<AccountProperty> body = (List) fetchAll(account, params).getBody();
        if (body == null) {
            body = kotlin.collections.CollectionsKt.emptyList();
        }
        String value = ((AccountProperty) body.get(0)).getValue();
        return value == null ? "" : value;
    }
}
