/*
 * Converts WorkOrder objects between JSON and the local model for four keys handed to the base
 * factory's exclude: custom fields, job site, media and signature. Parsing copies the field
 * strings and builds Media records through MediaDownloader against the work order media store. It
 * also records the job site id and saves a decoded signature bitmap under a filename found by the
 * work order's server id. Building walks the requested field names and writes job site server ids,
 * media entries and a base64 signature back out. The three providers and the downloader are fixed
 * at construction and shared by both directions.
 */
package com.solnonia.vtlib.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelperProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JsonTypeAdapterFactory that implements work order parsing logic. Allows
 * VT to filter out properties or add additional properties.
 */
public final class WorkOrderParser extends SelectiveTypeAdapterFactory {

    private final JobSiteMapper jobSiteDbHelper;
    private final WorkOrderProvider workOrderDbHelper;
    private final WorkOrderMediaDbHelperProvider workOrderMediaDbHelper;

    private final MediaDownloader mediaDownloader;

    /**
     * Initializes the work order parser.
     *
     * @param jobSiteDbHelper       Job Site data store
     * @param workOrderDbHelper     Work Order data store
     * @param workOrderMediaDbHelper WorkOrder media data store
     * @param mediaDownloader       Utility to help with parsing media objects
     */
    public WorkOrderParser(JobSiteMapper jobSiteDbHelper,
                           WorkOrderProvider workOrderDbHelper,
                           WorkOrderMediaDbHelperProvider workOrderMediaDbHelper,
                           MediaDownloader mediaDownloader) {
        super(WorkOrder.class);

        this.jobSiteDbHelper = jobSiteDbHelper;
        this.workOrderDbHelper = workOrderDbHelper;
        this.workOrderMediaDbHelper = workOrderMediaDbHelper;

        this.mediaDownloader = mediaDownloader;

        exclude("fields", "jobSiteId", "media", "signature");
    }

    protected WorkOrder parseWorkOrderFields(WorkOrder workOrder, Map<String, ? extends JsonElement> map) {
        for (Map.Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();

            switch (key) {
                case "fields":
                    // Each value is read as a string, so numbers and booleans are stored in their
                    // text form; for example, 5 becomes "5".
                    for (Map.Entry<String, JsonElement> fieldEntry : value.getAsJsonObject().entrySet()) {
                        String name = fieldEntry.getKey();
                        JsonElement fieldValue = fieldEntry.getValue();
                        // A JSON null arrives as JsonNull, not Java null, and falls back to
                        // the empty string like a null return.
                        String fieldText = fieldValue != null && !fieldValue.isJsonNull() ? fieldValue.getAsString() : null;
                        workOrder.putField(name, fieldText != null ? fieldText : "");
                    }
                    break;
                case "media":
                    JsonArray mediaArray = null;
                    JsonElement mediaElement;
                    ArrayList<Media> targetList = new ArrayList<>();

                    // The array is read again from the map instead of from value, and a missing
                    // entry is treated as an empty array.
                    mediaElement = map.get("media");
                    if (null != mediaElement) {
                        mediaArray = mediaElement.getAsJsonArray();
                    }
                    if (null == mediaArray) {
                        mediaArray = new JsonArray();
                    }

                    int arrayLen = mediaArray.size();
                    for (int i = 0; i < arrayLen; i++) {
                        JsonElement mediaElem = mediaArray.get(i);
                        JsonObject mediaObj = mediaElem.getAsJsonObject();
                        // The server "id" goes into serverId, which buildMediaArray later sends
                        // back as "id".
                        long mediaUpdatedAt = mediaObj.get("id").getAsLong();
                        String fileName = mediaObj.get("filename").getAsString();

                        // No download happens here; the record only holds the target path and any
                        // matching local id.
                        Media media = mediaDownloader.createMediaInPictures(workOrderMediaDbHelper, mediaUpdatedAt, fileName);
                        targetList.add(media);

                        // setMedia runs inside the loop with the same list, so an empty media
                        // array never calls it and the work order keeps its previous media.
                        workOrder.setMedia(targetList);
                    }
                    break;
                case "jobSiteId":
                    // Stores the raw server id as given, while buildWorkOrderFields looks the job
                    // site up by local id and sends its serverId.
                    workOrder.setJobSiteId(value.getAsLong());
                    break;
                case "signature":
                    // The stored filename must be set before saveSignature, which writes the
                    // bitmap; serverId holds the server id and must already be parsed, so this
                    // depends on map order.
                    workOrder.setSignatureFilename(workOrderDbHelper.getSignatureFilenameByServerId(workOrder.getServerId()));
                    workOrder.saveSignature(AppUtils.Companion.decodeBase64ToBitmap(value.getAsString()));
                    break;
                default:
                    break;
            }
        }

        // Unlike VbusDataParser, this method does not pass the map on to the base class's
        // parseCustomFields.
        return workOrder;
    }

    protected Map<String, JsonElement> buildWorkOrderFields(WorkOrder workOrder, List<String> customFields) {
        Map<String, JsonElement> map = new HashMap<>();

        // Only names listed in customFields are written; any other name falls through the switch.
        for (String field : customFields) {
            switch (field) {
                case "fields":
                    JsonObject fieldsObj = new JsonObject();
                    for (Map.Entry<String, String> entry : workOrder.getFields().entrySet())
                        fieldsObj.addProperty(entry.getKey(), entry.getValue());
                    map.put(field, fieldsObj);
                    break;
                case "jobSiteId":
                    JobSite jobSite = (JobSite) jobSiteDbHelper.findById(workOrder.getJobSiteId());
                    // A job site id with no local row leaves jobSiteId out of the output.
                    if (jobSite != null) map.put(field, new JsonPrimitive(jobSite.getServerId()));
                    break;
                case "media":
                    // When requested, media is written even if it is empty, as an empty array when
                    // no item has a positive server id.
                    JsonArray mediaArray = buildMediaArray(workOrder.getMedia());
                    map.put(field, mediaArray);
                    break;
                case "signature":
                    // A signature is sent only once a filename has been set; the bitmap is
                    // re-encoded to base64, the reverse of the decode done while parsing.
                    if (workOrder.getSignatureFilename() != null)
                        map.put(field, new JsonPrimitive(AppUtils.Companion.encodeBitmapToBase64(workOrder.getSignatureBitmap())));
                    break;
            }
        }

        return map;
    }

    private JsonArray buildMediaArray(List<Media> mediaFiles) {

        JsonArray mediaArray = new JsonArray();

        for (Media media : mediaFiles) {
            // Items with a server id of 0 or less are left out; for example, a list with ids 0 and
            // 7 yields one entry, for 7.
            if (media.getServerId() > 0) {
                JsonObject mediaObj = new JsonObject();
                mediaObj.addProperty("id", media.getServerId());
                // Both name and filename carry getFileName, so the two JSON keys hold the same
                // text.
                mediaObj.addProperty("name", media.getFileName());
                mediaObj.addProperty("filename", media.getFileName());

                mediaArray.add(mediaObj);
            }
        }

        return mediaArray;
    }

    @Override
    public Object parseCustomFields(Object obj, Map map) {
        return parseWorkOrderFields((WorkOrder) obj, map);
    }

    @Override
    public Map collectFields(Object obj, List customFields) {
        // obj must be a WorkOrder and customFields a list of strings, or the casts throw.
        return buildWorkOrderFields((WorkOrder) obj, customFields);
    }
}
