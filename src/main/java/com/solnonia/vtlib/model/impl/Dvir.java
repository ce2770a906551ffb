/*
 * Holds one vehicle inspection report: the account and user server ids that filed it, its start
 * and end times, odometer reading, location, equipment condition, signature, comments and progress
 * status, plus the forms it covers. Gson maps the annotated fields to their JSON names. dvirForms
 * is transient, so it never passes through Gson and must be attached separately. inspectionType,
 * inspectorType and startTime have no default and throw on read until they are set. status starts
 * as NOT_STARTED, and certifyMessage and location start as empty strings.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.vtlib.form.model.DvirStatus;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;
import com.solnonia.vtlib.media.Media;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class Dvir extends Model {

    /**
     * Read and written under the JSON key accountId.
     */
    @SerializedName("accountId")
    private long accountServerId;

    /**
     * Starts empty rather than null, and its setter rejects null.
     */
    private String certifyMessage = "";

    @SerializedName("equipmentCondition")
    private DvirCondition condition;

    /**
     * Gson skips transient fields, so a report parsed from JSON keeps its initial empty list here.
     * Its forms must be attached with setDvirForms.
     */
    private transient List<DvirForm> dvirForms = new ArrayList<>();

    private DateTime endTime;

    private String generalComments;

    /**
     * Public for direct access, but getInspectionType treats null as never set and throws.
     */
    public InspectionType inspectionType;

    public InspectorType inspectorType;

    private String location = "";

    private double odometerKm;

    /**
     * Gson accepts either signature or signatureMediaId when reading, and writes signature.
     */
    @SerializedName(value = "signature", alternate = "signatureMediaId")
    private Media signature;

    public DateTime startTime;

    /**
     * isCertified is true only once this becomes CERTIFIED.
     */
    private DvirStatus status = DvirStatus.NOT_STARTED;

    @SerializedName("userId")
    private long userServerId;

    public final long getAccountServerId() {
        return this.accountServerId;
    }

    public final void setAccountServerId(long accountServerId) {
        this.accountServerId = accountServerId;
    }

    public final void setCertifyMessage(String certifyMessage) {
        // Throws on null, so the empty-string default is replaced only by another non-null string.
        Intrinsics.checkParameterIsNotNull(certifyMessage, "<set-?>");
        this.certifyMessage = certifyMessage;
    }

    public final String getCertifyMessage() {
        return this.certifyMessage;
    }

    public final void setCondition(DvirCondition condition) {
        this.condition = condition;
    }

    public final DvirCondition getCondition() {
        return this.condition;
    }

    public final void setDvirForms(List<DvirForm> dvirForms) {
        Intrinsics.checkParameterIsNotNull(dvirForms, "<set-?>");
        this.dvirForms = dvirForms;
    }

    public final List<DvirForm> getDvirForms() {
        return this.dvirForms;
    }

    public final void setEndTime(DateTime endTime) {
        this.endTime = endTime;
    }

    public final DateTime getEndTime() {
        return this.endTime;
    }

    public final void setGeneralComments(String generalComments) {
        this.generalComments = generalComments;
    }

    public final String getGeneralComments() {
        return this.generalComments;
    }

    public final void setInspectionType(InspectionType inspectionType) {
        Intrinsics.checkParameterIsNotNull(inspectionType, "<set-?>");
        this.inspectionType = inspectionType;
    }

    public final InspectionType getInspectionType() {
        // Throws UninitializedPropertyAccessException naming the property when it was never set,
        // instead of returning null.
        InspectionType inspectionType = this.inspectionType;
        if (inspectionType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inspectionType");
        }
        return inspectionType;
    }

    public final void setInspectorType(InspectorType inspectorType) {
        Intrinsics.checkParameterIsNotNull(inspectorType, "<set-?>");
        this.inspectorType = inspectorType;
    }

    public final InspectorType getInspectorType() {
        InspectorType inspectorType = this.inspectorType;
        if (inspectorType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("inspectorType");
        }
        return inspectorType;
    }

    public final void setLocation(String location) {
        Intrinsics.checkParameterIsNotNull(location, "<set-?>");
        this.location = location;
    }

    public final String getLocation() {
        return this.location;
    }

    public final void setOdometerKm(double odometerKm) {
        this.odometerKm = odometerKm;
    }

    public final double getOdometerKm() {
        return this.odometerKm;
    }

    public final void setSignature(Media signature) {
        this.signature = signature;
    }

    public final Media getSignature() {
        return this.signature;
    }

    public final void setStartTime(DateTime startTime) {
        // Rejects null, so the getter can only throw before the first call here.
        Intrinsics.checkParameterIsNotNull(startTime, "<set-?>");
        this.startTime = startTime;
    }

    public final DateTime getStartTime() {
        DateTime startTime = this.startTime;
        if (startTime == null) {
            Intrinsics.throwUninitializedPropertyAccessException("startTime");
        }
        return startTime;
    }

    public final void setStatus(DvirStatus status) {
        Intrinsics.checkParameterIsNotNull(status, "<set-?>");
        this.status = status;
    }

    public final DvirStatus getStatus() {
        return this.status;
    }

    public final void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    public final long getUserServerId() {
        return this.userServerId;
    }

    public final boolean isCertified() {
        // Enum constants are singletons, so identity comparison is enough; NOT_STARTED and every
        // other status give false.
        return this.status == DvirStatus.CERTIFIED;
    }

    // The names the log list uses for the members above
    public final DateTime getInspectionTime() {
        // Gives the same value, and throws the same way when unset, as getStartTime.
        return getStartTime();
    }
}
