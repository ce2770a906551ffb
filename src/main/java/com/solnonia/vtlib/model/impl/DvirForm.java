/*
 * An inspection form or template made of ordered areas, with optional equipment, a description,
 * attached media and a deletion time. It is owned by the account and user whose server ids are
 * read and written as accountId and userId. areas and media start as empty lists and their setters
 * reject null, so neither holds null unless assigned some other way. name has no default, and its
 * getter throws until it is set.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.vtlib.media.Media;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class DvirForm extends Model {
    @SerializedName("accountId")
    private long accountServerId;
    /**
     * Starts empty. setAreas replaces it with the caller's list object itself, not a copy.
     */
    private List<DvirArea> areas = new ArrayList();
    /**
     * Form-level deletion time.
     */
    private DateTime deletedAt;
    private String description;
    /**
     * Boxed Long, so null can stand for no linked equipment; DvirFormHistory uses a primitive long
     * instead.
     */
    private Long equipmentId;
    private List<Media> media = new ArrayList();
    public String name;
    private boolean isTemplate;
    private long templateId;
    @SerializedName("userId")
    private long userServerId;

    public final long getAccountServerId() {
        return this.accountServerId;
    }

    public final void setAccountServerId(long accountServerId) {
        this.accountServerId = accountServerId;
    }

    public final void setAreas(List<DvirArea> areas) {
        Intrinsics.checkParameterIsNotNull(areas, "<set-?>");
        this.areas = areas;
    }

    public final List<DvirArea> getAreas() {
        return this.areas;
    }

    /**
     * Accepts null, which clears the deletion time.
     */
    public final void setDeletedAt(DateTime deletedAt) {
        this.deletedAt = deletedAt;
    }

    public final DateTime getDeletedAt() {
        return this.deletedAt;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setEquipmentId(Long equipmentId) {
        this.equipmentId = equipmentId;
    }

    public final Long getEquipmentId() {
        return this.equipmentId;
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
        // Throws instead of returning null when no name was set.
        if (name == null) {
            Intrinsics.throwUninitializedPropertyAccessException("name");
        }
        return name;
    }

    public final void setTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    public final boolean isTemplate() {
        return this.isTemplate;
    }

    public final void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public final void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    public final long getUserServerId() {
        return this.userServerId;
    }
}
