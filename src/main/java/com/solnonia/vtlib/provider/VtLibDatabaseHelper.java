/*
 * Defines the app's local SQLite schema and keeps it at version 67, both for new installs and for
 * older database files. Table definitions are held as static SQL strings built with
 * SqlClauseBuilder. onCreate runs them and seeds web_page_cache. onUpgrade applies each numbered
 * migration step in order and then asks the sync layer for a full sync of the primary account.
 * onDowngrade drops every table, rebuilds the schema and reuses the same onUpgrade path. onOpen
 * turns on foreign key enforcement, which is what makes the ON DELETE CASCADE clauses in the table
 * strings take effect.
 */
package com.solnonia.vtlib.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.EldConfigParam;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.sync.syncadapter.SyncRequest;
import com.solnonia.vtlib.work.SyncWorkScheduler;

import java.util.HashMap;
import java.util.Map;

/**
 * SQLiteOpenHelper calls onCreate when the file has no schema, and onUpgrade or onDowngrade when
 * the stored version differs from VTLIB_DATABASE_VERSION; onOpen runs after any of these. New
 * installs take their schema only from the create strings, and existing installs take it only from
 * the upgrade steps. A column change therefore has to be made in both places to keep the two kinds
 * of install alike.
 */
public final class VtLibDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Index names passed to indexClause, both inside the table strings and again in
     * upgradeToVersion59; two indexes in one database cannot share a name.
     */
    private static final String VC3_ACCOUNT_PROPERTY_INDEX = "account_properties_idx";
    private static final String VC3_ASSET_INDEX = "asset_idx";
    private static final String VC3_DRIVER_CALC_INDEX = "driver_calc_idx";
    private static final String VC3_DRIVER_DAILY_DATE_INDEX = "driver_daily_date_idx";
    private static final String VC3_DRIVER_DAILY_DOCUMENT_INDEX = "driver_daily_document_idx";
    private static final String VC3_DRIVER_HISTORY_SERVER_INDEX = "driver_history_server_idx";
    private static final String VC3_DRIVER_HISTORY_UUID_INDEX = "driver_history_uuid_idx";
    private static final String VC3_DVIR_AREA_INDEX = "dvir_area_idx";
    private static final String VC3_DVIR_FORM_INDEX = "dvir_form_idx";
    private static final String VC3_DVIR_INDEX = "dvir_idx";
    private static final String VC3_DVIR_MEDIA_INDEX = "dvir_media_idx";
    private static final String VC3_DVIR_POINT_INDEX = "dvir_point_idx";
    private static final String VC3_MALDIAG_INDEX = "maldiag_idx";
    private static final String VC3_JOBSITE_INDEX = "jobsite_server_id_idx";
    private static final String VC3_KEY_INDEX = "key_idx";
    private static final String VC3_TERMINAL_INDEX = "terminal_idx";
    private static final String VC3_USER_INDEX = "user_idx";
    private static final String VC3_VBUS_INDEX = "vbus_idx";
    private static final String VC3_VISIBILITY_SET_INDEX = "visibility_set_idx";
    private static final String VTLIB_DATABASE_NAME = "vtlib.db";
    /**
     * onUpgrade's last step targets 67. Raising this number without adding a matching
     * upgradeToVersionN and its guard line in onUpgrade would move the stored version forward
     * while applying no schema change.
     */
    private static final int VTLIB_DATABASE_VERSION = 67;
    private static final String VC3_ASSET_STATUS_INDEX = "asset_status_idx";
    private static final String VC3_DRIVER_STATUS_USER_SERVER_ID_INDEX = "driver_status_user_server_id_idx";
    /**
     * The application context is kept instead of the caller's, so the helper does not hold on to
     * an Activity. It is read by seedDefaultUrls and by the version 64 and 65 steps.
     */
    private final Context appContext;

    public VtLibDatabaseHelper(Context context) {
        // No database is opened here; SQLiteOpenHelper opens the file and runs the create, upgrade
        // or open callbacks only on the first getWritableDatabase or getReadableDatabase call.
        super(context, VTLIB_DATABASE_NAME, null, VTLIB_DATABASE_VERSION);
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
    }

    /**
     * Must stay above every table string. The strings call its methods while the static
     * initializer runs in textual order, so moving this field below them would leave it null and
     * make class initialization fail with a NullPointerException.
     */
    public static final SqlClauseBuilder schemaBuilder = new SqlClauseBuilder();
    /**
     * The string holds the create statement followed by the CREATE INDEX text from indexClause, so
     * one field carries two statements separated by semicolons.
     */
    private static final String accountPropertyTableSql =
            "create table account_property (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "name text," +
            "value text);" +

            schemaBuilder.indexClause(VC3_ACCOUNT_PROPERTY_INDEX, "account_property", new String[]{"server_id"});
    /**
     * Parent table for asset_visibility_set, asset_to_form, driver_history, dvir_form (via
     * equipment_id), eld_malfunction and vbus_data. Those foreign keys cascade, so deleting an
     * asset row removes its dependent rows once onOpen has enabled foreign keys. Several columns
     * here (the eld_* group, firmware_version, regulation_mode, deactivated_at and others) reach
     * older databases only through upgrade steps.
     */
    private static final String assetTableSql =
            "create table asset (" +
            "_id integer primary key autoincrement," +
            "version_num int default 1," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "asset_type text," +
            "deactivated_at int," +
            "deleted_at int," +
            "eld_connection_type text," +
            "eld_device text," +
            "eld_device_description text," +
            "eld_device_manufacturer text," +
            "eld_device_name text," +
            "eld_esn integer," +
            "vbus_connection_required int," +
            "eld_mac_address text," +
            "eld_password text," +
            "eld_pin text," +
            "eld_wifi_ap_password text," +
            "eld_wifi_ap_ssid text," +
            "eld_wifi_ssid text," +
            "firmware_version text," +
            "gps_source text," +
            "home_terminal_id int," +
            "license_plate text," +
            "license_plate_state text," +
            "name text," +
            "odometer_offset_km real," +
            "regulation_mode text," +
            "use_gps_odometer int," +
            "use_manual_engine_hours int," +
            "vin text);" +

            schemaBuilder.indexClause(VC3_ASSET_INDEX, "asset", new String[]{"server_id"});
    /**
     * The composite primary key allows each asset and visibility set pair once. The index on
     * visibility_set_id covers lookups by set, which the primary key's leading asset_id column
     * does not.
     */
    private static final String assetVisibilitySetTableSql =
            "create table asset_visibility_set (" +
            "asset_id int,visibility_set_id int," +
            schemaBuilder.primaryKeyClause("asset_id", "visibility_set_id") + "," +
            schemaBuilder.foreignKeyClause("asset_id", "asset", "_id") + ");" +
            schemaBuilder.indexClause(VC3_VISIBILITY_SET_INDEX, "asset_visibility_set", new String[]{"visibility_set_id"});
    /**
     * References dvir_form, which onCreate creates later. SQLite only resolves foreign key parents
     * when rows are written, not at CREATE TABLE time, so this order is accepted.
     */
    private static final String assetToFormTableSql =
            "create table asset_to_form (" +
            "asset_id int," +
            "form_id int," +
            schemaBuilder.primaryKeyClause("asset_id", "form_id") + "," +
            schemaBuilder.foreignKeyClause("asset_id", "asset", "_id") + "," +
            schemaBuilder.foreignKeyClause("form_id", "dvir_form", "_id") + ");";
    /**
     * UNIQUE(asset_id) allows at most one status row per asset; a second insert for the same asset
     * fails with a constraint error unless a conflict strategy is used. Upgrade step 45 also runs
     * this string.
     */
    private static final String assetStatusTableSql =
            "create table asset_status (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "asset_id int," +
            "event_time int," +
            "latitude real," +
            "longitude real," +
            "total_engine_hours int," +
            "total_odometer_km real," +
            "user_id int," +
            schemaBuilder.uniqueClause("asset_id") + ");" +

            schemaBuilder.indexClause(VC3_ASSET_STATUS_INDEX, "asset_status", new String[]{"server_id"});
    /**
     * Unlike most entity tables here, this one has no index or foreign key, so asset_id and
     * user_id are plain values with no cascade.
     */
    private static String deviceManagerConnectionStatusTableSql =
            "create table device_manager_connection_status (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "connection_status text," +
            "begin_timestamp int," +
            "end_timestamp int," +
            "user_id int," +
            "asset_id int);";
    /**
     * Rows cascade away with their driver_history row. The appended index is on driver_history_id,
     * the column used to reach them from a history entry.
     */
    private static final String driverCalcTableSql =
            "create table driver_calc (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "break_reset_timestamp int," +
            "cycle_reset_timestamp int," +
            "shift_reset_timestamp int," +
            "driver_history_id int," +
            "violations text," +
            "user_id int," +
            schemaBuilder.foreignKeyClause("driver_history_id", "driver_history", "_id") + ");" +
            schemaBuilder.indexClause(VC3_DRIVER_CALC_INDEX, "driver_calc", new String[]{"driver_history_id"});
    /**
     * UNIQUE(log_date, user_id) allows one daily record per user per log date. The version_num
     * default here is 0, while asset and the dvir tables default to 1.
     */
    private static final String driverDailyTableSql =
            "create table driver_daily (" +
            "_id integer primary key autoincrement," +
            "version_num int default 0," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "android_os_version text," +
            "android_software_version text," +
            "can_off_duty_deferral int," +
            "cargo text," +
            "carrier text," +
            "carrier_us_dot_num text," +
            "certified int," +
            "certify_timestamp int," +
            "co_drivers text," +
            "co_driver_history text," +
            "cycle_usa text," +
            "cycle_ca text," +
            "driver_name text," +
            "exceptions text," +
            "exception_remarks text," +
            "time_zone text," +
            "home_terminal_address text," +
            "ios_os_version text," +
            "ios_software_version text," +
            "log_date text," +
            "main_office_address text," +
            "manual_log int," +
            "pdf_token text," +
            "shipping_docs_manifest_no text," +
            "shipping_docs_shipper_commodity text," +
            "start_time_of_day int," +
            "trailers_attached text," +
            "trailer_history text," +
            "vehicle_selected text," +
            "vehicle_history text," +
            "total_driving_hours int," +
            "total_on_duty_nd_hours int," +
            "total_off_duty_hours int," +
            "total_sleeper_hours int," +
            "total_waiting_well_site int," +
            "use_gps_odometer text," +
            "username text," +
            "user_id int," +
            schemaBuilder.uniqueClause("log_date", "user_id") + ");" +

            schemaBuilder.indexClause(VC3_DRIVER_DAILY_DATE_INDEX, "driver_daily", new String[]{"log_date"});
    /**
     * Name/value rows attached to a driver_daily row. The (daily_id, name) primary key allows one
     * value per field name for each daily, and the rows are removed when their daily is deleted.
     */
    private static final String dailyFieldTableSql =
            "create table daily_field (" +
            "daily_id int," +
            "name text," +
            "value text," +
            "user_id int," +
            schemaBuilder.primaryKeyClause("daily_id", "name") + "," +
            schemaBuilder.foreignKeyClause("daily_id", "driver_daily", "_id") + ");";
    /**
     * The address, asset_id, city, country, date_time, fuel_type, odometer_km, state, cost and
     * liter columns reach older databases through upgrade step 44.
     */
    private static final String driverDailyDocumentTableSql =
            "create table driver_daily_document (" +
            "_id integer primary key autoincrement," +
            "version_num int default 0," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "user_id int," +
            "date_time int," +
            "driver_daily_id int," +
            "document_type text," +
            "reference_number text," +
            "note text," +
            "address text," +
            "asset_id int," +
            "city text," +
            "country text," +
            "fuel_type text," +
            "odometer_km real," +
            "state text," +
            "cost real," +
            "liter real);" +

            schemaBuilder.indexClause(VC3_DRIVER_DAILY_DOCUMENT_INDEX, "driver_daily_document", new String[]{"server_id"});
    /**
     * Same shape as the other media tables: model_reference_id points at the owning row and
     * cascades on delete, and absolute_path holds the file location as text.
     */
    private static final String mediaDriverDailyDocumentTableSql =
            "create table media_driver_daily_document (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "absolute_path text," +
            "model_reference_id int," +
            schemaBuilder.foreignKeyClause("model_reference_id", "driver_daily_document", "_id") + ");";
    /**
     * Two indexes are appended, one on server_id and one on uuid. The uuid index serves text
     * references such as eld_malfunction.driver_history_uuid, which has no foreign key.
     */
    private static final String driverHistoryTableSql =
            "create table driver_history (" +
            "_id integer primary key autoincrement," +
            "version_num int default 0," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "auto_event_end_timestamp int," +
            "asset_id int," +
            "certification_count int," +
            "certification_date text," +
            "co_driver_user_ids text," +
            "co_driver_usernames text," +
            "data_check int," +
            "diagnostic_indicator int," +
            "distance_last_gps_km real," +
            "edit_reason_code text," +
            "engine_hours int," +
            "event_sequence_identifier int," +
            "event_time int," +
            "event_type text," +
            "state text," +
            "gps_source text," +
            "location text," +
            "latitude real," +
            "longitude real," +
            "malfunction_indicator int," +
            "note text," +
            "odometer_km real," +
            "odometer_source text," +
            "record_origin int," +
            "record_status text," +
            "regulation_mode text," +
            "related_uuid text," +
            "rejected_by_user_server_ids text," +
            "shipping_docs_manifest_no text," +
            "speed_kph real," +
            "trailer_numbers text," +
            "user_id int," +
            "username text," +
            "vin text," +
            "use_cycle_reset int," +
            "change_requested_by int," +
            "change_requested_by_name text," +
            "deleted_at int," +
            "driver_edit int," +
            "uuid text," +
            "valid_begin_time int," +
            "valid_end_time int," +
            schemaBuilder.foreignKeyClause("asset_id", "asset", "_id") + ");" +

            schemaBuilder.indexClause(VC3_DRIVER_HISTORY_SERVER_INDEX, "driver_history", new String[]{"server_id"}) +
            schemaBuilder.indexClause(VC3_DRIVER_HISTORY_UUID_INDEX, "driver_history", new String[]{"uuid"});
    /**
     * Upgrade step 58 creates this table on older databases, and step 59 then creates the same two
     * indexes that are appended here.
     */
    private static final String driverStatusTableSql =
            "create table driver_status (" +
            "_id integer primary key autoincrement," +
            "version_num int default 0," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "account_server_id int," +
            "asset_id int," +
            "available_break int," +
            "available_cycle int," +
            "available_drive int," +
            "available_shift int," +
            "engine_hours int," +
            "event_time int," +
            "event_type text," +
            "fuel_level int," +
            "gain_time_how_much int," +
            "gain_time_how_much_next_day int," +
            "gain_time_when int," +
            "gain_time_which text," +
            "gps_source text," +
            "heading int," +
            "latitude real," +
            "location text," +
            "longitude real," +
            "mobile_os_version text," +
            "next_violation text," +
            "next_violation_timestamp text," +
            "odometer_km real," +
            "software_version text," +
            "speed_kph real," +
            "user_id int," +
            "vbus_connected int," +
            "vehicle_power_on int);" +
            schemaBuilder.indexClause(VC3_DRIVER_STATUS_USER_SERVER_ID_INDEX, "driver_status", new String[]{"user_id"}) +
            schemaBuilder.indexClause("driver_status_event_time_idx", "driver_status", new String[]{"event_time"});
    /**
     * dvir has no foreign keys of its own; dvir_signature, dvir_to_dvir_form and the form tree
     * hang off it and cascade from it.
     */
    private static final String dvirTableSql =
            "create table dvir (" +
            "_id integer primary key autoincrement," +
            "last_mod_date int," +
            "rest_state text," +
            "server_id int unique," +
            "user_id int," +
            "version_num integer default 1," +
            "account_id int," +
            "general_comments text," +
            "condition text," +
            "certify_message text," +
            "end_time int," +
            "inspection_type text," +
            "inspector_type text," +
            "location text," +
            "odometer_km real," +
            "signature_filename text," +
            "start_time int," +
            "status text);" +
            schemaBuilder.indexClause(VC3_DVIR_INDEX, "dvir", new String[]{"server_id"});
    /**
     * One signature file row per reference into dvir, removed when the dvir row is deleted.
     */
    private static final String dvirSignatureTableSql =
            "create table dvir_signature (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "absolute_path text," +
            "model_reference_id int," +
            schemaBuilder.foreignKeyClause("model_reference_id", "dvir", "_id") + ");";
    /**
     * Both media_id and equipment_id cascade, so deleting a dvir_media or asset row also deletes
     * the forms that reference it, and those deletions cascade further into dvir_area and
     * dvir_point.
     */
    private static final String dvirFormTableSql =
            "create table dvir_form (" +
            "_id integer primary key autoincrement," +
            "version_num integer default 1," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "user_id int," +
            "account_id int," +
            "deleted_at int," +
            "description text," +
            "equipment_id int," +
            "is_template text," +
            "media_id int," +
            "name text," +
            schemaBuilder.foreignKeyClause("media_id", "dvir_media", "_id") + "," +
            schemaBuilder.foreignKeyClause("equipment_id", "asset", "_id") + ");" +
            schemaBuilder.indexClause(VC3_DVIR_FORM_INDEX, "dvir_form", new String[]{"server_id"});
    /**
     * Join table between dvir and dvir_form. Unlike asset_to_form it has its own _id and no
     * composite key, so the same pair can appear more than once.
     */
    private static final String dvirToDvirFormTableSql =
            "create table dvir_to_dvir_form (" +
            "_id integer primary key autoincrement," +
            "version_num integer default 1," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "dvir_id int," +
            "dvir_form_id int," +
            schemaBuilder.foreignKeyClause("dvir_id", "dvir", "_id") + "," +
            schemaBuilder.foreignKeyClause("dvir_form_id", "dvir_form", "_id") + ");";
    private static final String dvirFormMediaMapTableSql =
            "create table dvir_form_media_map (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "absolute_path text," +
            "model_reference_id int," +
            schemaBuilder.foreignKeyClause("model_reference_id", "dvir_form", "_id") + ");";
    /**
     * Areas belong to a form and may point at a media row; order_index is an int here, while
     * dvir_point stores its order_index as text.
     */
    private static final String dvirAreaTableSql =
            "create table dvir_area (" +
            "_id integer primary key autoincrement," +
            "version_num integer default 1," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "dvir_form_id int," +
            "media_id int," +
            "name text," +
            "order_index int," +
            schemaBuilder.foreignKeyClause("dvir_form_id", "dvir_form", "_id") + "," +
            schemaBuilder.foreignKeyClause("media_id", "dvir_media", "_id") + ");" +
            schemaBuilder.indexClause(VC3_DVIR_AREA_INDEX, "dvir_area", new String[]{"server_id"});
    private static final String dvirMediaTableSql =
            "create table dvir_media (" +
            "_id integer primary key autoincrement," +
            "version_num integer default 1," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "account_id int," +
            "filename text," +
            "media text," +
            "name text);" +
            schemaBuilder.indexClause(VC3_DVIR_MEDIA_INDEX, "dvir_media", new String[]{"server_id"});
    /**
     * Points hang off dvir_area and carry the inspection result fields; dvir_point_to_media
     * cascades from this table.
     */
    private static final String dvirPointTableSql =
            "create table dvir_point (" +
            "_id integer primary key autoincrement," +
            "version_num integer default 1," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "area_id int," +
            "type text," +
            "comment text," +
            "name text," +
            "order_index text," +
            "repair_comment text," +
            "repair_order_number text," +
            "repaired text," +
            "severity text," +
            "timestamp int," +
            "value text," +
            schemaBuilder.foreignKeyClause("area_id", "dvir_area", "_id") + ");" +
            schemaBuilder.indexClause(VC3_DVIR_POINT_INDEX, "dvir_point", new String[]{"server_id"});
    private static final String dvirPointToMediaTableSql =
            "create table dvir_point_to_media (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "absolute_path text," +
            "model_reference_id int," +
            schemaBuilder.foreignKeyClause("model_reference_id", "dvir_point", "_id") + ");";
    /**
     * Links to asset through a cascading foreign key, but to driver_history only through the
     * driver_history_uuid text value, with no constraint.
     */
    private static final String eldMalfunctionTableSql =
            "create table eld_malfunction (" +
            "_id integer primary key autoincrement," +
            "version_num int default 0," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "asset_id int," +
            "begin_timestamp int," +
            "description text," +
            "driver_history_uuid text," +
            "end_timestamp int," +
            "event_type text," +
            "user_id int," +
            schemaBuilder.foreignKeyClause("asset_id", "asset", "_id") + ");" +
            schemaBuilder.indexClause(VC3_MALDIAG_INDEX, "eld_malfunction", new String[]{"server_id"});
    private static final String jobsiteTableSql =
            "create table jobsite (" +
            "_id integer primary key autoincrement," +
            "version_num integer default 1," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "full_address text," +
            "street text," +
            "city text," +
            "state text," +
            "postal_code text," +
            "country text," +
            "image text," +
            "latitude double," +
            "longitude double," +
            "name text," +
            "note text);" +
            schemaBuilder.indexClause(VC3_JOBSITE_INDEX, "jobsite", new String[]{"server_id"});
    /**
     * One value per (jobsite_id, name) pair, deleted along with its jobsite.
     */
    private static final String jobsiteFieldTableSql =
            "create table jobsite_field (" +
            "jobsite_id int," +
            "name text," +
            "value text," +
            schemaBuilder.primaryKeyClause("jobsite_id", "name") + "," +
            schemaBuilder.foreignKeyClause("jobsite_id", "jobsite", "_id") + ");";
    /**
     * The unique triple keeps at most one row per object type, request method and user.
     */
    private static final String requestMetricTableSql =
            "create table request_metric (" +
            "_id integer primary key autoincrement," +
            "object_type int," +
            "request_method text," +
            "timestamp int," +
            "user_id int," +
            schemaBuilder.uniqueClause("object_type", "request_method", "user_id") + ");";
    /**
     * UNIQUE on (object_type, object_id, object_last_changed_date) keeps one failure record per
     * object and change date. Upgrade step 63 creates this table on older databases.
     */
    private static final String failedResourceSyncTableSql =
            "create table failed_resource_sync (" +
            "_id integer primary key autoincrement," +
            "absolute_path text," +
            "num_non_io_failures int," +
            "object_id int," +
            "object_last_changed_date int," +
            "object_type text," +
            schemaBuilder.uniqueClause("object_type", "object_id", "object_last_changed_date") + ");";
    private static final String terminalTableSql =
            "create table terminal (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "city text," +
            "country text," +
            "deleted_at text," +
            "latitude real," +
            "longitude real," +
            "main_office text," +
            "name text," +
            "phone_number text," +
            "postal_code text," +
            "start_time_of_day text," +
            "state text," +
            "street text," +
            "terminal_code text," +
            "time_zone text);" +
            schemaBuilder.indexClause(VC3_TERMINAL_INDEX, "terminal", new String[]{"server_id"});
    /**
     * Columns home_terminal_id, active, deleted_at and enabled_features are added to older
     * databases by steps 54, 61 and 67.
     */
    private static final String userTableSql =
            "create table user (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "active int," +
            "deleted_at text," +
            "email text," +
            "enabled_features text," +
            "first_name text," +
            "home_terminal_id int," +
            "last_name text," +
            "permissions text," +
            "suffix text);" +
            schemaBuilder.indexClause(VC3_USER_INDEX, "user", new String[]{"server_id"});
    /**
     * UNIQUE(key, user_id) allows one preference row per key for each user.
     */
    private static final String userPreferenceTableSql =
            "create table user_preference (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "key text," +
            "pref_type text," +
            "user_id int," +
            "string_val text," +
            schemaBuilder.uniqueClause("key", "user_id") + ");" +
            schemaBuilder.indexClause(VC3_KEY_INDEX, "user", new String[]{"user_id", "key"});
    /**
     * queryPrimaryAccount reads the email of a row whose is_primary is 1 to pick the account that
     * onUpgrade syncs.
     */
    private static String loggedInUserTableSql =
            "create table logged_in_user (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "email text," +
            "is_primary int," +
            "is_background_service int);";
    /**
     * The index is on timestamp. Rows cascade away when their asset or driver_history row is
     * deleted.
     */
    private static final String vbusDataTableSql =
            "create table vbus_data (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "asset_id int," +
            "battery_voltage real," +
            "driver_history_id int," +
            "engine_oil_pressure real," +
            "engine_speed_rpm real," +
            "engine_coolant_temp real," +
            "fuel_economy real," +
            "fuel_rate real," +
            "engine_total_hours real," +
            "high_res_odometer real," +
            "ignition int," +
            "latitude real," +
            "longitude real," +
            "odometer real," +
            "parking_brake int," +
            "pto_status int," +
            "seat_belt int," +
            "throttle real," +
            "timestamp int," +
            "fuel_total_used real," +
            "trans_current_gear int," +
            "trip_odometer real," +
            "vehicle_speed real," +
            "user_id int," +
            "vin text," +
            schemaBuilder.foreignKeyClause("asset_id", "asset", "_id") + "," +
            schemaBuilder.foreignKeyClause("driver_history_id", "driver_history", "_id") + ");" +
            schemaBuilder.indexClause(VC3_VBUS_INDEX, "vbus_data", new String[]{"timestamp"});
    /**
     * Work orders cascade from jobsite. workorder_field, workorder_check and media_workorder in
     * turn cascade from this table.
     */
    private static final String workorderTableSql =
            "create table workorder (" +
            "_id integer primary key autoincrement," +
            "version_num integer default 1," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "actual_start_time int," +
            "actual_stop_time int," +
            "comment text," +
            "complete_time int," +
            "description text," +
            "jobsite_id int," +
            "requested_start_time int," +
            "signature_filename text," +
            "total_time_worked int," +
            "user_id int," +
            "view_timestamp int," +
            schemaBuilder.foreignKeyClause("jobsite_id", "jobsite", "_id") + ");";
    private static final String workorderFieldTableSql =
            "create table workorder_field (" +
            "workorder_id int," +
            "name text," +
            "value text," +
            schemaBuilder.primaryKeyClause("workorder_id", "name") + "," +
            schemaBuilder.foreignKeyClause("workorder_id", "workorder", "_id") + ");";
    /**
     * Check-in and check-out rows per work order. There is no server_id or rest_state column here,
     * unlike most other tables.
     */
    private static final String workorderCheckTableSql =
            "create table workorder_check (" +
            "_id integer primary key autoincrement," +
            "check_in int," +
            "check_out int," +
            "user_email text," +
            "workorder_id int," +
            schemaBuilder.foreignKeyClause("workorder_id", "workorder", "_id") + ");";
    private static final String mediaWorkorderTableSql =
            "create table media_workorder (" +
            "_id integer primary key autoincrement," +
            "server_id int unique," +
            "last_mod_date int," +
            "rest_state text," +
            "absolute_path text," +
            "model_reference_id int," +
            schemaBuilder.foreignKeyClause("model_reference_id", "workorder", "_id") + ");";

    /**
     * Runs only when the file has no schema yet. SQLiteOpenHelper runs it inside a transaction, so
     * an exception from any statement rolls back every table and the version stays unset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.w(VtLibDatabaseHelper.class.getSimpleName(), "Creating database vtlib.db");

        // Tables are created with asset first, but the order is not needed for the foreign keys,
        // since SQLite checks parent tables only when rows change.
        db.execSQL(assetTableSql);
        db.execSQL(assetToFormTableSql);
        db.execSQL(assetStatusTableSql);
        db.execSQL(assetVisibilitySetTableSql);
        db.execSQL(driverCalcTableSql);
        db.execSQL(driverDailyTableSql);
        db.execSQL(dailyFieldTableSql);
        db.execSQL(driverDailyDocumentTableSql);
        db.execSQL(mediaDriverDailyDocumentTableSql);
        db.execSQL(driverHistoryTableSql);
        db.execSQL(driverStatusTableSql);
        db.execSQL(dvirTableSql);
        db.execSQL(dvirSignatureTableSql);
        db.execSQL(dvirFormTableSql);
        db.execSQL(dvirToDvirFormTableSql);
        db.execSQL(dvirFormMediaMapTableSql);
        db.execSQL(dvirAreaTableSql);
        db.execSQL(dvirPointTableSql);
        db.execSQL(dvirPointToMediaTableSql);
        db.execSQL(dvirMediaTableSql);
        db.execSQL(eldMalfunctionTableSql);
        db.execSQL(jobsiteTableSql);
        db.execSQL(jobsiteFieldTableSql);
        db.execSQL(requestMetricTableSql);
        // Defined inline rather than as a field, so no upgrade step can reuse this text.
        db.execSQL("create table request_data_metric (" +
                "_id integer primary key autoincrement," +
                "user text," +
                "url text," +
                "start_timestamp int," +
                "end_timestamp int," +
                "compressed_request_length int," +
                "request_length int," +
                "compressed_response_length int," +
                "response_length int);");
        db.execSQL(failedResourceSyncTableSql);
        db.execSQL(terminalTableSql);
        db.execSQL(userTableSql);
        db.execSQL(userPreferenceTableSql);
        // Same definition as the literal in upgradeToVersion56. cache_url is unique, which limits
        // the table to one row per URL.
        db.execSQL("create table web_page_cache (" +
                "_id integer primary key autoincrement," +
                "cache_url text unique," +
                "cache_timestamp int," +
                "cache_expiration_timestamp int);");

        db.execSQL(loggedInUserTableSql);
        db.execSQL(workorderTableSql);
        db.execSQL(workorderCheckTableSql);
        db.execSQL(workorderFieldTableSql);
        db.execSQL(mediaWorkorderTableSql);

        db.execSQL(deviceManagerConnectionStatusTableSql);

        db.execSQL(vbusDataTableSql);

        db.execSQL(accountPropertyTableSql);

        // Must come after web_page_cache is created, because the seeded rows go into that table.
        seedDefaultUrls(db);
    }

    /**
     * Reads three URLs from string resources and inserts each with zero timestamps. Used by
     * onCreate and by upgrade step 56.
     */
    private void seedDefaultUrls(SQLiteDatabase db) {
        String aobrdUrl = appContext.getResources().getString(R.string.aobrd_on_board_url);
        insertWebPageCacheRow(db, aobrdUrl);

        String dataTransferUrl = appContext.getResources().getString(R.string.eld_data_transfer_url);
        insertWebPageCacheRow(db, dataTransferUrl);

        String ursUrl = appContext.getResources().getString(R.string.uh_url);
        insertWebPageCacheRow(db, ursUrl);
    }

    private void insertWebPageCacheRow(SQLiteDatabase db, String url) {
        ContentValues values = new ContentValues();
        // The URL is stored exactly as the resource returns it, so two resources with the same
        // text would collide on the unique cache_url.
        values.put("cache_url", url);
        // Both timestamps start at 0, which is earlier than any real epoch time stored in these
        // columns.
        values.put("cache_timestamp", 0);
        values.put("cache_expiration_timestamp", 0);
        // SQLiteDatabase.insert catches constraint errors and returns -1 instead of throwing, so
        // seeding a URL that is already present leaves the existing row and does not abort the
        // caller.
        db.insert("web_page_cache", null, values);
    }

    /**
     * Runs inside the version-change transaction that SQLiteOpenHelper opens. An uncaught
     * exception from a step rolls back all steps and leaves the old version stored, so the same
     * upgrade is tried again on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(VtLibDatabaseHelper.class.getSimpleName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");

        // Each guard runs its step when the old version is at or below the step's predecessor and
        // the new one reaches the step. For old 65 and new 67, only the 66 and 67 steps pass: 65 ≤
        // 65 and 67 ≥ 66, then 65 ≤ 66 and 67 ≥ 67. For any old version of 43 or less, all 24
        // steps run in ascending order.
        if (oldVersion <= 43 && newVersion >= 44) upgradeToVersion44(db);
        if (oldVersion <= 44 && newVersion >= 45) upgradeToVersion45(db);
        if (oldVersion <= 45 && newVersion >= 46) upgradeToVersion46(db);
        if (oldVersion <= 46 && newVersion >= 47) upgradeToVersion47(db);
        if (oldVersion <= 47 && newVersion >= 48) upgradeToVersion48(db);
        if (oldVersion <= 48 && newVersion >= 49) upgradeToVersion49(db);
        if (oldVersion <= 49 && newVersion >= 50) upgradeToVersion50(db);
        if (oldVersion <= 50 && newVersion >= 51) upgradeToVersion51(db);
        if (oldVersion <= 51 && newVersion >= 52) upgradeToVersion52(db);
        if (oldVersion <= 52 && newVersion >= 53) upgradeToVersion53(db);
        if (oldVersion <= 53 && newVersion >= 54) upgradeToVersion54(db);
        if (oldVersion <= 54 && newVersion >= 55) upgradeToVersion55(db);
        if (oldVersion <= 55 && newVersion >= 56) upgradeToVersion56(db);
        if (oldVersion <= 56 && newVersion >= 57) upgradeToVersion57(db);
        if (oldVersion <= 57 && newVersion >= 58) upgradeToVersion58(db);
        if (oldVersion <= 58 && newVersion >= 59) upgradeToVersion59(db);
        if (oldVersion <= 59 && newVersion >= 60) upgradeToVersion60(db);
        if (oldVersion <= 60 && newVersion >= 61) upgradeToVersion61(db);
        if (oldVersion <= 61 && newVersion >= 62) upgradeToVersion62(db);
        if (oldVersion <= 62 && newVersion >= 63) upgradeToVersion63(db);
        if (oldVersion <= 63 && newVersion >= 64) upgradeToVersion64(db);
        if (oldVersion <= 64 && newVersion >= 65) upgradeToVersion65(db);
        if (oldVersion <= 65 && newVersion >= 66) upgradeToVersion66(db);
        if (oldVersion <= 66 && newVersion >= 67) upgradeToVersion67(db);

        // Request an expedited full sync for the primary logged-in account
        if (newVersion >= 12) {
            // With newVersion at 67, this condition holds on every upgrade and on every downgrade
            // that passes through here.
            Account account = queryPrimaryAccount(db);
            // No sync is requested when no logged_in_user row is primary or when the account
            // lookup returns null.
            if (account != null) {
                SyncRequest syncRequest = new SyncRequest.Builder()
                        .setAccount(account)
                        .setPriority(SyncHelper.SyncMode.SYNC_EXPEDITED)
                        .setRequestType(RequestType.FULL_SYNC)
                        .build();
                // The request goes through the app-wide component held by VtApplication, so that
                // instance has to be initialized before the database is first opened.
                VtApplication.Companion.getInstance().getAppComponent().getSyncHelper().requestSync(syncRequest);
            }
        }
    }

    private Account queryPrimaryAccount(SQLiteDatabase db) {
        // Only the email column is read, filtered on is_primary = 1 with a bound argument.
        Cursor cursor = db.query("logged_in_user",
                new String[]{"email"},
                "is_primary = ?",
                new String[]{"1"}, null, null, null
        );

        String email = null;
        // If several rows are primary, the first row the cursor returns wins; with no rows, email
        // stays null.
        if (cursor.moveToFirst()) {
            email = cursor.getString(0);
        }
        // The cursor is closed by hand here, so an exception from getString would skip this close.
        cursor.close();

        // The email is passed to the account helper as the account name.
        return email != null ? VtApplication.Companion.getInstance().getAppComponent().getAccountHelper().getAccountByName(email) : null;
    }

    /**
     * Drops every table in dropLegacyTables, rebuilds with onCreate, then calls onUpgrade. Because
     * oldVersion is above newVersion, every guard fails; with old 70 and new 67, the first guard
     * needs 70 ≤ 43. So only the sync request at the end of onUpgrade runs, and all local rows are
     * lost.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These statements run before onOpen enables foreign keys, so the drops do not cascade and
        // their order does not need to follow the references.
        dropLegacyTables(db);
        onCreate(db);

        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * SQLiteOpenHelper calls this after any create, upgrade or downgrade. Foreign key enforcement,
     * and with it every ON DELETE CASCADE, is therefore off during those callbacks and on
     * afterwards.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Produces SQL fragments for the table strings. The constructor is private and the only
     * instance is schemaBuilder; the clause methods are private but still callable from the
     * enclosing class, as Java allows within one top-level class.
     */
    public static final class SqlClauseBuilder {

        private SqlClauseBuilder() {}

        private final String primaryKeyClause(String... cols) {
            // Joins with " ,", so ("asset_id", "form_id") gives " PRIMARY KEY (asset_id
            // ,form_id)". SQLite ignores the spacing.
            return " PRIMARY KEY (" + TextUtils.join(" ,", cols) + ")";
        }

        private final String foreignKeyClause(String colName, String foreignTableName, String foreignKey) {
            // Every foreign key built here cascades on delete; there is no variant without the
            // cascade.
            return " FOREIGN KEY(" + colName + ") REFERENCES " + foreignTableName + "(" + foreignKey + ") ON DELETE CASCADE";
        }

        private final String indexClause(String indexName, String tableName, String... cols) {
            // Returns a complete statement with its own semicolon. For example ("user_idx",
            // "user", ["server_id"]) gives " CREATE INDEX user_idx ON user(server_id);". The name
            // has no IF NOT EXISTS, so creating an index whose name already exists raises an
            // error.
            return " CREATE INDEX " + indexName + " ON " + tableName + "(" + TextUtils.join(", ", cols) + ");";
        }

        private final String uniqueClause(String... cols) {
            // ("log_date", "user_id") gives " UNIQUE(log_date, user_id)", a table-level constraint
            // placed inside the column list.
            return " UNIQUE(" + TextUtils.join(", ", cols) + ")";
        }

        /**
         * Deletes the whole vtlib.db file through Context.deleteDatabase and returns whether it
         * was removed. The file should be closed first.
         */
        public final boolean deleteDatabase(Context context) {
            return context.deleteDatabase(VTLIB_DATABASE_NAME);
        }
    }

    /**
     * IF EXISTS makes each drop a no-op for tables that are absent. The list includes asset_field,
     * which onCreate does not create, so after a downgrade that table is gone.
     */
    private void dropLegacyTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS asset;");
        db.execSQL("DROP TABLE IF EXISTS asset_field;");
        db.execSQL("DROP TABLE IF EXISTS asset_to_form;");
        db.execSQL("DROP TABLE IF EXISTS asset_status;");
        db.execSQL("DROP TABLE IF EXISTS asset_visibility_set;");
        db.execSQL("DROP TABLE IF EXISTS jobsite;");
        db.execSQL("DROP TABLE IF EXISTS jobsite_field;");
        db.execSQL("DROP TABLE IF EXISTS eld_malfunction;");
        db.execSQL("DROP TABLE IF EXISTS request_metric;");
        db.execSQL("DROP TABLE IF EXISTS request_data_metric;");
        db.execSQL("DROP TABLE IF EXISTS failed_resource_sync;");
        db.execSQL("DROP TABLE IF EXISTS terminal;");
        db.execSQL("DROP TABLE IF EXISTS user;");
        db.execSQL("DROP TABLE IF EXISTS user_preference;");
        db.execSQL("DROP TABLE IF EXISTS logged_in_user");
        db.execSQL("DROP TABLE IF EXISTS web_page_cache;");
        db.execSQL("DROP TABLE IF EXISTS workorder;");
        db.execSQL("DROP TABLE IF EXISTS workorder_check;");
        db.execSQL("DROP TABLE IF EXISTS workorder_field;");
        db.execSQL("DROP TABLE IF EXISTS media_workorder;");
        db.execSQL("DROP TABLE IF EXISTS dvir;");
        db.execSQL("DROP TABLE IF EXISTS dvir_signature;");
        db.execSQL("DROP TABLE IF EXISTS dvir_form;");
        db.execSQL("DROP TABLE IF EXISTS dvir_to_dvir_form;");
        db.execSQL("DROP TABLE IF EXISTS dvir_form_media_map;");
        db.execSQL("DROP TABLE IF EXISTS dvir_area;");
        db.execSQL("DROP TABLE IF EXISTS dvir_point;");
        db.execSQL("DROP TABLE IF EXISTS dvir_point_to_media;");
        db.execSQL("DROP TABLE IF EXISTS dvir_media;");
        db.execSQL("DROP TABLE IF EXISTS driver_calc;");
        db.execSQL("DROP TABLE IF EXISTS driver_daily;");
        db.execSQL("DROP TABLE IF EXISTS daily_field;");
        db.execSQL("DROP TABLE IF EXISTS driver_daily_document;");
        db.execSQL("DROP TABLE IF EXISTS media_driver_daily_document;");
        db.execSQL("DROP TABLE IF EXISTS driver_history;");
        db.execSQL("DROP TABLE IF EXISTS driver_status;");
        db.execSQL("DROP TABLE IF EXISTS device_manager_connection_status;");
        db.execSQL("DROP TABLE IF EXISTS vbus_data;");
        db.execSQL("DROP TABLE IF EXISTS account_property;");
    }
    /**
     * VERSION 44
     */
    private void upgradeToVersion44(SQLiteDatabase db) {
        // Driver Daily Document table
        String sqlAddAddress = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily_document", "address", "text");
        // Every ALTER in the steps goes through execSqlOrLog, so a column that already exists only
        // logs an error and the next statement still runs. Each column here matches one in
        // driverDailyDocumentTableSql.
        String sqlAddressErrorMsg = String.format("Error adding column %s to table %s", "address", "driver_daily_document");
        execSqlOrLog(db, sqlAddAddress, sqlAddressErrorMsg);

        String sqlAddAssetId = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily_document", "asset_id", "int");
        String sqlAssetIdErrorMsg = String.format("Error adding column %s to table %s", "asset_id", "driver_daily_document");
        execSqlOrLog(db, sqlAddAssetId, sqlAssetIdErrorMsg);

        String sqlAddCity = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily_document", "city", "text");
        String sqlCityErrorMsg = String.format("Error adding column %s to table %s", "city", "driver_daily_document");
        execSqlOrLog(db, sqlAddCity, sqlCityErrorMsg);

        String sqlAddCountry = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily_document", "country", "text");
        String sqlCountryErrorMsg = String.format("Error adding column %s to table %s", "country", "driver_daily_document");
        execSqlOrLog(db, sqlAddCountry, sqlCountryErrorMsg);

        String sqlAddDateTime = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily_document", "date_time", "int");
        String sqlDateTimeErrorMsg = String.format("Error adding column %s to table %s", "date_time", "driver_daily_document");
        execSqlOrLog(db, sqlAddDateTime, sqlDateTimeErrorMsg);

        String sqlFuelType = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily_document", "fuel_type", "text");
        String sqlFuelTypeErrorMsg = String.format("Error adding column %s to table %s", "fuel_type", "driver_daily_document");
        execSqlOrLog(db, sqlFuelType, sqlFuelTypeErrorMsg);

        String sqlOdometerKm = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily_document", "odometer_km", "real");
        String sqlOdometerKmErrorMsg = String.format("Error adding column %s to table %s", "odometer_km", "driver_daily_document");
        execSqlOrLog(db, sqlOdometerKm, sqlOdometerKmErrorMsg);

        String sqlState = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily_document", "state", "text");
        String sqlStateErrorMsg = String.format("Error adding column %s to table %s", "state", "driver_daily_document");
        execSqlOrLog(db, sqlState, sqlStateErrorMsg);

        String sqlCost = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily_document", "cost", "real");
        String sqlCostErrorMsg = String.format("Error adding column %s to table %s", "cost", "driver_daily_document");
        execSqlOrLog(db, sqlCost, sqlCostErrorMsg);

        String sqlLiter = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily_document", "liter", "real");
        String sqlLiterErrorMsg = String.format("Error adding column %s to table %s", "liter", "driver_daily_document");
        execSqlOrLog(db, sqlLiter, sqlLiterErrorMsg);
    }

    /**
     * VERSION 45
     */
    private void upgradeToVersion45(SQLiteDatabase db) {
        // Driver Daily
        String sqlAddTrailersBitmap = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "trailers_attached", "text");
        // Adds trailers_attached to driver_daily; step 57 adds the same column again, and on a
        // database that passes through both steps that second ALTER is logged and skipped.
        String sqlTrailerBitmapErrorMsg = String.format("Error adding column %s to table %s", "trailers_attached", "driver_daily");
        execSqlOrLog(db, sqlAddTrailersBitmap, sqlTrailerBitmapErrorMsg);

        // Asset
        String sqlAddLicensePlateState = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", "license_plate_state", "text");
        String sqlLicensePlateErrorMsg = String.format("Error adding column %s to table %s", "license_plate_state", "asset");
        execSqlOrLog(db, sqlAddLicensePlateState, sqlLicensePlateErrorMsg);

        String sqlAddUseGpsOdometer = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", "use_gps_odometer", "int");
        String sqlAddUseGpsOdometerErrorMsg = String.format("Error adding column %s to table %s", "use_gps_odometer", "asset");
        execSqlOrLog(db, sqlAddUseGpsOdometer, sqlAddUseGpsOdometerErrorMsg);

        String sqlAddUseManualEngineHours = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", "use_manual_engine_hours", "int");
        String sqlAddUseManualEngineHoursErrorMsg = String.format("Error adding column %s to table %s", "use_manual_engine_hours", "asset");
        // After these asset columns, the step creates asset_status with plain execSQL rather than
        // execSqlOrLog. If that table already exists, the exception leaves onUpgrade and rolls
        // back the whole upgrade.
        execSqlOrLog(db, sqlAddUseManualEngineHours, sqlAddUseManualEngineHoursErrorMsg);

        // Asset Status
        db.execSQL(assetStatusTableSql);
    }

    /**
     * VERSION 46
     */
    private void upgradeToVersion46(SQLiteDatabase db) {
        // Driver Daily table
        String sqlAddAndroidOsVersion = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "android_os_version", "text");
        // Four version columns are added to driver_daily and one timestamp column to
        // driver_history, each independently, so one failure does not stop the others.
        String sqlAddAndroidOsVersionErrorMsg = String.format("Error adding column %s to table %s", "android_os_version", "driver_daily");
        execSqlOrLog(db, sqlAddAndroidOsVersion, sqlAddAndroidOsVersionErrorMsg);

        String sqlAddAndroidSoftwareVersion = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "android_software_version", "text");
        String sqlAddAndroidSoftwareVersionErrorMsg = String.format("Error adding column %s to table %s", "android_software_version", "driver_daily");
        execSqlOrLog(db, sqlAddAndroidSoftwareVersion, sqlAddAndroidSoftwareVersionErrorMsg);

        String sqlAddIosOsVersion = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "ios_os_version", "text");
        String sqlAddIosOsVersionErrorMsg = String.format("Error adding column %s to table %s", "ios_os_version", "driver_daily");
        execSqlOrLog(db, sqlAddIosOsVersion, sqlAddIosOsVersionErrorMsg);

        String sqlAddIosSoftwareVersion = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "ios_software_version", "text");
        String sqlAddIosSoftwareVersionErrorMsg = String.format("Error adding column %s to table %s", "ios_software_version", "driver_daily");
        execSqlOrLog(db, sqlAddIosSoftwareVersion, sqlAddIosSoftwareVersionErrorMsg);

        // Driver History table
        String sqlAddAutoEventEndTimestamp = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "auto_event_end_timestamp", "int");
        String sqlAddAutoEventEndTimestampErrorMsg= String.format("Error adding column %s to table %s", "auto_event_end_timestamp", "driver_history");
        execSqlOrLog(db, sqlAddAutoEventEndTimestamp, sqlAddAutoEventEndTimestampErrorMsg);
    }

    /**
     * VERSION 47
     */
    private void upgradeToVersion47(SQLiteDatabase db) {
        String sqlAddGpsSourceToHistory = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "gps_source", "text");
        // Adds gps_source to driver_history here; the matching asset column comes later, in step
        // 49.
        String sqlAddGpsSourceToHistoryErrorMsg= String.format("Error adding column %s to table %s", "gps_source", "driver_history");
        execSqlOrLog(db, sqlAddGpsSourceToHistory, sqlAddGpsSourceToHistoryErrorMsg);

        // In driver_daily, use_gps_odometer is added as text, while the column of the same name on
        // asset, added in step 45, is int.
        String sqlAddUseGpsOdometerToDaily = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "use_gps_odometer", "text");
        String sqlAddUseGpsOdometerToDailyErrorMsg= String.format("Error adding column %s to table %s", "use_gps_odometer", "driver_daily");
        execSqlOrLog(db, sqlAddUseGpsOdometerToDaily, sqlAddUseGpsOdometerToDailyErrorMsg);
    }

    /**
     * VERSION 48
     */
    private void upgradeToVersion48(SQLiteDatabase db) {
        String sqlAddRegulationModeToAsset = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", "regulation_mode", "text");
        String sqlAddRegulationModeToAssetErrorMsg= String.format("Error adding column %s to table %s", "regulation_mode", "asset");
        execSqlOrLog(db, sqlAddRegulationModeToAsset, sqlAddRegulationModeToAssetErrorMsg);

        String sqlAddRegulationModeToHistory = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "regulation_mode", "text");
        String sqlAddRegulationModeToHistoryErrorMsg= String.format("Error adding column %s to table %s", "regulation_mode", "driver_history");
        execSqlOrLog(db, sqlAddRegulationModeToHistory, sqlAddRegulationModeToHistoryErrorMsg);

        // Rewrites stored cycle names whose spelling differs from the new value; rows already
        // holding the new spelling are untouched. Two further statements follow the same pattern.
        String sqlUpdateCycleUsaName = String.format("UPDATE %1$s SET %2$s ='Virginia70hr7days' WHERE %2$s ='Virgina70hr7days';", "driver_daily", "cycle_usa");
        String sqlUpdateCycleUsaNameErrorMsg= String.format("Error updating column %s to table %s", "cycle_usa", "driver_daily");
        execSqlOrLog(db, sqlUpdateCycleUsaName, sqlUpdateCycleUsaNameErrorMsg);

        String sqlUpdateCycleUsaName2 = String.format("UPDATE %1$s SET %2$s ='Virginia80hr8days' WHERE %2$s ='Virgina80hr8days';", "driver_daily", "cycle_usa");
        String sqlUpdateCycleUsaNameErrorMsg2= String.format("Error updating column %s to table %s", "cycle_usa", "driver_daily");
        execSqlOrLog(db, sqlUpdateCycleUsaName2, sqlUpdateCycleUsaNameErrorMsg2);

        String sqlUpdateCycleUsaName3 = String.format("UPDATE %1$s SET %2$s ='Texas70hr7days' WHERE %2$s ='Texas70Hr7days';", "driver_daily", "cycle_usa");
        String sqlUpdateCycleUsaNameErrorMsg3= String.format("Error updating column %s to table %s", "cycle_usa", "driver_daily");
        execSqlOrLog(db, sqlUpdateCycleUsaName3, sqlUpdateCycleUsaNameErrorMsg3);

        // The same renames are applied to user_preference, but only in rows whose key is one of
        // the two listed keys, so other preferences holding the same text keep it.
        String sqlLegacyDailyCycle = String.format("UPDATE %1$s SET %2$s ='Virginia70hr7days' WHERE (%3$s ='HOS_CYCLE_USA' OR %3$s ='HOS_CYCLE') AND %2$s ='Virgina70hr7days';", "user_preference", "string_val", "key");
        String sqlLegacyDailyCycleErrorMsg= String.format("Error updating column %s to table %s", "string_val", "user_preference");
        execSqlOrLog(db, sqlLegacyDailyCycle, sqlLegacyDailyCycleErrorMsg);

        String sqlLegacyDailyCycle2 = String.format("UPDATE %1$s SET %2$s ='Virginia80hr8days' WHERE (%3$s ='HOS_CYCLE_USA' OR %3$s ='HOS_CYCLE') AND %2$s ='Virgina80hr8days';", "user_preference", "string_val", "key");
        String sqlLegacyDailyCycleErrorMsg2= String.format("Error updating column %s to table %s", "string_val", "user_preference");
        execSqlOrLog(db, sqlLegacyDailyCycle2, sqlLegacyDailyCycleErrorMsg2);

        String sqlLegacyDailyCycle3 = String.format("UPDATE %1$s SET %2$s ='Texas70hr7days' WHERE (%3$s ='HOS_CYCLE_USA' OR %3$s ='HOS_CYCLE') AND %2$s ='Texas70Hr7days';", "user_preference", "string_val", "key");
        String sqlLegacyDailyCycleErrorMsg3= String.format("Error updating column %s to table %s", "string_val", "user_preference");
        execSqlOrLog(db, sqlLegacyDailyCycle3, sqlLegacyDailyCycleErrorMsg3);
    }

    /**
     * VERSION 49
     */
    private void upgradeToVersion49(SQLiteDatabase db) {
        // Adds gps_source to asset, matching the column defined in assetTableSql.
        String sqlAddGpsSourceToAsset = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", "gps_source", "text");
        String sqlAddGpsSourceToAssetErrorMsg= String.format("Error adding column %s to table %s", "gps_source", "asset");
        execSqlOrLog(db, sqlAddGpsSourceToAsset, sqlAddGpsSourceToAssetErrorMsg);
    }

    /**
     * VERSION 50
     */
    private void upgradeToVersion50(SQLiteDatabase db) {

        // The asset offset is stored as real kilometres; the companion driver_history column,
        // odometer_source, is text.
        String sqlAddOdometerOffsetToAsset = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", "odometer_offset_km", "real");
        String sqlAddOdometerOffsetToAssetErrorMsg= String.format("Error adding column %s to table %s", "odometer_offset_km", "asset");
        execSqlOrLog(db, sqlAddOdometerOffsetToAsset, sqlAddOdometerOffsetToAssetErrorMsg);

        String sqlAddOdometerSourceToHistory = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "odometer_source", "text");
        String sqlAddOdometerSourceToHistoryErrorMsg= String.format("Error adding column %s to table %s", "odometer_source", "driver_history");
        execSqlOrLog(db, sqlAddOdometerSourceToHistory, sqlAddOdometerSourceToHistoryErrorMsg);
    }

    /**
     * VERSION 51
     */
    private void upgradeToVersion51(SQLiteDatabase db) {

        // Adds the deleted_at column to dvir_form as int, matching dvirFormTableSql.
        String sqlAddDeletedDateToForm = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "dvir_form", "deleted_at", "int");
        String sqlAddDeletedDateToFormErrorMsg= String.format("Error adding column %s to table %s", "deleted_at", "dvir_form");
        execSqlOrLog(db, sqlAddDeletedDateToForm, sqlAddDeletedDateToFormErrorMsg);
    }

    /**
     * VERSION 52
     */
    private void upgradeToVersion52(SQLiteDatabase db) {

        // Adds firmware_version to asset before the reset below.
        String sqlAddEldFirmwareVersionToAsset = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", "firmware_version", "text");
        String sqlAddEldFirmwareVersionToAssetErrorMsg= String.format("Error adding column %s to table %s", "firmware_version", "asset");
        execSqlOrLog(db, sqlAddEldFirmwareVersionToAsset, sqlAddEldFirmwareVersionToAssetErrorMsg);

        // The reset runs even if the ALTER above failed and was logged, and it sets last_mod_date
        // to 0 on every asset row.
        String sqlResetAssetLastModDate = String.format("UPDATE %s SET %s=%s;", "asset", "last_mod_date", "0");
        String sqlResetAssetLastModDateErrorMsg= String.format("Error updating column %s to table %s", "last_mod_date", "asset");
        execSqlOrLog(db, sqlResetAssetLastModDate, sqlResetAssetLastModDateErrorMsg);
    }

    /**
     * VERSION 53
     */
    private void upgradeToVersion53(SQLiteDatabase db) {
        // Adds speed_kph to driver_history as real, matching driverHistoryTableSql.
        String sqlAddDriverHistorySpeed = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "speed_kph", "real");
        String sqlAddDriverHistorySpeedErrorMsg= String.format("Error adding column %s to table %s", "speed_kph", "driver_history");
        execSqlOrLog(db, sqlAddDriverHistorySpeed, sqlAddDriverHistorySpeedErrorMsg);
    }

    /**
     * VERSION 54
     */
    private void upgradeToVersion54(SQLiteDatabase db) {
        // Creates terminal with plain execSQL, so an existing terminal table throws and rolls back
        // the upgrade, unlike the logged ALTER that follows.
        db.execSQL(terminalTableSql);

        String sqlAddHomeTerminalIdToUser = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "user", "home_terminal_id", "int");
        String sqlAddHomeTerminalIdToUserErrorMsg= String.format("Error adding column %s to table %s", "home_terminal_id", "user");
        execSqlOrLog(db, sqlAddHomeTerminalIdToUser, sqlAddHomeTerminalIdToUserErrorMsg);

        // Sets last_mod_date to 0 on every user row after the new column is added; steps 61 and 67
        // repeat this reset.
        String sqlResetUserLastModDate = String.format("UPDATE %s SET %s=%s;", "user", "last_mod_date", "0");
        String sqlResetUserLastModDateErrorMsg= String.format("Error updating column %s to table %s", "last_mod_date", "user");
        execSqlOrLog(db, sqlResetUserLastModDate, sqlResetUserLastModDateErrorMsg);
    }

    /**
     * VERSION 55
     */
    private void upgradeToVersion55(SQLiteDatabase db) {
        String sqlAddRejectedByUserIds = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "rejected_by_user_server_ids", "text");
        String sqlAddRejectedByUserIdsErrorMsg= String.format("Error adding column %s to table %s", "rejected_by_user_server_ids", "driver_history");
        execSqlOrLog(db, sqlAddRejectedByUserIds, sqlAddRejectedByUserIdsErrorMsg);
    }

    /**
     * VERSION 56
     */
    private void upgradeToVersion56(SQLiteDatabase db) {
        // eld_esn is added as integer, while the other eld_* columns are added as text inside
        // moveEldFieldsToColumns.
        String sqlAddEsnToAsset = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", "eld_esn", "integer");
        String sqlAddEsnToAssetErrorMsg = String.format("Error adding column %s to table %s", "eld_esn", "asset");
        execSqlOrLog(db, sqlAddEsnToAsset, sqlAddEsnToAssetErrorMsg);

        // Must run after eld_esn is added and before the later statements, because it both adds
        // the text ELD columns and fills them from asset_field.
        moveEldFieldsToColumns(db);

        // Adds state to driver_history before the update below writes into it.
        String sqlAddHistoryStateName = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_history", "state", "text");
        String sqlAddHistoryStateNameErrorMsg = String.format("Error adding column %s to table %s", "state", "driver_history");
        execSqlOrLog(db, sqlAddHistoryStateName, sqlAddHistoryStateNameErrorMsg);

        // The format string has two placeholders and gets three arguments; String.format ignores
        // the extra one. The update has no WHERE, so every driver_history row gets the same
        // literal state value.
        String sqlUpdateRecordHistoryName = String.format("UPDATE %s SET %s='ifta_state';", "driver_history", "state", "key");
        String sqlUpdateRecordHistoryErrorMsg = String.format("Error updating column %s to table %s", "state", "driver_history");
        execSqlOrLog(db, sqlUpdateRecordHistoryName, sqlUpdateRecordHistoryErrorMsg);

        // Created through execSqlOrLog, so a web_page_cache table that already exists is only
        // logged.
        String createWebPageCache = "create table web_page_cache (_id integer primary key autoincrement,cache_url text unique,cache_timestamp int,cache_expiration_timestamp int);";
        execSqlOrLog(db, createWebPageCache, "Error creating web page cache info table.");

        // Seeds the default URLs either way; if the table already held them, insert returns -1 for
        // each duplicate and the step goes on.
        seedDefaultUrls(db);
    }

    /**
     * VERSION 57
     */
    private void upgradeToVersion57(SQLiteDatabase db) {
        // Six text columns are added to driver_daily. The error messages pass table and column in
        // the opposite order from the other steps, so the logged text names them swapped.
        String sqlAddCoDrivers = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "co_drivers", "text");
        String sqlAddCoDriversErrorMsg = String.format("Error adding column %s to table %s", "driver_daily", "co_drivers");
        execSqlOrLog(db, sqlAddCoDrivers, sqlAddCoDriversErrorMsg);

        String sqlAddCoDriversHistory = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "co_driver_history", "text");
        String sqlAddCoDriversHistoryErrorMsg = String.format("Error adding column %s to table %s", "driver_daily", "co_driver_history");
        execSqlOrLog(db, sqlAddCoDriversHistory, sqlAddCoDriversHistoryErrorMsg);

        // Trailer History
        String sqlAddTrailerHistory = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "trailer_history", "text");
        String sqlAddTrailerHistoryErrorMsg = String.format("Error adding column %s to table %s", "driver_daily", "trailer_history");
        execSqlOrLog(db, sqlAddTrailerHistory, sqlAddTrailerHistoryErrorMsg);

        //Trailers Attached
        String sqlAddTrailersAttached = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "trailers_attached", "text");
        // trailers_attached may already exist from step 45; in that case only this ALTER fails and
        // is logged.
        String sqlAddTrailersAttachedErrorMsg = String.format("Error adding column %s to table %s", "driver_daily", "trailers_attached");
        execSqlOrLog(db, sqlAddTrailersAttached, sqlAddTrailersAttachedErrorMsg);

        String sqlAddVehicleHistory = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "vehicle_history", "text");
        String sqlAddVehicleHistoryErrorMsg = String.format("Error adding column %s to table %s", "driver_daily", "vehicle_history");
        execSqlOrLog(db, sqlAddVehicleHistory, sqlAddVehicleHistoryErrorMsg);

        String sqlAddVehicleSelected = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_daily", "vehicle_selected", "text");
        String sqlAddVehicleSelectedErrorMsg = String.format("Error adding column %s to table %s", "driver_daily", "vehicle_selected");
        execSqlOrLog(db, sqlAddVehicleSelected, sqlAddVehicleSelectedErrorMsg);
    }

    /**
     * VERSION 58
     */
    private void upgradeToVersion58(SQLiteDatabase db) {
        // Creates driver_status unguarded, so a database that already has the table fails this
        // step and rolls back the whole upgrade.
        db.execSQL(driverStatusTableSql);
    }

    /**
     * VERSION 59
     */
    private void upgradeToVersion59(SQLiteDatabase db) {
        // Builds the two driver_status indexes on their own; because indexClause has no IF NOT
        // EXISTS and this call is unguarded, an index that already exists with either name throws
        // out of onUpgrade.
        db.execSQL(schemaBuilder.indexClause(VC3_DRIVER_STATUS_USER_SERVER_ID_INDEX, "driver_status", new String[]{"user_id"}));
        db.execSQL(schemaBuilder.indexClause("driver_status_event_time_idx", "driver_status", new String[]{"event_time"}));
    }

    /**
     * VERSION 60
     */
    private void upgradeToVersion60(SQLiteDatabase db) {
        // Deletes every driver_daily row missing carrier or main_office_address. Any daily_field
        // rows tied to those dailies are not cascaded here, since foreign keys are off during
        // upgrades.
        String whereNullClause = String.format("DELETE FROM %s WHERE %s IS NULL OR %s IS NULL;", "driver_daily", "carrier", "main_office_address");
        String whereNullClauseErrorMsg = String.format("Error deleting row from table %s", "driver_daily");
        execSqlOrLog(db, whereNullClause, whereNullClauseErrorMsg);
    }

    /**
     * VERSION 61
     */
    private void upgradeToVersion61(SQLiteDatabase db) {
        // Add active column for user
        String sqlAddUserActiveColumn = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "user", "active", "int");
        // Adds active and deleted_at to user, then resets user last_mod_date, then does the same
        // kind of change for asset. Each statement is independent, so a failed ALTER does not stop
        // the later resets.
        String sqlAddUserActiveColumnErrorMsg = String.format("Error adding column %s to table %s", "user", "active");
        execSqlOrLog(db, sqlAddUserActiveColumn, sqlAddUserActiveColumnErrorMsg);

        // Add deleted at column for user
        String sqlAddUserDeletedAtColum = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "user", "deleted_at", "text");
        String sqlAddUserDeletedAtColumnErrorMsg = String.format("Error adding column %s to table %s", "user", "deleted_at");
        execSqlOrLog(db, sqlAddUserDeletedAtColum, sqlAddUserDeletedAtColumnErrorMsg);

        // Update user last mod date
        String sqlResetUserLastModDate = String.format("UPDATE %s SET %s=%s;", "user", "last_mod_date", "0");
        String sqlResetUserLastModDateErrorMsg = String.format("Error updating column %s to table %s", "last_mod_date", "user");
        execSqlOrLog(db, sqlResetUserLastModDate, sqlResetUserLastModDateErrorMsg);

        // Add deactivated at column for asset
        String sqlAddAssetActiveColumn = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", "deactivated_at", "int");
        String sqlAddAssetActiveColumnErrorMsg = String.format("Error adding column %s to table %s", "asset", "deactivated_at");
        execSqlOrLog(db, sqlAddAssetActiveColumn, sqlAddAssetActiveColumnErrorMsg);

        // Update asset last mod date
        String sqlResetAssetLastModDate = String.format("UPDATE %s SET %s=%s;", "asset", "last_mod_date", "0");
        String sqlResetAssetLastModDateErrorMsg = String.format("Error updating column %s to table %s", "last_mod_date", "asset");
        execSqlOrLog(db, sqlResetAssetLastModDate, sqlResetAssetLastModDateErrorMsg);
    }

    /**
     * VERSION 62
     */
    private void upgradeToVersion62(SQLiteDatabase db) {
        // Add deactivated at column for asset
        String sqlAddAssetActiveColumn = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", "deactivated_at", "int");
        // For a database that already ran step 61 this ALTER fails and is logged, while the asset
        // last_mod_date reset below still runs again.
        String sqlAddAssetActiveColumnErrorMsg = String.format("Error adding column %s to table %s", "asset", "deactivated_at");
        execSqlOrLog(db, sqlAddAssetActiveColumn, sqlAddAssetActiveColumnErrorMsg);

        // Update asset last mod date
        String sqlResetAssetLastModDate = String.format("UPDATE %s SET %s=%s;", "asset", "last_mod_date", "0");
        String sqlResetAssetLastModDateErrorMsg = String.format("Error updating column %s to table %s", "last_mod_date", "asset");
        execSqlOrLog(db, sqlResetAssetLastModDate, sqlResetAssetLastModDateErrorMsg);
    }

    /**
     * VERSION 63
     */
    private void upgradeToVersion63(SQLiteDatabase db) {
        // Add vbus_required
        String sqlAddVbusRequired = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", "vbus_connection_required", "int");
        // Adds vbus_connection_required to asset before the reset, then creates
        // failed_resource_sync with plain execSQL, which throws if that table already exists.
        String sqlAddVbusRequiredErrorMsg = String.format("Error adding column %s to table %s", "asset", "vbus_connection_required");
        execSqlOrLog(db, sqlAddVbusRequired, sqlAddVbusRequiredErrorMsg);

        // Update asset last mod date
        String sqlResetAssetLastModDate = String.format("UPDATE %s SET %s=%s;", "asset", "last_mod_date", "0");
        String sqlResetAssetLastModDateErrorMsg = String.format("Error updating column %s to table %s", "last_mod_date", "asset");
        execSqlOrLog(db, sqlResetAssetLastModDate, sqlResetAssetLastModDateErrorMsg);

        // Create failed resource sync table
        db.execSQL(failedResourceSyncTableSql);
    }

    /**
     * VERSION 64
     */
    private void upgradeToVersion64(SQLiteDatabase db) {
        // The step changes no schema; db is unused. commit writes synchronously, and its boolean
        // result is ignored.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The key comes from a string resource, so the stored flag lives under whatever name that
        // resource holds.
        sp.edit().putBoolean(appContext.getString(R.string.preference_has_user_logged_in_key), true).commit();
    }

    /**
     * VERSION 65
     */
    private void upgradeToVersion65(SQLiteDatabase db) {
        // Reads every account of the app's account type from AccountManager and schedules one sync
        // worker per account name; with no accounts, nothing is scheduled.
        AccountManager am = AccountManager.get(appContext);
        Account[] accounts = am.getAccountsByType(appContext.getString(R.string.account_type));
        for (Account account : accounts) {
            SyncWorkScheduler.scheduler.scheduleSyncWorker(account.name);
        }
    }

    /**
     * VERSION 66
     */
    private void upgradeToVersion66(SQLiteDatabase db) {
        // Add engine hours to driver_status table
        String sqlAddEngineHours = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "driver_status", "engine_hours", "int");
        // Adds engine_hours to driver_status as int, matching driverStatusTableSql.
        String sqlAddEngineHoursErrorMsg = String.format("Error adding column %s to table %s", "driver_status", "engine_hours");
        execSqlOrLog(db, sqlAddEngineHours, sqlAddEngineHoursErrorMsg);
    }

    /**
     * VERSION 67
     */
    private void upgradeToVersion67(SQLiteDatabase db) {
        // Add enabled features column
        String sqlAddFeaturesColumn = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "user", "enabled_features", "text");
        // Adds enabled_features, then fills it with one literal list for every user row, then
        // resets user last_mod_date. The first update writes a value and does not touch
        // last_mod_date, despite its variable names.
        String sqlAddFeaturesColumnErrorMsg = String.format("Error adding column %s to table %s", "user", "enabled_features");
        execSqlOrLog(db, sqlAddFeaturesColumn, sqlAddFeaturesColumnErrorMsg);

        // Set default enabled features
        String sqlResetFeaturesLastModDate = String.format("UPDATE %s SET %s='%s';", "user", "enabled_features", "ELD,DVIR");
        // The literal is placed inside single quotes by String.format, so the column stores the
        // whole comma-separated text as one string.
        String sqlResetFeaturesLastModDateErrorMsg = String.format("Error updating column %s to table %s", "enabled_features", "user");
        execSqlOrLog(db, sqlResetFeaturesLastModDate, sqlResetFeaturesLastModDateErrorMsg);

        // Update user last mod date
        String sqlResetUserLastModDate = String.format("UPDATE %s SET %s=%s;", "user", "last_mod_date", "0");
        String sqlResetUserLastModDateErrorMsg = String.format("Error updating column %s to table %s", "last_mod_date", "user");
        execSqlOrLog(db, sqlResetUserLastModDate, sqlResetUserLastModDateErrorMsg);
    }
    
    /**
     * Runs only from step 56. It adds eleven text columns to asset and then copies each asset's
     * values out of the name/value table asset_field into them. Missing names become empty
     * strings, not nulls.
     */
    private void moveEldFieldsToColumns(SQLiteDatabase db) {
        String[] columns = new String[]{
                "eld_connection_type",
                "eld_device",
                "eld_device_description",
                "eld_device_manufacturer",
                "eld_device_name",
                "eld_mac_address",
                "eld_password",
                "eld_pin",
                "eld_wifi_ap_password",
                "eld_wifi_ap_ssid",
                "eld_wifi_ssid"
        };

        // Each ALTER is logged on failure, so the copy below still runs when some columns already
        // exist.
        for (String column : columns) {
            String sql = String.format("ALTER TABLE %s ADD COLUMN %s %s;", "asset", column, "text");
            String msg = String.format("Error adding column %s to table %s", column, "asset");
            execSqlOrLog(db, sql, msg);
        }
        // The asset query itself is not guarded, so a failure here leaves onUpgrade. With no asset
        // rows, moveToFirst fails and isAfterLast is true, so the loop body never runs.
        // try-with-resources closes the cursor.
        try (Cursor c = db.query("asset", new String[]{"_id"}, null, null, null, null, null)) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                long assetId = c.getLong(0);
                // Each asset reads its own asset_field rows through a separate query.
                Map<String, String> fields = loadAssetFields(assetId, db);

                // Field values are bound as arguments instead of being quoted into the statement
                String sql = String.format("UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=? WHERE %s = ?",
                        "asset",
                        "eld_connection_type",
                        "eld_device",
                        "eld_device_description",
                        "eld_device_manufacturer",
                        "eld_device_name",
                        "eld_mac_address",
                        "eld_password",
                        "eld_pin",
                        "eld_wifi_ap_password",
                        "eld_wifi_ap_ssid",
                        "eld_wifi_ssid",
                        "_id"
                );
                // Bind values follow the SET column order, with assetId last for the WHERE. Some
                // columns accept fallback names: for device name, if the primary key is absent but
                // "__eld_bluetooth_device_name" maps to "X", the column gets "X". If neither
                // fallback is present either, it gets "".
                Object[] bindArgs = new Object[]{
                        firstPresentValue(fields, EldConfigParam.Companion.getConnectionTypeKey()),
                        firstPresentValue(fields, EldConfigParam.Companion.getDeviceKey()),
                        firstPresentValue(fields, EldConfigParam.Companion.getDeviceDescriptionKey()),
                        firstPresentValue(fields, EldConfigParam.Companion.getDeviceManufacturerKey()),
                        firstPresentValue(fields, EldConfigParam.Companion.getDeviceNameKey(), "__eld_bluetooth_device_name", "__eld_wifi_device_name"),
                        firstPresentValue(fields, EldConfigParam.Companion.getMacAddressKey(), "__eld_bluetooth_mac_address", "__eld_wifi_direct_mac_address"),
                        firstPresentValue(fields, EldConfigParam.Companion.getPasswordKey(), "__eld_admin_password"),
                        firstPresentValue(fields, EldConfigParam.Companion.getPinKey(), "__eld_bluetooth_pin"),
                        firstPresentValue(fields, EldConfigParam.Companion.getWifiApPasswordKey()),
                        firstPresentValue(fields, EldConfigParam.Companion.getWifiApSsidKey()),
                        firstPresentValue(fields, EldConfigParam.Companion.getWifiSsidKey()),
                        assetId
                };
                // A failing update for one asset is logged with its id and the loop goes on to the
                // next asset.
                execSqlOrLog(db, sql, bindArgs, "Error moving asset's ELD fields to columns for asset Id: " + assetId);
            }
        }
    }

    /**
     * Builds a name-to-value map of an asset's asset_field rows. A duplicate name keeps the last
     * row the cursor returns.
     */
    private Map<String, String> loadAssetFields(long assetId, SQLiteDatabase db) {
        Map<String, String> fields = new HashMap<>();
        try (Cursor c = db.query("asset_field", new String[]{"name", "value"}, "asset_id = ?", new String[]{String.valueOf(assetId)}, null, null, null)) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // SQL NULL values are stored as "", so the map never holds a null value and
                // firstPresentValue returns "" for them.
                fields.put(c.getString(0), c.isNull(1) ? "" : c.getString(1));
            }
        }
        return fields;
    }

    /**
     * Tries the names in order and returns the value of the first key present, even when that
     * value is ""; a later name is never consulted once an earlier one exists.
     */
    private String firstPresentValue(Map<String, String> fields, String... names) {
        for (String name : names) {
            if (fields.containsKey(name)) {
                String value = fields.get(name);
                return value == null ? "" : value;
            }
        }
        // With no name present, "" is returned, so the asset column is set to an empty string
        // rather than left null.
        return "";
    }

    /**
     * Catches android.database.SQLException, which includes SQLiteException, and logs it with the
     * given message. The upgrade transaction is not rolled back, so later statements still run.
     */
    private void execSqlOrLog(SQLiteDatabase db, String statement, String errorMsg) {
        try {
            db.execSQL(statement);
        } catch (SQLException ex) {
            Log.e("VtLibDb", errorMsg, ex);
        }
    }

    /**
     * Same as the overload above, but passes bindArgs so that values are bound by SQLite rather
     * than written into the statement text.
     */
    private void execSqlOrLog(SQLiteDatabase db, String statement, Object[] bindArgs, String errorMsg) {
        try {
            db.execSQL(statement, bindArgs);
        } catch (SQLException ex) {
            Log.e("VtLibDb", errorMsg, ex);
        }
    }
}
