/*
 * One ordered, named section of an inspection form, holding its points and the id of the form it
 * belongs to. isComplete compares a completed-point counter with the size of the point list.
 * Callers must keep that counter in step whenever points are marked done or the list changes.
 * duplicate builds a new instance carrying the same Model bookkeeping and field values.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DvirArea extends Model {

    @Expose(serialize = false, deserialize = false)
    private int completedPointsCount;

    /**
     * Read and written under the JSON key points.
     */
    @SerializedName("points")
    private List<DvirPoint> dvirPoints = new ArrayList<>();

    private long dvirFormId;

    private int index;

    public String name;

    public final long getDvirFormId() {
        return this.dvirFormId;
    }

    public final void setDvirFormId(long dvirFormId) {
        this.dvirFormId = dvirFormId;
    }

    public final void setDvirPoints(List<DvirPoint> dvirPoints) {
        Intrinsics.checkParameterIsNotNull(dvirPoints, "<set-?>");
        this.dvirPoints = dvirPoints;
    }

    public final List<DvirPoint> getDvirPoints() {
        return this.dvirPoints;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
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

    public final void setCompletedPointsCount(int completedPointsCount) {
        this.completedPointsCount = completedPointsCount;
    }

    public final int getCompletedPointsCount() {
        return this.completedPointsCount;
    }

    /**
     * Needs an exact match: 4 points with a count of 4 is complete, while a count of 3 or 5 is
     * not. An empty list with a count of 0 also counts as complete.
     */
    public final boolean isComplete() {
        return this.dvirPoints.size() == this.completedPointsCount;
    }

    public final DvirArea duplicate() {
        DvirArea dvirArea = new DvirArea();
        // Copies the Model bookkeeping first, so the duplicate keeps the same id, server id,
        // version and rest state.
        dvirArea.setId(getId());
        dvirArea.setVersionNum(getVersionNum());
        dvirArea.setServerId(getServerId());
        dvirArea.setLastChangedDate(getLastChangedDate());
        dvirArea.setRestState(getRestState());
        dvirArea.dvirFormId = this.dvirFormId;
        dvirArea.completedPointsCount = this.completedPointsCount;
        // Shares the same list object rather than a copy, so adding or removing points on either
        // area shows in both.
        dvirArea.dvirPoints = this.dvirPoints;
        dvirArea.index = this.index;
        // Throws if name was never set, so an unnamed area cannot be duplicated.
        String name = this.name;
        if (name == null) {
            Intrinsics.throwUninitializedPropertyAccessException("name");
        }
        dvirArea.name = name;
        return dvirArea;
    }
}
