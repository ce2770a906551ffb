/*
 * Fetches assets and rewrites each asset's form ids from server ids to local DVIR form ids before
 * returning the result. fetchWithQuery runs the call, parses the list and passes it through
 * onConverted. onConverted resolves each id through mapFormIds, which tries a per-fetch cache
 * first, then the local database, then a server fetch through the form template sync. Ids that
 * cannot be resolved are dropped from the asset.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;

import com.google.gson.Gson;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.sync.DvirFormTemplateSync;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public final class AssetRequest extends BaseApi<IAsset> {
    private final DvirFormDbHelper dvirFormDbHelper;
    private final DvirFormTemplateSync dvirFormTemplateSync;

    public AssetRequest(String apiPath, VtHttpClient okHttpHelper, Gson gson, DvirFormDbHelper dvirFormDbHelper, DvirFormTemplateSync dvirFormTemplateSync) {
        super(okHttpHelper, apiPath, new ModelListConverter(Asset.class, gson));
        this.dvirFormDbHelper = dvirFormDbHelper;
        this.dvirFormTemplateSync = dvirFormTemplateSync;
    }

    @Override
    public VtResponseBody<List<IAsset>> fetchWithQuery(Account account, Map<String, String> queryStringParams) {
        // onConverted must finish before the response is wrapped, so callers only ever see local
        // form ids.
        Response response = getOkHttpHelper().executeCall(getOkHttpHelper().newApiCall(account, getApiPath(), queryStringParams));
        List list = (List) getConverter().parseResponse(response);
        onConverted(list, account);
        return new VtResponseBody(response, list);
    }

    @Override
    protected void onConverted(List<IAsset> convertedValues, Account account) {
        // One map serves the whole batch, so a resolvable server form id shared by several assets
        // is looked up only once.
        Map formTemplateIdsMap = new LinkedHashMap();
        for (IAsset asset : convertedValues) {
            List formIds = mapFormIds(asset.getFormIds(), formTemplateIdsMap, account);
            // mapFormIds has already read the ids into a new list, so the asset's own list can be
            // cleared and refilled in place.
            asset.getFormIds().clear();
            asset.getFormIds().addAll(formIds);
        }
    }

    // Replaces server form ids by local ids, fetching unknown forms from the server; unresolved ids are dropped.
    private final List<Long> mapFormIds(List<Long> ids, Map<Long, Long> formTemplateIdsMap, Account account) {
        List remappedIds = new ArrayList();
        for (Number formId : ids) {
            long longValue = formId.longValue();
            Number mappedId = (Number) formTemplateIdsMap.get(Long.valueOf(longValue));
            if (mappedId == null) {
                DvirForm form = (DvirForm) this.dvirFormDbHelper.findByServerId(Long.valueOf(longValue));
                if (form == null) {
                    DvirFormTemplateSync dvirFormTemplateSync = this.dvirFormTemplateSync;
                    DvirFormDbHelper dvirFormDbHelper = this.dvirFormDbHelper;
                    ModelChanges.Builder changesBuilder = new ModelChanges.Builder();
                    // Not in the database, so the form is fetched from the server and searched for
                    // again; the collected changes are not used here.
                    form = (DvirForm) fetchAndFind(account, dvirFormTemplateSync, dvirFormDbHelper, longValue, changesBuilder);
                }
                if (form != null) {
                    // Only resolved ids are cached. For example, ids [7, 9], where 7 maps to local
                    // 3 and 9 is found nowhere, give [3], and 9 is searched for again for the next
                    // asset.
                    formTemplateIdsMap.put(Long.valueOf(longValue), Long.valueOf(form.getId()));
                    remappedIds.add(Long.valueOf(form.getId()));
                }
            } else {
                remappedIds.add(Long.valueOf(mappedId.longValue()));
            }
        }
        return remappedIds;
    }
}
