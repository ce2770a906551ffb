/*
 * Customises JSON mapping of Dvir records for the form list and the signature. It passes
 * dvirFormIds, signatureMediaId and signature to exclude and handles them here. Reading turns the
 * array of server form ids into DvirForm objects stored locally, and turns signatureMediaId into a
 * Media created in the app directory through MediaDownloader. The signature file name comes from
 * DvirManager's key for this Dvir plus ".png". Writing emits the forms' server ids as an array and
 * the signature as an object with id, name and filename. The signature is read from
 * signatureMediaId but written under signature.
 */
package com.solnonia.vtlib.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.provider.dvir.MediaDbHelper;
import com.solnonia.vtlib.util.DvirManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kotlin.jvm.internal.Intrinsics;

public final class DvirParser extends SelectiveTypeAdapterFactory {

    /**
     * Supplies the key used to name the signature file.
     */
    private final DvirManager dvirUtil;
    private final DvirFormDbHelper dvirFormDbHelper;
    private final DvirAreaMediaDbHelper dvirSignatureMediaDbHelper;
    private final MediaDownloader parserUtils;

    public DvirParser(
            DvirManager dvirUtil,
            DvirFormDbHelper dvirFormDbHelper,
            DvirAreaMediaDbHelper dvirSignatureMediaDbHelper,
            MediaDownloader parserUtils
    ) {
        super(Dvir.class);
        Intrinsics.checkParameterIsNotNull(dvirUtil, "dvirUtil");
        Intrinsics.checkParameterIsNotNull(dvirFormDbHelper, "dvirFormDbHelper");
        Intrinsics.checkParameterIsNotNull(dvirSignatureMediaDbHelper, "dvirSignatureMediaDbHelper");
        Intrinsics.checkParameterIsNotNull(parserUtils, "parserUtils");

        this.dvirUtil = dvirUtil;
        this.dvirFormDbHelper = dvirFormDbHelper;
        this.dvirSignatureMediaDbHelper = dvirSignatureMediaDbHelper;
        this.parserUtils = parserUtils;

        exclude("dvirFormIds", "signatureMediaId", "signature");
    }

    // Dispatches the untyped base signature to the typed overload.
    @Override
    public Object parseCustomFields(Object obj, Map map) {
        return parseCustomFields((Dvir) obj, map);
    }

    // Dispatches the untyped base signature to the typed overload.
    @Override
    public Map collectFields(Object obj, List list) {
        return getCustomFields((Dvir) obj, list);
    }

    protected Dvir parseCustomFields(Dvir dvir, Map<String, ? extends JsonElement> map) {
        Intrinsics.checkParameterIsNotNull(dvir, "dvir");
        Intrinsics.checkParameterIsNotNull(map, "map");

        for (Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String name = (String) entry.getKey();
            JsonElement fieldElement = (JsonElement) entry.getValue();

            switch (name) {
                case "dvirFormIds":
                    JsonArray dvirFormIds = fieldElement.getAsJsonArray();
                    // Ids with no stored form are skipped, so the list can be shorter than the
                    // array; for example [5, 9] with only 9 stored gives one form.
                    ArrayList dvirForms = new ArrayList();
                    for (JsonElement dvirFormId : dvirFormIds) {
                        // A Java null element in the array fails this check and throws.
                        Intrinsics.checkExpressionValueIsNotNull(dvirFormId, "dvirFormId");
                        long dvirFormServerId = dvirFormId.getAsLong();
                        DvirForm dvirForm = (DvirForm) dvirFormDbHelper.findByServerId(dvirFormServerId);
                        if (dvirForm != null) {
                            dvirForms.add(dvirForm);
                        }
                    }
                    // The Dvir's forms are replaced by the resolved list, never merged with forms
                    // it already had.
                    dvir.setDvirForms((List) dvirForms);
                    break;
                case "signatureMediaId":
                    long mediaServerId = fieldElement.getAsLong();
                    // The name is built from the Dvir as filled so far, not from any file name in
                    // the payload.
                    String fileName = dvirUtil.buildDvirKey(dvir) + ".png";
                    // The signature helper is handed over as the MediaDbHelper for the new Media.
                    Media newMedia = parserUtils.createMediaInAppDir(
                            (MediaDbHelper) dvirSignatureMediaDbHelper,
                            mediaServerId,
                            fileName
                    );
                    dvir.setSignature(newMedia);
                    break;
            }
        }

        return dvir;
    }

    protected Map<String, JsonElement> getCustomFields(Dvir dvir, List<String> customFields) {
        Intrinsics.checkParameterIsNotNull(dvir, "dvir");
        Intrinsics.checkParameterIsNotNull(customFields, "customFields");
        Map map = new HashMap();

        for (String field : customFields) {
            Media signature;
            JsonObject signatureObj;

            switch (field) {
                case "dvirFormIds":
                    JsonArray formArray = new JsonArray();
                    // Forms are written in the order getDvirForms returns them.
                    Iterator formIterator = dvir.getDvirForms().iterator();

                    while(formIterator.hasNext()) {
                        DvirForm form = (DvirForm) formIterator.next();
                        // Forms with no server id (serverId 0 or less) are left out of the array.
                        if (form.getServerId() > 0L) {
                            formArray.add((Number) form.getServerId());
                        }
                    }

                    // dvirFormIds is always written, as an empty array when no form has a server
                    // id, while signature is left out when none is set.
                    map.put(field, formArray);
                    break;
                case "signature":
                    signature = dvir.getSignature();
                    if (signature != null) {
                        signatureObj = new JsonObject();
                        // Both name and filename carry the signature's file name.
                        signatureObj.addProperty("id", Long.valueOf(signature.getServerId()));
                        signatureObj.addProperty("name", signature.getFileName());
                        signatureObj.addProperty("filename", signature.getFileName());
                        map.put(field, signatureObj);
                    }
                    break;
            }
        }

        return map;
    }
}
