/*
 * Base for REST clients of one model type: each call builds an OkHttp call through the shared
 * VtHttpClient at the configured path, runs it, and hands the response to the ModelConverter.
 * Every response goes through parseList or parseModel. These convert the body, call the
 * onConverted hook so subclasses can post-process the results, and wrap the raw response and the
 * result in a VtResponseBody. Single models are sent wrapped in a one-element list because the
 * converter works on lists, and a single result is the first element of the parsed list.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.text.TextUtils;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.sync.BaseServerSync;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Abstract class for server queries (REST API).
 */
public abstract class BaseApi<T extends IModel> {
    private final String apiPath;
    /**
     * Converts between lists of T and request or response bodies; subclasses reach it through
     * getConverter.
     */
    private final ModelConverter<List<T>> converter;
    private final com.solnonia.vtlib.network.VtHttpClient okHttpHelper;

    public BaseApi(com.solnonia.vtlib.network.VtHttpClient okHttpHelper, String apiRequestPath,
                   ModelConverter<List<T>> converter) {
        this.okHttpHelper = okHttpHelper;
        this.apiPath = apiRequestPath;
        this.converter = converter;
    }

    public final com.solnonia.vtlib.network.VtHttpClient getOkHttpHelper() {
        return this.okHttpHelper;
    }

    public final String getApiPath() {
        return this.apiPath;
    }

    protected final ModelConverter<List<T>> getConverter() {
        return this.converter;
    }

    public VtResponseBody<List<T>> fetchAll(Account account, Map<String, String> qsParams) {
        com.solnonia.vtlib.network.VtHttpClient okHttpHelper = this.okHttpHelper;
        return parseList(okHttpHelper.executeCall(okHttpHelper.newApiCall(account, this.apiPath, qsParams)), account);
    }

    public VtResponseBody<List<T>> fetchByIds(Account account, Map<String, String> qsParams, List<Long> objectIds) {
        // Ids are joined with "+" after the path, so path "terminals" with ids [3, 5] gives
        // "terminals/3+5"; an empty id list leaves "terminals/".
        StringBuilder apiPath = new StringBuilder().append(this.apiPath).append("/");
        String url = TextUtils.join("+", objectIds);
        url = apiPath.append(url).toString();
        Call call = this.okHttpHelper.newApiCall(account, url, qsParams);
        return parseList(this.okHttpHelper.executeCall(call), account);
    }

    public VtResponseBody<List<T>> fetchPage(Account account, String pageUrl) {
        // The given page URL is used as is, rather than a path built under apiPath.
        Call call = this.okHttpHelper.newPageCallWithoutCookie(account, pageUrl);
        return parseList(this.okHttpHelper.executeCall(call), account);
    }

    public VtResponseBody<List<T>> fetchWithQuery(Account account, Map<String, String> queryStringParams) {
        return null;
    }

    public VtResponseBody<T> createWithParams(Account account, T model, Map<String, String> qsParams) {
        RequestBody jsonArrayBody = this.converter.toRequestBody(kotlin.collections.CollectionsKt.mutableListOf(model));
        com.solnonia.vtlib.network.VtHttpClient vtHttpClient = this.okHttpHelper;
        // Sends the one-element array by PUT, the same verb as update, while create sends by POST.
        Call vtResponse = vtHttpClient.newPutCall(account, this.apiPath, jsonArrayBody, qsParams);
        return this.parseModel(this.okHttpHelper.executeCall(vtResponse), account);
    }

    /**
     * Fetches the model with the given server id and reads the stored copy back from the database.
     */
    protected final <D extends IModel> D fetchAndFind(Account account, BaseServerSync<D> dataSync, ModelContentDao<D> dbHelper, long serverId, ModelChanges.Builder<D> updateBuilder) {
        // Only the first model the sync returns is used; with an empty result, findByServerId is
        // given null instead of an id.
        List body = dataSync.fetchByIds(account, kotlin.collections.CollectionsKt.listOf(Long.valueOf(serverId)), updateBuilder);
        IModel model = (IModel) kotlin.collections.CollectionsKt.getOrNull(body, 0);
        return dbHelper.findByServerId(model != null ? Long.valueOf(model.getServerId()) : null);
    }

    public VtResponseBody<T> fetchById(Account account, T model) {
        StringBuilder apiPath = new StringBuilder().append(this.apiPath).append("/");
        // The path id is the server id.
        String url = apiPath.append(model.getServerId()).toString();
        Call call = this.okHttpHelper.newApiCall(account, url, null);
        return this.parseModel(this.okHttpHelper.executeCall(call), account);
    }

    public VtResponseBody<T> create(Account account, T model) {
        RequestBody jsonArrayBody = this.converter.toRequestBody(kotlin.collections.CollectionsKt.mutableListOf(model));
        // Unlike update and createWithParams, no query parameters are passed.
        Call vtResponse = this.okHttpHelper.newPostCall(account, this.apiPath, jsonArrayBody, null);
        return this.parseModel(this.okHttpHelper.executeCall(vtResponse), account);
    }

    public VtResponseBody<T> update(Account account, T model, Map<String, String> params) {
        RequestBody jsonArrayBody = this.converter.toRequestBody(kotlin.collections.CollectionsKt.mutableListOf(model));
        Call call = this.okHttpHelper.newPutCall(account, this.apiPath, jsonArrayBody, params);
        return this.parseModel(this.okHttpHelper.executeCall(call), account);
    }

    /**
     * Deletes the model with its server id; the POST carries "_method=DELETE" like the other
     * tunnelled requests, and the server answers with the deleted model.
     */
    public VtResponseBody<T> delete(Account account, T model) {
        // No payload is sent, but OkHttp needs a body for a POST, so an empty JSON-typed body is
        // supplied.
        RequestBody emptyBody = RequestBody.create(com.solnonia.vtlib.network.VtHttpClient.Companion.getJsonMediaType(), "");
        Call call = this.okHttpHelper.newPostCall(account, this.apiPath + "/" + model.getServerId(), emptyBody,
                java.util.Collections.singletonMap("_method", "DELETE"));
        return this.parseModel(this.okHttpHelper.executeCall(call), account);
    }

    protected final VtResponseBody<T> parseModel(Response response, Account account) {
        List<T> list;
        // With ModelListConverter, fromResponse also closes the response, so the returned
        // VtResponseBody holds an already-closed response.
        list = this.converter.fromResponse(response);
        // The hook sees the whole converted list before the first element is taken, so hooks such
        // as UserApi's run on every parsed model.
        this.onConverted(list, account);
        // An empty list gives a null body value rather than an exception.
        T singleValue = kotlin.collections.CollectionsKt.firstOrNull(list);
        return new VtResponseBody<>(response, singleValue);
    }

    protected final VtResponseBody<List<T>> parseList(Response response, Account account) {
        List<T> body = this.converter.fromResponse(response);
        this.onConverted(body, account);
        return new VtResponseBody<>(response, body);
    }

    /**
     * Called by parseModel and parseList after conversion, with the converted list and the
     * requesting account; does nothing here.
     */
    protected void onConverted(List<T> convertedValues, Account account) {
    }
}
