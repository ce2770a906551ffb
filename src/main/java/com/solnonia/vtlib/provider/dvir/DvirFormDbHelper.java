/*
 * Maps DVIR forms between content-provider rows and DvirForm models, and builds batched
 * ContentProviderOperation lists that write a form together with its areas and, for templates, its
 * media. The is_template column, holding the text "true" or "false", splits rows into templates
 * and user forms, and user_id and equipment_id are read and written only for user forms. Reading a
 * form pulls in its areas through the area helper. It then loads either its media, for templates,
 * or the server id of a same-named template, for user forms. The list queries select forms for
 * sync by rest state, server id presence, kind and optionally user, and all of them except
 * getDeletedForms leave out rows in the DELETING state.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.dao.ModelContentDao;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public class DvirFormDbHelper extends ModelContentDao<DvirForm> {

    /**
     * Loads a form's stored areas and emits their write operations; used both when reading a form
     * and when working out which areas to update, insert or delete on write.
     */
    private final DvirAreaDbHelper dvirAreaDbHelper;
    /**
     * Loads and writes the media rows of template forms, keyed by the form's local id.
     */
    private final DvirFormMediaDbHelper dvirFormMediaDbHelper;

    /**
     * Static holder that exposes the shared placeholder form, alongside getDefaultForm.
     */
    public static final Companion Companion = new Companion();
    /**
     * A single DvirForm named "None" with nothing else set, built once; getDefaultForm and
     * Companion.getNoneForm both hand out this same instance, so a change made through one is seen
     * by every caller.
     */
    private static final DvirForm noneForm;
    static {
        DvirForm form = new DvirForm();
        form.setName("None");
        noneForm = form;
    }

    public static final class Companion {
        private Companion() {
        }

        public final DvirForm getNoneForm() {
            return DvirFormDbHelper.noneForm;
        }
    }

    public static DvirForm getDefaultForm() {
        return noneForm;
    }

    /**
     * Every argument must be non-null, or the Intrinsics checks throw; the two helpers are kept
     * for reading and writing a form's areas and media.
     */
    public DvirFormDbHelper(Context context, DvirAreaDbHelper dvirAreaDbHelper, DvirFormMediaDbHelper dvirFormMediaDbHelper) {
        super(context, ProviderContract.DvirFormTable.getUri(), ProviderContract.DvirFormTable.getColumns());
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(dvirAreaDbHelper, "dvirAreaDbHelper");
        Intrinsics.checkParameterIsNotNull(dvirFormMediaDbHelper, "dvirFormMediaDbHelper");
        this.dvirAreaDbHelper = dvirAreaDbHelper;
        this.dvirFormMediaDbHelper = dvirFormMediaDbHelper;
    }

    /**
     * Lists templates that are neither in the DELETING rest state nor stamped with a deleted_at
     * time; is_template is matched against the same text toContentValues writes.
     */
    public final List<DvirForm> getActiveForms() {
        ContentResolver contentResolver = getContentResolver();
        Uri uri = getUri();
        // Order matches the two placeholders: rest_state first, then is_template.
        String[] selectionArgs = {RestState.DELETING.name(), String.valueOf(true)};
        return queryList(contentResolver.query(uri, null, "rest_state!=? AND is_template=? AND deleted_at IS NULL", selectionArgs, null));
    }

    /**
     * Builds one form from the cursor's current row and then runs further queries: the form's
     * areas, plus either a template lookup by name or the form's media, so reading a list of forms
     * costs several queries per row.
     */
    @Override
    public DvirForm fromCursor(Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        DvirForm dvirForm = new DvirForm();
        readCommonFields(cursor, dvirForm);
        dvirForm.setAccountServerId(cursor.getLong(cursor.getColumnIndex("account_id")));
        dvirForm.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        // A NULL name column fails this check, so every stored form must have a name.
        Intrinsics.checkExpressionValueIsNotNull(name, "cursor.getString(cursor.…(DbDvirForm.COLUMN_NAME))");
        dvirForm.setName(name);
        String isTemplate = cursor.getString(cursor.getColumnIndex("is_template"));
        // is_template is stored as text; NULL reads as false, and Boolean.parseBoolean gives true
        // only for "true" in any letter case.
        dvirForm.setTemplate(isTemplate != null ? Boolean.parseBoolean(isTemplate) : false);
        // Areas are fetched by a separate query through the area helper.
        dvirForm.setAreas(this.dvirAreaDbHelper.getAreasForForm(dvirForm));
        if (!dvirForm.isTemplate()) {
            // A user form is linked to its template by name. The template's serverId, which
            // findExistingPoint treats as a server id, becomes the templateId. If no template has
            // that name, templateId is left unset.
            DvirForm formByName = getFormByName(dvirForm.getName());
            if (formByName != null) {
                dvirForm.setTemplateId(formByName.getServerId());
            }
            // user_id and equipment_id are read only for user forms, matching toContentValues,
            // which writes them only for user forms.
            dvirForm.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));
            dvirForm.setEquipmentId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("equipment_id"))));
        } else {
            // Media rows reference the template's local id value as model_reference_id.
            dvirForm.setMedia(this.dvirFormMediaDbHelper.getMediaForReference(dvirForm.getId()));
            // deleted_at is read as epoch milliseconds and only for templates; a NULL leaves
            // deletedAt unset.
            if (!cursor.isNull(cursor.getColumnIndex("deleted_at"))) {
                dvirForm.setDeletedAt(new DateTime(cursor.getLong(cursor.getColumnIndex("deleted_at"))));
            }
        }
        if (dvirForm.isTemplate()) {
            dvirForm.setMedia(this.dvirFormMediaDbHelper.getMediaForReference(dvirForm.getId()));
        }
        return dvirForm;
    }

    /**
     * Adds the form's own columns to the common ones; is_template goes in via String.valueOf, so
     * every query here can match it with the same text.
     */
    @Override
    public ContentValues toContentValues(DvirForm dvirForm) {
        Intrinsics.checkParameterIsNotNull(dvirForm, "dvirForm");
        ContentValues commonValues = commonValues(dvirForm);
        commonValues.put("account_id", Long.valueOf(dvirForm.getAccountServerId()));
        commonValues.put("name", dvirForm.getName());
        commonValues.put("description", dvirForm.getDescription());
        commonValues.put("is_template", String.valueOf(dvirForm.isTemplate()));
        // deleted_at is written for both kinds, though fromCursor reads it back only for
        // templates.
        putValue(commonValues, "deleted_at", dvirForm.getDeletedAt());
        // Template rows get no user_id or equipment_id value here, so those columns keep whatever
        // the insert or an earlier update left.
        if (!dvirForm.isTemplate()) {
            commonValues.put("user_id", Long.valueOf(dvirForm.getUserServerId()));
            commonValues.put("equipment_id", dvirForm.getEquipmentId());
        }
        return commonValues;
    }

    /**
     * Dirty forms of one kind that have never reached the server (no server_id). A null userId, or
     * a table without a user_id column, drops the user filter and so returns forms of every user.
     */
    public final List<DvirForm> getUnsentForms(Long userId, boolean isTemplate) {
        List<DvirForm> queryList;
        String[] selectionArgs = {RestState.DIRTY.name(), String.valueOf(isTemplate)};
        String selection = "server_id is null and rest_state =? and is_template =?";
        if (userId != null && hasColumns("user_id")) {
            // The id is appended as a long literal rather than a placeholder, which keeps
            // selectionArgs at two entries for the two ? marks.
            selection = selection + " and user_id=" + userId.longValue();
        }
        // Sorted by the shared default DVIR order.
        queryList = queryList(getContentResolver().query(getUri(), null, selection, selectionArgs, ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder()));
        return queryList;
    }

    /**
     * Dirty forms of one kind that already have a server_id, returned in _id order; userId filters
     * as in getUnsentForms.
     */
    public final List<DvirForm> getUpdatedForms(Long userId, boolean isTemplate) {
        List<DvirForm> queryList;
        String[] selectionArgs = {RestState.DIRTY.name(), String.valueOf(isTemplate)};
        String selection = "server_id is not null  and rest_state =? and is_template =?";
        if (userId != null && hasColumns("user_id")) {
            selection = selection + " and user_id=" + userId.longValue();
        }
        queryList = queryList(getContentResolver().query(getUri(), null, selection, selectionArgs, "_id"));
        return queryList;
    }

    /**
     * Forms of one kind in the DELETING state, with or without a server_id; userId filters as in
     * getUnsentForms.
     */
    public final List<DvirForm> getDeletedForms(Long userId, boolean isTemplate) {
        List<DvirForm> queryList;
        String[] selectionArgs = {RestState.DELETING.name(), String.valueOf(isTemplate)};
        String selection = "rest_state =? and is_template = ?";
        if (userId != null && hasColumns("user_id")) {
            selection = selection + " and user_id=" + userId.longValue();
        }
        queryList = queryList(getContentResolver().query(getUri(), null, selection, selectionArgs, ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder()));
        return queryList;
    }

    /**
     * An insert of a form also writes its areas and, for templates, its media, by delegating to
     * addFormOperationsIndexed.
     */
    @Override
    public void addInsertOperation(List<ContentProviderOperation> operations, DvirForm dvirForm) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(dvirForm, "model");
        addFormOperationsIndexed(operations, dvirForm);
    }

    /**
     * Adds the form's own operation through the superclass, then its children. The form's index is
     * read as the last entry right after the superclass call, so nothing may be appended in
     * between. Media are added before areas here, the reverse of the insert path.
     */
    @Override
    public void addOperation(List<ContentProviderOperation> operations, DvirForm dvirForm, boolean setDirty, boolean notifyChange) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(dvirForm, "model");
        super.addOperation(operations, dvirForm, setDirty, notifyChange);
        int formOperationIndex = operations.size() - 1;
        if (dvirForm.isTemplate()) {
            // Only templates carry media; user forms skip this step.
            this.dvirFormMediaDbHelper.addMediaOperations(operations, dvirForm.getMedia(), dvirForm.getId(), formOperationIndex);
        }
        addAreaOperations(operations, dvirForm, formOperationIndex);
    }

    /**
     * Alias for addInsertOperation; the index is dropped.
     */
    public final void addFormOperations(List<ContentProviderOperation> operations, DvirForm dvirForm) {
        addInsertOperation(operations, dvirForm);
    }

    /**
     * Alias for addOperation.
     */
    public final void addFormOperationsWithSync(List<ContentProviderOperation> operations, DvirForm dvirForm, boolean setDirty, boolean notifyChange) {
        addOperation(operations, dvirForm, setDirty, notifyChange);
    }

    /**
     * Returns the position of the form's insert so a caller can back-reference it. Example: with
     * an empty list the form insert lands at 0, areas and media follow, and 0 is returned however
     * many child operations were appended.
     */
    public final int addFormOperationsIndexed(List<ContentProviderOperation> operations, DvirForm dvirForm) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(dvirForm, "model");
        // super is named explicitly because this class's addInsertOperation delegates here, and
        // calling the overridden method would recurse without end.
        super.addInsertOperation(operations, dvirForm);
        int formOperationIndex = operations.size() - 1;
        addAreaOperations(operations, dvirForm, formOperationIndex);
        if (dvirForm.isTemplate()) {
            this.dvirFormMediaDbHelper.addMediaOperations(operations, dvirForm.getMedia(), dvirForm.getId(), formOperationIndex);
        }
        return formOperationIndex;
    }

    /**
     * Adds update or insert operations for the form's areas and delete operations
     * for stored areas that the form no longer contains.
     */
    private final void addAreaOperations(List<ContentProviderOperation> operations, DvirForm dvirForm, int formOperationIndex) {
        // Every stored area starts as a delete candidate, keyed by id. Areas still on the
        // form are removed from the candidates, and whatever remains gets a delete operation.
        List<DvirArea> storedAreas = this.dvirAreaDbHelper.getAreasForForm(dvirForm);
        // Example: stored areas 3, 5 and 8; the form holds area 3, an area with id 0 and server id
        // 42 that matches stored area 5, and one new area. Areas 3 and 5 get updates and leave the
        // candidates, the new area gets an insert, and only 8 is deleted.
        LongSparseArray<DvirArea> removedAreas = new LongSparseArray<>(storedAreas.size());
        for (DvirArea storedArea : storedAreas) {
            removedAreas.put(storedArea.getId(), storedArea);
        }

        for (DvirArea area : dvirForm.getAreas()) {
            // Each area is pointed at the form's current id; for a form not yet stored this is 0,
            // which the insert branch below checks.
            area.setDvirFormId(dvirForm.getId());
            // An area with no local id but a server id may already be stored; taking the stored id
            // turns what would be a duplicate insert into an update.
            if (area.getId() == 0 && area.getServerId() > 0) {
                DvirArea existingArea = dvirAreaDbHelper.findExistingArea(area);
                if (existingArea != null) {
                    area.setId(existingArea.getId());
                }
            }

            if (area.getId() > 0) {
                dvirAreaDbHelper.addUpdateOperation(operations, area);
                removedAreas.remove(area.getId());
            } else {
                // New areas are marked DIRTY so the sync queries pick them up.
                area.setRestState(RestState.DIRTY);
                // A form id of 0 means the form is inserted in this same batch, so the area insert
                // back-references the form's operation at formOperationIndex to get its id.
                if (area.getDvirFormId() == 0) {
                    dvirAreaDbHelper.addInsertOperations(operations, area, formOperationIndex);
                } else {
                    // The form already has an id, which the area carries directly.
                    dvirAreaDbHelper.addInsertOperation(operations, area);
                }
            }
        }

        // Deletes are appended after all updates and inserts, one per stored area no longer on the
        // form.
        int removedCount = removedAreas.size();
        for (int index = 0; index < removedCount; index++) {
            operations.add(ModelContentDao.companion.newDeleteOperation(this.dvirAreaDbHelper.getUri(), removedAreas.keyAt(index)));
        }
    }

    /**
     * Lists one user's forms, templates excluded, that are not in the DELETING state; "false" is
     * the text toContentValues writes for a user form.
     */
    public final List<DvirForm> getFormsForUser(long userId) {
        String[] selectionArgs = {String.valueOf(userId), RestState.DELETING.name(), "false"};
        ContentResolver contentResolver = getContentResolver();
        Uri uri = getUri();
        String selection = "user_id=? AND rest_state!=? AND is_template=?";
        return queryList(contentResolver.query(uri, null, selection, selectionArgs, null));
    }

    /**
     * Forms linked to one DVIR through dvir_to_dvir_form, skipping DELETING ones. The full SELECT
     * goes in the selection slot of the join URI, with DELETING and then dvirId filling its two
     * placeholders.
     */
    public final List<DvirForm> getFormsForDvir(long dvirId) {
        String[] selectionArgs = {RestState.DELETING.name(), String.valueOf(dvirId)};
        ContentResolver contentResolver = getContentResolver();
        Uri uri = ProviderContract.DvirContract.getJoinDvirFormsUri();
        String query = "SELECT a.* FROM dvir_form a INNER JOIN dvir_to_dvir_form b WHERE a._id = b.dvir_form_id AND a.rest_state != ? AND b.dvir_id = ?";
        return queryList(contentResolver.query(uri, null, query, selectionArgs, null));
    }

    /**
     * Sets rest_state on every form linked to the DVIR in a single update, leaving all other
     * columns as they are.
     */
    public final void updateRestStateByDvir(long dvirId, RestState restState) {
        Intrinsics.checkParameterIsNotNull(restState, "restState");
        ContentValues contentValues = new ContentValues();
        contentValues.put("rest_state", restState.name());
        String[] selectionArgs = {String.valueOf(dvirId)};
        getContentResolver().update(ProviderContract.DvirFormTable.getUri(), contentValues, "_id IN ( SELECT dvir_form_id FROM dvir_to_dvir_form WHERE dvir_id =?)", selectionArgs);
    }

    /**
     * Returns the equipment_id of the form with this local id, or 0 when the cursor is null or no
     * row matches; the cursor is closed whether or not a row was found.
     */
    public final long getEquipmentId(long formId) {
        String[] projection = {"equipment_id"};
        String[] selectionArgs = {Long.toString(formId)};
        String selection = "_id = ?";
        Cursor cursor = getContentResolver().query(getUri(), projection, selection, selectionArgs, null);
        long equipmentId = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                equipmentId = cursor.getLong(0);
            }
            cursor.close();
        }
        return equipmentId;
    }

    /**
     * Searches templates only, so a user form read in fromCursor never matches itself; if several
     * templates share the name, queryFirst decides which one is returned.
     */
    public final DvirForm getFormByName(String formName) {
        Intrinsics.checkParameterIsNotNull(formName, "formName");
        // Joined with " and " into "name=? and is_template=?", matching the order of
        // selectionArgs.
        String[] conditions = {"name=?", "is_template=?"};
        String[] selectionArgs = {formName, String.valueOf(true)};
        return (DvirForm) queryFirst(getContentResolver().query(ProviderContract.DvirFormTable.getUri(), null, TextUtils.join(" and ", conditions), selectionArgs, null));
    }
}
