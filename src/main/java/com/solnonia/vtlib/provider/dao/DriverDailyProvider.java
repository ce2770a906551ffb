/*
 * Converts driver daily logs between database rows and IDriverDaily models, and builds the batch
 * operations that write them. Reading a row fills scalar columns first, then resolves id lists
 * into users and assets through two lookup helpers, then loads field values keyed by the daily's
 * id, and finally falls back to older name-based columns when the id lists came back empty.
 * Writing reverses this, joining relation ids into comma-separated text with the package's id
 * mapper functions. Inserts that collide with an existing row for the same user and date are
 * turned into updates of that row.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IFields;
import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.exceptions.VtSqlException;
import com.solnonia.vtlib.model.impl.DriverDaily;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.util.EnumUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The ModelContentDao overrides at the top only cast the generic model to IDriverDaily and
 * delegate, so passing any other model type fails with a ClassCastException.
 */
public final class DriverDailyProvider extends ModelContentDao {

    /**
     * Log tag used by the insert conflict path and the JSON fallback parsers.
     */
    private final String tag;
    private final Context context;
    /**
     * Resolves trailer and vehicle ids, and in the fallback path their names, into assets while a
     * row is being read.
     */
    private final AssetProvider assetCache;
    /**
     * Resolves co-driver ids, and in the fallback path display names, into users.
     */
    private final UserDbHelper userCache;

    public DriverDailyProvider(Context context) {
        // The base class is given the daily content URI and its column set, which the inherited
        // insert, update, find and query helpers use.
        super(context, ProviderContract.DriverDailyContract.getUri(), ProviderContract.DriverDailyContract.getColumns());

        this.context = context;

        this.tag = DriverDailyProvider.class.getSimpleName();

        assetCache = new AssetProvider(this.context);
        userCache = new UserDbHelper(this.context);
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return driverDailyToValues((IDriverDaily) model);
    }

    @Override
    public void addInsertOperation(List operations, IModel model) {

        addDriverDailyOperations(operations, (IDriverDaily) model);
    }

    @Override
    public void addOperation(List operations, IModel model, boolean applyDirtyFlag, boolean allowDeletes) {

        addDriverDailyOperations(operations, (IDriverDaily) model, applyDirtyFlag, allowDeletes);
    }

    @Override
    public Uri insert(IModel model) {
        return insertDriverDaily((IDriverDaily) model);
    }

    @Override
    public IModel fromCursor(Cursor cursor) {
        return cursorToDriverDaily(cursor);
    }

    /**
     * Order matters: the field map query needs the daily's id already on the model, and
     * restoreRelations runs last because it only fills lists that are still empty after the
     * id-based columns were read.
     */
    public IDriverDaily cursorToDriverDaily(Cursor cursor) {

        DriverDaily driverDaily = new DriverDaily();

        readCommonFields(cursor, driverDaily);

        driverDaily.setAndroidOsVersion(getStringOrNull(cursor, "android_os_version"));
        driverDaily.setAndroidSoftwareVersion(getStringOrNull(cursor, "android_software_version"));
        driverDaily.setCanOffDutyDeferral(getDateTimeOrNull(cursor, "can_off_duty_deferral"));

        int cargoColumnIndex = cursor.getColumnIndex("cargo");
        // A null column, or a null result from EnumUtils.getEnum for an unrecognised name, falls
        // back to Cargo.PROPERTY on the next line.
        Cargo cargo = cursor.isNull(cargoColumnIndex) ? null : (Cargo) EnumUtils.getEnum(Cargo.class, cursor.getString(cargoColumnIndex), null);
        driverDaily.setCargo(cargo == null ? Cargo.PROPERTY : cargo);

        String carrier = cursor.getString(cursor.getColumnIndex("carrier"));
        driverDaily.setCarrier(carrier);

        String trailerId = cursor.getString(cursor.getColumnIndex("carrier_us_dot_num"));
        driverDaily.setCarrierDotNumber(trailerId);

        driverDaily.setCertified(getBoolean(cursor, "certified", false));

        driverDaily.setCertifyTimestamp(getDateTimeOrNull(cursor, "certify_timestamp"));

        // Ids that userCache cannot find are dropped, so stored "12,15" with only user 12 cached
        // gives a one-element list; co_driver_history below is read the same way.
        Iterable<Long> coDriversIds = getLongListOrEmpty(cursor, "co_drivers");
        List<User> coDriver = new ArrayList<>();
        for (Iterator localIterator = coDriversIds.iterator(); localIterator.hasNext(); ) {
            long serverId = ((Number) localIterator.next()).longValue();
            User user = (User) userCache.findById(serverId);
            if (user != null) {
                coDriver.add(user);
            }
        }

        driverDaily.setCoDrivers((List)coDriver);

        Iterable<Long> coDriverHistoryIds = getLongListOrEmpty(cursor, "co_driver_history");
        List<User> coDriversHistory = new ArrayList<>();
        for (Iterator localIterator = coDriverHistoryIds.iterator(); localIterator.hasNext(); ) {
            long serverId = ((Number) localIterator.next()).longValue();
            User user = (User) userCache.findById(serverId);
            if (user != null) {
                coDriversHistory.add(user);
            }
        }

        driverDaily.setCoDriverHistory((List)coDriversHistory);

        int cycleCaIndex = cursor.getColumnIndex("cycle_ca");
        // Same pattern as cargo: a null or unmatched cycle_ca becomes Can70hr7daysSouth.
        Cycle cycleCa = !cursor.isNull(cycleCaIndex) ? (Cycle) EnumUtils.getEnum(Cycle.class, cursor.getString(cycleCaIndex), null) : null;
        driverDaily.setCycle(cycleCa == null ? Cycle.Can70hr7daysSouth : cycleCa);

        String cycleUsaStr = getStringOrNull(cursor, "cycle_usa");
        // The fallback handed to EnumUtils.getEnum comes from parseLegacyCycle, so legacy North
        // Dakota names land on a current cycle and other names on US70hr8days.
        Cycle cycleUsa = (Cycle) EnumUtils.getEnum(Cycle.class, cycleUsaStr, parseLegacyCycle(cycleUsaStr));
        driverDaily.setSecondaryCycle(cycleUsa);

        String shipmentId = cursor.getString(cursor.getColumnIndex("driver_name"));
        driverDaily.setDriverFullName(shipmentId);

        // The writer stores NULL when there are no exceptions, so deserialize receives null for
        // that case.
        driverDaily.setExceptions(HosException.Companion.deserialize(getStringOrNull(cursor, "exceptions")));

        driverDaily.setExceptionRemarks(getStringOrNull(cursor, "exception_remarks"));

        // The writer stores DateTimeZone.toString(), which in Joda-Time is the zone id, so forID
        // reverses it.
        DateTimeZone timeZone = DateTimeZone.forID(cursor.getString(cursor.getColumnIndex("time_zone")));
        driverDaily.setTimeZone(timeZone);

        String status = cursor.getString(cursor.getColumnIndex("home_terminal_address"));
        driverDaily.setHomeTerminalAddress(status);

        driverDaily.setIosOsVersion(getStringOrNull(cursor, "ios_os_version"));
        driverDaily.setIosSoftwareVersion(getStringOrNull(cursor, "ios_software_version"));

        // log_date is written with LocalDate.toString(), the ISO form such as 2020-01-31, which
        // parse reads back.
        LocalDate logDate = LocalDate.parse(cursor.getString(cursor.getColumnIndex("log_date")));
        driverDaily.setLogDate(logDate);

        // Written as 1 or 0, so any non-zero value reads as true.
        driverDaily.setManualLog(cursor.getInt(cursor.getColumnIndex("manual_log")) != 0);

        String misc = cursor.getString(cursor.getColumnIndex("main_office_address"));
        driverDaily.setMainOfficeAddress(misc);

        driverDaily.setPdfToken(cursor.getString(cursor.getColumnIndex("pdf_token")));

        String locationNote = cursor.getString(cursor.getColumnIndex("shipping_docs_manifest_no"));
        driverDaily.setShippingDocsManifest(locationNote);

        String engineNote = cursor.getString(cursor.getColumnIndex("shipping_docs_shipper_commodity"));
        driverDaily.setShippingDocsShipperCommodity(engineNote);

        // Stored as milliseconds since midnight: 06:30 is 6.5 × 3,600,000 = 23,400,000.
        LocalTime fromMillisOfDay = LocalTime.fromMillisOfDay(cursor.getLong(cursor.getColumnIndex("start_time_of_day")));
        driverDaily.setStartLocalTime(fromMillisOfDay);

        Iterable<Long> trailersAttachedIds = getLongListOrEmpty(cursor, "trailers_attached");
        // mapNotNull drops ids with no cached asset, matching the explicit loops used for the
        // other lists.
        List<IAsset> assetsAttached = SequencesKt.toList(SequencesKt.mapNotNull(CollectionsKt.asSequence(trailersAttachedIds),
                serverId -> (IAsset) assetCache.findById(serverId)));
        driverDaily.setTrailersAttached(assetsAttached);

        Iterable<Long> trailersHistoryIds = getLongListOrEmpty(cursor, "trailer_history");
        List<IAsset> trailersHistory = new ArrayList<>();
        for (Iterator localIterator = trailersHistoryIds.iterator(); localIterator.hasNext(); ) {
            long serverId = ((Number) localIterator.next()).longValue();
            IAsset asset = (IAsset) assetCache.findById(serverId);
            if (asset != null) {
                trailersHistory.add(asset);
            }
        }

        driverDaily.setTrailerHistory((List)trailersHistory);

        // The selected vehicle is a single id column rather than a joined list.
        IAsset primaryAsset = (IAsset) assetCache.findById(getLongOrNull(cursor, "vehicle_selected"));
        driverDaily.setAsset(primaryAsset);

        Iterable<Long> truckedIds = getLongListOrEmpty(cursor, "vehicle_history");
        List<IAsset> truckedHistory = new ArrayList<>();
        for (Iterator localIterator = truckedIds.iterator(); localIterator.hasNext(); ) {
            long serverId = ((Number) localIterator.next()).longValue();
            IAsset trucked = (IAsset) assetCache.findById(serverId);
            if (trucked != null) {
                truckedHistory.add(trucked);
            }
        }

        driverDaily.setVehicleHistory((List) truckedHistory);

        driverDaily.setUseGpsOdometer(getBoolean(cursor, "use_gps_odometer", false));

        String timeZoneNote = cursor.getString(cursor.getColumnIndex("username"));
        driverDaily.setUsername(timeZoneNote);

        driverDaily.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));

        driverDaily.setDrivingTime(getDurationOrNull(cursor, "total_driving_hours"));
        driverDaily.setOnDutyTime(getDurationOrNull(cursor, "total_on_duty_nd_hours"));
        driverDaily.setOffDutyTime(getDurationOrNull(cursor, "total_off_duty_hours"));
        driverDaily.setSleeperTime(getDurationOrNull(cursor, "total_sleeper_hours"));
        driverDaily.setTotalWaitingAtWellSiteHours(getDurationOrNull(cursor, "total_waiting_well_site"));

        // Field values are keyed by the daily's id, the same key used when they are
        // written.
        Map fields = FieldValueHelper.INSTANCE.queryFieldMap(getContentResolver(), ProviderContract.DriverDailyContract.getFieldUri(), "daily_id", driverDaily.getId());
        driverDaily.setFields(fields);

        // Only the columns present in this cursor are consulted there; absent ones give index -1
        // and are skipped.
        restoreRelations(cursor, (IDriverDaily) driverDaily);

        return (IDriverDaily) driverDaily;
    }

    /**
     * Inverse of cursorToDriverDaily. List relations are stored as comma-joined id values,
     * for example "12,15"; an empty list stores "".
     */
    public ContentValues driverDailyToValues(IDriverDaily model) {

        // Every relation list below is joined with separator ",", empty prefix and postfix, and
        // limit -1, meaning no truncation, so the "..." marker is never appended.
        ContentValues values = commonValues(model);

        putValue(values, "android_os_version", model.getAndroidOsVersion());
        putValue(values, "android_software_version", model.getAndroidSoftwareVersion());
        putValue(values, "can_off_duty_deferral", model.getCanOffDutyDeferral());
        values.put("cargo", model.getCargo().name());
        values.put("carrier", model.getCarrier());
        values.put("carrier_us_dot_num", model.getCarrierDotNumber());
        values.put("certified", model.isCertified() ? 1 : 0);
        putValue(values, "certify_timestamp", model.getCertifyTimestamp());
        String coDriverHistory = CollectionsKt.joinToString(model.getCoDriverHistory(), ",", "", "", -1, "...", CoDriverHistoryIdMapper.INSTANCE);
        values.put("co_driver_history", coDriverHistory);
        String coDrivers = CollectionsKt.joinToString(model.getCoDrivers(), ",", "", "", -1, "...", CoDriverIdMapper.INSTANCE);
        values.put("co_drivers", coDrivers);
        values.put("cycle_ca", model.getCycle().name());
        values.put("cycle_usa", model.getSecondaryCycle().name());
        values.put("driver_name", model.getDriverFullName());

        // An empty exception list is stored as NULL rather than as serialized empty text.
        if (model.getExceptions().isEmpty()) {
            values.putNull("exceptions");
        } else {
            String exceptions = HosException.Companion.serialize(model.getExceptions());
            values.put("exceptions", exceptions);
        }

        // TextUtils.isEmpty treats both null and "" as empty, so both are stored as NULL.
        if (TextUtils.isEmpty((CharSequence)model.getExceptionRemarks())) {
            values.putNull("exception_remarks");
        } else {
            values.put("exception_remarks", model.getExceptionRemarks());
        }

        String timeZone = model.getTimeZone().toString();
        values.put("time_zone", timeZone);

        values.put("home_terminal_address", model.getHomeTerminalAddress());
        putValue(values, "ios_os_version", model.getIosOsVersion());
        putValue(values, "ios_software_version", model.getIosSoftwareVersion());

        String logDate = model.getLocalDate().toString();
        values.put("log_date", logDate);

        values.put("main_office_address", model.getMainOfficeAddress());
        values.put("manual_log", model.isManualLog() ? 1 : 0);
        values.put("pdf_token", model.getPdfToken());
        values.put("shipping_docs_manifest_no", model.getShippingDocsManifest());
        values.put("shipping_docs_shipper_commodity", model.getShippingDocsShipperCommodity());
        values.put("start_time_of_day", model.getStartLocalTime().getMillisOfDay());

        String trailerAttached = CollectionsKt.joinToString(model.getTrailersAttached(), ",", "", "", -1, "...", TrailerIdMapper.INSTANCE);
        values.put("trailers_attached", trailerAttached);

        String trailerHistory = CollectionsKt.joinToString(model.getTrailerHistory(), ",", "", "", -1, "...", TrailerHistoryIdMapper.INSTANCE);
        values.put("trailer_history", trailerHistory);

        String trucked = CollectionsKt.joinToString(model.getVehicleHistory(), ",", "", "", -1, "...", VehicleHistoryIdMapper.INSTANCE);
        values.put("vehicle_history", trucked);

        IAsset primaryAsset = model.getPrimaryAsset();
        // A daily with no primary asset stores NULL in vehicle_selected.
        Long createdAt = primaryAsset != null ? primaryAsset.getId() : null;
        putValue(values, "vehicle_selected", createdAt);

        values.put("use_gps_odometer", model.isCertified() ? 1 : 0);
        values.put("username", model.getUsername());
        values.put("user_id", model.getUserServerId());
        putValue(values, "total_driving_hours", model.getDrivingTime());
        putValue(values, "total_on_duty_nd_hours", model.getOnDutyTime());
        putValue(values, "total_off_duty_hours", model.getOffDutyTime());
        putValue(values, "total_sleeper_hours", model.getSleeperTime());
        putValue(values, "total_waiting_well_site", model.getTotalWaitingAtWellSiteHours());

        return values;
    }

    /**
     * Inserts a daily. If a unique constraint fails because a row for the same user and date was
     * added concurrently, this adopts that row's id, updates it instead and returns null.
     * Any other SQL failure is rethrown.
     */
    public Uri insertDriverDaily(IDriverDaily driverDaily) {

        try {
            return super.insert((IModel) driverDaily);
        } catch(VtSqlException ex) {
            // Only a constraint failure wrapped in VtSqlException takes the recovery path; any
            // other cause is rethrown unchanged.
            if (ex.getCause() instanceof SQLiteConstraintException) {
                Log.e(tag, "Race condition reached between sync adapter and daily cache.", ex);
                // Looks up the row already stored under this daily's user_id and log_date, the
                // pair the method documentation treats as the conflicting key.
                IDriverDaily daily = findByUserAndDate(driverDaily.getUserServerId(), driverDaily.getLocalDate());
                // Copying that row's id onto the caller's model makes the following update
                // overwrite the stored row, and leaves the caller holding the stored id.
                driverDaily.setId(daily.getId());
                update((IModel) driverDaily);
                // Callers get null instead of a URI when the insert became an update.
                return null;
            } else {
                throw ex;
            }
        }
    }

    public final IDriverDaily getById(Long id) {
        return (IDriverDaily) findById(id);
    }

    /**
     * The date argument is formatted with toString() so it matches the text written to log_date;
     * the sort with limit 1 keeps at most one row for queryFirst.
     */
    public final IDriverDaily findByUserAndDate(long serverId, LocalDate day) {

        return (IDriverDaily) queryFirst(getContentResolver().query(
                ProviderContract.DriverDailyContract.getUri(),
                null, "user_id=? and log_date=?",
                new String[]{String.valueOf(serverId), day.toString()},
                "log_date ASC limit 1"));
    }

    /**
     * Update path: the model operation is queued first, then replaceFields queues the field value
     * changes keyed by "daily_id".
     */
    public void addDriverDailyOperations(
            List<ContentProviderOperation> operations,
            IDriverDaily driverDaily, boolean applyDirtyFlag, boolean allowDeletes) {

        super.addOperation(operations, (IModel) driverDaily, applyDirtyFlag, allowDeletes);

        FieldValueHelper.INSTANCE.replaceFields(
                operations,
                getContentResolver(),
                ProviderContract.DriverDailyContract.getFieldUri(),
                "daily_id",
                (IFields) driverDaily);
    }

    public void addDriverDailyOperations(
            List<ContentProviderOperation> operations,
            IDriverDaily driverDaily) {

        // Insert path: the parent insert must be appended before its fields so that its position
        // in the batch is known.
        super.addInsertOperation(operations, (IModel) driverDaily);

        // The index of the operation just appended by the base insert, for example 3 when the list
        // held three operations before it; insertFields receives it so the field inserts can refer
        // to the row that insert creates.
        int parentIndex = operations.size() - 1;

        FieldValueHelper.INSTANCE.insertFields(
                operations,
                getContentResolver(),
                ProviderContract.DriverDailyContract.getFieldUri(),
                "daily_id",
                (IFields) driverDaily,
                parentIndex);
    }

    // Fills co-drivers, trailers and vehicles from the name-based columns when the id-based ones are empty.
    private final void restoreRelations(Cursor cursor, IDriverDaily driverDaily) {

        int attachedTrailersIndex = cursor.getColumnIndex("attached_trailers");
        int coDriverNameColumnIndex = cursor.getColumnIndex("co_driver_name");
        int trailerIndex = cursor.getColumnIndex("trailer");
        int truckIndex = cursor.getColumnIndex("truck");

        // Runs only when the co_driver_name column is in the cursor, holds a value, and both
        // id-based co-driver lists came back empty.
        if (coDriverNameColumnIndex != -1 && ((driverDaily.getCoDrivers().isEmpty() && driverDaily.getCoDriverHistory().isEmpty()) &&
                !cursor.isNull(coDriverNameColumnIndex))) {

            String coDriverName = cursor.getString(coDriverNameColumnIndex);
            // Splits on the exact two-character separator: "Ann; Bob" gives two names, but
            // "Ann;Bob" stays one name that will likely match no user.
            List localCoDriverNames = StringsKt.split(coDriverName, new String[]{"; "}, false, 0);

            // Every cached user is scanned and kept when its display name is in the split list, so
            // the result follows findAll order rather than the stored name order.
            Iterable allDrivers = (Iterable) userCache.findAll();
            List usersList = new ArrayList();
            Iterator localIterator = allDrivers.iterator();
            while (localIterator.hasNext()) {
                User driver = (User) localIterator.next();
                if (localCoDriverNames.contains(driver.getDisplayName())) {
                    usersList.add(driver);
                }
            }

            // The same matched list is used for both current co-drivers and co-driver history.
            driverDaily.setCoDrivers(usersList);
            driverDaily.setCoDriverHistory(usersList);
        }

        // Same guard shape as co-drivers: the column must exist, be non-null, and the id-based
        // attached list must be empty.
        if (attachedTrailersIndex != -1 && (driverDaily.getTrailersAttached().isEmpty() &&
                !cursor.isNull(attachedTrailersIndex))) {

            String attachedTrailersJson = cursor.getString(attachedTrailersIndex);
            boolean isBlank = StringsKt.isBlank(attachedTrailersJson);

            // Blank text leaves the list empty without attempting to parse it.
            if (!isBlank) {
                try {
                    JSONArray jsonArray = new JSONArray(cursor.getString(attachedTrailersIndex));
                    List<IAsset> trailerList = new ArrayList<>();

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        IAsset trailer;
                        // The column holds a JSON array of trailer names; each is looked up by
                        // name and names with no cached asset are dropped.
                        String trailerName = jsonArray.optString(i);
                        AssetProvider assetCache = this.assetCache;
                        trailer = assetCache.findByName(trailerName);

                        if (trailer != null) {
                            trailerList.add(trailer);
                        }
                    }

                    driverDaily.setTrailersAttached((List)trailerList);
                } catch (JSONException ex) {
                    Log.e(tag, "Error parsing attached trailers json", ex);
                }
            }
        }

        // Trailer history fallback, same steps as attached trailers but reading the trailer
        // column.
        if (trailerIndex != -1 && (driverDaily.getTrailerHistory().isEmpty() &&
                !cursor.isNull(trailerIndex))) {

            String trailerJson = cursor.getString(trailerIndex);
            boolean isBlank = StringsKt.isBlank(trailerJson);

            if (!isBlank) {
                try {
                    JSONArray jsonArray = new JSONArray(cursor.getString(trailerIndex));
                    List<IAsset> trailerList = new ArrayList<>();

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        IAsset trailer;
                        String trailerName = jsonArray.optString(i);
                        AssetProvider assetCache = this.assetCache;
                        trailer = assetCache.findByName(trailerName);

                        if (trailer != null) {
                            trailerList.add(trailer);
                        }
                    }
                    driverDaily.setTrailerHistory((List)trailerList);
                }  catch (JSONException ex) {
                    Log.e(tag, "Error parsing trailer json", ex);
                }
            }
        }

        // Vehicle history fallback from the truck column, same steps again.
        if (truckIndex != -1 && (driverDaily.getVehicleHistory().isEmpty() &&
                !cursor.isNull(truckIndex))) {

            String truckJson = cursor.getString(truckIndex);
            boolean isBlank = StringsKt.isBlank(truckJson);

            if (!isBlank) {
                try {
                    JSONArray jsonArray2 = new JSONArray(cursor.getString(truckIndex));
                    List<IAsset> vehicleList = new ArrayList<>();

                    int length = jsonArray2.length();
                    for (int i = 0; i < length; i++) {
                        IAsset vehicle2;
                        String vehicleName2 = jsonArray2.optString(i);
                        AssetProvider assetCache = this.assetCache;
                        vehicle2 = assetCache.findByName(vehicleName2);

                        if (vehicle2 != null) {
                            vehicleList.add(vehicle2);
                        }
                    }

                    driverDaily.setVehicleHistory((List)vehicleList);

                    // The first vehicle found becomes the primary asset, replacing whatever
                    // vehicle_selected produced: ["T7","T9"] with both cached makes T7 primary.
                    if (!((Collection)vehicleList).isEmpty()) {
                        driverDaily.setPrimaryAsset((IAsset)vehicleList.get(0));
                    }
                } catch (JSONException ex) {
                    Log.e(tag, "Error parsing truck json", ex);
                }
            }
        }
    }

    // Default USA cycle for stored names that are unknown; the legacy North Dakota cycles map to NorthDakota70hr7days.
    private final Cycle parseLegacyCycle(String cycleUsaStr) {
        String legacyUsaCycle = cycleUsaStr;
        // Intrinsics.areEqual tolerates null, so a null or unknown name returns US70hr8days;
        // "NorthDakota60hr7days" and "NorthDakota70hr8days" both return NorthDakota70hr7days.
        if (!Intrinsics.areEqual(legacyUsaCycle, "NorthDakota60hr7days") && !Intrinsics.areEqual(legacyUsaCycle, "NorthDakota70hr8days")) {
            return Cycle.US70hr8days;
        } else {
            return Cycle.NorthDakota70hr7days;
        }
    }
}
