/*
 * Serves a local SQLite database through Android's ContentProvider interface. A static UriMatcher
 * turns each path under one authority into an int code. Query, insert, update and delete switch on
 * that code, and getTableName maps table-backed codes to a table name. Collection paths act on a
 * whole table with the caller's selection, paths ending in a number add an _ID condition taken
 * from the last path segment, and several join paths skip the builder and run the caller's
 * selection as raw SQL. Writes notify observers of the request Uri unless its query string equals
 * the contract's do-not-notify marker, and applyBatch wraps operations in one transaction. The
 * helper field is created in onCreate, swapped by resetDatabase, and read afresh by every
 * operation.
 */
package com.solnonia.vtlib.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.vtlib.exceptions.VtSqlException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Its only instance state is the helper field. The codes and the matcher are static and built once
 * when the class loads, so every instance in a process shares the same routing table.
 */
public final class VtProvider extends ContentProvider {

    /**
     * Sole instance of the nested Companion type, created when the class loads. The private
     * constructor stops any other instance, and the type declares nothing else, so this field
     * carries no data.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

    }

    /**
     * Log tag equal to the simple class name; it is used only when applyBatch logs a failed
     * operation.
     */
    private static final String TAG = VtProvider.class.getSimpleName();
    /**
     * Read from the contract singleton once, during static initialization, before the matcher
     * block below runs. Every addURI call uses it, so a Uri with any other authority gets NO_MATCH
     * and ends in a default branch that throws.
     */
    private static final String AUTHORITY = ProviderContract.instance.getAuthority();
    /**
     * Filled in the static block below, where each registered path maps to one of the int codes.
     * UriMatcher.match returns NO_MATCH for everything else.
     */
    private static final UriMatcher URI_MATCHER;

    /**
     * Created in onCreate and replaced by resetDatabase. Query, delete, insert, update and
     * applyBatch each ask it for a database at the start of the call rather than keeping one, so
     * their next call goes through a replacement helper.
     */
    private VtLibDatabaseHelper vtLibDbHelper;

    /** The Account property CONSTANT to uniquely identify account property Uri */
    private static final int ACCOUNT_PROPERTY = 1;
    /**
     * Match codes come in pairs: a base code for the whole table and a _byID code whose path ends
     * in a numeric id. The values only need to be distinct, since they serve solely as UriMatcher
     * results and switch labels; their numeric order carries no meaning.
     */
    private static final int ACCOUNT_PROPERTY_byID = 2;

    private static final int ASSET = 11;
    private static final int ASSET_byID = 12;
    /**
     * Table-backed code for the asset_to_form table. It has no _byID pair, so single rows there
     * can only be addressed through a selection.
     */
    private static final int ASSET_AssetForms = 14;
    private static final int ASSET_AssetVisibilitySets = 16;
    /**
     * Query-only code: query runs the caller's selection as raw SQL for it, while insert, update,
     * delete and getType have no case for it and throw.
     */
    private static final int ASSET_JOIN_visibilitySets = 17;

    private static final int ASSET_STATUS_ID = 25;
    private static final int ASSET_STATUS_ID_byID = 26;

    /**
     * Codes for the device manager connection status table; reads through both codes are checked
     * against the DeviceManagerConnectionStatusContract column set.
     */
    private static final int DEVICE_MANAGER_CONNECTION_STATUS_ID = 31;
    private static final int DEVICE_MANAGER_CONNECTION_STATUS_ID_byID = 32;

    private static final int DRIVER_CALC_ID = 41;
    private static final int DRIVER_CALC_ID_byID = 42;

    private static final int DRIVER_DAILY_ID = 51;
    private static final int DRIVER_DAILY_ID_byID = 52;
    /**
     * Has no _byID variant and no projection check in query; writes reach the daily_field table
     * through the collection path only.
     */
    private static final int DAILY_FIELD = 53;

    private static final int DRIVER_DAILY_DOCUMENT = 61;
    private static final int DRIVER_DAILY_DOCUMENT_byID = 62;
    /**
     * Reads skip the projection check for both media document codes, while writes use the
     * media_driver_daily_document table like the other pairs.
     */
    private static final int MEDIA_DRIVER_DAILY_DOCUMENT = 63;
    private static final int MEDIA_DRIVER_DAILY_DOCUMENT_byID = 64;

    private static final int DRIVER_HISTORY_ID = 71;
    private static final int DRIVER_HISTORY_ID_byID = 72;
    /**
     * Both driver history join codes are read-only raw-SQL routes in query. The numeric segment of
     * the _byID path is matched but never read, so the caller's selection alone decides which rows
     * come back.
     */
    private static final int DRIVER_HISTORY_driverHistories = 73;
    private static final int DRIVER_HISTORY_driverHistories_byID = 74;

    private static final int DRIVER_STATUS_ID = 75;
    private static final int DRIVER_STATUS_ID_byID = 76;

    private static final int DVIR = 81;
    private static final int DVIR_byID = 83;
    /**
     * Query-only raw-SQL route registered under the dvir path; it is absent from every write
     * switch and from getType.
     */
    private static final int DVIR_JOIN_DVIR_FORMS = 82;

    private static final int DVIR_SIGNATURE_ID = 84;
    private static final int DVIR_SIGNATURE_ID_byID = 85;

    private static final int DVIR_FORM = 91;
    private static final int DVIR_FORM_byID = 92;
    private static final int DVIR_FORM_MEDIA = 93;
    private static final int DVIR_FORM_MEDIA_byID = 94;

    /**
     * In query this code runs raw SQL from the selection, but insert, update and delete treat it
     * as the dvir_to_dvir_form table.
     */
    private static final int DVIR_TO_DVIR_FORM = 86;

    private static final int DVIR_AREA = 101;
    private static final int DVIR_AREA_byID = 102;
    /**
     * Query-only raw-SQL route; like the other join codes it has no table name and no write
     * support.
     */
    private static final int DVIR_AREA_JOIN_DVIR_AREA_JOIN = 103;


    private static final int DVIR_MEDIA = 111;
    private static final int DVIR_MEDIA_byID = 112;

    private static final int DVIR_POINT = 121;
    private static final int DVIR_POINT_byID = 122;
    /**
     * Table-backed code for dvir_point_to_media, with no _byID pair.
     */
    private static final int DVIR_POINT_TO_MEDIA = 123;
    /**
     * Query-only raw-SQL route for point joins.
     */
    private static final int DVIR_POINT_JOIN_DVIR_POINT_JOIN = 124;


    /**
     * ELD malfunction codes; getType reports them with the monitors subtype rather than the table
     * name.
     */
    private static final int ELD_MALFUNCTION = 131;
    private static final int ELD_MALFUNCTION_byID = 132;

    private static final int JOBSITE_ID = 151;
    private static final int JOBSITE_ID_byID = 152;
    /**
     * Shares its query branch with WORKORDER_FIELD, and neither has a _byID code.
     */
    private static final int JOBSITE_FIELD = 153;

    /**
     * Only a collection code exists for logged_in_user, so update and delete must use a selection
     * to target one row.
     */
    private static final int LOGGED_IN_USER_ID = 161;

    private static final int REQUEST_METRIC_ID = 181;
    private static final int REQUEST_METRIC_ID_byID = 182;
    private static final int REQUEST_DATA_METRIC_ID = 185;
    private static final int REQUEST_DATA_METRIC_ID_byID = 186;
    /**
     * Codes for request_metric, request_data_metric and failed_resource_sync; their collection
     * queries set no default sort order.
     */
    private static final int FAILED_RESOURCE_SYNC_ID = 187;
    private static final int FAILED_RESOURCE_SYNC_ID_byID = 188;


    private static final int USER_TERMINAL_ID = 191;
    private static final int USER_TERMINAL_ID_byID = 192;

    private static final int USER_ID = 195;
    private static final int USER_ID_byID = 196;

    private static final int USER_PREFERENCE_ID = 201;
    private static final int USER_PREFERENCE_ID_byID = 202;

    private static final int VBUS_DATA_ID = 211;
    private static final int VBUS_DATA_ID_byID = 212;

    /**
     * The web page cache pair; its collection query falls back to the shared DvirSortOrder
     * default.
     */
    private static final int WEB_PAGE_CACHE_ID = 215;
    private static final int WEB_PAGE_CACHE_ID_byID = 216;

    private static final int WORKORDER = 221;
    private static final int WORKORDER_byID = 222;
    private static final int WORKORDER_FIELD = 223;
    /**
     * Work order check codes map to the workorder_check table and are checked against
     * WorkOrderCheckInOutTable columns.
     */
    private static final int WORKORDER_CHECK = 224;
    private static final int WORKORDER_CHECK_byID = 225;

    /**
     * Media work order codes map to the media_workorder table, while getType reports them as
     * workorder_media types.
     */
    private static final int MEDIA_WORKORDER = 226;
    private static final int MEDIA_WORKORDER_byID = 227;

    static {
        // NO_MATCH is the code returned for the root and for any unregistered path, and no switch
        // below has a case for it.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "asset", ASSET);
        // The # wildcard matches a numeric segment only, so asset/42 gives ASSET_byID while
        // asset/abc gives NO_MATCH. The same holds for every /# pattern below.
        URI_MATCHER.addURI(AUTHORITY, "asset" + "/#", ASSET_byID);
        URI_MATCHER.addURI(AUTHORITY, "asset_to_form", ASSET_AssetForms);
        URI_MATCHER.addURI(AUTHORITY, "asset_visibility_set", ASSET_AssetVisibilitySets);
        // Its last segment is text, so it cannot collide with asset/#; a Uri ending in
        // asset/asset_join_visibility_sets reaches the join code, not the id code.
        URI_MATCHER.addURI(AUTHORITY, "asset" + "/asset_join_visibility_sets", ASSET_JOIN_visibilitySets);

        URI_MATCHER.addURI(AUTHORITY, "asset_status", ASSET_STATUS_ID);
        URI_MATCHER.addURI(AUTHORITY, "asset_status" + "/#", ASSET_STATUS_ID_byID);

        URI_MATCHER.addURI(AUTHORITY, "device_manager_connection_status", DEVICE_MANAGER_CONNECTION_STATUS_ID);
        URI_MATCHER.addURI(AUTHORITY, "device_manager_connection_status" + "/#", DEVICE_MANAGER_CONNECTION_STATUS_ID_byID);

        URI_MATCHER.addURI(AUTHORITY, "driver_calc", DRIVER_CALC_ID);
        URI_MATCHER.addURI(AUTHORITY, "driver_calc" + "/#", DRIVER_CALC_ID_byID);

        URI_MATCHER.addURI(AUTHORITY, "driver_daily", DRIVER_DAILY_ID);
        URI_MATCHER.addURI(AUTHORITY, "driver_daily" + "/#", DRIVER_DAILY_ID_byID);
        // Registered with no id pattern, so daily_field/3 gives NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "daily_field", DAILY_FIELD);

        URI_MATCHER.addURI(AUTHORITY, "driver_daily_document", DRIVER_DAILY_DOCUMENT);
        URI_MATCHER.addURI(AUTHORITY, "driver_daily_document" + "/#", DRIVER_DAILY_DOCUMENT_byID);

        URI_MATCHER.addURI(AUTHORITY, "media_driver_daily_document", MEDIA_DRIVER_DAILY_DOCUMENT);
        URI_MATCHER.addURI(AUTHORITY, "media_driver_daily_document" + "/#", MEDIA_DRIVER_DAILY_DOCUMENT_byID);

        URI_MATCHER.addURI(AUTHORITY, "driver_history", DRIVER_HISTORY_ID);
        URI_MATCHER.addURI(AUTHORITY, "driver_history" + "/#", DRIVER_HISTORY_ID_byID);

        // Registered before its collection form, which has no effect because the two patterns
        // differ in segment count.
        URI_MATCHER.addURI(AUTHORITY, "driver_history_JOIN_driver_history" + "/#", DRIVER_HISTORY_driverHistories_byID);
        URI_MATCHER.addURI(AUTHORITY, "driver_history_JOIN_driver_history", DRIVER_HISTORY_driverHistories);

        URI_MATCHER.addURI(AUTHORITY, "driver_status", DRIVER_STATUS_ID);
        URI_MATCHER.addURI(AUTHORITY, "driver_status/#", DRIVER_STATUS_ID_byID);

        URI_MATCHER.addURI(AUTHORITY, "dvir", DVIR);
        URI_MATCHER.addURI(AUTHORITY, "dvir/#", DVIR_byID);
        // Text segment under dvir, so it is told apart from dvir/# in the same way as the asset
        // join path.
        URI_MATCHER.addURI(AUTHORITY, "dvir/dvir_join_dvir_forms", DVIR_JOIN_DVIR_FORMS);
        URI_MATCHER.addURI(AUTHORITY, "dvir_signature", DVIR_SIGNATURE_ID);
        URI_MATCHER.addURI(AUTHORITY, "dvir_signature/#", DVIR_SIGNATURE_ID_byID);

        URI_MATCHER.addURI(AUTHORITY, "dvir_form", DVIR_FORM);
        URI_MATCHER.addURI(AUTHORITY, "dvir_form/#", DVIR_FORM_byID);
        // Registered without a /# form, so this link table is only reachable as a collection.
        URI_MATCHER.addURI(AUTHORITY, "dvir_to_dvir_form", DVIR_TO_DVIR_FORM);

        URI_MATCHER.addURI(AUTHORITY, "dvir_form_media_map", DVIR_FORM_MEDIA);
        URI_MATCHER.addURI(AUTHORITY, "dvir_form_media_map/#", DVIR_FORM_MEDIA_byID);

        URI_MATCHER.addURI(AUTHORITY, "dvir_area", DVIR_AREA);
        URI_MATCHER.addURI(AUTHORITY, "dvir_area/#", DVIR_AREA_byID);
        // Join route nested under dvir_area; the base and id patterns above still match dvir_area
        // and dvir_area/<number>.
        URI_MATCHER.addURI(AUTHORITY, "dvir_area/dvir_area_joins", DVIR_AREA_JOIN_DVIR_AREA_JOIN);


        URI_MATCHER.addURI(AUTHORITY, "dvir_media", DVIR_MEDIA);
        URI_MATCHER.addURI(AUTHORITY, "dvir_media/#", DVIR_MEDIA_byID);

        URI_MATCHER.addURI(AUTHORITY, "dvir_point", DVIR_POINT);
        URI_MATCHER.addURI(AUTHORITY, "dvir_point/#", DVIR_POINT_byID);
        URI_MATCHER.addURI(AUTHORITY, "dvir_point_to_media", DVIR_POINT_TO_MEDIA);
        // The point-to-media link table has its own top-level path, while the point join route
        // sits under dvir_point.
        URI_MATCHER.addURI(AUTHORITY, "dvir_point/dvir_point_joins", DVIR_POINT_JOIN_DVIR_POINT_JOIN);

        URI_MATCHER.addURI(AUTHORITY, "eld_malfunction", ELD_MALFUNCTION);
        URI_MATCHER.addURI(AUTHORITY, "eld_malfunction/#", ELD_MALFUNCTION_byID);

        URI_MATCHER.addURI(AUTHORITY, "jobsite", JOBSITE_ID);
        URI_MATCHER.addURI(AUTHORITY, "jobsite" + "/#", JOBSITE_ID_byID);
        // Like daily_field, only the collection form exists for jobsite fields.
        URI_MATCHER.addURI(AUTHORITY, "jobsite_field", JOBSITE_FIELD);

        // Single collection path; logged_in_user/1 gives NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "logged_in_user", LOGGED_IN_USER_ID);

        URI_MATCHER.addURI(AUTHORITY, "request_metric", REQUEST_METRIC_ID);
        URI_MATCHER.addURI(AUTHORITY, "request_metric/#", REQUEST_METRIC_ID_byID);

        URI_MATCHER.addURI(AUTHORITY, "request_data_metric", REQUEST_DATA_METRIC_ID);
        URI_MATCHER.addURI(AUTHORITY, "request_data_metric/#", REQUEST_DATA_METRIC_ID_byID);

        URI_MATCHER.addURI(AUTHORITY, "failed_resource_sync", FAILED_RESOURCE_SYNC_ID);
        URI_MATCHER.addURI(AUTHORITY, "failed_resource_sync/#", FAILED_RESOURCE_SYNC_ID_byID);

        // The terminal path maps to the USER_TERMINAL codes and the terminal table.
        URI_MATCHER.addURI(AUTHORITY, "terminal", USER_TERMINAL_ID);
        URI_MATCHER.addURI(AUTHORITY, "terminal/#", USER_TERMINAL_ID_byID);

        URI_MATCHER.addURI(AUTHORITY, "user", USER_ID);
        URI_MATCHER.addURI(AUTHORITY, "user/#", USER_ID_byID);

        URI_MATCHER.addURI(AUTHORITY, "user_preference", USER_PREFERENCE_ID);
        URI_MATCHER.addURI(AUTHORITY, "user_preference/#", USER_PREFERENCE_ID_byID);

        URI_MATCHER.addURI(AUTHORITY, "vbus_data", VBUS_DATA_ID);
        URI_MATCHER.addURI(AUTHORITY, "vbus_data/#", VBUS_DATA_ID_byID);

        URI_MATCHER.addURI(AUTHORITY, "web_page_cache", WEB_PAGE_CACHE_ID);
        URI_MATCHER.addURI(AUTHORITY, "web_page_cache/#", WEB_PAGE_CACHE_ID_byID);

        URI_MATCHER.addURI(AUTHORITY, "workorder", WORKORDER);
        URI_MATCHER.addURI(AUTHORITY, "workorder" + "/#", WORKORDER_byID);
        URI_MATCHER.addURI(AUTHORITY, "workorder_field", WORKORDER_FIELD);

        URI_MATCHER.addURI(AUTHORITY, "workorder_check", WORKORDER_CHECK);
        URI_MATCHER.addURI(AUTHORITY, "workorder_check/#", WORKORDER_CHECK_byID);

        URI_MATCHER.addURI(AUTHORITY, "media_workorder", MEDIA_WORKORDER);
        URI_MATCHER.addURI(AUTHORITY, "media_workorder/#", MEDIA_WORKORDER_byID);


        // Registered last; match order does not matter here because every path is distinct.
        URI_MATCHER.addURI(AUTHORITY, "account_property", ACCOUNT_PROPERTY);
        URI_MATCHER.addURI(AUTHORITY, "account_property" + "/#", ACCOUNT_PROPERTY_byID);
    }

    /**
     * Maps each match code to a MIME type. Base codes give vnd.android.cursor.dir with a plural
     * subtype, and _byID codes give vnd.android.cursor.item with a singular one. Codes with no
     * case here fall to default and throw UnsupportedOperationException: the join routes,
     * ASSET_AssetVisibilitySets, DAILY_FIELD, JOBSITE_FIELD, WORKORDER_FIELD and both VBUS_DATA
     * codes.
     */
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case ACCOUNT_PROPERTY: {
                // A Uri ending in account_property gives the dir type account_properties, while
                // account_property/3 gives the item type account_property.
                return "vnd.android.cursor.dir/account_properties";
            }
            case ACCOUNT_PROPERTY_byID: {
                return "vnd.android.cursor.item/account_property";
            }
            case ASSET: {
                return "vnd.android.cursor.dir/assets";
            }
            case ASSET_byID: {
                return "vnd.android.cursor.item/asset";
            }
            // Only a dir type exists for asset_to_form because that table has no _byID code.
            case ASSET_AssetForms: {
                return "vnd.android.cursor.dir/asset_forms";
            }
            case ASSET_STATUS_ID: {
                return "vnd.android.cursor.dir/asset_statuses";
            }
            case ASSET_STATUS_ID_byID: {
                return "vnd.android.cursor.item/asset_status";
            }
            case DEVICE_MANAGER_CONNECTION_STATUS_ID: {
                return "vnd.android.cursor.dir/device_manager_connection_statuses";
            }
            case DEVICE_MANAGER_CONNECTION_STATUS_ID_byID: {
                return "vnd.android.cursor.item/device_manager_connection_status";
            }
            case DRIVER_CALC_ID: {
                return "vnd.android.cursor.dir/driver_calcs";
            }
            case DRIVER_CALC_ID_byID: {
                return "vnd.android.cursor.item/driver_calc";
            }
            case DRIVER_DAILY_ID: {
                // The plural subtype is formed by appending s, giving driver_dailys.
                return "vnd.android.cursor.dir/driver_dailys";
            }
            case DRIVER_DAILY_ID_byID: {
                return "vnd.android.cursor.item/driver_daily";
            }
            case DRIVER_HISTORY_ID: {
                return "vnd.android.cursor.dir/driver_histories";
            }
            case DRIVER_HISTORY_ID_byID: {
                return "vnd.android.cursor.item/driver_history";
            }
            case DRIVER_STATUS_ID: {
                return "vnd.android.cursor.dir/driver_statuses";
            }
            case DRIVER_STATUS_ID_byID: {
                return "vnd.android.cursor.item/driver_status";
            }
            case DRIVER_DAILY_DOCUMENT: {
                return "vnd.android.cursor.dir/driver_daily_documents";
            }
            case DRIVER_DAILY_DOCUMENT_byID: {
                return "vnd.android.cursor.item/driver_daily_document";
            }
            case MEDIA_DRIVER_DAILY_DOCUMENT: {
                // These subtypes follow driver_daily_document_media rather than the table name
                // media_driver_daily_document.
                return "vnd.android.cursor.dir/driver_daily_document_medias";
            }
            case MEDIA_DRIVER_DAILY_DOCUMENT_byID: {
                return "vnd.android.cursor.item/driver_daily_document_media";
            }
            case DVIR: {
                return "vnd.android.cursor.dir/dvirs";
            }
            case DVIR_byID: {
                return "vnd.android.cursor.item/dvir";
            }
            case DVIR_SIGNATURE_ID: {
                return "vnd.android.cursor.dir/dvir_signatures";
            }
            case DVIR_SIGNATURE_ID_byID: {
                return "vnd.android.cursor.item/dvir_signature";
            }
            case DVIR_TO_DVIR_FORM: {
                return "vnd.android.cursor.dir/dvir_to_dvir_forms";
            }
            case DVIR_FORM: {
                return "vnd.android.cursor.dir/dvir_forms";
            }
            case DVIR_FORM_byID: {
                return "vnd.android.cursor.item/dvir_form";
            }
            case DVIR_FORM_MEDIA: {
                return "vnd.android.cursor.dir/dvir_form_medias";
            }
            case DVIR_FORM_MEDIA_byID: {
                return "vnd.android.cursor.item/dvir_form_media";
            }
            case DVIR_AREA: {
                return "vnd.android.cursor.dir/dvir_areas";
            }
            case DVIR_AREA_byID: {
                return "vnd.android.cursor.item/dvir_area";
            }
            case DVIR_MEDIA: {
                return "vnd.android.cursor.dir/dvir_medias";
            }
            case DVIR_MEDIA_byID: {
                return "vnd.android.cursor.item/dvir_media";
            }
            case DVIR_POINT: {
                return "vnd.android.cursor.dir/dvir_points";
            }
            case DVIR_POINT_byID: {
                return "vnd.android.cursor.item/dvir_point";
            }
            case DVIR_POINT_TO_MEDIA: {
                return "vnd.android.cursor.dir/dvir_point_to_medias";
            }
            // The subtypes monitors and monitor differ from the eld_malfunction table name, so
            // callers comparing types must use these strings.
            case ELD_MALFUNCTION: {
                return "vnd.android.cursor.dir/monitors";
            }
            case ELD_MALFUNCTION_byID: {
                return "vnd.android.cursor.item/monitor";
            }
            case JOBSITE_ID: {
                return "vnd.android.cursor.dir/jobsites";
            }
            case JOBSITE_ID_byID: {
                return "vnd.android.cursor.item/jobsite";
            }
            case LOGGED_IN_USER_ID: {
                return "vnd.android.cursor.dir/logged_in_users";
            }
            case REQUEST_METRIC_ID: {
                return "vnd.android.cursor.dir/request_metrics";
            }
            case REQUEST_METRIC_ID_byID: {
                return "vnd.android.cursor.item/request_metric";
            }
            case REQUEST_DATA_METRIC_ID: {
                return "vnd.android.cursor.dir/request_data_metrics";
            }
            case REQUEST_DATA_METRIC_ID_byID: {
                return "vnd.android.cursor.item/request_data_metric";
            }
            case FAILED_RESOURCE_SYNC_ID: {
                return "vnd.android.cursor.dir/failed_resource_syncs";
            }
            case FAILED_RESOURCE_SYNC_ID_byID: {
                return "vnd.android.cursor.item/failed_resource_sync";
            }
            case USER_TERMINAL_ID: {
                return "vnd.android.cursor.dir/terminals";
            }
            case USER_TERMINAL_ID_byID: {
                return "vnd.android.cursor.item/terminal";
            }
            case USER_ID: {
                return "vnd.android.cursor.dir/users";
            }
            case USER_ID_byID: {
                return "vnd.android.cursor.item/user";
            }
            case USER_PREFERENCE_ID: {
                return "vnd.android.cursor.dir/user_preferences";
            }
            case USER_PREFERENCE_ID_byID: {
                return "vnd.android.cursor.item/user_preference";
            }
            // The dir and item types share the subtype web_page_cache; only the dir or item prefix
            // tells them apart.
            case WEB_PAGE_CACHE_ID: {
                return "vnd.android.cursor.dir/web_page_cache";
            }
            case WEB_PAGE_CACHE_ID_byID: {
                return "vnd.android.cursor.item/web_page_cache";
            }
            case WORKORDER: {
                return "vnd.android.cursor.dir/workorders";
            }
            case WORKORDER_byID: {
                return "vnd.android.cursor.item/workorder";
            }
            case WORKORDER_CHECK: {
                return "vnd.android.cursor.dir/workorder_checks";
            }
            case WORKORDER_CHECK_byID: {
                return "vnd.android.cursor.item/workorder_check";
            }
            case MEDIA_WORKORDER: {
                // Subtypes read workorder_media, while the table is media_workorder.
                return "vnd.android.cursor.dir/workorder_medias";
            }
            case MEDIA_WORKORDER_byID: {
                return "vnd.android.cursor.item/workorder_media";
            }
            // Throws UnsupportedOperationException here, unlike query and the write methods, which
            // throw IllegalArgumentException for an unmatched Uri.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Only constructs the helper from the provider's context and returns true so the platform
     * counts the provider as loaded; no database call is made here.
     */
    @Override
    public boolean onCreate() {
        Context context = this.getContext();
        this.vtLibDbHelper = new VtLibDatabaseHelper(context);
        return true;
    }

    /**
     * Public alias that delegates straight to resetDatabase.
     */
    public final void deleteAllData() {
        resetDatabase();
    }

    /**
     * Closes the current helper, asks VtLibDatabaseHelper.schemaBuilder to delete the database for
     * this context, then stores a new helper. Closing first releases the old helper's database
     * before the delete. Storing the new helper last means later calls, which read the field each
     * time, go through it.
     */
    public final void resetDatabase() {
        vtLibDbHelper.close();
        Context context = this.getContext();
        VtLibDatabaseHelper.schemaBuilder.deleteDatabase(context);
        Context context2 = this.getContext();
        this.vtLibDbHelper = new VtLibDatabaseHelper(context2);
    }

    /**
     * Resolves the Uri to a code and takes one of three routes. Join codes run raw SQL and return
     * early. Table codes check the projection, set the table, optionally add an _ID condition and
     * a default sort, then reach one shared builder query. Unmatched codes throw
     * IllegalArgumentException. Every returned cursor gets the request Uri as its notification
     * Uri.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // One builder per call; the branches set only its tables and where clause, and the shared
        // query after the switch reads them.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        int match = URI_MATCHER.match(uri);
        // The readable database is fetched before dispatch, so an unknown Uri still asks the
        // helper for it before the default branch throws.
        SQLiteDatabase db = vtLibDbHelper.getReadableDatabase();
        switch (match) {
            case ACCOUNT_PROPERTY: {
                // A null projection passes and selects all columns; otherwise every requested name
                // must be in the contract's column set, or the call throws before any SQL runs.
                checkProjection(ProviderContract.AccountPropertyContract.getUri(), ProviderContract.AccountPropertyContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                break;
            }
            case ACCOUNT_PROPERTY_byID: {
                checkProjection(ProviderContract.AccountPropertyContract.getUri(), ProviderContract.AccountPropertyContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                // SQLiteQueryBuilder joins this condition to the caller's selection with AND: for
                // account_property/7 and selection key=?, the query filters on (_ID =7) AND
                // (key=?). The id text comes from the last path segment, which the /# pattern has
                // already limited to digits.
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case ASSET: {
                checkProjection(ProviderContract.AssetContract.getUri(), ProviderContract.AssetContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                // The default applies only when the caller passes null or an empty string, and any
                // caller sort replaces it. COLLATE NOCASE orders names without regard to ASCII
                // case, so apple and Apple sort together.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "name COLLATE NOCASE ASC";
                }
                break;
            }
            case ASSET_byID: {
                checkProjection(ProviderContract.AssetContract.getUri(), ProviderContract.AssetContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            // No projection check here, so any column list goes to SQLite as given.
            case ASSET_AssetForms: {
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "name COLLATE NOCASE ASC";
                }
                break;
            }
            // Neither a projection check nor a default sort, so rows come back in whatever order
            // SQLite produces.
            case ASSET_AssetVisibilitySets: {
                builder.setTables(getTableName(match));
                break;
            }
            // Projection is ignored, and the selection must be a full SELECT with no ORDER BY of
            // its own, since one is always appended. Selection SELECT * FROM asset with a null
            // sortOrder runs SELECT * FROM asset ORDER BY name COLLATE NOCASE ASC.
            case ASSET_JOIN_visibilitySets: {
                // The selection holds the whole join statement; only the ordering is appended
                Cursor cursor = db.rawQuery(selection + " ORDER BY " + (TextUtils.isEmpty(sortOrder) ? "name COLLATE NOCASE ASC" : sortOrder), selectionArgs);
                Context context = this.getContext();
                // Raw cursors watch the join Uri itself, not the Uris of the tables they read.
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;
            }
            case ASSET_STATUS_ID: {
                checkProjection(ProviderContract.AssetStatusContract.getUri(), ProviderContract.AssetStatusContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    // Falls back to the DvirSortOrder default order. Many other collection
                    // branches below use the same constant, so changing it changes the default
                    // ordering of all of them at once.
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case ASSET_STATUS_ID_byID: {
                checkProjection(ProviderContract.AssetStatusContract.getUri(), ProviderContract.AssetStatusContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                // Most _byID branches follow this pattern: the same projection check and table as
                // the collection branch, an _ID condition, and no default sort.
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case DEVICE_MANAGER_CONNECTION_STATUS_ID: {
                checkProjection(ProviderContract.DeviceManagerConnectionStatusContract.getUri(), ProviderContract.DeviceManagerConnectionStatusContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case DEVICE_MANAGER_CONNECTION_STATUS_ID_byID: {
                checkProjection(ProviderContract.DeviceManagerConnectionStatusContract.getUri(), ProviderContract.DeviceManagerConnectionStatusContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case DRIVER_CALC_ID: {
                checkProjection(ProviderContract.DriverCalcTable.getUri(), ProviderContract.DriverCalcTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case DRIVER_CALC_ID_byID: {
                checkProjection(ProviderContract.DriverCalcTable.getUri(), ProviderContract.DriverCalcTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case DRIVER_DAILY_ID: {
                checkProjection(ProviderContract.DriverDailyContract.getUri(), ProviderContract.DriverDailyContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    // Daily records default to ascending log_date.
                    sortOrder = "log_date ASC";
                }
                break;
            }
            case DRIVER_DAILY_ID_byID: {
                checkProjection(ProviderContract.DriverDailyContract.getUri(), ProviderContract.DriverDailyContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            // Field tables are queried with no projection check and no default sort.
            case DAILY_FIELD: {
                builder.setTables(getTableName(match));
                break;
            }
            case DRIVER_DAILY_DOCUMENT: {
                checkProjection(ProviderContract.DailyDocumentTable.getUri(), ProviderContract.DailyDocumentTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    // Newest first by date_time unless the caller gives an order.
                    sortOrder = "date_time DESC";
                }
                break;
            }
            case DRIVER_DAILY_DOCUMENT_byID: {
                checkProjection(ProviderContract.DailyDocumentTable.getUri(), ProviderContract.DailyDocumentTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            // Unlike most table branches, both media document codes skip checkProjection.
            case MEDIA_DRIVER_DAILY_DOCUMENT: {
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case MEDIA_DRIVER_DAILY_DOCUMENT_byID: {
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case DRIVER_HISTORY_ID: {
                checkProjection(ProviderContract.DriverHistoryContract.getUri(), ProviderContract.DriverHistoryContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    // Four sort keys break ties in turn. The term valid_end_time is null is 0 for
                    // rows with an end time and 1 for rows without one, so open rows sort last.
                    // With equal event and begin times and end times 100, 50 and null, the order
                    // is 50, 100, then null.
                    sortOrder = "event_time ASC, valid_begin_time ASC, valid_end_time is null ASC, valid_end_time ASC";
                }
                break;
            }
            case DRIVER_HISTORY_ID_byID: {
                checkProjection(ProviderContract.DriverHistoryContract.getUri(), ProviderContract.DriverHistoryContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case DRIVER_HISTORY_driverHistories: {
                // The selection is the whole SQL statement and selectionArgs bind its
                // placeholders; projection and sortOrder are not used on this route.
                Cursor cursor = db.rawQuery(selection, selectionArgs);
                Context context = this.getContext();
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;
            }
            case DRIVER_HISTORY_driverHistories_byID: {
                // The numeric id in the path is not read, so this id route behaves exactly like
                // the collection route above.
                Cursor cursor = db.rawQuery(selection, selectionArgs);
                Context context = this.getContext();
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;
            }
            case DRIVER_STATUS_ID: {
                checkProjection(ProviderContract.DriverStatusContract.getUri(), ProviderContract.DriverStatusContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    // Driver status rows default to ascending event_time.
                    sortOrder = "event_time  ASC";
                }
                break;
            }
            case DRIVER_STATUS_ID_byID: {
                checkProjection(ProviderContract.DriverStatusContract.getUri(), ProviderContract.DriverStatusContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case DVIR: {
                checkProjection(ProviderContract.DvirContract.getUri(), ProviderContract.DvirContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case DVIR_byID: {
                checkProjection(ProviderContract.DvirContract.getUri(), ProviderContract.DvirContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case DVIR_JOIN_DVIR_FORMS: {
                // Same raw route: selection is the full statement, and projection and sortOrder
                // are ignored.
                Cursor cursor = db.rawQuery(selection, selectionArgs);
                Context context = this.getContext();
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;
            }
            // Collection and id codes share this branch. Unlike other _byID branches, the id code
            // here also gets the default sort order, and only the id code gets the _ID condition.
            case DVIR_SIGNATURE_ID_byID:
            case DVIR_SIGNATURE_ID: {
                checkProjection(ProviderContract.DvirSignatureTable.getUri(), ProviderContract.DvirSignatureTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                if (match == DVIR_SIGNATURE_ID_byID) {
                    builder.appendWhere("_ID =" + uri.getLastPathSegment());
                }
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case DVIR_TO_DVIR_FORM: {
                // Reads on this link table run raw SQL from the selection, while insert, update
                // and delete use the dvir_to_dvir_form table through getTableName.
                Cursor cursor = db.rawQuery(selection, selectionArgs);
                Context context = this.getContext();
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;
            }
            case DVIR_FORM: {
                checkProjection(ProviderContract.DvirFormTable.getUri(), ProviderContract.DvirFormTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case DVIR_FORM_byID: {
                checkProjection(ProviderContract.DvirFormTable.getUri(), ProviderContract.DvirFormTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case DVIR_FORM_MEDIA: {
                checkProjection(ProviderContract.DvirFormMediaTable.getUri(), ProviderContract.DvirFormMediaTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case DVIR_FORM_MEDIA_byID: {
                checkProjection(ProviderContract.DvirFormMediaTable.getUri(), ProviderContract.DvirFormMediaTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case DVIR_AREA: {
                checkProjection(ProviderContract.DvirAreaTable.getUri(), ProviderContract.DvirAreaTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case DVIR_AREA_byID: {
                checkProjection(ProviderContract.DvirAreaTable.getUri(), ProviderContract.DvirAreaTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case DVIR_AREA_JOIN_DVIR_AREA_JOIN: {
                // Raw join route; as above, the selection is the full statement.
                Cursor cursor = db.rawQuery(selection, selectionArgs);
                Context context = this.getContext();
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;
            }
            case DVIR_MEDIA: {
                checkProjection(ProviderContract.DvirMediaTable.getUri(), ProviderContract.DvirMediaTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case DVIR_MEDIA_byID: {
                checkProjection(ProviderContract.DvirMediaTable.getUri(), ProviderContract.DvirMediaTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case DVIR_POINT: {
                checkProjection(ProviderContract.DvirPointTable.getUri(), ProviderContract.DvirPointTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case DVIR_POINT_byID: {
                checkProjection(ProviderContract.DvirPointTable.getUri(), ProviderContract.DvirPointTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case DVIR_POINT_TO_MEDIA: {
                checkProjection(ProviderContract.DvirFormMediaTable.getUri(), ProviderContract.DvirFormMediaTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case DVIR_POINT_JOIN_DVIR_POINT_JOIN: {
                // Raw join route; projection and sortOrder are not used.
                Cursor cursor = db.rawQuery(selection, selectionArgs);
                Context context = this.getContext();
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;
            }
            case ELD_MALFUNCTION: {
                checkProjection(ProviderContract.EldMalfunctionTable.getUri(), ProviderContract.EldMalfunctionTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case ELD_MALFUNCTION_byID: {
                checkProjection(ProviderContract.EldMalfunctionTable.getUri(), ProviderContract.EldMalfunctionTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case JOBSITE_ID: {
                checkProjection(ProviderContract.JobSiteContract.getUri(), ProviderContract.JobSiteContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case JOBSITE_ID_byID: {
                checkProjection(ProviderContract.JobSiteContract.getUri(), ProviderContract.JobSiteContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            // Both field codes share one branch yet still read separate tables, because
            // getTableName is keyed on the matched code.
            case JOBSITE_FIELD:
            case WORKORDER_FIELD: {
                builder.setTables(getTableName(match));
                break;
            }
            case LOGGED_IN_USER_ID: {
                checkProjection(ProviderContract.LoggedInUserTable.getUri(), ProviderContract.LoggedInUserTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    // Logged-in users default to ascending email.
                    sortOrder = "email ASC";
                }
                break;
            }
            case REQUEST_METRIC_ID: {
                checkProjection(ProviderContract.RequestMetricTable.getUri(), ProviderContract.RequestMetricTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                // No default sort for request metrics, so without a caller order SQLite returns
                // rows in an unspecified order. The same holds for the data metric, failed sync,
                // terminal and user collections below.
                break;
            }
            case REQUEST_METRIC_ID_byID: {
                checkProjection(ProviderContract.RequestMetricTable.getUri(), ProviderContract.RequestMetricTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case REQUEST_DATA_METRIC_ID: {
                checkProjection(ProviderContract.RequestDataMetricContract.getUri(), ProviderContract.RequestDataMetricContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                break;
            }
            case REQUEST_DATA_METRIC_ID_byID: {
                checkProjection(ProviderContract.RequestDataMetricContract.getUri(), ProviderContract.RequestDataMetricContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case FAILED_RESOURCE_SYNC_ID: {
                checkProjection(ProviderContract.FailedResourceSyncTable.getUri(), ProviderContract.FailedResourceSyncTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                break;
            }
            case FAILED_RESOURCE_SYNC_ID_byID: {
                checkProjection(ProviderContract.FailedResourceSyncTable.getUri(), ProviderContract.FailedResourceSyncTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case USER_TERMINAL_ID: {
                checkProjection(ProviderContract.TerminalTable.getUri(), ProviderContract.TerminalTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                break;
            }
            case USER_TERMINAL_ID_byID: {
                checkProjection(ProviderContract.TerminalTable.getUri(), ProviderContract.TerminalTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case USER_ID: {
                checkProjection(ProviderContract.UserTable.getUri(), ProviderContract.UserTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                break;
            }
            case USER_ID_byID: {
                checkProjection(ProviderContract.UserTable.getUri(), ProviderContract.UserTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case USER_PREFERENCE_ID: {
                checkProjection(ProviderContract.UserPreferenceContract.getUri(), ProviderContract.UserPreferenceContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case USER_PREFERENCE_ID_byID: {
                checkProjection(ProviderContract.UserPreferenceContract.getUri(), ProviderContract.UserPreferenceContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case VBUS_DATA_ID: {
                checkProjection(ProviderContract.VbusDataTable.getUri(), ProviderContract.VbusDataTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    // Bus data defaults to ascending timestamp.
                    sortOrder = "timestamp ASC";
                }
                break;
            }
            case VBUS_DATA_ID_byID: {
                checkProjection(ProviderContract.VbusDataTable.getUri(), ProviderContract.VbusDataTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case WEB_PAGE_CACHE_ID: {
                checkProjection(ProviderContract.WebPageCacheTable.getUri(), ProviderContract.WebPageCacheTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case WEB_PAGE_CACHE_ID_byID: {
                checkProjection(ProviderContract.WebPageCacheTable.getUri(), ProviderContract.WebPageCacheTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case WORKORDER: {
                checkProjection(ProviderContract.WorkOrderContract.getUri(), ProviderContract.WorkOrderContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case WORKORDER_byID: {
                checkProjection(ProviderContract.WorkOrderContract.getUri(), ProviderContract.WorkOrderContract.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case WORKORDER_CHECK: {
                checkProjection(ProviderContract.WorkOrderCheckInOutTable.getUri(), ProviderContract.WorkOrderCheckInOutTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case WORKORDER_CHECK_byID: {
                checkProjection(ProviderContract.WorkOrderCheckInOutTable.getUri(), ProviderContract.WorkOrderCheckInOutTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            case MEDIA_WORKORDER: {
                checkProjection(ProviderContract.WorkOrderMediaTable.getUri(), ProviderContract.WorkOrderMediaTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ProviderContract.DvirSortOrder.DEFAULT_ORDER.getOrder();
                }
                break;
            }
            case MEDIA_WORKORDER_byID: {
                checkProjection(ProviderContract.WorkOrderMediaTable.getUri(), ProviderContract.WorkOrderMediaTable.getColumns(), projection);
                builder.setTables(getTableName(match));
                builder.appendWhere("_ID =" + uri.getLastPathSegment());
                break;
            }
            default: {
                // Reached for NO_MATCH and for any code without a case here.
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }

        // Group-by and having are always null. The selection here is ANDed with any _ID condition
        // set above, and sortOrder is the caller's value, a default chosen above, or null.
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        Context context = this.getContext();
        // Setting the notification Uri means the cursor is told of changes when a write method
        // here notifies this Uri.
        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    /**
     * Deletes rows and returns the number removed. Base codes pass the caller's selection straight
     * to SQLiteDatabase.delete, where a null selection removes every row of the table. _byID codes
     * add an _ID condition from the path. Join codes are absent from both lists and throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        int count;
        SQLiteDatabase db = vtLibDbHelper.getWritableDatabase();
        switch (match) {
            case ACCOUNT_PROPERTY:
            case ASSET:
            case ASSET_AssetForms:
            case ASSET_AssetVisibilitySets:
            case ASSET_STATUS_ID:
            case DEVICE_MANAGER_CONNECTION_STATUS_ID:
            case DRIVER_CALC_ID:
            case DRIVER_DAILY_ID:
            case DAILY_FIELD:
            case DRIVER_DAILY_DOCUMENT:
            case MEDIA_DRIVER_DAILY_DOCUMENT:
            case DRIVER_HISTORY_ID:
            case DRIVER_STATUS_ID:
            case DVIR:
            case DVIR_SIGNATURE_ID:
            case DVIR_TO_DVIR_FORM:
            case DVIR_FORM:
            case DVIR_FORM_MEDIA:
            case DVIR_AREA:
            case DVIR_MEDIA:
            case DVIR_POINT:
            case DVIR_POINT_TO_MEDIA:
            case ELD_MALFUNCTION:
            case JOBSITE_ID:
            case JOBSITE_FIELD:
            case LOGGED_IN_USER_ID:
            case REQUEST_METRIC_ID:
            case REQUEST_DATA_METRIC_ID:
            case FAILED_RESOURCE_SYNC_ID:
            case USER_TERMINAL_ID:
            case USER_ID:
            case USER_PREFERENCE_ID:
            case VBUS_DATA_ID:
            case WEB_PAGE_CACHE_ID:
            case WORKORDER:
            case WORKORDER_FIELD:
            case WORKORDER_CHECK:
            case MEDIA_WORKORDER: {
                // getTableName has a table for each code listed here, so no null table name
                // reaches SQLite from this branch.
                count = db.delete(getTableName(match), selection, selectionArgs);
                break;
            }
            case ACCOUNT_PROPERTY_byID:
            case ASSET_byID:
            case ASSET_STATUS_ID_byID:
            case DEVICE_MANAGER_CONNECTION_STATUS_ID_byID:
            case DRIVER_CALC_ID_byID:
            case DRIVER_DAILY_ID_byID:
            case DRIVER_DAILY_DOCUMENT_byID:
            case MEDIA_DRIVER_DAILY_DOCUMENT_byID:
            case DRIVER_HISTORY_ID_byID:
            case DRIVER_STATUS_ID_byID:
            case DVIR_byID:
            case DVIR_SIGNATURE_ID_byID:
            case DVIR_FORM_byID:
            case DVIR_FORM_MEDIA_byID:
            case DVIR_AREA_byID:
            case DVIR_MEDIA_byID:
            case DVIR_POINT_byID:
            case ELD_MALFUNCTION_byID:
            case JOBSITE_ID_byID:
            case REQUEST_METRIC_ID_byID:
            case REQUEST_DATA_METRIC_ID_byID:
            case FAILED_RESOURCE_SYNC_ID_byID:
            case USER_TERMINAL_ID_byID:
            case USER_ID_byID:
            case USER_PREFERENCE_ID_byID:
            case VBUS_DATA_ID_byID:
            case WEB_PAGE_CACHE_ID_byID:
            case WORKORDER_byID:
            case WORKORDER_CHECK_byID:
            case MEDIA_WORKORDER_byID: {
                // The /# pattern ensures the segment is numeric; for example, dvir/5 gives 5.
                String strId = uri.getLastPathSegment();
                // With no selection, selectionArgs are dropped and only the id filters. Otherwise
                // the caller's clause is joined after it: dvir/5 with selection status=? becomes
                // _ID =5 and status=? with the caller's arguments.
                if (TextUtils.isEmpty(selection)) {
                    count = db.delete(getTableName(match), "_ID = " + strId, null);
                } else {
                    count = db.delete(getTableName(match), "_ID =" + strId + " and " + selection, selectionArgs);
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        // Callers can suppress the change notification through the query string
        if (count > 0 && !TextUtils.equals(ProviderContract.instance.getDoNotNotify(), uri.getQuery())) {
            // getQuery returns null for a Uri with no query string, which differs from any
            // non-null marker, so a plain Uri notifies. The notification uses the request Uri, so
            // a delete on dvir/5 notifies dvir/5; false asks for no network sync.
            Context context = this.getContext();
            context.getContentResolver().notifyChange(uri, null, false);
        }
        return count;
    }

    /**
     * Inserts one row and returns the Uri of the new row. Only base codes are accepted; _byID and
     * join codes throw IllegalArgumentException before any write. The switch only checks the code,
     * and the insert itself runs once after it.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = vtLibDbHelper.getWritableDatabase();
        switch (match) {
            case ACCOUNT_PROPERTY:
            case ASSET:
            case ASSET_AssetForms:
            case ASSET_AssetVisibilitySets:
            case ASSET_STATUS_ID:
            case DEVICE_MANAGER_CONNECTION_STATUS_ID:
            case DRIVER_CALC_ID:
            case DRIVER_DAILY_ID:
            case DAILY_FIELD:
            case DRIVER_DAILY_DOCUMENT:
            case MEDIA_DRIVER_DAILY_DOCUMENT:
            case DRIVER_HISTORY_ID:
            case DRIVER_STATUS_ID:
            case DVIR:
            case DVIR_SIGNATURE_ID:
            case DVIR_TO_DVIR_FORM:
            case DVIR_FORM:
            case DVIR_FORM_MEDIA:
            case DVIR_AREA:
            case DVIR_MEDIA:
            case DVIR_POINT:
            case DVIR_POINT_TO_MEDIA:
            case ELD_MALFUNCTION:
            case JOBSITE_ID:
            case JOBSITE_FIELD:
            case LOGGED_IN_USER_ID:
            case REQUEST_METRIC_ID:
            case REQUEST_DATA_METRIC_ID:
            case FAILED_RESOURCE_SYNC_ID:
            case USER_TERMINAL_ID:
            case USER_ID:
            case USER_PREFERENCE_ID:
            case VBUS_DATA_ID:
            case WEB_PAGE_CACHE_ID:
            case WORKORDER:
            case WORKORDER_FIELD:
            case WORKORDER_CHECK:
            case MEDIA_WORKORDER: {
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }

        long rowId;
        try {
            // insertOrThrow raises SQLException on a failed insert instead of returning -1. That
            // exception is wrapped together with the values and a message naming the Uri, so
            // callers see VtSqlException.
            rowId = db.insertOrThrow(getTableName(match), null, values);
        } catch (SQLException e) {
            String format = String.format("Problem while inserting into uri: %s ", uri);
            throw new VtSqlException(values, format, e);
        }
        // A row id of 0 or below is treated as failure. The new id is appended to the request Uri,
        // so an insert on dvir that yields id 12 returns dvir/12.
        if (rowId > 0L) {
            // Same notification rule as delete and update: skipped only when the query string
            // equals the marker.
            if (!TextUtils.equals(ProviderContract.instance.getDoNotNotify(), uri.getQuery())) {
                Context context = this.getContext();
                context.getContentResolver().notifyChange(uri, null, false);
            }
            return ContentUris.withAppendedId(uri, rowId);
        }
        // Reached only for a non-positive row id; the exception carries the values but no cause.
        String format = String.format("Problem while inserting into uri: %s ", uri);
        throw new VtSqlException(values, format, null);
    }

    /**
     * Updates rows and returns the count changed, using the same code lists as delete. Base codes
     * use the caller's selection as given, where null updates every row, and _byID codes add the
     * _ID condition. For workorder/9 with selection state=?, the clause becomes _ID =9 and
     * state=?.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        int count;
        SQLiteDatabase db = vtLibDbHelper.getWritableDatabase();
        switch (match) {
            case ACCOUNT_PROPERTY:
            case ASSET:
            case ASSET_AssetForms:
            case ASSET_AssetVisibilitySets:
            case ASSET_STATUS_ID:
            case DEVICE_MANAGER_CONNECTION_STATUS_ID:
            case DRIVER_CALC_ID:
            case DRIVER_DAILY_ID:
            case DAILY_FIELD:
            case DRIVER_DAILY_DOCUMENT:
            case MEDIA_DRIVER_DAILY_DOCUMENT:
            case DRIVER_HISTORY_ID:
            case DRIVER_STATUS_ID:
            case DVIR:
            case DVIR_SIGNATURE_ID:
            case DVIR_TO_DVIR_FORM:
            case DVIR_FORM:
            case DVIR_FORM_MEDIA:
            case DVIR_AREA:
            case DVIR_MEDIA:
            case DVIR_POINT:
            case DVIR_POINT_TO_MEDIA:
            case ELD_MALFUNCTION:
            case JOBSITE_ID:
            case JOBSITE_FIELD:
            case LOGGED_IN_USER_ID:
            case REQUEST_METRIC_ID:
            case REQUEST_DATA_METRIC_ID:
            case FAILED_RESOURCE_SYNC_ID:
            case USER_TERMINAL_ID:
            case USER_ID:
            case USER_PREFERENCE_ID:
            case VBUS_DATA_ID:
            case WEB_PAGE_CACHE_ID:
            case WORKORDER:
            case WORKORDER_FIELD:
            case WORKORDER_CHECK:
            case MEDIA_WORKORDER: {
                count = db.update(getTableName(match), values, selection, selectionArgs);
                break;
            }
            case ACCOUNT_PROPERTY_byID:
            case ASSET_byID:
            case ASSET_STATUS_ID_byID:
            case DEVICE_MANAGER_CONNECTION_STATUS_ID_byID:
            case DRIVER_CALC_ID_byID:
            case DRIVER_DAILY_ID_byID:
            case DRIVER_DAILY_DOCUMENT_byID:
            case MEDIA_DRIVER_DAILY_DOCUMENT_byID:
            case DRIVER_HISTORY_ID_byID:
            case DRIVER_STATUS_ID_byID:
            case DVIR_byID:
            case DVIR_SIGNATURE_ID_byID:
            case DVIR_FORM_byID:
            case DVIR_FORM_MEDIA_byID:
            case DVIR_AREA_byID:
            case DVIR_MEDIA_byID:
            case DVIR_POINT_byID:
            case ELD_MALFUNCTION_byID:
            case JOBSITE_ID_byID:
            case REQUEST_METRIC_ID_byID:
            case REQUEST_DATA_METRIC_ID_byID:
            case FAILED_RESOURCE_SYNC_ID_byID:
            case USER_TERMINAL_ID_byID:
            case USER_ID_byID:
            case USER_PREFERENCE_ID_byID:
            case VBUS_DATA_ID_byID:
            case WEB_PAGE_CACHE_ID_byID:
            case WORKORDER_byID:
            case WORKORDER_CHECK_byID:
            case MEDIA_WORKORDER_byID: {
                String strId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // With no selection the caller's arguments are dropped, matching delete.
                    count = db.update(getTableName(match), values, "_ID = " + strId, null);
                } else {
                    count = db.update(getTableName(match), values, "_ID =" + strId + " and " + selection, selectionArgs);
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        // Notifies only if at least one row changed and the query string is not the do-not-notify
        // marker.
        if (count > 0 && !TextUtils.equals(ProviderContract.instance.getDoNotNotify(), uri.getQuery())) {
            Context context = this.getContext();
            context.getContentResolver().notifyChange(uri, null, false);
        }
        return count;
    }

    /**
     * Runs all operations inside one transaction on the writable database. Each
     * ContentProviderOperation.apply calls back into this provider's methods, such as insert,
     * update and delete, and receives the results so far, so an operation can use an earlier
     * result by index. Those methods fetch their database from the same helper, and when it
     * returns the same database object, their writes join this transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        int size = operations.size();
        // One result slot per operation, filled in order, so back-references may only point at
        // lower indexes.
        ContentProviderResult[] results = new ContentProviderResult[size];

        SQLiteDatabase db = vtLibDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < size; ++i) {
                // Index i is passed so the operation can resolve back-references against the
                // results stored before it.
                results[i] = operations.get(i).apply(this, results, i);
            }

            // Marked successful only after every operation has returned. Any exception skips this
            // line, so the endTransaction in finally rolls back all earlier operations.
            db.setTransactionSuccessful();
        } catch (OperationApplicationException e) {
            // Only OperationApplicationException is logged. It is rethrown unchanged so the caller
            // sees the original failure, while other exceptions propagate with no log entry.
            Log.e(TAG, "An error occurred while performing a batch update.", e);
            throw e;
        } finally {
            db.endTransaction();
        }

        return results;
    }

    /**
     * Throws IllegalArgumentException when the projection names any column outside the given set,
     * and a null projection passes. Names are compared as exact strings, so a change of case or an
     * expression such as count(*) counts as unknown. With a set of {_id, name} and projection
     * {_id, foo}, foo remains and the message lists it with the Uri.
     */
    private void checkProjection(Uri uri, Set<String> set, String[] projection) {
        if (projection == null) {
            return;
        }
        // Works on a copied set so the caller's array is left untouched. Duplicate names collapse
        // into one entry, and an empty array yields an empty set that passes.
        Set<String> unknownColumns = new HashSet<>(Arrays.asList(Arrays.copyOf(projection, projection.length)));
        unknownColumns.removeAll(set);

        if (unknownColumns.isEmpty()) {
            return;
        }
        // HashSet order is unspecified, so several unknown names may be listed in any order.
        String format = String.format("Unknown columns in projection for Uri %s: %s", uri, TextUtils.join(", ", unknownColumns));
        throw new IllegalArgumentException(format);
    }

    /**
     * Maps a match code to its table name, and each base code shares one table with its _byID
     * code. Codes with no table, such as the join routes, return null. Every caller reaches this
     * method only from branches listing table-backed codes.
     */
    private String getTableName(int uriMatch) {
        switch (uriMatch) {
            case ACCOUNT_PROPERTY_byID:
            case ACCOUNT_PROPERTY:
                return "account_property";
            case ASSET_byID:
            case ASSET:
                return "asset";
            case ASSET_AssetForms:
                return "asset_to_form";
            case ASSET_AssetVisibilitySets:
                return "asset_visibility_set";
            case ASSET_STATUS_ID_byID:
            case ASSET_STATUS_ID:
                return "asset_status";
            case DEVICE_MANAGER_CONNECTION_STATUS_ID_byID:
            case DEVICE_MANAGER_CONNECTION_STATUS_ID:
                return "device_manager_connection_status";
            case DRIVER_CALC_ID_byID:
            case DRIVER_CALC_ID:
                return "driver_calc";
            case DRIVER_DAILY_ID_byID:
            case DRIVER_DAILY_ID:
                return "driver_daily";
            case DAILY_FIELD:
                return "daily_field";
            case DRIVER_DAILY_DOCUMENT_byID:
            case DRIVER_DAILY_DOCUMENT:
                return "driver_daily_document";
            case MEDIA_DRIVER_DAILY_DOCUMENT_byID:
            case MEDIA_DRIVER_DAILY_DOCUMENT:
                return "media_driver_daily_document";
            case DRIVER_HISTORY_ID_byID:
            case DRIVER_HISTORY_ID:
                return "driver_history";
            case DRIVER_STATUS_ID:
            case DRIVER_STATUS_ID_byID:
                return "driver_status";
            case DVIR_byID:
            case DVIR:
                return "dvir";
            case DVIR_SIGNATURE_ID:
            case DVIR_SIGNATURE_ID_byID:
                return "dvir_signature";
            case DVIR_TO_DVIR_FORM:
                return "dvir_to_dvir_form";
            case DVIR_FORM_byID:
            case DVIR_FORM:
                return "dvir_form";
            case DVIR_FORM_MEDIA_byID:
            case DVIR_FORM_MEDIA:
                // Both form media codes use the dvir_form_media_map table, whose name is also
                // their Uri path.
                return "dvir_form_media_map";
            case DVIR_AREA_byID:
            case DVIR_AREA:
                return "dvir_area";
            case DVIR_MEDIA_byID:
            case DVIR_MEDIA:
                return "dvir_media";
            case DVIR_POINT_byID:
            case DVIR_POINT:
                return "dvir_point";
            case DVIR_POINT_TO_MEDIA:
                return "dvir_point_to_media";
            case ELD_MALFUNCTION_byID:
            case ELD_MALFUNCTION:
                return "eld_malfunction";
            case JOBSITE_ID_byID:
            case JOBSITE_ID:
                return "jobsite";
            case JOBSITE_FIELD:
                return "jobsite_field";
            case LOGGED_IN_USER_ID:
                return "logged_in_user";
            case REQUEST_METRIC_ID_byID:
            case REQUEST_METRIC_ID:
                return "request_metric";
            case REQUEST_DATA_METRIC_ID_byID:
            case REQUEST_DATA_METRIC_ID:
                return "request_data_metric";
            case FAILED_RESOURCE_SYNC_ID_byID:
            case FAILED_RESOURCE_SYNC_ID:
                return "failed_resource_sync";
            case USER_TERMINAL_ID_byID:
            case USER_TERMINAL_ID:
                // The terminal codes read and write the terminal table.
                return "terminal";
            case USER_ID_byID:
            case USER_ID:
                return "user";
            case USER_PREFERENCE_ID_byID:
            case USER_PREFERENCE_ID:
                return "user_preference";
            case VBUS_DATA_ID_byID:
            case VBUS_DATA_ID:
                return "vbus_data";
            case WEB_PAGE_CACHE_ID_byID:
            case WEB_PAGE_CACHE_ID:
                return "web_page_cache";
            case WORKORDER_byID:
            case WORKORDER:
                return "workorder";
            case WORKORDER_FIELD:
                return "workorder_field";
            case WORKORDER_CHECK_byID:
            case WORKORDER_CHECK:
                return "workorder_check";
            case MEDIA_WORKORDER_byID:
            case MEDIA_WORKORDER:
                return "media_workorder";
            // Join codes and NO_MATCH land here.
            default:
                return null;
        }
    }
}
