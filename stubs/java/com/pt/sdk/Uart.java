// Stand-in for the Pacific Track SDK's Uart (com.pt.sdk, SDK core missing from the tree): the tracker's BLE UART link.
// It sends nothing over the air: the stand-in tracker answers every request frame written to it with its status
// (STATUS 0, and the VIN of TrackerService's device info when asked for device info), and acknowledges a pushed file.
package com.pt.sdk;

import java.util.HashMap;
import java.util.UUID;

public class Uart {
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MAUNF_NAME_CHAR_UUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_CHAR_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID FW_REV_CHAR_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    public String mBluetoothDeviceAddress;
    private boolean connected;

    void connect(String address) {
        mBluetoothDeviceAddress = address;
        connected = true;
    }

    void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void sync() {
    }

    public void invalidate() {
        mBluetoothDeviceAddress = null;
    }

    public void setTXNotification(boolean enable) {
    }

    /** The stand-in tracker takes each file frame; after the last one (header bit 0x80) it reports the file good. */
    public boolean writeBinaryData(byte[] data) {
        if (connected && (data[0] & 0x80) != 0) {
            TrackerService.getInstance().receiveRequest(new BaseRequest(BaseRequest.Type.FT_END).put(BaseRequest.Key.fus, 0));
        }
        return connected;
    }

    public boolean writeControlFrame(byte[] frame) {
        if (!connected) return false;
        String type = ControlFrame.parse(frame, new HashMap<>())[0];
        String statusType = RequestStatusMap.REQ_STATUS_MAP.get(type);
        if (statusType != null) {
            BaseStatus status = new BaseStatus(statusType).put(BaseStatus.Key.STATUS, 0);
            if (type.equals(BaseRequest.Type.GET_DEVICE_INFO.value()) && TrackerService.getInstance().getDeviceInfo() != null) {
                status.put(BaseStatus.Key.VIN, TrackerService.getInstance().getDeviceInfo().VIN);
            }
            TrackerService.getInstance().receiveStatus(status);
        }
        return true;
    }
}
