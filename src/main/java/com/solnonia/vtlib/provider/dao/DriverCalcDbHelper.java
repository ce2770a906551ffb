/*
 * Stores driver calculation rows through the content provider and starts a driver calc sync when
 * rows change. Each row holds reset timestamps and violations, and links to the driver history
 * entry it belongs to. toContentValues writes the violations as JSON text. fromCursor rebuilds a
 * Calc through its builder, parses the JSON back and wraps the result in a DriverCalc. markDeleted
 * and markDirty set a RestState on the calc, write it, then start an incremental sync through the
 * injected SyncHelper.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Calc;
import com.solnonia.vtlib.model.impl.DriverCalc;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.DriverViolationJson;

import kotlin._Assertions;

import org.joda.time.DateTime;
import org.json.JSONException;

public final class DriverCalcDbHelper extends ModelContentDao<IDriverCalc> {

    private final String tag = DriverCalcDbHelper.class.getSimpleName();

    /**
     * Supplied by the constructor and used only to start the incremental driver calc sync after
     * markDeleted and markDirty.
     */
    private final SyncHelper syncHelper;

    @Override
    public ContentValues toContentValues(IDriverCalc item) {
        ContentValues values = commonValues(item);

        putValue(values, "break_reset_timestamp", item.getBreakResetTimestamp());
        putValue(values, "cycle_reset_timestamp", item.getCycleResetTimestamp());
        putValue(values, "shift_reset_timestamp", item.getShiftResetTimestamp());

        values.put("driver_history_id", item.getDriverHistoryId());
        values.put("user_id", item.getUserServerId());

        // If serialising fails, the error is logged and the violations column is left out of the
        // returned values.
        try {
            values.put("violations", DriverViolationJson.INSTANCE.toJson(item.getViolations()));
        } catch (JSONException e) {
            Log.e(tag, "DriverViolations json serialize error", e);
        }

        return values;
    }

    @Override
    public IDriverCalc fromCursor(Cursor cursor) {
        long driverHistoryId = cursor.getLong(cursor.getColumnIndex("driver_history_id"));
        long userServerId = cursor.getLong(cursor.getColumnIndex("user_id"));

        // Any of the three reset timestamps may be null and is passed to the builder as read.
        DateTime breakRestDuration = getDateTimeOrNull(cursor, "break_reset_timestamp");
        DateTime cycleRestDuration = getDateTimeOrNull(cursor, "cycle_reset_timestamp");
        DateTime shiftStartDate = getDateTimeOrNull(cursor, "shift_reset_timestamp");

        Calc.Builder builder = new Calc.Builder()
                .withDriverHistoryId(driverHistoryId)
                .withBreakResetTimestamp(breakRestDuration)
                .withCycleResetTimestamp(cycleRestDuration)
                .withShiftResetTimestamp(shiftStartDate)
                .withUserServerId(userServerId);

        // A JSON parse failure is logged and the builder gets no violations, so the calc is still
        // built.
        try {
            String vionations = cursor.getString(cursor.getColumnIndex("violations"));
            builder.withViolations(DriverViolationJson.INSTANCE.parseViolations(vionations));
        } catch (JSONException e) {
            Log.e(tag, "DriverViolations json parse error", e);
        }

        DriverCalc driverCalc = new DriverCalc(builder.build());

        // The common fields are read last onto the wrapped DriverCalc, and the object
        // readCommonFields returns is the result.
        return readCommonFields(cursor, driverCalc);
    }

    public DriverCalcDbHelper(Context context, SyncHelper syncHelper) {
        super(context, ProviderContract.DriverCalcTable.getUri(),
                ProviderContract.DriverCalcTable.getColumns());

        this.syncHelper = syncHelper;
    }

    public IDriverCalc findByHistoryId(long historyId) {

        String where = "driver_history_id=?";

        String historyIdString = String.valueOf(historyId);
        Cursor cursor = getContentResolver().query(ProviderContract.DriverCalcTable.getUri(),
                null,
                where,
                new String[]{historyIdString},
                null);

        // At most one calc row may exist per driver history entry.
        if(_Assertions.ENABLED) {
            // A null cursor also fails this check.
            boolean singleValid = (cursor!=null) && (cursor.getCount()<=1);
            if(!singleValid) {
                throw new AssertionError("Assertion failed");
            }
        }

        return queryFirst(cursor);
    }

    public void markDeleted(IDriverCalc calc, IUserSession userSession) {
        // The row is kept with a DELETING rest state instead of being removed, and the sync starts
        // only after the update is written.
        calc.setRestState(RestState.DELETING);
        update(calc);

        syncHelper.startDriverCalcSync(RequestType.INCREMENTAL_SYNC, userSession);
    }

    public void markDirty(IDriverCalc calc, IUserSession userSession) {
        calc.setRestState(RestState.DIRTY);
        // Unlike markDeleted, this writes through save rather than update.
        save(calc);

        syncHelper.startDriverCalcSync(RequestType.INCREMENTAL_SYNC, userSession);
    }
}
