/*
 * Handles one vehicle-update request. It resolves the target vehicle, checks the vehicle and the
 * user's rights, copies each extra that is present onto it, then saves and syncs. Every failed
 * check answers through sendResult with a numbered error and returns before any field is written,
 * so a rejected request leaves the vehicle untouched. sendSuccess answers only after the save and
 * the sync start.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.EnumParser;
import com.solnonia.vtlib.util.UserUtils;
import com.solnonia.vtlib.util.VinUtilsKt;

/**
 * HOS_VEHICLE_UPDATE: writes the HOS_VU_* extras that are present onto the named vehicle (or the
 * session's vehicle when no name is given), saves it dirty and syncs the assets. The fields are the
 * ones HOS_VEHICLE_QUERY reports.
 */
public final class VehicleUpdateReceiver extends AbstractReceiver {
    private final AssetManager equipmentUtil;
    private final SyncHelper syncHelper;
    private final UserUtils userUtils;

    public VehicleUpdateReceiver(Context context, Intent intent, IUserSession userSession, AssetManager equipmentUtil, SyncHelper syncHelper, UserUtils userUtils) {
        super(context, intent, userSession);
        this.equipmentUtil = equipmentUtil;
        this.syncHelper = syncHelper;
        this.userUtils = userUtils;
    }

    @Override
    public void execute() {
        Intent intent = getIntent();
        String vehicleName = intent.getStringExtra("HOS_VU_VEHICLE_NAME");
        IAsset vehicle;
        // A named vehicle must exist and be of type Vehicle: an unknown name answers 62, and
        // another asset type answers 61.
        if (vehicleName != null) {
            vehicle = equipmentUtil.findAssetByName(vehicleName);
            if (vehicle == null) {
                sendResult(62, "Unknown vehicle name");
                return;
            }
            if (vehicle.getAssetType() != AssetType.Vehicle) {
                sendResult(61, "Not a vehicle");
                return;
            }
        } else {
            // Without a name, the session's current asset is used, and its asset type is not
            // checked on this path.
            vehicle = equipmentUtil.findAssetForSession(getUserSession());
            if (vehicle == null) {
                sendResult(62, "No current vehicle selected");
                return;
            }
        }
        // The rights check runs after the lookup, so an unknown name answers 62 even for a user
        // who may not manage vehicles.
        if (!userUtils.canManageVehicles(getUserSession().getUserId())) {
            sendResult(63, "Not allowed to update vehicles");
            return;
        }
        String vin = intent.getStringExtra("HOS_VU_VIN");
        // The VIN is checked before any field is set, so an invalid VIN (60) rejects the whole
        // request instead of applying only part of it.
        if (vin != null && !VinUtilsKt.isVin(vin)) {
            sendResult(60, "Invalid VIN");
            return;
        }
        if (vin != null) vehicle.setVin(vin);
        // hasExtra is tested rather than the value, so an extra present with a null value clears
        // the field while an absent extra leaves it alone. The cast requires the found asset to be
        // an Asset instance.
        if (intent.hasExtra("HOS_VU_LICENSE_PLATE")) ((Asset) vehicle).setLicensePlate(intent.getStringExtra("HOS_VU_LICENSE_PLATE"));
        if (intent.hasExtra("HOS_VU_LICENSE_PLATE_STATE")) {
            // The plate state is parsed by EnumParser with null given as the default.
            vehicle.setLicensePlateState(EnumParser.valueOfOrDefault(State.class, intent.getStringExtra("HOS_VU_LICENSE_PLATE_STATE"), null));
        }
        if (intent.hasExtra("HOS_VU_VBUS_DEVICE")) vehicle.setEldDevice(intent.getStringExtra("HOS_VU_VBUS_DEVICE"));
        if (intent.hasExtra("HOS_VU_DEVICE_CONNECTION_TYPE")) vehicle.setEldConnectionType(intent.getStringExtra("HOS_VU_DEVICE_CONNECTION_TYPE"));
        if (intent.hasExtra("HOS_VU_DEVICE_DESCRIPTION")) vehicle.setEldDeviceDescription(intent.getStringExtra("HOS_VU_DEVICE_DESCRIPTION"));
        if (intent.hasExtra("HOS_VU_DEVICE_MAC_ADDRESS")) vehicle.setEldMacAddress(intent.getStringExtra("HOS_VU_DEVICE_MAC_ADDRESS"));
        if (intent.hasExtra("HOS_VU_DEVICE_MANUFACTURER")) vehicle.setEldDeviceManufacturer(intent.getStringExtra("HOS_VU_DEVICE_MANUFACTURER"));
        if (intent.hasExtra("HOS_VU_DEVICE_NAME")) vehicle.setEldDeviceName(intent.getStringExtra("HOS_VU_DEVICE_NAME"));
        if (intent.hasExtra("HOS_VU_DEVICE_WIFI_AP_SSID")) vehicle.setEldWifiApSsid(intent.getStringExtra("HOS_VU_DEVICE_WIFI_AP_SSID"));
        if (intent.hasExtra("HOS_VU_DEVICE_WIFI_SSID")) vehicle.setEldWifiSsid(intent.getStringExtra("HOS_VU_DEVICE_WIFI_SSID"));
        // The change is saved locally first, then an incremental asset sync is started for the
        // session.
        equipmentUtil.saveAsset(vehicle);
        syncHelper.startAssetSync(RequestType.INCREMENTAL_SYNC, getUserSession());
        sendSuccess();
    }
}
