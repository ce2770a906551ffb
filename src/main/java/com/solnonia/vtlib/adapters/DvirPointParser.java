/*
 * Customises JSON mapping of DvirPoint records for dvirAreaId, repaired and media, which it passes
 * to exclude and handles itself. Reading turns the repaired boolean into a RepairedStatus and
 * resolves the server area id to a local area id through DvirAreaDbHelper. It turns each media
 * array entry into a Media created by MediaDownloader with the point-media helper. The base
 * class's parseCustomFields then runs on the updated point with the same map. Writing maps the
 * local area id back to the area's server id, writes media as objects with id, name and filename,
 * and writes repaired only when a status is set.
 */
package com.solnonia.vtlib.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.provider.dvir.DvirAreaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.MediaDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class DvirPointParser extends SelectiveTypeAdapterFactory {

    private final DvirAreaDbHelper dvirAreaDbHelper;
    private final DvirPointMediaDbHelper dvirPointMediaDbHelper;
    private final MediaDownloader parserUtils;

    public DvirPointParser(
            DvirAreaDbHelper dvirAreaDbHelper,
            DvirPointMediaDbHelper dvirPointMediaDbHelper,
            MediaDownloader parserUtils
    ) {
        super(DvirPoint.class);
        Intrinsics.checkParameterIsNotNull(dvirAreaDbHelper, "dvirAreaDbHelper");
        Intrinsics.checkParameterIsNotNull(dvirPointMediaDbHelper, "dvirPointMediaDbHelper");
        Intrinsics.checkParameterIsNotNull(parserUtils, "parserUtils");

        this.dvirAreaDbHelper = dvirAreaDbHelper;
        this.dvirPointMediaDbHelper = dvirPointMediaDbHelper;
        this.parserUtils = parserUtils;

        exclude("dvirAreaId", "repaired", "media");
    }

    // Dispatches the untyped base signature to the typed overload.
    @Override
    public Object parseCustomFields(Object obj, Map map) {
        return parseCustomFields((DvirPoint) obj, map);
    }

    // Dispatches the untyped base signature to the typed overload.
    @Override
    public Map collectFields(Object obj, List list) {
        return getCustomFields((DvirPoint) obj, list);
    }

    protected DvirPoint parseCustomFields(DvirPoint dvirPoint,  Map<String, ? extends JsonElement> map) {
        List<Media> mediaList;
        Intrinsics.checkParameterIsNotNull(dvirPoint, "dvirPoint");
        Intrinsics.checkParameterIsNotNull(map, "map");
        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String name = (String) entry.getKey();
            JsonElement fieldElement = (JsonElement) entry.getValue();
            switch (name) {
                case "repaired":
                    boolean repaired = fieldElement.getAsBoolean();
                    // Only two statuses can come from the payload: true gives REPAIRS_MADE and
                    // false gives REPAIRS_NOT_NEEDED.
                    dvirPoint.setRepairedStatus(repaired ? DvirPoint.RepairedStatus.REPAIRS_MADE : DvirPoint.RepairedStatus.REPAIRS_NOT_NEEDED);
                    break;
                case "dvirAreaId":
                    long areaServerId = fieldElement.getAsLong();
                    // The local area with this server id; an area not stored locally leaves the
                    // point's area id unchanged.
                    DvirArea area = (DvirArea) dvirAreaDbHelper.findByServerId(areaServerId);
                    if (area != null) {
                        dvirPoint.setDvirAreaId(area.getId());
                    }
                    break;
                case "media":
                    // Built fresh, so the point's media is replaced as a whole by what the payload
                    // lists.
                    mediaList = new ArrayList();
                    JsonArray mediaArray;
                    JsonElement mediaArrayElement = (JsonElement) map.get("media");
                    // A missing or JSON-null media value counts as an empty array, so the point
                    // ends with an empty media list; a value that is not an array makes
                    // getAsJsonArray throw.
                    if (mediaArrayElement == null || mediaArrayElement.isJsonNull() || (mediaArray = mediaArrayElement.getAsJsonArray()) == null) {
                        mediaArray = new JsonArray();
                    }

                    int i = 0;

                    for (int len = mediaArray.size(); i < len; ++i) {
                        JsonElement element = mediaArray.get(i);
                        // Each array entry must be a JSON object with id and filename; a missing
                        // key fails the not-null checks and throws.
                        Intrinsics.checkExpressionValueIsNotNull(element, "mediaArray.get(i)");
                        JsonObject mediaObject = element.getAsJsonObject();
                        JsonElement mediaServerId = mediaObject.get("id");
                        Intrinsics.checkExpressionValueIsNotNull(mediaServerId, "mediaObject.get(\"id\")");
                        long mediaServerIdLong = mediaServerId.getAsLong();
                        JsonElement filename = mediaObject.get("filename");
                        Intrinsics.checkExpressionValueIsNotNull(filename, "mediaObject.get(\"filename\")");
                        String filenameStr = filename.getAsString();
                        MediaDownloader parser = parserUtils;
                        MediaDbHelper helper = (MediaDbHelper) dvirPointMediaDbHelper;
                        Intrinsics.checkExpressionValueIsNotNull(filenameStr, "filename");
                        Media newMedia = parser.createMediaInPictures(
                                helper,
                                mediaServerIdLong,
                                filenameStr
                        );
                        mediaList.add(newMedia);
                    }

                    dvirPoint.setMedia((List) mediaList);
                    break;
            }
        }

        // The superclass runs after the custom keys are applied, on the same map; its result must
        // be non-null and is returned as the parsed point.
        Object result = super.parseCustomFields(dvirPoint, map);
        Intrinsics.checkExpressionValueIsNotNull(result, "super.parseCustomFields(dvirPoint, map)");
        return (DvirPoint) result;
    }

    protected Map<String, JsonElement> getCustomFields(DvirPoint dvirPoint, List<String> customFields) {
        Intrinsics.checkParameterIsNotNull(dvirPoint, "dvirPoint");
        Intrinsics.checkParameterIsNotNull(customFields, "customFields");
        Map fields = new HashMap();
        for (String field : customFields) {
            switch (field) {
                case "dvirAreaId":
                    // The server area id comes from serverId; values of 0 or less are treated as
                    // not synced and left out.
                    DvirArea area = (DvirArea) dvirAreaDbHelper.findById(dvirPoint.getDvirAreaId());
                    // A point whose area is not found locally also gets no dvirAreaId entry.
                    if (area != null && area.getServerId() > 0L) {
                        fields.put(field, new JsonPrimitive((Number) area.getServerId()));
                    }
                    break;
                case "media":
                    // media is always written, as an empty array when the point has none.
                    JsonArray mediaArray = new JsonArray();

                    for (Media pointMedia : dvirPoint.getMedia()) {
                        JsonObject mediaObject = new JsonObject();
                        // The media's server id is taken from serverId; the file name goes out
                        // under both "name" and "filename".
                        mediaObject.addProperty("id", (Number) pointMedia.getServerId());
                        mediaObject.addProperty("name", pointMedia.getFileName());
                        mediaObject.addProperty("filename", pointMedia.getFileName());
                        mediaArray.add((JsonElement) mediaObject);
                    }

                    fields.put(field, mediaArray);
                    break;
                case "repaired":
                    // With no status, repaired is left out. Any status other than REPAIRS_MADE
                    // writes false; REPAIRS_MADE writes true.
                    if (dvirPoint.getRepairedStatus() != null) {
                        boolean repaired = dvirPoint.getRepairedStatus() == DvirPoint.RepairedStatus.REPAIRS_MADE;
                        fields.put(field, new JsonPrimitive(repaired));
                    }
                    break;
            }
        }
        return fields;
    }
}
