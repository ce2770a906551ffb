/*
 * Converts asset records between content-provider rows and IAsset models, and runs the asset
 * lookups used elsewhere. On read, cursorToAsset fills an Asset from one row, then runs two more
 * queries to load its visibility-set and form link rows. On write, toContentValues flattens the
 * model, and the two operation builders append ContentProviderOperations to a caller's list: the
 * asset row first, then rows for its link tables. Every lookup skips assets that are deactivated,
 * deleted, or whose rest_state is DELETING.
 */
package com.solnonia.vtlib.provider.dao

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils

import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IModel
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hos.model.impl.GpsSource
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hos.model.impl.RestState
import com.solnonia.hos.model.impl.State
import com.solnonia.vtlib.model.impl.Asset
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.util.AssetManager.AssetDisplayWrapper
import com.solnonia.vtlib.util.EnumParser
import java.util.Locale

/**
 * Typed on IModel to fit the generic DAO, so each override below casts to IAsset and hands off to
 * the asset-specific method.
 */
class AssetProvider(context: Context) : ModelContentDao<IModel>(
    context,
    ProviderContract.AssetContract.getUri(),
    ProviderContract.AssetContract.getColumns() as Set<String>
) {

    override fun fromCursor(cursor: Cursor): IModel {
        return cursorToAsset(cursor)
    }

    override fun toContentValues(model: IModel): ContentValues {
        return toContentValues(model as IAsset)
    }

    override fun addInsertOperation(operations: MutableList<ContentProviderOperation>, model: IModel) {
        addOperations(operations, model as IAsset)
    }

    override fun addOperation(
        operations: MutableList<ContentProviderOperation>,
        model: IModel,
        isDirty: Boolean,
        isSynced: Boolean
    ) {
        addOperationsWithSync(operations, model as IAsset, isDirty, isSynced)
    }

    fun cursorToAsset(cursor: Cursor): IAsset {
        val asset = Asset()

        readCommonFields(cursor, asset)
        asset.run {

            val assetTypeColumnIndex = cursor.getColumnIndex("asset_type")
            // Falls back to Vehicle when the column is SQL NULL or the parser returns null, so
            // assetType is never null after this line.
            assetType = (if (cursor.isNull(assetTypeColumnIndex)) null else EnumParser.valueOfOrDefault(AssetType::class.java, cursor.getString(assetTypeColumnIndex), null)) ?: AssetType.Vehicle

            setDeactivatedAt(getDateTimeOrNull(cursor, "deactivated_at"))
            setDeletedAt(getDateTimeOrNull(cursor, "deleted_at"))

            setFirmwareVersion(getStringOrNull(cursor, "firmware_version"))

            val gpsSourceColumnIndex = cursor.getColumnIndex("gps_source")
            // Same fallback scheme as assetType, with EITHER_DEVICE as the default.
            gpsSource = (if (cursor.isNull(gpsSourceColumnIndex)) null else EnumParser.valueOfOrDefault(GpsSource::class.java, cursor.getString(gpsSourceColumnIndex), null)) ?: GpsSource.EITHER_DEVICE

            // A NULL home terminal becomes 0, not null.
            setHomeTerminalId(getLongOrNull(cursor, "home_terminal_id") ?: 0)

            setName(cursor.getString(cursor.getColumnIndex("name")))
            licensePlate = getStringOrNull(cursor, "license_plate")

            licensePlateState = try {
                val licensePlateStateColumnIndex = cursor.getColumnIndex("license_plate_state")
                if (cursor.isNull(licensePlateStateColumnIndex)) null else EnumParser.valueOfOrDefault(State::class.java, cursor.getString(licensePlateStateColumnIndex), null)
            } catch (e: IllegalArgumentException) {
                // An unrecognised state leaves the license plate state empty
                null
            }

            odometerOffsetKm = getDoubleOrNull(cursor, "odometer_offset_km") ?: 0.0

            val regulationModeColumnIndex = cursor.getColumnIndex("regulation_mode")
            // The default is ELD when the stored mode is NULL or not parsed.
            regulationMode = (if (cursor.isNull(regulationModeColumnIndex)) null else EnumParser.valueOfOrDefault(RegulationMode::class.java, cursor.getString(regulationModeColumnIndex), null)) ?: RegulationMode.ELD

            // Passes true as the third argument, while the two flags below pass false.
            vbusConnectionRequired = getBoolean(cursor, "vbus_connection_required", true)

            useManualEngineHours = getBoolean(cursor, "use_manual_engine_hours", false)
            useGpsOdometer = getBoolean(cursor, "use_gps_odometer", false)

            setVin(cursor.getString(cursor.getColumnIndex("vin")))

            // Runs a separate query on the visibility-set link table keyed by this asset's id, so
            // each asset read costs two extra queries, counting getFormIds below.
            setVisibilitySetIds(getVisibilitySetIds(id))

            setEldConnectionType(cursor.getString(cursor.getColumnIndex("eld_connection_type")))
            setEldDevice(cursor.getString(cursor.getColumnIndex("eld_device")))
            setEldDeviceDescription(cursor.getString(cursor.getColumnIndex("eld_device_description")))
            setEldDeviceManufacturer(cursor.getString(cursor.getColumnIndex("eld_device_manufacturer")))
            setEldDeviceName(cursor.getString(cursor.getColumnIndex("eld_device_name")))
            setEldEsn(cursor.getLong(cursor.getColumnIndex("eld_esn")))
            setEldMacAddress(cursor.getString(cursor.getColumnIndex("eld_mac_address")))
            setEldPassword(cursor.getString(cursor.getColumnIndex("eld_password")))
            setEldPin(cursor.getString(cursor.getColumnIndex("eld_pin")))
            setEldWifiApPassword(cursor.getString(cursor.getColumnIndex("eld_wifi_ap_password")))
            setEldWifiApSsid(cursor.getString(cursor.getColumnIndex("eld_wifi_ap_ssid")))
            setEldWifiSsid(cursor.getString(cursor.getColumnIndex("eld_wifi_ssid")))

            // Appends to the asset's existing formIds list instead of replacing it.
            formIds.addAll(getFormIds(id))
        }

        return asset
    }

    /**
     * Enum fields are written by name, which is the string form that cursorToAsset parses back.
     */
    fun toContentValues(asset: IAsset): ContentValues {
        val values = commonValues(asset)

        putValue(values, "asset_type", asset.assetType.name)
        putValue(values, "deactivated_at", asset.deactivatedAt)
        putValue(values, "deleted_at", asset.deletedAt)
        putValue(values, "eld_connection_type", asset.eldConnectionType)
        putValue(values, "eld_device", asset.eldDevice)
        putValue(values, "eld_device_description", asset.eldDeviceDescription)
        putValue(values, "eld_esn", asset.eldEsn)
        putValue(values, "eld_device_manufacturer", asset.eldDeviceManufacturer)
        putValue(values, "eld_device_name", asset.eldDeviceName)
        putValue(values, "eld_mac_address", asset.eldMacAddress)
        putValue(values, "eld_password", asset.eldPassword)
        putValue(values, "eld_pin", asset.eldPin)
        putValue(values, "eld_wifi_ap_password", asset.eldWifiApPassword)
        putValue(values, "eld_wifi_ap_ssid", asset.eldWifiApSsid)
        putValue(values, "eld_wifi_ssid", asset.eldWifiSsid)
        putValue(values, "firmware_version", asset.firmwareVersion)
        putValue(values, "gps_source", asset.gpsSource.name)
        putValue(values, "home_terminal_id", asset.homeTerminalId)
        putValue(values, "license_plate", asset.licensePlate)
        putValue(values, "license_plate_state", asset.licensePlateState)
        putValue(values, "name", asset.name)
        putValue(values, "odometer_offset_km", asset.odometerOffsetKm)
        putValue(values, "regulation_mode", asset.regulationMode.name)
        putValue(values, "vbus_connection_required", asset.vbusConnectionRequired)
        putValue(values, "use_gps_odometer", asset.useGpsOdometer)
        putValue(values, "use_manual_engine_hours", asset.useManualEngineHours)
        putValue(values, "vin", asset.vin)

        return values
    }

    /**
     * Used when the asset row already has an id. The link tables are rebuilt, not merged: each one
     * gets a delete of all rows for this asset, then one insert per id in the model. Example: id
     * 42 with visibilitySetIds [3, 5] and no forms appends the asset operation, a visibility
     * delete, two visibility inserts and a form delete.
     */
    fun addOperationsWithSync(
        operations: MutableList<ContentProviderOperation>,
        model: IAsset,
        isDirty: Boolean,
        isSynced: Boolean
    ) {
        super.addOperation(operations, model, isDirty, isSynced)

        // Must come before the inserts below, or the old links and the new ones would both remain.
        ContentProviderOperation.newDelete(ProviderContract.AssetContract.getVisibilitySetUri())
            .withSelection("asset_id=?", arrayOf("${model.id}"))
            .build().also { operations.add(it) }

        model.visibilitySetIds.forEach { id ->
            ContentProviderOperation.newInsert(ProviderContract.AssetContract.getVisibilitySetUri())
                .withValue("asset_id", model.id)
                .withValue("visibility_set_id", id)
                .build().also { operations.add(it) }
        }

        ContentProviderOperation.newDelete(ProviderContract.AssetContract.getAssetToFormUri())
            .withSelection("asset_id=?", arrayOf("${model.id}"))
            .build().also { operations.add(it) }

        model.formIds.forEach{ id ->
            ContentProviderOperation.newInsert(ProviderContract.AssetContract.getAssetToFormUri())
                .withValue("asset_id", model.id)
                .withValue("form_id", id)
                .build().also { operations.add(it) }
        }
    }

    /**
     * Used for a new asset whose id is not known until the insert runs. The link rows therefore
     * take asset_id from that insert's result by back reference, not from model.id.
     */
    fun addOperations(operations: MutableList<ContentProviderOperation>, model: IAsset) {
        super.addInsertOperation(operations, model)

        // Index of the asset insert that the link rows refer back to
        val insertIndex = operations.size - 1

        model.visibilitySetIds.forEach { id ->
            ContentProviderOperation.newInsert(ProviderContract.AssetContract.getVisibilitySetUri())
                .withValueBackReference("asset_id", insertIndex)
                .withValue("visibility_set_id", id)
                .build().also { operations.add(it) }
        }

        model.formIds.forEach { id ->
            ContentProviderOperation.newInsert(ProviderContract.AssetContract.getAssetToFormUri())
                .withValueBackReference("asset_id", insertIndex)
                .withValue("form_id", id)
                .build().also { operations.add(it) }
        }
    }

    /**
     * Hyphens are removed from the stored VIN but not from the argument, so "1AB-23" on file
     * matches a search for "1AB23".
     */
    infix fun findByVin(vin: String): IAsset? {
        val selection = "REPLACE (vin,'-','') =? AND deactivated_at is null AND deleted_at is null AND rest_state!=? COLLATE NOCASE "
        val selectionArgs = arrayOf(vin, RestState.DELETING.name)
        return queryFirst(contentResolver.query(uri, null, selection, selectionArgs, null)) as IAsset?
    }

    infix fun findByMacAddress(macAddress: String): IAsset? {
        val selection = "eld_mac_address=? AND deactivated_at is null AND deleted_at is null AND rest_state!=?"
        // The address is uppercased before comparison, so a match depends on stored addresses also
        // being uppercase.
        val selectionArgs = arrayOf(macAddress.uppercase(Locale.getDefault()), RestState.DELETING.name)
        return queryFirst(contentResolver.query(uri, null, selection, selectionArgs, null)) as IAsset?
    }

    /**
     * Returns one page of Vehicle and Trailer summaries visible through any of the given sets,
     * sorted by name ignoring case. Example: limit 20 and offset 40 give the third page, rows 41
     * to 60.
     */
    fun getVisibleAssetSummaries(
        limit: Int,
        offset: Int,
        visibilitySetIds: LongArray
    ): List<AssetDisplayWrapper> {
        // The ids are written into the SQL text as a comma list; only the asset types and rest
        // state go in as bound parameters.
        val visSetsStr = TextUtils.join(",", visibilitySetIds.asList())
        // DISTINCT keeps an asset that belongs to several of the given sets from appearing once
        // per matching set.
        val sql = "SELECT DISTINCT a._id, name, asset_type FROM asset a " +
                "INNER JOIN asset_visibility_set v on a._id=v.asset_id " +
                "WHERE v.visibility_set_id " +
                "in ($visSetsStr) AND a.asset_type " +
                "in (?,?) AND a.deactivated_at is null AND a.deleted_at is null AND a.rest_state!=?"
        val params = arrayOf(AssetType.Vehicle.name, AssetType.Trailer.name, RestState.DELETING.name)
        val cursor = contentResolver.query(
            ProviderContract.AssetContract.getJoinVisibilitySetsUri(),
            null,
            sql,
            params,
            "name COLLATE NOCASE ASC LIMIT $limit OFFSET $offset",
        )
        return cursorToAssetSummaries(cursor)
    }

    /**
     * Joins the conditions with " and ". Example: ids [7, 9] give "_id in (7,9) and deactivated_at
     * IS NULL and deleted_at IS NULL and rest_state !=?", with DELETING bound to the single
     * placeholder.
     */
    fun getAssetsByIds(assetIds: List<Long>): List<IAsset> {
        val whereClause = arrayOf(
            "_id in (${TextUtils.join(",", assetIds)})",
            "deactivated_at IS NULL",
            "deleted_at IS NULL",
            "rest_state !=?"
        )

        return queryList(
            contentResolver.query(
                uri,
                null,
                TextUtils.join(" and ", whereClause),
                arrayOf(RestState.DELETING.name),
                null
            )
        ) as List<IAsset>
    }

    /**
     * Same filter as getAssetsByIds, but it matches on server_id instead of the local _id.
     */
    fun getAssetsByServerIds(assetServerIds: List<Long>): List<IAsset> {
        val whereClause = arrayOf(
            "server_id in (${TextUtils.join(",", assetServerIds)})",
            "deactivated_at IS NULL",
            "deleted_at IS NULL",
            "rest_state !=?"
        )

        return queryList(
            contentResolver.query(
                uri,
                null,
                TextUtils.join(" and ", whereClause),
                arrayOf(RestState.DELETING.name),
                null
            )
        ) as List<IAsset>
    }

    fun countAssetsByVisibilitySets(visibilitySetIds: LongArray): Int {
        val visSetsStr = TextUtils.join(",", visibilitySetIds.asList())
        // Counts distinct asset ids so an asset in two of the given sets is counted once, which
        // keeps the count in step with the rows getVisibleAssetSummaries pages through.
        val sql = "SELECT count(DISTINCT a._id) as count FROM asset a " +
                "INNER JOIN asset_visibility_set v on a._id=v.asset_id " +
                "WHERE v.visibility_set_id " +
                "in ($visSetsStr) AND a.asset_type " +
                "in (?,?) AND a.deactivated_at is null AND a.deleted_at is null AND a.rest_state!=?"
        val params = arrayOf(AssetType.Vehicle.name, AssetType.Trailer.name, RestState.DELETING.name)
        val cursor = contentResolver.query(ProviderContract.AssetContract.getJoinVisibilitySetsUri(), null, sql, params, null)

        // Stays 0 when the cursor is null or has no first row.
        var count = 0
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0)
                cursor.close()
            }
        }

        return count
    }

    /**
     * Same join and filters as getVisibleAssetSummaries, but it selects whole asset rows with no
     * paging and returns them as full models.
     */
    fun getAssetsByVisibilitySets(visibilitySetIds: LongArray): List<IAsset> {
        val visSetsStr = TextUtils.join(",", visibilitySetIds.asList())
        val sql = "SELECT DISTINCT a.* FROM asset a " +
                "INNER JOIN asset_visibility_set " +
                "v on a._id=v.asset_id " +
                "WHERE v.visibility_set_id " +
                "in ($visSetsStr) AND a.asset_type " +
                "in (?,?) AND a.deactivated_at is null AND a.deleted_at is null AND a.rest_state!=?"
        val params = arrayListOf<String>()
        params.add(AssetType.Vehicle.name)
        params.add(AssetType.Trailer.name)
        params.add(RestState.DELETING.name)

        return queryList(
            contentResolver.query(
                ProviderContract.AssetContract.getJoinVisibilitySetsUri(),
                null,
                sql,
                params.toTypedArray(),
                "name COLLATE NOCASE ASC"
            )
        ) as List<IAsset>
    }

    fun findByName(assetName: String): IAsset? {
        // Matches the name without regard to case.
        val selection = "rest_state!=? AND deactivated_at is null AND deleted_at is null AND name =? COLLATE NOCASE"
        val params = arrayOf(RestState.DELETING.name, assetName)
        return queryFirst(contentResolver.query(uri, null, selection, params, null)) as IAsset?
    }

    /**
     * Returns the form ids linked to the asset in ascending order, or an empty list when the query
     * yields no cursor.
     */
    private fun getFormIds(assetId: Long): List<Long> {
        val projection = arrayOf("form_id")
        val selection = "asset_id=?"
        val selectionArgs = arrayOf("$assetId")
        val sortOrder = "form_id ASC"

        val cursor = contentResolver.query(
            ProviderContract.AssetContract.getAssetToFormUri(),
            projection,
            selection,
            selectionArgs,
            sortOrder
        )

        val ids = mutableListOf<Long>()

        cursor?.let {
            it.moveToFirst()

            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop does not run and
            // no row is read.
            while (!it.isAfterLast) {
                ids.add(it.getLong(0))
                it.moveToNext()
            }

            it.close()
        }

        return ids
    }

    /**
     * Unlike getFormIds, this passes no sort order, so the ids come back in whatever order the
     * provider returns.
     */
    private fun getVisibilitySetIds(assetId: Long): LongArray {
        val projection = arrayOf("visibility_set_id")
        val selection = "asset_id=?"
        val selectionArgs = arrayOf("$assetId")
        val sortOrder = null

        val cursor = contentResolver.query(
            ProviderContract.AssetContract.getVisibilitySetUri(),
            projection,
            selection,
            selectionArgs,
            sortOrder
        )

        var ids = LongArray(0)

        cursor?.let {
            // The array is sized to the row count first so the loop can fill it by position.
            ids = LongArray(it.count)
            it.moveToFirst()
            var i = 0

            while (!it.isAfterLast) {
                ids[i] = it.getInt(0).toLong()
                it.moveToNext()
                i++
            }

            it.close()
        }

        return ids
    }

    /**
     * Reads only the _id, name and asset_type columns that the summary query selects. A null
     * cursor yields an empty list, and use closes the cursor even if reading fails.
     */
    private fun cursorToAssetSummaries(cursor: Cursor?): ArrayList<AssetDisplayWrapper> {
        val assets = ArrayList<AssetDisplayWrapper>()
        cursor?.use {
            it.moveToFirst()

            while (!it.isAfterLast) {
                val name = it.getString(it.getColumnIndex("name"))
                val _id = it.getLong(it.getColumnIndex("_id"))
                val assetTypeColumnIndex = it.getColumnIndex("asset_type")
                val type = if (it.isNull(assetTypeColumnIndex)) null else EnumParser.valueOfOrDefault(AssetType::class.java, it.getString(assetTypeColumnIndex), null)
                // A NULL or unparsed type falls back to Vehicle, the same default cursorToAsset
                // uses.
                assets.add(AssetDisplayWrapper(name, _id, type ?: AssetType.Vehicle))

                it.moveToNext()
            }
        }
        return assets
    }
}
