package com.solnonia.vtlib.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Provides constants for the VT content provider
 */
public final class ProviderContract {

    /**
     * Must stay above `authority`. Static fields initialize in textual order and `loadAuthority`
     * is an instance method, so swapping the two declarations would call it on a null reference
     * and abort class initialization. Initializing this class does not initialize any nested
     * contract. Each nested contract initializes later, on first use, and reads this field then.
     */
    public static final ProviderContract instance = new ProviderContract();

    /**
     * Resolved once per class loading. It is not a compile-time constant, so other classes read
     * the runtime value rather than an inlined literal, and it cannot be used as an annotation
     * value or a switch label. Every CONTENT_URI in the nested contracts is built from it through
     * `instance.getAuthority()`.
     */
    public final static String authority = instance.loadAuthority();

    /**
     * Holds the same String reference as `authority`. It must stay below that field, because
     * reading a static field that has not yet been assigned during class initialization yields
     * null.
     */
    public static final String CONTENT_AUTHORITY = authority;

    /**
     * Assigned after `instance` and `authority` are set up, so any code run from those earlier
     * initializers would still see null here. It is private, non-final and never reassigned in
     * this class, so `getDoNotNotify` returns the string "doNotNotify".
     */
    private static String doNotNotifyValue = "doNotNotify";

    /**
     * Instance accessor for the static value. Every nested contract calls it on `instance` while
     * building its URIs, so all of them share the authority fixed during this class's
     * initialization.
     */
    public final String getAuthority() {
        return authority;
    }

    /**
     * Reached through the singleton, the same way as `getAuthority`, so callers read the private
     * static string without direct access to the field.
     */
    public final String getDoNotNotify() {
        return doNotNotifyValue;
    }

    /**
     * Private, so `instance` stays the only object of this class. It sets no state, and
     * `loadAuthority` reads none.
     */
    private ProviderContract() {
    }

    // Uses the authority from VtProviderAuthority when that class is present, else the default one
    private final String loadAuthority() {

        String authority = "com.solnonia.vtlib.provider.v1";

        try {

            // Uses the class loader that loaded VtProvider, so the lookup succeeds only where that
            // loader can see the named class. Neither the class literal nor `loadClass` runs a
            // static initializer. If the class is absent, ClassNotFoundException leaves the
            // default in place.
            Class c = VtProvider.class.getClassLoader().loadClass("com.solnonia.vtlib.provider.VtProviderAuthority");
            // `getDeclaredField` finds a field of any visibility declared on that class itself,
            // but not an inherited one. A missing name throws NoSuchFieldException and keeps the
            // default.
            java.lang.reflect.Field authorityField = c.getDeclaredField("CONTENT_AUTHORITY");

            // A null receiver reads a static field, and the read initializes the looked-up class
            // first if needed. `setAccessible` is never called, so a private field makes this
            // throw IllegalAccessException, and the default authority is kept.
            Object o = authorityField.get(null);

            // `toString` lets a field of any type supply the authority. For a String field it
            // returns the same text.
            authority = o.toString();

        } catch (NoSuchFieldException ignore) {
        } catch (ClassNotFoundException ignore) {
        } catch (IllegalArgumentException ignore) {
        } catch (IllegalAccessException ignore) {
        }

        // Called only from the initializer of the static `authority` field, so this result is
        // computed once per class loading, and every URI built afterwards depends on it.
        return authority;
    }

    /**
     * Shared base of every table contract below. Extending BaseColumns gives each implementor the
     * `_ID` constant "_id", which opens every column list, and `_COUNT`. The interface adds
     * DEFAULT_ORDER on top of those.
     */
    public interface DvirSortOrder extends BaseColumns {

        /**
         * Holds the default ordering text. Its constructor is private and its only object is
         * INSTANCE, which is reached publicly through DEFAULT_ORDER.
         */
        public static final class Default {
            /**
             * Has no access modifier, so it is package-private. Code outside this package reaches
             * the same object through DEFAULT_ORDER.
             */
            static final Default INSTANCE;

            /**
             * Static, so every holder of INSTANCE reads the same single value through `getOrder`.
             */
            private static String order;

            static {
                // Assigned both before and after INSTANCE is built. The constructor reads nothing,
                // so the end state is "_id ASC" either way, which sorts ascending on the
                // BaseColumns `_ID` column.
                order = "_id ASC";
                INSTANCE = new Default();
                order = "_id ASC";
            }

            private Default() {
            }

            /**
             * The returned text has the form of one SQL ORDER BY term, without the ORDER BY
             * keyword itself.
             */
            public final String getOrder() {
                return order;
            }
        }

        /**
         * Interface fields are implicitly public static final, so every implementing contract
         * exposes this name, for example AssetContract.DEFAULT_ORDER. Reading it that way
         * initializes only DvirSortOrder, the type that declares it, and not the contract class.
         */
        public static final Default DEFAULT_ORDER = Default.INSTANCE;

    }

    /**
     * Contract for the account_property table. It is abstract and never instantiated. It only
     * carries static URIs and column names, plus the `_ID` and DEFAULT_ORDER it inherits.
     */
    public static abstract class AccountPropertyContract implements
            DvirSortOrder {

        /**
         * Forwarding object. Its instance methods read the outer static fields at call time, so
         * code holding INSTANCE or Companion sees the same values as the static getters.
         */
        public static final class AccountPropertyUris {
            private AccountPropertyUris() {
            }

            public final Uri getUri() {
                return AccountPropertyContract.getUri();
            }

            /**
             * Returns the same URI as `getUri`, so the two names are interchangeable.
             */
            public final Uri getContentUri() {
                return AccountPropertyContract.getUri();
            }

            /**
             * The outer getter returns a raw Set. This method hands back that same object as
             * Set<String> through an unchecked conversion.
             */
            public final Set<String> getColumns() {
                return AccountPropertyContract.getColumns();
            }
        }

        /**
         * Created at the start of AccountPropertyContract's static initialization, before
         * CONTENT_URI is assigned. That causes no problem, because the forwarding methods read the
         * static fields only when they are called.
         */
        public static final AccountPropertyUris INSTANCE = new AccountPropertyUris();

        /**
         * The same object as INSTANCE under a second name, for callers that look up a member
         * called Companion.
         */
        public static final AccountPropertyUris Companion = INSTANCE;

        /**
         * A compile-time constant, so its text is inlined into the URI expression. The path
         * becomes the single segment account_property.
         */
        private static final String TABLE_NAME = "account_property";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        /**
         * Assigned once, in the static block below, and read only through `getColumns` and the
         * wrapper.
         */
        private static Set<String> columns;

        static {
            // This local array shadows the field of the same name. That is why the assignment
            // below qualifies the field with the class name: an unqualified `columns` there would
            // mean the array.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "name",
                    "value",
            };

            // Kotlin's `setOf` copies the array into a set that iterates in the listed order and
            // drops duplicates. Here that gives six names, beginning with "_id".
            AccountPropertyContract.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Uri getContentUri() {
            return CONTENT_URI;
        }

        /**
         * Raw return type: a caller using it directly gets elements typed as Object and must cast,
         * while the wrapper's method returns Set<String>.
         */
        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for the asset table plus three more URIs: an asset_to_form path and an
     * asset_visibility_set path, both top level, and a join path nested under asset.
     */
    public static abstract class AssetContract implements
            DvirSortOrder {

        /**
         * Forwards to all four URI getters and to the column set. Apart from the static getters,
         * it is the only way to reach the three private URIs.
         */
        public static final class AssetUris {
            private AssetUris() {
            }

            public final Uri getUri() {
                return AssetContract.getUri();
            }

            public final Uri getAssetToFormUri() {
                return AssetContract.getAssetToFormUri();
            }

            public final Uri getVisibilitySetUri() {
                return AssetContract.getVisibilitySetUri();
            }

            public final Uri getJoinVisibilitySetsUri() {
                return AssetContract.getJoinVisibilitySetsUri();
            }

            public final Set<String> getColumns() {
                return AssetContract.getColumns();
            }
        }

        /**
         * The only wrapper object for asset. Unlike account_property, this contract has no
         * Companion alias.
         */
        public static final AssetUris INSTANCE = new AssetUris();

        private static final String TABLE_NAME = "asset";
        /**
         * Like TABLE_NAME, these are compile-time constants, and each names its own first path
         * segment.
         */
        private static final String ASSET_TO_FORM_TABLE_NAME = "asset_to_form";
        private static final String ASSET_VISIBILITY_SET_TABLE_NAME = "asset_visibility_set";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);
        private static final Uri CONTENT_URI_ASSET_TO_FORM = Uri.parse("content://" + instance.getAuthority() + "/" + ASSET_TO_FORM_TABLE_NAME);
        /**
         * Also a top-level path, asset_visibility_set, so its first path segment differs from
         * CONTENT_URI's.
         */
        private static final Uri CONTENT_URI_ASSET_VISIBILITY_SET = Uri.parse("content://" + instance.getAuthority() + "/" + ASSET_VISIBILITY_SET_TABLE_NAME);

        /**
         * The only asset URI with two path segments. `Uri.getPathSegments()` yields asset and then
         * asset_join_visibility_sets, so its first segment equals CONTENT_URI's single one.
         */
        private static final Uri CONTENT_URI_JOIN_VISIBILITY_SETS = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME + "/" + "asset_join_visibility_sets");

        private static Set<String> columns;

        static {
            // The last entry is an SQL aggregate aliased count, not a plain column name. Used as a
            // projection entry in a SQLite query, it produces a result column named count.
            String[] columns = {
                    _ID,
                    "version_num",
                    "server_id",
                    "last_mod_date",
                    "rest_state",
                    "asset_type",
                    "deactivated_at",
                    "deleted_at",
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
                    "firmware_version",
                    "gps_source",
                    "home_terminal_id",
                    "license_plate",
                    "license_plate_state",
                    "name",
                    "odometer_offset_km",
                    "regulation_mode",
                    "vbus_connection_required",
                    "use_gps_odometer",
                    "use_manual_engine_hours",
                    "vin",
                    "count(*) as count"
            };

            AssetContract.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        /**
         * Must stay textually after CONTENT_URI. Static fields initialize in order, and
         * CONTENT_URI is not a constant expression, so reading it from an earlier position would
         * copy null.
         */
        public static final Uri contentUri = CONTENT_URI;

        /**
         * Returns the asset_to_form URI. This contract keeps no column set for that path.
         */
        public static Uri getAssetToFormUri() {
            return CONTENT_URI_ASSET_TO_FORM;
        }

        public static Uri getVisibilitySetUri() {
            return CONTENT_URI_ASSET_VISIBILITY_SET;
        }

        public static Uri getJoinVisibilitySetsUri() {
            return CONTENT_URI_JOIN_VISIBILITY_SETS;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for asset_status. It has the same shape as account_property, with one URI and an
     * eleven-name column set.
     */
    public static abstract class AssetStatusContract implements
            DvirSortOrder {

        public static final class AssetStatusUris {
            private AssetStatusUris() {
            }

            public final Uri getUri() {
                return AssetStatusContract.getUri();
            }

            public final Set<String> getColumns() {
                return AssetStatusContract.getColumns();
            }
        }

        /**
         * Single forwarding object, with no Companion alias.
         */
        public static final AssetStatusUris INSTANCE = new AssetStatusUris();

        private static final String TABLE_NAME = "asset_status";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // Every entry is a plain name with no aggregate alias, so a projection made from this
            // set returns no count column.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "asset_id",
                    "event_time",
                    "latitude",
                    "longitude",
                    "total_engine_hours",
                    "total_odometer_km",
                    "user_id"
            };

            AssetStatusContract.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for device_manager_connection_status. ConnectivityStatusEntryTable at the end of
     * the file holds the same CONTENT_URI object.
     */
    public static abstract class DeviceManagerConnectionStatusContract implements
            DvirSortOrder {

        public static final class DeviceManagerConnectionStatusUris {
            private DeviceManagerConnectionStatusUris() {
            }

            public final Uri getUri() {
                return DeviceManagerConnectionStatusContract.getUri();
            }

            public final Set<String> getColumns() {
                return DeviceManagerConnectionStatusContract.getColumns();
            }
        }

        public static final DeviceManagerConnectionStatusUris INSTANCE = new DeviceManagerConnectionStatusUris();

        private static final String TABLE_NAME = "device_manager_connection_status";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // Five names. Unlike most sets here, it has none of last_mod_date, rest_state or
            // server_id.
            String[] columns = {
                    _ID,
                    "user_id",
                    "begin_timestamp",
                    "end_timestamp",
                    "connection_status"
            };

            DeviceManagerConnectionStatusContract.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for the workorder table plus a top-level workorder_field path, which is reached
     * through `getFieldUri`.
     */
    public static abstract class WorkOrderContract implements
            DvirSortOrder {

        public static final class WorkOrderUris {
            private WorkOrderUris() {
            }

            public final Uri getUri() {
                return WorkOrderContract.getUri();
            }

            public final Uri getFieldUri() {
                return WorkOrderContract.getFieldUri();
            }

            public final Set<String> getColumns() {
                return WorkOrderContract.getColumns();
            }
        }

        public static final WorkOrderUris INSTANCE = new WorkOrderUris();

        private static final String TABLE_NAME = "workorder";
        private static final String FIELD_TABLE_NAME = "workorder_field";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        // instance.getAuthority() + / + FIELD_TABLE_NAME
        private static final Uri FIELD_CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + FIELD_TABLE_NAME);


        private static Set<String> columns;

        static {
            // Sixteen plain names, ending in view_timestamp, with no aggregate alias.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "actual_start_time",
                    "actual_stop_time",
                    "complete_time",
                    "comment",
                    "description",
                    "jobsite_id",
                    "requested_start_time",
                    "signature_filename",
                    "total_time_worked",
                    "user_id",
                    "version_num",
                    "view_timestamp"
            };

            WorkOrderContract.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }


        /**
         * Returns the workorder_field URI. This contract keeps no column set for it; `getColumns`
         * covers only workorder.
         */
        public static Uri getFieldUri() {
            return FIELD_CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * The naming is reversed here: the outer abstract class carries the Table suffix and the
     * forwarding wrapper carries Contract. Both behave like the other pairs.
     */
    public static abstract class WorkOrderCheckInOutTable implements DvirSortOrder {

        public static final class WorkOrderCheckInOutContract {
            private WorkOrderCheckInOutContract() {
            }

            public final Uri getUri() {
                return WorkOrderCheckInOutTable.getUri();
            }

            public final Set<String> getColumns() {
                return WorkOrderCheckInOutTable.getColumns();
            }
        }

        public static final WorkOrderCheckInOutContract INSTANCE = new WorkOrderCheckInOutContract();

        private static final String TABLE_NAME = "workorder_check";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // Five names with no server_id or rest_state. The row's workorder is named by
            // workorder_id.
            String[] columns = {
                    _ID,
                    "check_in",
                    "check_out",
                    "user_email",
                    "workorder_id"
            };

            WorkOrderCheckInOutTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for the media_workorder path, using the same reversed Table and Contract naming.
     */
    public static abstract class WorkOrderMediaTable implements DvirSortOrder {

        public static final class WorkOrderMediaContract {
            private WorkOrderMediaContract() {
            }

            public final Uri getUri() {
                return WorkOrderMediaTable.getUri();
            }

            public final Set<String> getColumns() {
                return WorkOrderMediaTable.getColumns();
            }
        }

        public static final WorkOrderMediaContract INSTANCE = new WorkOrderMediaContract();

        private static final String TABLE_NAME = "media_workorder";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // Seven entries, ending in the count aggregate alias. The dvir_signature,
            // dvir_point_to_media, dvir_form_media_map and media_driver_daily_document sets list
            // the same seven entries.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "absolute_path",
                    "model_reference_id",
                    "count(*) as count"
            };

            WorkOrderMediaTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for user_preference. UserPreference at the end of the file holds the same
     * CONTENT_URI object.
     */
    public static abstract class UserPreferenceContract implements DvirSortOrder {

        public static final class UserPreferenceUris {
            private UserPreferenceUris() {
            }

            public final Uri getUri() {
                return UserPreferenceContract.getUri();
            }

            public final Set<String> getColumns() {
                return UserPreferenceContract.getColumns();
            }
        }

        public static final UserPreferenceUris INSTANCE = new UserPreferenceUris();

        private static final String TABLE_NAME = "user_preference";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // Eight plain names. The stored value's column is string_val, which sits beside
            // pref_type and key.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "key",
                    "pref_type",
                    "user_id",
                    "string_val"
            };

            UserPreferenceContract.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for the driver_calc table, with one URI and a ten-name column set.
     */
    public static abstract class DriverCalcTable implements DvirSortOrder {

        public static final class DriverCalcUris {
            private DriverCalcUris() {
            }

            public final Uri getUri() {
                return DriverCalcTable.getUri();
            }

            public final Set<String> getColumns() {
                return DriverCalcTable.getColumns();
            }
        }

        public static final DriverCalcUris INSTANCE = new DriverCalcUris();

        private static final String TABLE_NAME = "driver_calc";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // The three reset timestamps come before last_mod_date here. Because `setOf` keeps the
            // listed order, iteration yields them in this order too.
            String[] columns = {
                    _ID,
                    "break_reset_timestamp",
                    "cycle_reset_timestamp",
                    "shift_reset_timestamp",
                    "last_mod_date",
                    "rest_state",
                    "driver_history_id",
                    "server_id",
                    "user_id",
                    "violations"
            };

            DriverCalcTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for driver_daily plus a top-level daily_field path. It is the only contract whose
     * wrapper is reachable under three names: INSTANCE, Companion and DailyLogs.Companion.
     */
    public static abstract class DriverDailyContract implements DvirSortOrder {

        public static final class DriverDailyUris {
            private DriverDailyUris() {
            }

            public final Uri getUri() {
                return DriverDailyContract.getUri();
            }

            /**
             * Both this method and `getUri` return CONTENT_URI.
             */
            public final Uri getContentUri() {
                return DriverDailyContract.getUri();
            }

            public final Uri getFieldUri() {
                return DriverDailyContract.getFieldUri();
            }

            public final Set<String> getColumns() {
                return DriverDailyContract.getColumns();
            }
        }

        public static final DriverDailyUris INSTANCE = new DriverDailyUris();

        /**
         * The same object as INSTANCE. DailyLogs.Companion at the end of the file refers to it as
         * well.
         */
        public static final DriverDailyUris Companion = INSTANCE;

        private static final String TABLE_NAME = "driver_daily";
        /**
         * The field path is named daily_field, not driver_daily_field, so the two URIs share no
         * path prefix.
         */
        private static final String FIELD_NAME = "daily_field";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);
        private static final Uri CONTENT_URI_FIELD = Uri.parse("content://" + instance.getAuthority() + "/" + FIELD_NAME);

        private static Set<String> columns;

        static {
            // Holds both current-value names and history names, such as co_drivers next to
            // co_driver_history. All of them are plain names with no aggregate alias.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "user_id",
                    "version_num",
                    "android_os_version",
                    "android_software_version",
                    "cargo",
                    "carrier",
                    "carrier_us_dot_num",
                    "certified",
                    "co_drivers",
                    "co_driver_history",
                    "cycle_ca",
                    "cycle_usa",
                    "driver_name",
                    "exceptions",
                    "exception_remarks",
                    "time_zone",
                    "home_terminal_address",
                    "ios_os_version",
                    "ios_software_version",
                    "log_date",
                    "main_office_address",
                    "pdf_token",
                    "shipping_docs_manifest_no",
                    "shipping_docs_shipper_commodity",
                    "trailers_attached",
                    "trailer_history",
                    "vehicle_selected",
                    "vehicle_history",
                    "username",
                    "total_driving_hours",
                    "total_on_duty_nd_hours",
                    "total_off_duty_hours",
                    "total_sleeper_hours",
                    "total_waiting_well_site"
            };

            DriverDailyContract.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        /**
         * The same ordering rule as AssetContract.contentUri applies: this field must follow
         * CONTENT_URI, or it would hold null.
         */
        public static final Uri contentUri = CONTENT_URI;

        public static Uri getContentUri() {
            return CONTENT_URI;
        }

        public static Uri getFieldUri() {
            return CONTENT_URI_FIELD;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for driver_status, with one URI and its column set.
     */
    public static abstract class DriverStatusContract implements DvirSortOrder {

        public static final class DriverStatusUris {
            private DriverStatusUris() {
            }

            public final Uri getUri() {
                return DriverStatusContract.getUri();
            }

            public final Set<String> getColumns() {
                return DriverStatusContract.getColumns();
            }
        }

        public static final DriverStatusUris INSTANCE = new DriverStatusUris();

        private static final String TABLE_NAME = "driver_status";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // The aggregate alias is second here rather than last. Since `setOf` keeps the listed
            // order, iteration yields "_id" and then the count expression.
            String[] columns = {
                    _ID,
                    "count(*) as count",
                    "user_id",
                    "account_server_id",
                    "asset_id",
                    "available_break",
                    "available_cycle",
                    "available_drive",
                    "available_shift",
                    "engine_hours",
                    "event_time",
                    "event_type",
                    "fuel_level",
                    "gain_time_how_much",
                    "gain_time_how_much_next_day",
                    "gain_time_when",
                    "gain_time_which",
                    "gps_source",
                    "heading",
                    "latitude",
                    "location",
                    "longitude",
                    "mobile_os_version",
                    "next_violation",
                    "next_violation_timestamp",
                    "odometer_km",
                    "software_version",
                    "speed_kph",
                    "vbus_connected",
                    "vehicle_power_on"
            };

            DriverStatusContract.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for driver_history. DriverHistory at the end of the file returns this URI through
     * `getContentUri`.
     */
    public static abstract class DriverHistoryContract implements DvirSortOrder {

        /**
         * Its name ends in the singular Uri, unlike the other wrappers, but it forwards the same
         * way.
         */
        public static final class DriverHistoryUri {
            private DriverHistoryUri() {
            }

            public final Uri getUri() {
                return DriverHistoryContract.getUri();
            }

            public final Set<String> getColumns() {
                return DriverHistoryContract.getColumns();
            }
        }

        public static final DriverHistoryUri INSTANCE = new DriverHistoryUri();

        private static final String TABLE_NAME = "driver_history";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // Includes uuid and related_uuid, plus valid_begin_time and valid_end_time, all as
            // plain names, and ends with the count aggregate alias.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "version_num",
                    "auto_event_end_timestamp",
                    "asset_id",
                    "certification_count",
                    "certification_date",
                    "data_check",
                    "diagnostic_indicator",
                    "distance_last_gps_km",
                    "edit_reason_code",
                    "engine_hours",
                    "event_sequence_identifier",
                    "event_time",
                    "event_type",
                    "state",
                    "location",
                    "latitude",
                    "longitude",
                    "malfunction_indicator",
                    "note",
                    "odometer_km",
                    "odometer_source",
                    "record_origin",
                    "record_status",
                    "regulation_mode",
                    "related_uuid",
                    "shipping_docs_manifest_no",
                    "speed_kph",
                    "trailer_numbers",
                    "user_id",
                    "username",
                    "vin",
                    "use_cycle_reset",
                    "change_requested_by",
                    "change_requested_by_name",
                    "deleted_at",
                    "driver_edit",
                    "uuid",
                    "valid_begin_time",
                    "valid_end_time",
                    "count(*) as count"
            };

            DriverHistoryContract.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for vbus_data, with the reversed naming where the wrapper carries the Contract
     * suffix.
     */
    public static abstract class VbusDataTable implements DvirSortOrder {

        public static final class VbusDataContract {
            private VbusDataContract() {
            }

            public final Uri getUri() {
                return VbusDataTable.getUri();
            }

            public final Set<String> getColumns() {
                return VbusDataTable.getColumns();
            }
        }

        public static final VbusDataContract INSTANCE = new VbusDataContract();

        private static final String TABLE_NAME = "vbus_data";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // last_mod_date and rest_state sit mid-list rather than right after `_ID`. Position
            // changes only iteration order, not membership.
            String[] columns = {
                    _ID,
                    "asset_id",
                    "driver_history_id",
                    "engine_coolant_temp",
                    "engine_oil_pressure",
                    "engine_speed_rpm",
                    "engine_total_hours",
                    "fuel_rate",
                    "fuel_economy",
                    "fuel_total_used",
                    "last_mod_date",
                    "high_res_odometer",
                    "ignition",
                    "latitude",
                    "longitude",
                    "rest_state",
                    "odometer",
                    "parking_brake",
                    "pto_status",
                    "seat_belt",
                    "server_id",
                    "throttle",
                    "timestamp",
                    "trip_odometer",
                    "trans_current_gear",
                    "user_id",
                    "vehicle_speed",
                    "vin"
            };

            VbusDataTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for the terminal table, with one URI and an eighteen-name column set.
     */
    public static abstract class TerminalTable implements DvirSortOrder {

        public static final class TerminalUris {
            private TerminalUris() {
            }

            public final Uri getUri() {
                return TerminalTable.getUri();
            }

            public final Set<String> getColumns() {
                return TerminalTable.getColumns();
            }
        }

        public static final TerminalUris INSTANCE = new TerminalUris();

        private static final String TABLE_NAME = "terminal";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // Address parts are separate names (street, city, state, postal_code, country),
            // together with time_zone and start_time_of_day.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "city",
                    "country",
                    "deleted_at",
                    "latitude",
                    "longitude",
                    "main_office",
                    "name",
                    "phone_number",
                    "postal_code",
                    "start_time_of_day",
                    "state",
                    "street",
                    "terminal_code",
                    "time_zone"
            };

            TerminalTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for the user table. Two distinct classes are named UserUris: this one has an
     * instance `getUri`, and PermissionsTable.UserUris has a static one. Both return this
     * CONTENT_URI.
     */
    public static abstract class UserTable implements DvirSortOrder {

        public static final class UserUris {
            private UserUris() {
            }

            public final Uri getUri() {
                return UserTable.getUri();
            }

            public final Set<String> getColumns() {
                return UserTable.getColumns();
            }
        }

        public static final UserUris INSTANCE = new UserUris();

        private static final String TABLE_NAME = "user";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // permissions and enabled_features are each a single name in this set. This contract
            // does not split them into further names.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "active",
                    "deleted_at",
                    "email",
                    "enabled_features",
                    "first_name",
                    "home_terminal_id",
                    "last_name",
                    "permissions",
                    "suffix"
            };

            UserTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for dvir_form. Like asset and driver_daily, it also exposes the URI as a
     * `contentUri` field and through `getContentUri`.
     */
    public static abstract class DvirFormTable implements DvirSortOrder {

        public static final class DvirFormUris {
            private DvirFormUris() {
            }

            public final Uri getUri() {
                return DvirFormTable.getUri();
            }

            public final Set<String> getColumns() {
                return DvirFormTable.getColumns();
            }
        }

        public static final DvirFormUris INSTANCE = new DvirFormUris();

        private static final String TABLE_NAME = "dvir_form";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // The trailing comma after name is allowed in a Java array initializer and adds no
            // element, so the set has eleven names.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "user_id",
                    "version_num",
                    "equipment_id",
                    "deleted_at",
                    "description",
                    "is_template",
                    "name",
            };

            DvirFormTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        /**
         * Must follow CONTENT_URI for the same initialization-order reason as the other
         * `contentUri` fields.
         */
        public static final Uri contentUri = CONTENT_URI;

        public static Uri getContentUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for dvir_to_dvir_form, whose names pair dvir_id with dvir_form_id. Its wrapper
     * forwards only `getUri`.
     */
    public static abstract class DvirFormJoinTable implements DvirSortOrder {

        public static final class DvirFormJoinUris {
            private DvirFormJoinUris() {
            }

            public final Uri getUri() {
                return DvirFormJoinTable.getUri();
            }
        }

        public static final DvirFormJoinUris INSTANCE = new DvirFormJoinUris();

        private static final String TABLE_NAME = "dvir_to_dvir_form";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // The trailing comma again adds no element, leaving seven names.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "version_num",
                    "dvir_id",
                    "dvir_form_id",
            };

            DvirFormJoinTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

    }

    /**
     * Contract for failed_resource_sync, with one URI and a six-name set.
     */
    public static abstract class FailedResourceSyncTable implements DvirSortOrder {

        public static final class FailedResourceSyncUris {
            private FailedResourceSyncUris() {
            }

            public final Uri getUri() {
                return FailedResourceSyncTable.getUri();
            }

            public final Set<String> getColumns() {
                return FailedResourceSyncTable.getColumns();
            }
        }

        public static final FailedResourceSyncUris INSTANCE = new FailedResourceSyncUris();

        private static final String TABLE_NAME = "failed_resource_sync";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // None of last_mod_date, rest_state or server_id appears. The row names its object
            // through object_id, object_type and object_last_changed_date.
            String[] columns = {
                    _ID,
                    "absolute_path",
                    "num_non_io_failures",
                    "object_id",
                    "object_last_changed_date",
                    "object_type"
            };

            FailedResourceSyncTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for driver_daily_document. Do not confuse it with DriverDailyDocumentTable further
     * down, whose path is media_driver_daily_document.
     */
    public static abstract class DailyDocumentTable implements DvirSortOrder {

        public static final class DailyDocumentUris {
            private DailyDocumentUris() {
            }

            public final Uri getUri() {
                return DailyDocumentTable.getUri();
            }

            public final Set<String> getColumns() {
                return DailyDocumentTable.getColumns();
            }
        }

        public static final DailyDocumentUris INSTANCE = new DailyDocumentUris();

        private static final String TABLE_NAME = "driver_daily_document";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // Twenty plain names, covering both document fields and fuel fields such as liter,
            // cost and fuel_type.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "user_id",
                    "date_time",
                    "driver_daily_id",
                    "document_type",
                    "note",
                    "reference_number",
                    "version_num",
                    "address",
                    "asset_id",
                    "city",
                    "country",
                    "cost",
                    "fuel_type",
                    "liter",
                    "odometer_km",
                    "state"
            };

            DailyDocumentTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for web_page_cache, with the reversed naming where the wrapper carries the Contract
     * suffix.
     */
    public static abstract class WebPageCacheTable implements DvirSortOrder {

        public static final class WebPageCacheContract {
            private WebPageCacheContract() {
            }

            public final Uri getUri() {
                return WebPageCacheTable.getUri();
            }

            public final Set<String> getColumns() {
                return WebPageCacheTable.getColumns();
            }
        }

        public static final WebPageCacheContract INSTANCE = new WebPageCacheContract();

        private static final String TABLE_NAME = "web_page_cache";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // Four names: the URL and two timestamps, with no server_id.
            String[] columns = {
                    _ID,
                    "cache_url",
                    "cache_timestamp",
                    "cache_expiration_timestamp"
            };

            WebPageCacheTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for dvir plus a join path nested under it. DvirTable at the end of the file holds
     * the same CONTENT_URI object.
     */
    public static abstract class DvirContract implements DvirSortOrder {

        public static final class DvirUris {
            private DvirUris() {
            }

            public final Uri getUri() {
                return DvirContract.getUri();
            }

            public final Uri getJoinDvirFormsUri() {
                return DvirContract.getJoinDvirFormsUri();
            }

            public final Set<String> getColumns() {
                return DvirContract.getColumns();
            }
        }

        public static final DvirUris INSTANCE = new DvirUris();

        private static final String TABLE_NAME = "dvir";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static final Uri DVIR_JOIN_DVIR_FORMS_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME + "/" + "dvir_join_dvir_forms");

        private static Set<String> columns;

        static {
            // Eighteen plain names with no aggregate alias, so the listed order runs from "_id" to
            // status.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "user_id",
                    "version_num",
                    "account_id",
                    "general_comments",
                    "condition",
                    "certify_message",
                    "end_time",
                    "inspection_type",
                    "inspector_type",
                    "location",
                    "odometer_km",
                    "signature_filename",
                    "start_time",
                    "status"
            };

            DvirContract.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Uri getJoinDvirFormsUri() {
            return DVIR_JOIN_DVIR_FORMS_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for dvir_signature, whose column set has the shared seven-entry media shape.
     */
    public static abstract class DvirSignatureTable implements DvirSortOrder {

        public static final class DvirSignatureUris {
            private DvirSignatureUris() {
            }

            public final Uri getUri() {
                return DvirSignatureTable.getUri();
            }

            public final Set<String> getColumns() {
                return DvirSignatureTable.getColumns();
            }
        }

        public static final DvirSignatureUris INSTANCE = new DvirSignatureUris();

        private static final String TABLE_NAME = "dvir_signature";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "absolute_path",
                    "model_reference_id",
                    "count(*) as count"
            };

            DvirSignatureTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for dvir_area, with one URI and a nine-name set.
     */
    public static abstract class DvirAreaTable implements DvirSortOrder {

        public static final class DvirAreaUris {
            private DvirAreaUris() {
            }

            public final Uri getUri() {
                return DvirAreaTable.getUri();
            }

            public final Set<String> getColumns() {
                return DvirAreaTable.getColumns();
            }
        }

        public static final DvirAreaUris INSTANCE = new DvirAreaUris();

        private static final String TABLE_NAME = "dvir_area";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // Holds dvir_form_id and media_id as plain names, along with order_index.
            String[] columns = {
                    _ID,
                    "version_num",
                    "server_id",
                    "last_mod_date",
                    "rest_state",
                    "dvir_form_id",
                    "order_index",
                    "media_id",
                    "name"
            };

            DvirAreaTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for dvir_point plus a dvir_point_joins path nested under it. Its wrapper is also
     * aliased as Companion.
     */
    public static abstract class DvirPointTable implements DvirSortOrder {

        public static final class DvirPointUris {
            private DvirPointUris() {
            }

            public final Uri getUri() {
                return DvirPointTable.getUri();
            }

            public final Uri getJoinsUri() {
                return DvirPointTable.getJoinsUri();
            }

            public final Set<String> getColumns() {
                return DvirPointTable.getColumns();
            }
        }

        public static final DvirPointUris INSTANCE = new DvirPointUris();

        /**
         * The same object as INSTANCE under a second name, as in account_property and
         * driver_daily.
         */
        public static final DvirPointUris Companion = INSTANCE;

        private static final String TABLE_NAME = "dvir_point";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        /**
         * Path segments are dvir_point and then dvir_point_joins, so the first segment matches
         * CONTENT_URI's.
         */
        private static final Uri CONTENT_URI_JOINS = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME + "/" + "dvir_point_joins");

        private static Set<String> columns;

        static {
            // Sixteen plain names, including area_id and the repair fields, with no aggregate
            // alias.
            String[] columns = {
                    _ID,
                    "version_num",
                    "server_id",
                    "last_mod_date",
                    "rest_state",
                    "area_id",
                    "comment",
                    "type",
                    "name",
                    "order_index",
                    "repair_comment",
                    "repair_order_number",
                    "repaired",
                    "severity",
                    "timestamp",
                    "value"
            };

            DvirPointTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Uri getJoinsUri() {
            return CONTENT_URI_JOINS;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for dvir_point_to_media, with the shared seven-entry media column shape.
     */
    public static abstract class DvirPointMediaTable implements DvirSortOrder {

        public static final class DvirPointMediaUris {
            private DvirPointMediaUris() {
            }

            public final Uri getUri() {
                return DvirPointMediaTable.getUri();
            }

            public final Set<String> getColumns() {
                return DvirPointMediaTable.getColumns();
            }
        }

        public static final DvirPointMediaUris INSTANCE = new DvirPointMediaUris();

        private static final String TABLE_NAME = "dvir_point_to_media";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "absolute_path",
                    "model_reference_id",
                    "count(*) as count"
            };

            DvirPointMediaTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for the "dvir_media" table, the media that DVIR areas point at through media_id.
     */
    public static abstract class DvirMediaTable implements DvirSortOrder {

        /**
         * This contract has no forwarding wrapper object, so callers use the static getters or
         * CONTENT_URI directly.
         */
        private static final String TABLE_NAME = "dvir_media";

        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        /**
         * Built inline rather than in a static block, so no local array shadows the field and the
         * field can be final. Nine names, with no aggregate alias.
         */
        private static final Set<String> columns = SetsKt.setOf(_ID, "version_num", "server_id", "last_mod_date",
                "rest_state", "account_id", "filename", "media", "name");

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for dvir_form_media_map, with the shared seven-entry media column shape.
     */
    public static abstract class DvirFormMediaTable implements DvirSortOrder {

        public static final class DvirFormMediaUris {
            private DvirFormMediaUris() {
            }

            public final Uri getUri() {
                return DvirFormMediaTable.getUri();
            }

            public final Set<String> getColumns() {
                return DvirFormMediaTable.getColumns();
            }
        }

        public static final DvirFormMediaUris INSTANCE = new DvirFormMediaUris();

        private static final String TABLE_NAME = "dvir_form_media_map";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "absolute_path",
                    "model_reference_id",
                    "count(*) as count"
            };

            DvirFormMediaTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        /**
         * Declared after CONTENT_URI for the same initialization-order reason, so it holds the
         * same non-null object.
         */
        public static final Uri contentUri = CONTENT_URI;

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * The path is media_driver_daily_document, not DailyDocumentTable's driver_daily_document. Its
     * column set is the shared media shape used by media_workorder.
     */
    public static abstract class DriverDailyDocumentTable implements DvirSortOrder {

        public static final class DriverDailyDocumentUris {
            private DriverDailyDocumentUris() {
            }

            public final Uri getUri() {
                return DriverDailyDocumentTable.getUri();
            }

            public final Set<String> getColumns() {
                return DriverDailyDocumentTable.getColumns();
            }
        }

        public static final DriverDailyDocumentUris INSTANCE = new DriverDailyDocumentUris();

        private static final String TABLE_NAME = "media_driver_daily_document";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "absolute_path",
                    "model_reference_id",
                    "count(*) as count"
            };

            DriverDailyDocumentTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for logged_in_user. UserSession at the end of the file holds the same CONTENT_URI
     * object.
     */
    public static abstract class LoggedInUserTable implements DvirSortOrder {

        public static final class LoggedInUserUris {
            private LoggedInUserUris() {
            }

            public final Uri getUri() {
                return LoggedInUserTable.getUri();
            }

            public final Set<String> getColumns() {
                return LoggedInUserTable.getColumns();
            }
        }

        public static final LoggedInUserUris INSTANCE = new LoggedInUserUris();

        private static final String TABLE_NAME = "logged_in_user";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // The trailing comma after the aggregate adds no element, so the set has five entries.
            String[] columns = {
                    _ID,
                    "email",
                    "is_primary",
                    "is_background_service",
                    "count(*) as count",
            };

            LoggedInUserTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for request_data_metric, with one URI and a nine-name set.
     */
    public static abstract class RequestDataMetricContract implements DvirSortOrder {

        public static final class RequestDataMetricUris {
            private RequestDataMetricUris() {
            }

            public final Uri getUri() {
                return RequestDataMetricContract.getUri();
            }

            public final Set<String> getColumns() {
                return RequestDataMetricContract.getColumns();
            }
        }

        public static final RequestDataMetricUris INSTANCE = new RequestDataMetricUris();

        private static final String TABLE_NAME = "request_data_metric";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // Uses the name user rather than user_id, unlike request_metric. It also holds plain
            // and compressed lengths for both the request and the response.
            String[] columns = {
                    _ID,
                    "user",
                    "start_timestamp",
                    "end_timestamp",
                    "request_length",
                    "compressed_request_length",
                    "response_length",
                    "compressed_response_length",
                    "url"
            };

            RequestDataMetricContract.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for eld_malfunction. AssetHistoryUris at the end of the file returns this same URI.
     */
    public static abstract class EldMalfunctionTable implements DvirSortOrder {

        public static final class EldMalfunctionUris {
            private EldMalfunctionUris() {
            }

            public final Uri getUri() {
                return EldMalfunctionTable.getUri();
            }

            public final Set<String> getColumns() {
                return EldMalfunctionTable.getColumns();
            }
        }

        public static final EldMalfunctionUris INSTANCE = new EldMalfunctionUris();

        private static final String TABLE_NAME = "eld_malfunction";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // Holds driver_history_uuid rather than a driver_history_id name, together with
            // begin_timestamp and end_timestamp.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "version_num",
                    "asset_id",
                    "begin_timestamp",
                    "description",
                    "driver_history_uuid",
                    "end_timestamp",
                    "event_type",
                    "user_id"
            };

            EldMalfunctionTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for jobsite plus a top-level jobsite_field path, reached through `getFieldUri`,
     * following the same pattern as workorder.
     */
    public static abstract class JobSiteContract implements DvirSortOrder {

        public static final class JobSiteUris {
            private JobSiteUris() {
            }

            public final Uri getUri() {
                return JobSiteContract.getUri();
            }

            public final Uri getFieldUri() {
                return JobSiteContract.getFieldUri();
            }

            public final Set<String> getColumns() {
                return JobSiteContract.getColumns();
            }
        }

        public static final JobSiteUris INSTANCE = new JobSiteUris();

        private static final String TABLE_NAME = "jobsite";
        private static final String FIELD_TABLE_NAME = "jobsite_field";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        // instance.getAuthority() + / + FIELD_TABLE_NAME
        private static final Uri FIELD_CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + FIELD_TABLE_NAME);

        private static Set<String> columns;

        static {
            // Sixteen plain names. full_address appears next to the separate street, city, state,
            // postal_code and country names.
            String[] columns = {
                    _ID,
                    "last_mod_date",
                    "rest_state",
                    "server_id",
                    "city",
                    "country",
                    "full_address",
                    "image",
                    "latitude",
                    "longitude",
                    "name",
                    "note",
                    "postal_code",
                    "state",
                    "street",
                    "version_num"
            };

            JobSiteContract.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        /**
         * Returns the jobsite_field URI. This contract keeps no column set for that path.
         */
        public static Uri getFieldUri() {
            return FIELD_CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Contract for request_metric, with one URI and a five-name set.
     */
    public static abstract class RequestMetricTable implements DvirSortOrder {

        public static final class RequestMetricUris {
            private RequestMetricUris() {
            }

            public final Uri getUri() {
                return RequestMetricTable.getUri();
            }

            public final Set<String> getColumns() {
                return RequestMetricTable.getColumns();
            }
        }

        public static final RequestMetricUris INSTANCE = new RequestMetricUris();

        private static final String TABLE_NAME = "request_metric";

        // instance.getAuthority() + / + TABLE_NAME
        public static final Uri CONTENT_URI = Uri.parse("content://" + instance.getAuthority() + "/" + TABLE_NAME);

        private static Set<String> columns;

        static {
            // No last_mod_date, rest_state or server_id appears here, only a timestamp, the object
            // type, user_id and request_method.
            String[] columns = {
                    _ID,
                    "timestamp",
                    "object_type",
                    "user_id",
                    "request_method"
            };

            RequestMetricTable.columns = SetsKt.setOf(columns);
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Set getColumns() {
            return columns;
        }

    }

    /**
     * Names that callers use for the tables above: each points at the contract that holds the
     * table. Permissions are the user table's `permissions` column, the user session is the
     * logged_in_user table, and asset history is the eld_malfunction table.
     */
    public static final class PermissionsTable {
        /**
         * Initializing PermissionsTable reads UserTable.CONTENT_URI, which first runs UserTable's
         * own static setup, including its column set.
         */
        public static final Uri contentUri = UserTable.CONTENT_URI;

        public static final class UserUris {
            /**
             * Static, unlike UserTable.UserUris.getUri, so it is called on the class as
             * PermissionsTable.UserUris.getUri().
             */
            public static Uri getUri() {
                return UserTable.getUri();
            }
        }
    }

    public static final class UserSession {
        /**
         * The same Uri object as LoggedInUserTable.CONTENT_URI, copied when UserSession
         * initializes.
         */
        public static final Uri contentUri = LoggedInUserTable.CONTENT_URI;
    }

    public static final class UserPreference {
        /**
         * The same object as UserPreferenceContract.CONTENT_URI. Reading it initializes that
         * contract first if needed.
         */
        public static final Uri contentUri = UserPreferenceContract.CONTENT_URI;
    }

    public static final class AccountProperty {
        /**
         * The same object as AccountPropertyContract.CONTENT_URI, which points at
         * account_property.
         */
        public static final Uri contentUri = AccountPropertyContract.CONTENT_URI;
    }

    public static final class DvirTable {
        /**
         * The same object as DvirContract.CONTENT_URI. The nested join path is not aliased here.
         */
        public static final Uri contentUri = DvirContract.CONTENT_URI;
    }

    public static final class DriverHistory {
        /**
         * A method rather than a field, so it reads the URI on each call. The value cannot change
         * once DriverHistoryContract has initialized.
         */
        public static Uri getContentUri() {
            return DriverHistoryContract.getUri();
        }
    }

    public static final class DailyLogs {
        /**
         * The same object as DriverDailyContract.INSTANCE and DriverDailyContract.Companion, so
         * `getFieldUri` and the rest are reachable from here.
         */
        public static final DriverDailyContract.DriverDailyUris Companion = DriverDailyContract.INSTANCE;
    }

    public static final class AssetHistoryUris {
        /**
         * Calling it initializes EldMalfunctionTable if needed, which also builds that contract's
         * column set.
         */
        public static Uri getUri() {
            return EldMalfunctionTable.getUri();
        }
    }

    public static final class ConnectivityStatusEntryTable {
        /**
         * The same object as the device_manager_connection_status URI. Reading it initializes
         * DeviceManagerConnectionStatusContract first if needed.
         */
        public static final Uri CONTENT_URI = DeviceManagerConnectionStatusContract.CONTENT_URI;
    }

}
