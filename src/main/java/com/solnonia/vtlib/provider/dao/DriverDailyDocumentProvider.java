/*
 * Maps daily document rows to and from DriverDailyDocument objects and attaches each document's
 * media through the media helper. Reading fills the common fields, then the document's own
 * columns, then the fuel receipt columns when the type is FUEL_RECEIPT, and finally the media
 * list. Writing follows the same order. Both operation builders first queue the document's own
 * operation, then ask the helper for media operations, passing the list position of that document
 * operation.
 */
package com.solnonia.vtlib.provider.dao;

import kotlin.jvm.internal.Intrinsics;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.impl.DocumentType;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.model.impl.FuelType;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.dvir.DvirFormTableHelper;
import com.solnonia.vtlib.util.EnumParser;

import java.util.List;

public final class DriverDailyDocumentProvider extends ModelContentDao {

    /**
     * Supplies the media list when a row is read, and queues media operations after each document
     * operation when one is written.
     */
    private final DvirFormTableHelper mediaDbHelper;

    public DriverDailyDocumentProvider(Context context, DvirFormTableHelper dailyDocumentMediaDbHelper) {
        super(context,
                ProviderContract.DailyDocumentTable.getUri(),
                ProviderContract.DailyDocumentTable.getColumns());
        // Kotlin's checkParameterIsNotNull throws on null. Both checks run before the helper is
        // stored, so no provider is ever built with a null helper.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(dailyDocumentMediaDbHelper, "dailyDocumentMediaDbHelper");
        this.mediaDbHelper = dailyDocumentMediaDbHelper;
    }

    @Override
    public DriverDailyDocument fromCursor(Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");

        DriverDailyDocument dd = new DriverDailyDocument();
        readCommonFields(cursor, dd);

        dd.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));
        dd.setDriverDailyId(cursor.getLong(cursor.getColumnIndex("driver_daily_id")));
        // A NULL document_type and a text the parser returns null for both fall through to OTHER.
        // A document read here therefore never has a null type, and toContentValues can call
        // name() on it.
        DocumentType docType = null;
        int index = cursor.getColumnIndex("document_type");
        if (!cursor.isNull(index)) {
            docType = EnumParser.valueOfOrDefault(DocumentType.class, cursor.getString(index), null);
        }
        if (docType == null) {
            docType = DocumentType.OTHER;
        }
        dd.setDocumentType(docType);
        dd.setReferenceNumber(cursor.getString(cursor.getColumnIndex("reference_number")));
        String note = cursor.getString(cursor.getColumnIndex("note"));
        // Throws if the note column is NULL, so every row read through this provider must hold a
        // non-null note.
        Intrinsics.checkExpressionValueIsNotNull(note, "cursor.getString(cursor.\u2026ilyDocument.COLUMN_NOTE))");
        dd.setNote(note);
        dd.setDateTime(getDateTime(cursor, "date_time"));

        // Must come after setDocumentType, because the helper checks the type already set on dd to
        // decide whether any fuel column is read.
        readFuelReceiptFields(cursor, dd);

        // Media rows are matched by the document's id value rather than its row id.
        // Changing id detaches the media already stored.
        dd.setMedia(kotlin.collections.CollectionsKt.toMutableList(mediaDbHelper.getMediaForReference(dd.getId())));

        return dd;
    }

    // Fuel receipt columns are only read for documents of type FUEL_RECEIPT.
    private void readFuelReceiptFields(Cursor cursor, DriverDailyDocument dd) {
        // Each fuel column is checked for NULL on its own. A NULL column leaves that field as the
        // new DriverDailyDocument holds it, rather than setting it to 0 or null.
        if (dd.getDocumentType() != DocumentType.FUEL_RECEIPT) return;

        if (!cursor.isNull(cursor.getColumnIndex("city"))) {
            String city = cursor.getString(cursor.getColumnIndex("city"));
            dd.setCity(city);
        }
        if (!cursor.isNull(cursor.getColumnIndex("address"))) {
            String address = cursor.getString(cursor.getColumnIndex("address"));
            dd.setAddress(address);
        }
        if (!cursor.isNull(cursor.getColumnIndex("state"))) {
            String state = cursor.getString(cursor.getColumnIndex("state"));
            // The stored enum name is parsed with null as the default, so a NULL or unparsed state
            // leaves the field null.
            dd.setState(EnumParser.valueOfOrDefault(State.class, state, null));
        }
        if (!cursor.isNull(cursor.getColumnIndex("asset_id"))) {
            long assetId = cursor.getLong(cursor.getColumnIndex("asset_id"));
            dd.setVehicleAssetId(assetId);
        }
        if (!cursor.isNull(cursor.getColumnIndex("fuel_type"))) {
            String fuelType = cursor.getString(cursor.getColumnIndex("fuel_type"));
            dd.setFuelType(EnumParser.valueOfOrDefault(FuelType.class, fuelType, null));
        }
        if (!cursor.isNull(cursor.getColumnIndex("liter"))) {
            double liter = cursor.getDouble(cursor.getColumnIndex("liter"));
            dd.setLiters(Double.valueOf(liter));
        }
        if (!cursor.isNull(cursor.getColumnIndex("cost"))) {
            double cost = cursor.getDouble(cursor.getColumnIndex("cost"));
            dd.setCost(Double.valueOf(cost));
        }
        if (!cursor.isNull(cursor.getColumnIndex("odometer_km"))) {
            double odometerKm = cursor.getDouble(cursor.getColumnIndex("odometer_km"));
            dd.setOdometerKm(Double.valueOf(odometerKm));
        }
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        // The cast throws ClassCastException for any model that is not a DriverDailyDocument.
        return this.toContentValues((DriverDailyDocument) model);
    }

    public ContentValues toContentValues(DriverDailyDocument dd) {
        Intrinsics.checkParameterIsNotNull(dd, "model");

        ContentValues values = this.commonValues(dd);
        values.put("user_id", dd.getUserServerId());
        values.put("driver_daily_id", dd.getDriverDailyId());
        // Stores the enum name, which fromCursor parses back. A null document type would throw
        // here.
        values.put("document_type", dd.getDocumentType().name());
        values.put("reference_number", dd.getReferenceNumber());
        values.put("note", dd.getNote());
        this.putValue(values, "date_time", dd.getDateTime());
        this.putFuelReceiptFields(values, dd);

        return values;
    }

    // Fuel receipt columns are only written for documents of type FUEL_RECEIPT.
    private void putFuelReceiptFields(ContentValues values, DriverDailyDocument dd) {
        // For every other type the fuel keys are left out of the values entirely, not written as
        // NULL.
        if (dd.getDocumentType() != DocumentType.FUEL_RECEIPT) return;

        this.putValue(values, "city", dd.getCity());
        this.putValue(values, "address", dd.getAddress());
        values.put("liter", dd.getLiters());
        values.put("cost", dd.getCost());
        values.put("odometer_km", dd.getOdometerKm());
        values.put("asset_id", dd.getVehicleAssetId());
        State state = dd.getState();
        // A null state or fuel type is written as an explicit NULL, and a set one as its enum
        // name, so the column matches what fromCursor expects.
        if (state != null) {
            values.put("state", dd.getState() != null ? dd.getState().name() : null);
        } else {
            values.putNull("state");
        }
        if (dd.getFuelType() != null) {
            values.put("fuel_type", dd.getFuelType() != null ? dd.getFuelType().name() : null);
        } else {
            values.putNull("fuel_type");
        }
    }

    @Override
    public void addInsertOperation(List operations, IModel model) {
        // Both IModel overrides cast and delegate to the typed overloads below, which also queue
        // the media operations.
        this.addOperations(operations, (DriverDailyDocument)model);
    }

    @Override
    public void addOperation(List operations, IModel model, boolean callSetServerId, boolean callSave) {
        this.addOperations(operations, (DriverDailyDocument)model, callSetServerId, callSave);
    }

    public void addOperations(List<ContentProviderOperation> operations, DriverDailyDocument dd) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(dd, "model");

        super.addInsertOperation(operations, dd);
        // After the super call, operations.size() - 1 is the index of the last queued operation.
        // For example, with two operations already queued and one appended, index 2 goes to the
        // helper together with the document's id.
        this.mediaDbHelper.addMediaOperations(operations, dd.getMedia(), dd.getId(), operations.size() - 1);
    }

    public void addOperations(List<ContentProviderOperation> operations, DriverDailyDocument dd, boolean callSetServerId, boolean callSave) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(dd, "model");

        super.addOperation(operations, (IModel)dd, callSetServerId, callSave);
        // The two flags go only to the super call. The media operations are queued the same way as
        // for an insert.
        this.mediaDbHelper.addMediaOperations(operations, dd.getMedia(), dd.getId(), operations.size() - 1);
    }

}
