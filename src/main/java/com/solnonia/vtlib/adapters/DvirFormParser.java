/*
 * Customises JSON mapping of DvirForm records on top of SelectiveTypeAdapterFactory. It passes
 * equipmentId, media and startTime to exclude and handles those keys in its own methods. Reading
 * turns the server equipment id into a local asset id and builds one Media for the form's media
 * object through MediaDownloader. It then adds template points the incoming form does not list,
 * stamped with startTime or the form's last-changed date. Writing first strips blank passed points
 * from the form's own areas, then maps the local equipment id back to the asset's server id.
 * Assets are read through AssetProvider, and templates are found by form name through
 * DvirFormDbHelper.
 */
package com.solnonia.vtlib.adapters;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.form.model.DvirPointType;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.MediaDbHelper;
import com.solnonia.vtlib.util.DateTimeParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class DvirFormParser extends SelectiveTypeAdapterFactory {

    private final AssetProvider assetDbHelper;
    private final DvirFormDbHelper dvirFormDbHelper;
    private final DvirFormMediaDbHelper dvirFormMediaDbHelper;
    /**
     * Builds Media rows for incoming media objects; the form-media helper is passed to it as the
     * MediaDbHelper to use.
     */
    private final MediaDownloader parserUtils;
    /**
     * Simple class name, used only as the prefix of the exception message thrown when media cannot
     * be read as an object.
     */
    private final String tag;

    public DvirFormParser(
            AssetProvider assetDbHelper,
            DvirFormDbHelper dvirFormDbHelper,
            DvirFormMediaDbHelper dvirFormMediaDbHelper,
            MediaDownloader parserUtils
    ) {
        super(DvirForm.class);
        Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");
        Intrinsics.checkParameterIsNotNull(dvirFormDbHelper, "dvirFormDbHelper");
        Intrinsics.checkParameterIsNotNull(dvirFormMediaDbHelper, "dvirFormMediaDbHelper");
        Intrinsics.checkParameterIsNotNull(parserUtils, "parserUtils");

        this.assetDbHelper = assetDbHelper;
        this.dvirFormDbHelper = dvirFormDbHelper;
        this.dvirFormMediaDbHelper = dvirFormMediaDbHelper;
        this.parserUtils = parserUtils;

        tag = DvirFormParser.class.getSimpleName();

        // Only equipmentId has a write case in getCustomFields; media and startTime are read here
        // but produce no entry when writing.
        exclude("equipmentId", "media", "startTime");
    }

    // Dispatches the untyped base signature to the typed overload.
    @Override
    public Object parseCustomFields(Object obj, Map map) {
        return parseCustomFields((DvirForm) obj, map);
    }

    // Dispatches the untyped base signature to the typed overload.
    @Override
    public Map collectFields(Object obj, List list) {
        return getCustomFields((DvirForm) obj, list);
    }

    protected DvirForm parseCustomFields(DvirForm dvirForm, Map<String, ? extends JsonElement> map) {
        Intrinsics.checkParameterIsNotNull(dvirForm, "dvirForm");
        Intrinsics.checkParameterIsNotNull(map, "map");

        // Stays null unless the payload has startTime; it is used only after the loop, so key
        // order in the map does not change the timestamps given to added points.
        DateTime syncTime = null;

        for (Entry<String, ? extends JsonElement> entry : map.entrySet()) {
            String name = (String) entry.getKey();
            JsonElement fieldElement = (JsonElement) entry.getValue();
            switch (name) {
                case "startTime":
                    syncTime = DateTimeParser.parse(fieldElement.getAsString());
                    break;
                case "equipmentId":
                    long equipmentServerId = fieldElement.getAsLong();
                    // The payload carries the asset's server id; the local id set on the form is
                    // the one stored in the asset's id field. An unknown asset leaves the
                    // equipment id unchanged.
                    IAsset asset = (IAsset) assetDbHelper.findByServerId(equipmentServerId);
                    if (asset != null) {
                        dvirForm.setEquipmentId(asset.getId());
                    }
                    break;
                case "media":
                    // A fresh list on each call, so the form's media is replaced by a list of
                    // exactly one Media rather than appended to.
                    List<Media> mediaList = new ArrayList();
                    JsonObject mediaObject;
                    // A Java null value for media falls to the RuntimeException branch; a
                    // non-object JSON element makes getAsJsonObject throw before the null test is
                    // reached.
                    JsonElement media = (JsonElement) map.get("media");
                    if (media != null && (mediaObject = media.getAsJsonObject()) != null) {
                        JsonElement mediaServerId = mediaObject.get("id");
                        // A missing id or filename key makes these not-null checks throw, so both
                        // keys are required in the media object.
                        Intrinsics.checkExpressionValueIsNotNull(mediaServerId, "mediaObject.get(\"id\")");
                        long mediaServerIdLong = mediaServerId.getAsLong();
                        JsonElement filename = mediaObject.get("filename");
                        Intrinsics.checkExpressionValueIsNotNull(filename, "mediaObject.get(\"filename\")");
                        String filenameStr = filename.getAsString();
                        MediaDownloader parser = parserUtils;
                        MediaDbHelper helper = (MediaDbHelper) dvirFormMediaDbHelper;
                        Intrinsics.checkExpressionValueIsNotNull(filenameStr, "filename");
                        Media newMedia = parser.createMediaInPictures(
                                helper,
                                mediaServerIdLong,
                                filenameStr
                        );
                        mediaList.add(newMedia);
                        dvirForm.setMedia(mediaList);
                    } else {
                        throw new RuntimeException(tag + " mediaObject");
                    }
                    break;
            }
        }

        // Runs after the loop so that syncTime holds the final startTime value, if any, when
        // points are added.
        return addMissingPoints(dvirForm, syncTime);
    }

    /**
     * Writes the equipment's server id, taken from the asset's serverId field; if the asset is
     * not found locally the field is omitted.
     */
    protected Map<String, JsonElement> getCustomFields(DvirForm dvirForm, List<String> customFields) {
        Intrinsics.checkParameterIsNotNull(dvirForm, "dvirForm");
        Intrinsics.checkParameterIsNotNull(customFields, "customFields");

        // Writing changes the form itself: each area's point list is replaced by the filtered list
        // before any field is written, so a caller that keeps this form no longer sees the dropped
        // points.
        dvirForm.setAreas(removeBlankPoints(dvirForm.getAreas()));

        // Only names in customFields that have a case below produce an entry; any other name is
        // ignored.
        Map map = new HashMap();
        for (String field : customFields) {
            switch (field) {
                case "equipmentId":
                    // A form with no equipment id writes no equipmentId key.
                    if (dvirForm.getEquipmentId() != null) {
                        AssetProvider assetProvider = assetDbHelper;
                        Long equipmentId = dvirForm.getEquipmentId();
                        if (equipmentId == null) {
                            Intrinsics.throwNpe();
                        }

                        IAsset asset = (IAsset) assetProvider.findById(equipmentId);
                        if (asset != null) {
                            map.put(field, new JsonPrimitive((Number) asset.getServerId()));
                        }
                    }
                    break;
            }
        }

        return map;
    }

    // Adds the template's points that a non-template form lacks, marked as passed.
    private final DvirForm addMissingPoints(DvirForm dvirForm, DateTime syncTime) {
        // Template forms are returned unchanged; only filled-in forms are compared with a
        // template.
        if (dvirForm.isTemplate()) {
            return dvirForm;
        }

        // The template is looked up by the form's name; with no template of that name, areaDict
        // stays empty and no point is added.
        DvirForm templateForm = this.dvirFormDbHelper.getFormByName(dvirForm.getName());

        List<DvirArea> templateAreas;
        if (templateForm != null) {
            templateAreas = templateForm.getAreas();
        } else {
            templateAreas = null;
        }

        // Template areas keyed by name; if two template areas share a name, the later one wins.
        HashMap areaDict = new HashMap();
        if (templateAreas != null) {
            for (DvirArea area : templateAreas) {
                areaDict.put(area.getName(), area);
            }
        }

        for (DvirArea dvirArea : dvirForm.getAreas()) {
            // Incoming areas whose name the template lacks keep their points as they are.
            if (areaDict.containsKey(dvirArea.getName())) {
                List<DvirPoint> pointsInDb;
                DvirArea areaFromDb = (DvirArea) areaDict.get(dvirArea.getName());
                if (areaFromDb != null) {
                    pointsInDb = areaFromDb.getDvirPoints();
                } else {
                    pointsInDb = null;
                }

                // Works on a copy of the area's points; the area gets the extended list only
                // through setDvirPoints at the end.
                List<DvirPoint> pointList = new ArrayList(dvirArea.getDvirPoints());

                List pointsNameList = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) pointList, 10));
                Iterator pointIterator = pointList.iterator();

                while (pointIterator.hasNext()) {
                    DvirPoint point = (DvirPoint) pointIterator.next();
                    pointsNameList.add(point.getName());
                }

                // Names already in the incoming area; template points are matched by name only,
                // not by index or id.
                HashSet pointsNameSet = CollectionsKt.toHashSet((Iterable) (List) pointsNameList);

                if (pointsInDb != null) {
                    for (DvirPoint dvirPoint : pointsInDb) {
                        // Example: template area Brakes has points A, B and C, and the incoming
                        // Brakes area has only A; B and C are added with the template's indexes,
                        // the incoming area's id, value PASSED and type TRISTATE. Added names are
                        // not put in pointsNameSet, so a name repeated in the template is added
                        // once for each repeat.
                        if (!pointsNameSet.contains(dvirPoint.getName())) {
                            DvirPoint newPoint = new DvirPoint();
                            newPoint.setDvirAreaId(dvirArea.getId());
                            newPoint.setIndex(dvirPoint.getIndex());
                            newPoint.setName(dvirPoint.getName());
                            newPoint.setValue(TriStateValue.PASSED);
                            // The payload's startTime is preferred; without it the form's
                            // last-changed date is used.
                            if (syncTime != null) {
                                newPoint.setTimestamp(syncTime);
                            } else {
                                newPoint.setTimestamp(dvirForm.getLastChangedDate());
                            }

                            newPoint.setType(DvirPointType.TRISTATE);
                            pointList.add(newPoint);
                        }
                    }
                }

                dvirArea.setDvirPoints((List) pointList);
            }
        }

        return dvirForm;
    }

    // Drops points that are passed and carry neither media nor a comment.
    private final List<DvirArea> removeBlankPoints(List<DvirArea> areasSet) {

        // Each area is changed in place and the same list is returned, so the caller's areas and
        // the return value are one object.
        for (DvirArea area : areasSet) {
            Collection keptPoints = new ArrayList();
            Iterator pointIterator = area.getDvirPoints().iterator();

            // The outer loop runs only once because of the break below; it only wraps the inner
            // iteration.
            while (true) {
                while (pointIterator.hasNext()) {
                    Object element = pointIterator.next();
                    DvirPoint point = (DvirPoint) element;

                    // A point is kept if it has media, or its value is anything other than PASSED
                    // (including null), or its comment is non-empty. Example: PASSED with comment
                    // "ok" is kept; PASSED with no media and an empty comment is dropped.
                    if (!point.getMedia().isEmpty()
                            || TriStateValue.PASSED != point.getValue()
                            || !TextUtils.isEmpty(point.getComment())
                            ) {
                        keptPoints.add(element);
                    }
                }

                List pointsForSaving = (List) keptPoints;
                // The area gets a new ArrayList holding only the kept points.
                area.setDvirPoints(new ArrayList(pointsForSaving));
                break;
            }
        }

        return areasSet;
    }
}
