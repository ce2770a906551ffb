/*
 * Answers a vehicle details query. It uses either the vehicle named in the HOS_VQ_VEHICLE_NAME
 * extra or the vehicle for the current session, and broadcasts its plate, VIN, name and ELD device
 * fields on the request action with "_RESULT" appended. Lookup failures go back through sendResult
 * with a code and message.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.AssetManager;

public final class VehicleQueryReceiver extends AbstractReceiver {
    private final AssetManager equipmentUtil;

    public VehicleQueryReceiver(Context context, Intent intent, IUserSession userSession, AssetManager equipmentUtil) {
        super(context, intent, userSession);
        this.equipmentUtil = equipmentUtil;
    }

    @Override
    public void execute() {
        String vehicleName = this.getIntent().getStringExtra("HOS_VQ_VEHICLE_NAME");
        IAsset vehicle;
        if(vehicleName != null) {
            // The lookup by name is not limited to one asset type, so a match is checked
            // afterwards and rejected when it is not a vehicle.
            vehicle = this.equipmentUtil.findAssetByName(vehicleName);
            if(vehicle == null) {
                this.sendResult(62, "Unknown vehicle name");
                return;
            }

            if(vehicle.getAssetType() != AssetType.Vehicle) {
                this.sendResult(61, "Not a vehicle");
                return;
            }
        } else {
            // With no name given, the session's current vehicle is used; a missing one gets the
            // same code, 62, as an unknown name.
            vehicle = this.equipmentUtil.findAssetForSession(this.getUserSession());
            if(vehicle == null) {
                this.sendResult(62, "No current vehicle selected");
                return;
            }
        }

        String licensePlate = vehicle.getLicensePlate();
        State licensePlateState = vehicle.getLicensePlateState();
        String name = vehicle.getName();
        String vin = vehicle.getVin();
        String vbusDevice = vehicle.getEldDevice();
        String connectionType = vehicle.getEldConnectionType();
        String deviceDesc = vehicle.getEldDeviceDescription();
        String macAddress = vehicle.getEldMacAddress();
        String manufacturer = vehicle.getEldDeviceManufacturer();
        String deviceName = vehicle.getEldDeviceName();
        String apSsid = vehicle.getEldWifiApSsid();
        String ssid = vehicle.getEldWifiSsid();
        Intent intent = new Intent(this.getIntent().getAction() + "_RESULT");
        intent.putExtra("RESULT_CODE", -1);
        // The caller's REQUEST_CODE is echoed so it can match the reply; it is -1 when the request
        // carried none.
        intent.putExtra("REQUEST_CODE", this.getIntent().getIntExtra("REQUEST_CODE", -1));
        intent.putExtra("HOS_EXTRA_VQ_LICENSE_PLATE", licensePlate);
        // A missing plate state is sent as an empty string, while the other string fields are put
        // as they come from the asset.
        String state = licensePlateState != null ? licensePlateState.name() : "";
        intent.putExtra("HOS_EXTRA_VQ_LICENSE_PLATE_STATE", state);
        intent.putExtra("HOS_EXTRA_VQ_VEHICLE_NAME", name);
        intent.putExtra("HOS_EXTRA_VQ_VIN", vin);
        intent.putExtra("HOS_EXTRA_VQ_VBUS_DEVICE", vbusDevice);
        intent.putExtra("HOS_EXTRA_VQ_DEVICE_CONNECTION_TYPE", connectionType);
        intent.putExtra("HOS_EXTRA_VQ_DEVICE_DESCRIPTION", deviceDesc);
        intent.putExtra("HOS_EXTRA_VQ_DEVICE_MAC_ADDRESS", macAddress);
        intent.putExtra("HOS_EXTRA_VQ_DEVICE_MANUFACTURER", manufacturer);
        intent.putExtra("HOS_EXTRA_VQ_DEVICE_NAME", deviceName);
        intent.putExtra("HOS_EXTRA_VQ_DEVICE_WIFI_AP_SSID", apSsid);
        intent.putExtra("HOS_EXTRA_VQ_DEVICE_WIFI_SSID", ssid);
        Context context = this.getContext();
        context.sendBroadcast(intent);
    }
}
