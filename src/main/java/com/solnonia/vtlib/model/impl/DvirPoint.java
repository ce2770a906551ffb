/*
 * One check item inside a DvirArea, linked to it by dvirAreaId and ordered by index. It holds its
 * type, name, recorded value, comment, media, time and severity, plus a repair follow-up of
 * status, comment and order number. RepairedStatus gives each repair outcome a string resource
 * that is turned into text through a Context. name and type have no default, and their getters
 * throw until set. media starts as an empty list whose setter rejects null.
 */
package com.solnonia.vtlib.model.impl;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.form.model.DvirPointType;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.media.Media;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class DvirPoint extends Model {
    private String comment;
    private long dvirAreaId;
    /**
     * Position of this point within its area.
     */
    private int index;
    /**
     * Starts empty. setMedia swaps in the caller's list object itself.
     */
    private List<Media> media = new ArrayList();
    public String name;
    private String repairComment;
    private String repairOrderNumber;
    /**
     * Read and written under the JSON key repaired. It holds one RepairedStatus constant, or null
     * until set.
     */
    @SerializedName("repaired")
    private RepairedStatus repairedStatus;
    private DvirPointSeverity severity;
    private DateTime timestamp;
    public DvirPointType type;
    /**
     * Starts null; setValue also accepts null.
     */
    private TriStateValue value;

    /**
     * Each constant carries the resource id of its display text rather than the text itself, so
     * the label is resolved against the app's current resource configuration.
     */
    public enum RepairedStatus {
        REPAIRS_MADE(R.string.repaired_made),
        REPAIRS_NOT_NEEDED(R.string.repaired_not_needed);
        
        private final int labelResourceId;

        private RepairedStatus(int labelResourceId) {
            this.labelResourceId = labelResourceId;
        }

        public final int getLabelResourceId() {
            return this.labelResourceId;
        }

        public final String getLabel(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Looks the text up in Android resources at call time, so a non-null Context is
            // required.
            String string = context.getString(this.labelResourceId);
            // Throws if getString returned null, so callers always receive a string.
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(labelResourceId)");
            return string;
        }
    }

    public final String getComment() {
        return this.comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final void setDvirAreaId(long dvirAreaId) {
        this.dvirAreaId = dvirAreaId;
    }

    public final long getDvirAreaId() {
        return this.dvirAreaId;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setMedia(List<Media> media) {
        Intrinsics.checkParameterIsNotNull(media, "<set-?>");
        this.media = media;
    }

    public final List<Media> getMedia() {
        return this.media;
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final String getName() {
        String name = this.name;
        if (name == null) {
            Intrinsics.throwUninitializedPropertyAccessException("name");
        }
        return name;
    }

    public final void setRepairComment(String repairComment) {
        this.repairComment = repairComment;
    }

    public final String getRepairComment() {
        return this.repairComment;
    }

    public final void setRepairOrderNumber(String repairOrderNumber) {
        this.repairOrderNumber = repairOrderNumber;
    }

    public final String getRepairOrderNumber() {
        return this.repairOrderNumber;
    }

    public final void setRepairedStatus(RepairedStatus repairedStatus) {
        this.repairedStatus = repairedStatus;
    }

    public final RepairedStatus getRepairedStatus() {
        return this.repairedStatus;
    }

    public final void setSeverity(DvirPointSeverity severity) {
        this.severity = severity;
    }

    public final DvirPointSeverity getSeverity() {
        return this.severity;
    }

    public final void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public final DateTime getTimestamp() {
        return this.timestamp;
    }

    public final void setType(DvirPointType type) {
        Intrinsics.checkParameterIsNotNull(type, "<set-?>");
        this.type = type;
    }

    public final DvirPointType getType() {
        DvirPointType type = this.type;
        // Throws rather than returning null when no type was set.
        if (type == null) {
            Intrinsics.throwUninitializedPropertyAccessException("type");
        }
        return type;
    }

    public final void setValue(TriStateValue value) {
        this.value = value;
    }

    public final TriStateValue getValue() {
        return this.value;
    }
}
