/*
 * Reads asset statuses through the shared list converter. The create, update and delete overrides
 * throw kotlin.NotImplementedError, which is an Error rather than an Exception, so catch blocks
 * for Exception do not handle it.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;

import com.google.gson.Gson;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.model.impl.AssetStatus;

import java.util.Map;

import kotlin.NotImplementedError;

public final class AssetStatusRequest extends BaseApi<AssetStatus> {
    public AssetStatusRequest(String apiPath, VtHttpClient okHttpHelper, Gson gson) {
        super(okHttpHelper, apiPath, new ModelListConverter(AssetStatus.class, gson));
    }

    /**
     * Statuses are only fetched through this request; all three write operations fail at once.
     */
    @Override
    public VtResponseBody<AssetStatus> create(Account account, AssetStatus model) {
        throw new NotImplementedError("Create is not implemented for AssetStatus");
    }

    @Override
    public VtResponseBody<AssetStatus> update(Account account, AssetStatus model, Map<String, String> params) {
        throw new NotImplementedError("Update is not implemented for AssetStatus");
    }

    @Override
    public VtResponseBody<AssetStatus> delete(Account account, AssetStatus model) {
        throw new NotImplementedError("Delete is not implemented for AssetStatus");
    }
}
