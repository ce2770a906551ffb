/*
 * Maps DVIR rows to and from Dvir models through the content resolver. A read also pulls the
 * DVIR's forms through the form helper and its signature through the media helper. Writes go
 * through addOperations: the DVIR operation comes first, then an optional signature operation.
 * After that come form operations and rows in the DVIR-to-form join table, using list indexes so
 * new rows can refer to rows created earlier in the same batch. Forms stored for the DVIR but
 * absent from the model are deleted together with their join rows. Deleting a DVIR first removes
 * its join rows and any report files on disk. Two range queries find DVIRs by user and time, one
 * of them filtered by asset through the join.
 */
package com.solnonia.vtlib.provider.dvir;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.form.model.DvirStatus;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirCondition;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.util.EnumParser;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.io.File;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class DvirDbHelper extends ModelContentDao {

    /**
     * Needed to resolve report file locations when a DVIR's attachments are removed.
     */
    private final Context context;
    private final DvirFormDbHelper dvirFormDbHelper;
    private final DvirAreaMediaDbHelper signatureMediaDbHelper;
    /**
     * Resolves the device account for a DVIR's user; report files are only looked up when such an
     * account exists.
     */
    private final AccountHelper accountGeneral;

    public DvirDbHelper(Context context, DvirFormDbHelper dvirFormDbHelper, DvirAreaMediaDbHelper dvirSignatureMediaDbHelper, AccountHelper accountGeneral) {
        super(context, ProviderContract.DvirContract.getUri(), ProviderContract.DvirContract.getColumns());
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(dvirFormDbHelper, "dvirFormDbHelper");
        Intrinsics.checkParameterIsNotNull(dvirSignatureMediaDbHelper, "dvirSignatureMediaDbHelper");
        Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        this.context = context;
        this.dvirFormDbHelper = dvirFormDbHelper;
        this.signatureMediaDbHelper = dvirSignatureMediaDbHelper;
        this.accountGeneral = accountGeneral;
    }

    /**
     * Each override casts the IModel to Dvir, so any other model type fails at the cast.
     */
    @Override
    public ContentValues toContentValues(IModel model) {
        return toValues((Dvir) model);
    }

    @Override
    public void addInsertOperation(List list, IModel model) {
        addOperations(list, (Dvir) model);
    }

    @Override
    public void addOperation(List list, IModel model, boolean isLocalUpdate, boolean isServerUpdate) {
        addOperations(list, (Dvir) model, isLocalUpdate, isServerUpdate);
    }

    @Override
    public IModel fromCursor(Cursor cursor) {
        return (IModel) readDvir(cursor);
    }

    public Dvir readDvir(Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        Dvir dvir = new Dvir();
        readCommonFields(cursor, dvir);

        dvir.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));
        dvir.setAccountServerId(cursor.getLong(cursor.getColumnIndex("account_id")));
        // A null general_comments column leaves the model's comments unset rather than storing a
        // value.
        if(!cursor.isNull(cursor.getColumnIndex("general_comments"))) {
            dvir.setGeneralComments(cursor.getString(cursor.getColumnIndex("general_comments")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("condition"))) {
            // Parsed with null as the fallback, so the condition is left null when the column text
            // is not matched.
            DvirCondition condition = (DvirCondition) EnumParser.valueOfOrDefault(DvirCondition.class, cursor.getString(cursor.getColumnIndex("condition")), null);
            dvir.setCondition(condition);
        }

        // Forms and signature are loaded by the DVIR's id, which acts as its local id.
        dvir.setDvirForms(CollectionsKt.toMutableList(dvirFormDbHelper.getFormsForDvir(dvir.getId())));
        dvir.setSignature(signatureMediaDbHelper.getFirstMediaForReference(dvir.getId()));

        String certifyMessage = cursor.getString(cursor.getColumnIndex("certify_message"));
        // certify_message and location must be non-null in storage, or these checks throw while
        // reading.
        Intrinsics.checkExpressionValueIsNotNull(certifyMessage, "cursor.getString(cursor.….COLUMN_CERTIFY_MESSAGE))");
        dvir.setCertifyMessage(certifyMessage);

        String colValue = cursor.getString(cursor.getColumnIndex("location"));
        Intrinsics.checkExpressionValueIsNotNull(colValue, "cursor.getString(cursor.…(DbDvir.COLUMN_LOCATION))");
        dvir.setLocation(colValue);
        dvir.setOdometerKm(cursor.getDouble(cursor.getColumnIndex("odometer_km")));

        // inspection_type falls back to PRE_TRIP and status to NOT_STARTED, but inspector_type has
        // no fallback.
        InspectionType inspectionType = (InspectionType)EnumParser.valueOfOrDefault(InspectionType.class, cursor.getString(cursor.getColumnIndex("inspection_type")), InspectionType.PRE_TRIP);
        Intrinsics.checkExpressionValueIsNotNull(inspectionType, "inspectionType");
        dvir.setInspectionType(inspectionType);

        String inspectorTypeName = cursor.getString(cursor.getColumnIndex("inspector_type"));
        Intrinsics.checkExpressionValueIsNotNull(inspectorTypeName, "inspectorTypeName");
        // Enum.valueOf throws IllegalArgumentException for a name not in InspectorType, so the
        // stored text must match a constant exactly.
        InspectorType inspectorType = InspectorType.valueOf(inspectorTypeName);
        dvir.setInspectorType(inspectorType);

        // start_time and end_time are stored as epoch milliseconds, the same form toValues writes
        // with getMillis.
        dvir.setStartTime(new DateTime(cursor.getLong(cursor.getColumnIndex("start_time"))));
        DvirStatus status = (DvirStatus)EnumParser.valueOfOrDefault(DvirStatus.class, cursor.getString(cursor.getColumnIndex("status")), DvirStatus.NOT_STARTED);
        Intrinsics.checkExpressionValueIsNotNull(status, "status");
        dvir.setStatus(status);

        if (!cursor.isNull(cursor.getColumnIndex("end_time"))) {
            dvir.setEndTime(new DateTime(cursor.getLong(cursor.getColumnIndex("end_time"))));
        }

        return dvir;
    }

    /**
     * Produces the column values for both inserts and updates; the start time must be set, since
     * its millis are read unconditionally.
     */
    public ContentValues toValues(Dvir dvir) {
        Intrinsics.checkParameterIsNotNull(dvir, "model");
        ContentValues values = commonValues(dvir);

        values.put("certify_message", dvir.getCertifyMessage());
        putValue(values, "end_time", dvir.getEndTime());
        putValue(values, "general_comments", dvir.getGeneralComments());
        putValue(values, "inspection_type", dvir.getInspectionType());
        putValue(values, "inspector_type",dvir.getInspectorType());
        values.put("location", dvir.getLocation());
        values.put("odometer_km", dvir.getOdometerKm());
        putValue(values, "signature_filename", dvir.getSignature());
        values.put("start_time", dvir.getStartTime().getMillis());
        putValue(values, "status", dvir.getStatus());
        values.put("user_id", dvir.getUserServerId());
        values.put("account_id", dvir.getAccountServerId());
        DvirCondition condition = dvir.getCondition();
        if(condition != null) {
            values.put("condition", condition.name());
        }
        else {
            // An explicit null is written so that an update clears a previously stored condition
            // instead of leaving it unchanged.
            values.putNull("condition");
        }

        return values;
    }

    public void addOperations(List<ContentProviderOperation> operations, Dvir dvir) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(dvir, "dvir");

        super.addInsertOperation(operations, dvir);
        // The last index after the super call is used as the DVIR's operation, and the signature
        // and form operations point back to it.
        addSignatureOperations(operations, dvir, operations.size() - 1);
    }

    public void addOperations(List<ContentProviderOperation> operations, Dvir dvir, boolean isLocalUpdate, boolean isServerUpdate) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(dvir, "dvir");

        super.addOperation(operations, dvir, isLocalUpdate, isServerUpdate);
        addSignatureOperations(operations, dvir, operations.size() - 1);
    }

    /**
     * The DVIR is loaded before the row is removed so its join rows and report files can be found.
     * If no row matches, only the base delete runs.
     */
    @Override
    public int deleteById(long id) {
        Dvir dvir = (Dvir)findById(id);
        deleteChildren(dvir);
        return super.deleteById(id);
    }

    @Override
    public int deleteByServerId(long serverId) {
        Dvir dvir = (Dvir)findByServerId(serverId);
        deleteChildren(dvir);
        return super.deleteByServerId(serverId);
    }

    /**
     * Join rows are removed before report files; both steps run immediately through the resolver
     * or file system, not as batched operations.
     */
    private final void deleteChildren(Dvir dvir) {
        if(dvir == null)return;
        deleteFormLinks(dvir);
        deleteAttachments(dvir);
    }

    private final void deleteFormLinks(Dvir dvir) {
        if(dvir == null)return;
        // Removes every join row for this DVIR id, whatever form it points at.
        String[] args = new String[] {String.valueOf(dvir.getId())};
        getContentResolver().delete(
                ProviderContract.DvirFormJoinTable.getUri(),
                "dvir_id =?",
                args
        );
    }

    /**
     * A signature operation is added only when the model carries one; form operations are added in
     * every case.
     */
    private final void addSignatureOperations(List<ContentProviderOperation> operations, Dvir dvir, int dvirInsertIndex) {
        Media signature = dvir.getSignature();
        if (signature != null) {
            signatureMediaDbHelper.addMediaOperation(operations, signature, dvir.getId(), dvirInsertIndex);
        }

        addFormOperations(operations, dvir, dvirInsertIndex);
    }

    private final void addFormOperations(List<ContentProviderOperation> operations, Dvir dvir, int dvirInsertIndex) {
        List<DvirForm> existingForms = dvirFormDbHelper.getFormsForDvir(dvir.getId());
        LongSparseArray existingFormsArray = new LongSparseArray(existingForms.size());
        for(DvirForm form : existingForms) {
            existingFormsArray.put(form.getId(), form);
        }

        for (DvirForm form : dvir.getDvirForms()) {
            DvirForm existing;
            // A form with no local id but a positive server id is matched to its stored row, so it
            // is not inserted twice.
            if (form.getId() == 0L && form.getServerId() > 0L) {
                existing = (DvirForm)dvirFormDbHelper.findByServerId(form.getServerId());
                if (existing != null) {
                    form.setId(existing.getId());
                }
            }

            // A form still without an id is new. It is marked DIRTY and inserted, and the join row
            // takes both ids by back reference, because neither row exists yet.
            if (form.getId() == 0L) {
                form.setRestState(RestState.DIRTY);
                // The returned value is used as the batch index of the form's insert, which the
                // join row refers back to.
                int formInsertIndex = dvirFormDbHelper.addFormOperationsIndexed(operations, form);
                addInsertLinkByRef(operations, dvirInsertIndex, formInsertIndex);
            }
            else {
                // Removing the id keeps this stored form out of the deletions below.
                existingFormsArray.remove(form.getId());
                // A join row is added for an already-stored form only when the DVIR is new (id 0).
                // For an existing DVIR, no join operation is queued for stored forms.
                if (dvir.getId() == 0L) {
                    addInsertLink(operations, dvirInsertIndex, form.getId());
                }
            }
        }

        // Stored forms that are no longer part of the DVIR get deleted along with their links
        int count = existingFormsArray.size();
        for (int i = 0; i < count; i++) {
            // The key is the stored form's id. Both the form row and its join row with this DVIR
            // are deleted.
            long createdAt = existingFormsArray.keyAt(i);
            operations.add(ModelContentDao.companion.newDeleteOperation(dvirFormDbHelper.getUri(), createdAt));
            addDeleteLink(operations, dvir.getId(), createdAt);
        }
    }

    /**
     * Deletes only the join row that pairs this DVIR with this form, leaving the form's other
     * links alone.
     */
    private final void addDeleteLink(List<ContentProviderOperation> operations, long dvirId, long formId) {
        String[] args = new String[] {String.valueOf(dvirId), String.valueOf(formId)};
        ContentProviderOperation link = ContentProviderOperation.newDelete(ProviderContract.DvirFormJoinTable.getUri())
                .withSelection("dvir_id = ? AND dvir_form_id = ?", args)
                .build();
        Intrinsics.checkExpressionValueIsNotNull(link, "ContentProviderOperation…\n                .build()");
        operations.add(link);
    }

    /**
     * dvir_id comes from the result of the operation at dvirOperationIdx, while the form id is
     * written literally, so this is for a new DVIR linked to a stored form.
     */
    private final void addInsertLink(List<ContentProviderOperation> operations, int dvirOperationIdx, long formId) {
        ContentProviderOperation link = ContentProviderOperation.newInsert(ProviderContract.DvirFormJoinTable.getUri())
                .withValueBackReference("dvir_id", dvirOperationIdx)
                .withValue("dvir_form_id", formId)
                .build();
        Intrinsics.checkExpressionValueIsNotNull(link, "ContentProviderOperation…\n                .build()");
        operations.add(link);
    }

    /**
     * Both ids come from earlier results in the same batch, so both indexes must precede this
     * operation in the list.
     */
    private final void addInsertLinkByRef(List<ContentProviderOperation> operations, int dvirOperationIdx, int formOperationIdx) {
        ContentProviderOperation link = ContentProviderOperation.newInsert(ProviderContract.DvirFormJoinTable.getUri())
                .withValueBackReference("dvir_id", dvirOperationIdx)
                .withValueBackReference("dvir_form_id", formOperationIdx)
                .build();
        Intrinsics.checkExpressionValueIsNotNull(link, "ContentProviderOperation…\n                .build()");
        operations.add(link);
    }

    /**
     * The whole SELECT statement is passed as the selection to the join URI. DISTINCT collapses a
     * DVIR that matches through several forms into one row. The time range is half-open: start
     * inclusive, end exclusive. DELETING rows are excluded, and results come newest first.
     */
    public final List<Dvir> findByAssetsInRange(List<Long> assetIds, long userId, DateTime start, DateTime end) {
        Intrinsics.checkParameterIsNotNull(assetIds, "assetIds");
        Intrinsics.checkParameterIsNotNull(start, "start");
        Intrinsics.checkParameterIsNotNull(end, "end");
        String selection = "SELECT DISTINCT dvir.* FROM dvir dvir " +
                "INNER JOIN dvir_to_dvir_form dvirToDvirForm ON dvirToDvirForm.dvir_id == dvir._id " +
                "INNER JOIN dvir_form dvirForm ON dvirForm._id == dvirToDvirForm.dvir_form_id " +
                "WHERE dvir.rest_state !=? AND dvir.start_time >=? AND dvir.start_time <? AND dvir.user_id ==? AND " +
                "dvirForm.equipment_id in (" + TextUtils.join(",", assetIds) + ")";
        String[] selectionArgs = {RestState.DELETING.name(), String.valueOf(start.getMillis()),
                String.valueOf(end.getMillis()), String.valueOf(userId)};

        Cursor cursor = getContentResolver().query(
                ProviderContract.DvirContract.getJoinDvirFormsUri(),
                null,
                selection,
                selectionArgs,
                "start_time DESC"
        );
        return queryList(cursor);
    }

    /**
     * Returns only CERTIFIED DVIRs for the user whose start time is in [start, end), excluding
     * DELETING rows, oldest first.
     */
    public final List<Dvir> findCertifiedInRange(long userId, DateTime start, DateTime end) {
        Intrinsics.checkParameterIsNotNull(start, "start");
        Intrinsics.checkParameterIsNotNull(end, "end");
        String selection = "user_id =? AND rest_state !=? AND start_time >=? AND start_time <? AND status=?";
        String[] selectionArgs = {String.valueOf(userId), RestState.DELETING.name(), String.valueOf(start.getMillis()),
                String.valueOf(end.getMillis()), DvirStatus.CERTIFIED.name()};

        Cursor cursor = getContentResolver().query(
                ProviderContract.DvirContract.getUri(),
                null,
                selection,
                selectionArgs,
                "start_time ASC"
        );
        return queryList(cursor);
    }

    /**
     * Nothing is deleted when the user has no account. Otherwise, report files for the default
     * language and for CANADA_FRENCH are removed when they exist.
     */
    private final void deleteAttachments(Dvir dvir) {
        Account account = this.accountGeneral.getAccountByUserId(dvir.getUserServerId());
        if (account != null) {
            FileStorageUtils storage = FileStorageUtils.INSTANCE;
            Context dirContext = context;
            String name = account.name;
            Intrinsics.checkExpressionValueIsNotNull(name, "account.name");
            File reportEn = FileStorageUtils.getDvirReportFile$default(storage, dirContext, dvir, name, null, 8, null);
            storage = FileStorageUtils.INSTANCE;
            Context context = this.context;
            name = account.name;
            Intrinsics.checkExpressionValueIsNotNull(name, "account.name");
            File reportFr = storage.getDvirReportFile(context, dvir, name, VtLanguage.CANADA_FRENCH);

            if(reportFr.exists()) {
                reportFr.delete();
            }

            if(reportEn.exists()) {
                reportEn.delete();
            }
        }
    }
}
