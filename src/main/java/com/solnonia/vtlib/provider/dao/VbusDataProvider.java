/*
 * Maps vehicle bus readings between database rows and VbusData objects for the ModelContentDao
 * base. The base supplies the uri, the column list, the common fields and the null-aware cursor
 * and ContentValues helpers. Sensor columns are read with the *OrNull helpers, so a missing
 * reading stays null on the model rather than becoming zero; user_id instead defaults to 0.
 * vbusDataToValues writes the same columns back through putValue, so the two methods must list
 * matching column names for a round trip to keep every field.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.ProviderContract;

public final class VbusDataProvider extends ModelContentDao {
    public VbusDataProvider(Context context) {
        super(context, ProviderContract.VbusDataTable.getUri(), ProviderContract.VbusDataTable.getColumns());
    }

    /**
     * Reads one row into a new VbusData after the common fields; each setter reads its own column
     * by name, so the order of the calls does not matter.
     */
    public VbusData cursorToVbusData(Cursor cursor) {
        VbusData vbusData = new VbusData();
        readCommonFields(cursor, vbusData);
        vbusData.setAssetId(getLongOrNull(cursor, "asset_id"));
        vbusData.setDriverHistoryId(getLongOrNull(cursor, "driver_history_id"));
        vbusData.setBatteryVoltage(getDoubleOrNull(cursor, "battery_voltage"));
        vbusData.setEngineSpeedRpm(getDoubleOrNull(cursor, "engine_speed_rpm"));
        vbusData.setEngineCoolantTemp(getDoubleOrNull(cursor, "engine_coolant_temp"));
        vbusData.setEngineOilPressure(getDoubleOrNull(cursor, "engine_oil_pressure"));
        vbusData.setEngineTotalHours(getDoubleOrNull(cursor, "engine_total_hours"));
        vbusData.setFuelEconomy(getDoubleOrNull(cursor, "fuel_economy"));
        vbusData.setFuelTotalUsed(getDoubleOrNull(cursor, "fuel_total_used"));
        vbusData.setFuelRate(getDoubleOrNull(cursor, "fuel_rate"));
        vbusData.setHighResOdometer(getDoubleOrNull(cursor, "high_res_odometer"));
        vbusData.setIgnition(getBooleanOrNull(cursor, "ignition"));
        vbusData.setLatitude(getDoubleOrNull(cursor, "latitude"));
        vbusData.setLongitude(getDoubleOrNull(cursor, "longitude"));
        vbusData.setOdometer(getDoubleOrNull(cursor, "odometer"));
        // parking_brake is read as a long and narrowed to int, keeping null as null; a stored 2
        // becomes Integer 2, and the cast keeps only the low 32 bits.
        Long parkingBrake = getLongOrNull(cursor, "parking_brake");
        vbusData.setParkingBrake(parkingBrake != null ? Integer.valueOf((int) parkingBrake.longValue()) : null);
        vbusData.setPtoStatus(getBooleanOrNull(cursor, "pto_status"));
        vbusData.setSeatBelt(getBooleanOrNull(cursor, "seat_belt"));
        vbusData.setThrottle(getDoubleOrNull(cursor, "throttle"));
        vbusData.setTimestamp(getDateTimeOrNull(cursor, "timestamp"));
        // trans_current_gear goes through the same long-to-int narrowing, so a null gear stays
        // null instead of becoming 0.
        Long transCurrentGear = getLongOrNull(cursor, "trans_current_gear");
        vbusData.setTransCurrentGear(transCurrentGear != null ? Integer.valueOf((int) transCurrentGear.longValue()) : null);
        vbusData.setTripOdometer(getDoubleOrNull(cursor, "trip_odometer"));
        // A null user_id is put on the model as 0, so a row without a user and a row with user 0
        // read back alike.
        Long userId = getLongOrNull(cursor, "user_id");
        vbusData.setUserId(userId != null ? userId.longValue() : 0L);
        vbusData.setVehicleSpeed(getDoubleOrNull(cursor, "vehicle_speed"));
        vbusData.setVin(getStringOrNull(cursor, "vin"));
        return vbusData;
    }

    @Override
    public IModel fromCursor(Cursor cursor) {
        return cursorToVbusData(cursor);
    }

    /**
     * Builds insert or update values on top of commonValues; each nullable reading goes through
     * the base putValue helper, which decides how nulls and each value type are stored.
     */
    public ContentValues vbusDataToValues(VbusData model) {
        ContentValues commonValues = commonValues(model);
        putValue(commonValues, "asset_id", model.getAssetId());
        putValue(commonValues, "battery_voltage", model.getBatteryVoltage());
        putValue(commonValues, "driver_history_id", model.getDriverHistoryId());
        putValue(commonValues, "engine_coolant_temp", model.getEngineCoolantTemp());
        putValue(commonValues, "engine_oil_pressure", model.getEngineOilPressure());
        putValue(commonValues, "engine_speed_rpm", model.getEngineSpeedRpm());
        putValue(commonValues, "engine_total_hours", model.getEngineTotalHours());
        putValue(commonValues, "fuel_economy", model.getFuelEconomy());
        putValue(commonValues, "fuel_rate", model.getFuelRate());
        putValue(commonValues, "fuel_total_used", model.getFuelTotalUsed());
        putValue(commonValues, "high_res_odometer", model.getHighResOdometer());
        putValue(commonValues, "ignition", model.getIgnition());
        putValue(commonValues, "latitude", model.getLatitude());
        putValue(commonValues, "longitude", model.getLongitude());
        putValue(commonValues, "odometer", model.getOdometer());
        putValue(commonValues, "parking_brake", model.getParkingBrake());
        putValue(commonValues, "pto_status", model.getPtoStatus());
        putValue(commonValues, "seat_belt", model.getSeatBelt());
        putValue(commonValues, "timestamp", model.getTimestamp());
        putValue(commonValues, "throttle", model.getThrottle());
        putValue(commonValues, "trip_odometer", model.getTripOdometer());
        putValue(commonValues, "trans_current_gear", model.getTransCurrentGear());
        // user_id is always boxed from the model's value, so a model read from a row with a null
        // user_id writes 0 back.
        putValue(commonValues, "user_id", Long.valueOf(model.getUserId()));
        putValue(commonValues, "vehicle_speed", model.getVehicleSpeed());
        putValue(commonValues, "vin", model.getVin());
        return commonValues;
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        // Only VbusData is accepted here; any other IModel throws ClassCastException.
        return vbusDataToValues((VbusData) model);
    }
}
