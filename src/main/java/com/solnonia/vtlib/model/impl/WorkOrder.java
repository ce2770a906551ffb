/*
 * Holds one work order as a mutable model: times, text, job site and user ids, media, a string
 * field map, and a signature image kept as a PNG file on disk. Times default to the epoch instant,
 * which getStatus, isNew and isClosed treat as unset, so status is derived from the times rather
 * than stored. The field map also carries flags under keys starting with HIDDEN_FIELD_PREFIX.
 */
package com.solnonia.vtlib.model.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.IFields;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;

public final class WorkOrder extends Model implements IFields, Serializable {
    public static final String HIDDEN_FIELD_PREFIX = "__";
    /**
     * A flag counts as set when any value is stored under its key, so isOnDevice and
     * isSignatureRequired report true even for a stored "false".
     */
    private final String KEY_WORK_ORDER_ON_DEVICE = HIDDEN_FIELD_PREFIX + "WORK_ORDER_ON_DEVICE";
    private final String KEY_SIGNATURE_REQUIRED = HIDDEN_FIELD_PREFIX + "signatureRequired";
    private DateTime actualStartTime;
    private DateTime actualStopTime;
    private DateTime completedTime;
    private DateTime requestedStartTime;
    /**
     * Gson uses the JSON name viewTimestamp here; signature and userId below are renamed the same
     * way.
     */
    @SerializedName("viewTimestamp")
    private DateTime viewTimeStamp;
    private String comment;
    private String description;
    private long jobSiteId;
    @SerializedName("signature")
    private String signatureFilename;
    private Duration totalTimeWorked;
    @SerializedName("userId")
    private Long userServerId;
    /**
     * Final, so the map instance never changes: setFields copies entries into it and getFields
     * hands out only a read-only view.
     */
    private final HashMap<String, String> fields;
    private List<Media> media;

    /**
     * Every time starts at millis 0, the value the status checks treat as unset; signatureFilename
     * and userServerId stay null and jobSiteId 0 until set.
     */
    public WorkOrder() {
        super();
        this.actualStartTime = new DateTime(0);
        this.actualStopTime = new DateTime(0);
        this.completedTime = new DateTime(0);
        this.requestedStartTime = new DateTime(0);
        this.viewTimeStamp = new DateTime(0);
        this.comment = "";
        this.description = "";
        this.fields = new HashMap();
        this.totalTimeWorked = Duration.ZERO;
        this.media = new ArrayList();
    }

    public final DateTime getActualStartTime() {
        return this.actualStartTime;
    }

    public final void setActualStartTime(DateTime dateTime) {
        this.actualStartTime = dateTime;
    }

    public final DateTime getActualStopTime() {
        return this.actualStopTime;
    }

    public final void setActualStopTime(DateTime dateTime) {
        this.actualStopTime = dateTime;
    }

    public final DateTime getCompletedTime() {
        return this.completedTime;
    }

    public final void setCompletedTime(DateTime dateTime) {
        this.completedTime = dateTime;
    }

    public final DateTime getRequestedStartTime() {
        return this.requestedStartTime;
    }

    public final void setRequestedStartTime(DateTime dateTime) {
        this.requestedStartTime = dateTime;
    }

    public final DateTime getViewTimeStamp() {
        return this.viewTimeStamp;
    }

    public final void setViewTimeStamp(DateTime dateTime) {
        this.viewTimeStamp = dateTime;
    }

    public final void setComment(String str) {
        this.comment = str;
    }

    public final String getComment() {
        return this.comment;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setJobSiteId(long j) {
        this.jobSiteId = j;
    }

    public final long getJobSiteId() {
        return this.jobSiteId;
    }

    public final void setSignatureFilename(String str) {
        this.signatureFilename = str;
    }

    public final String getSignatureFilename() {
        return this.signatureFilename;
    }

    public final void setTotalTimeWorked(Duration duration) {
        this.totalTimeWorked = duration;
    }

    public final Duration getTotalTimeWorked() {
        return this.totalTimeWorked;
    }

    public final void setUserServerId(Long l) {
        this.userServerId = l;
    }

    public final Long getUserServerId() {
        return this.userServerId;
    }

    public final void setMedia(List<Media> list) {
        this.media = list;
    }

    public final List<Media> getMedia() {
        return this.media;
    }

    /**
     * The checks run in the order closed, new, started, so a completed order reports CLOSED even
     * if never viewed. A fresh WorkOrder() has every time at millis 0: not closed, and the view
     * time equals the epoch, so it is NEW. After a later view time it becomes NOT_STARTED, and a
     * start time above 0 makes it IN_PROGRESS. All three times must be non-null here.
     */
    public final WorkOrderStatus getStatus() {
        WorkOrderStatus workOrderStatus;
        if (isClosed()) {
            workOrderStatus = WorkOrderStatus.CLOSED;
        } else {
            if (isNew()) {
                workOrderStatus = WorkOrderStatus.NEW;
            } else {
                workOrderStatus = actualStartTime.getMillis() > 0 ? WorkOrderStatus.IN_PROGRESS : WorkOrderStatus.NOT_STARTED;
            }
        }
        return workOrderStatus;
    }

    /**
     * BitmapFactory returns null when the file is missing or can't be decoded, so callers get null
     * in that case as well as when no path is set.
     */
    public final Bitmap getSignatureBitmap() {
        Bitmap bitmap;
        bitmap = signatureFilename != null ? BitmapFactory.decodeFile(signatureFilename, null) : null;
        return bitmap;
    }

    /**
     * A non-null bitmap is written to the current path or, if there is none, to a new one. A null
     * bitmap deletes the existing file but leaves signatureFilename set, so a later save reuses
     * that name.
     */
    public final void saveSignature(Bitmap bitmap) {
        if (bitmap != null) {
            // The name is the current time to the millisecond plus ".png", so saves made in
            // different milliseconds get distinct files in the signature directory.
            if (signatureFilename == null) {
                File workOrderSignatureDir = FileStorageUtils.INSTANCE.getWorkOrderSignatureDir();
                String timestamp = DateTimeFormat.forPattern("yyyy-MM-dd-HH.mm.ss.SSS").print(DateTime.now());
                signatureFilename = workOrderSignatureDir.toString() + File.separator + timestamp + ".png";
            }
            // Declared outside the try so that finally can close it; it is still null when the
            // constructor throws.
            FileOutputStream fileOutputStream = (FileOutputStream) null;
            try {
                fileOutputStream = new FileOutputStream(signatureFilename);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (FileNotFoundException e) {
                Log.e("WorkOrder", "Error writing work order signature", e);
            } finally {
                FileStorageUtils.INSTANCE.closeQuietly(fileOutputStream);
            }
        } else if (signatureFilename != null) {
            new File(signatureFilename).delete();
        }
    }

    /**
     * isEqual compares instants, so the zone is ignored and only exactly millis 0 counts as new.
     */
    public final boolean isNew() {
        return viewTimeStamp.isEqual(new DateTime(0));
    }

    public final boolean isOnDevice() {
        return fields.get(KEY_WORK_ORDER_ON_DEVICE) != null;
    }

    public final boolean isClosed() {
        return completedTime.compareTo(new DateTime(0)) > 0;
    }

    public final boolean isSignatureRequired() {
        return getField(KEY_SIGNATURE_REQUIRED) != null;
    }

    /**
     * A read-only view over the live map: later putField calls show through it, and writes through
     * it throw UnsupportedOperationException.
     */
    @Override
    public Map<String, String> getFields() {
        return Collections.unmodifiableMap(fields);
    }

    /**
     * The identity check skips the copy when handed this same map, because clearing first would
     * leave nothing to copy. Otherwise entries are replaced, not merged. A null map clears the
     * entries and then throws at putAll.
     */
    public WorkOrder setFields(Map<String, String> map) {
        if (fields != map) {
            fields.clear();
            fields.putAll(map);
        }
        return this;
    }

    /**
     * Writes to the live map, so it can also set the hidden flag keys; it returns this for
     * chaining.
     */
    public WorkOrder putField(String str, String str2) {
        fields.put(str, str2);
        return this;
    }

    public String getField(String str) {
        return (String) fields.get(str);
    }

    public final WorkOrder markOnDevice() {
        return (WorkOrder) putField(KEY_WORK_ORDER_ON_DEVICE, "true");
    }

    // Returns true when the other object is not a work order or differs from this one
    @Override
    public boolean isSameAs(Object obj) {
        // Starts as true, so a null or a non-WorkOrder argument counts as different.
        boolean result = true;
        if (obj instanceof WorkOrder) {
            // Times are compared as millis, so the same instant in different zones matches. View
            // time, signature file, user id and media are never appended and don't affect the
            // result.
            EqualsBuilder builder = new EqualsBuilder().append(actualStartTime.getMillis(), ((WorkOrder) obj).actualStartTime.getMillis());
            builder = builder.append(actualStopTime.getMillis(), ((WorkOrder) obj).actualStopTime.getMillis());
            builder = builder.append(completedTime.getMillis(), ((WorkOrder) obj).completedTime.getMillis());
            long millis = this.totalTimeWorked.getMillis();
            WorkOrder workOrder = (WorkOrder) obj;
            builder = builder.append(millis, workOrder.totalTimeWorked.getMillis());
            builder = builder.append(comment, workOrder.comment).append(description, workOrder.description).append(jobSiteId, workOrder.jobSiteId);
            builder = builder.append(requestedStartTime.getMillis(), workOrder.requestedStartTime.getMillis()).append(fields, workOrder.getFields());
            // XOR with true negates isEquals, so equal content yields false.
            result = true ^ builder.isEquals();
        }
        return result;
    }

    // The names the DAO uses for the members above
    public final DateTime getCompleteTime() {
        return getCompletedTime();
    }

    public final void setCompleteTime(DateTime dateTime) {
        setCompletedTime(dateTime);
    }

    public final long getJobsiteId() {
        return getJobSiteId();
    }

    public final void setJobsiteId(long jobsiteId) {
        setJobSiteId(jobsiteId);
    }

    public final Long getUserId() {
        return getUserServerId();
    }

    public final void setUserId(Long userId) {
        setUserServerId(userId);
    }

    public final DateTime getViewTimestamp() {
        return getViewTimeStamp();
    }

    public final void setViewTimestamp(DateTime dateTime) {
        setViewTimeStamp(dateTime);
    }

    /**
     * Follows the same replace-not-merge and same-instance rules as setFields.
     */
    public final WorkOrder setFieldValues(Map<String, String> map) {
        return setFields(map);
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * getStatus derives this from the times; it is never stored on the order.
     */
    public enum WorkOrderStatus {
        NEW,
        NOT_STARTED,
        IN_PROGRESS,
        CLOSED
    }
}
