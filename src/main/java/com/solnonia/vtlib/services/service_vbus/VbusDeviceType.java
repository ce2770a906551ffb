/*
 * Lists the supported vehicle bus devices, each with the label it is shown and stored under and
 * the EldDeviceType that drives it. Several constants share one EldDeviceType, so the link runs
 * one way: a constant gives a device type, but a device type does not identify one constant.
 * Stored strings are resolved through Companion.findByNameOrLabel, which first maps older device
 * names to current constants and then matches a constant's name or label.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.text.TextUtils;

public enum VbusDeviceType {

    Astus("Astus TAG", EldDeviceType.ASTUS),
    ATBS_Interpreter("ATBS_Interpreter", EldDeviceType.ATBS_INTERPRETER),
    Atlas("Atlas", EldDeviceType.ATLAS),
    ATrackAK11("ATrackAK11", EldDeviceType.ATRACK_AK11),
    ATrackAK11_OBDII("ATrackAK11 OBDII", EldDeviceType.ATRACK_AK11_OBDII),
    ATrackAX7B("ATrackAX7B", EldDeviceType.ATRACK_AX7B),
    ATrackAX7B_OBDII("ATrackAX7B OBDII", EldDeviceType.ATRACK_AX7B_OBDII),
    ATrackAU7("ATrackAU7 J1939/J1708", EldDeviceType.ATRACK_AU7),
    ATrackAX9_BLE("ATrackAX9 BLE", EldDeviceType.ATRACK_AX9_BLE),
    ATrackAX9_BLE_OBDII("ATrackAX9 BLE OBDII", EldDeviceType.ATRACK_AX9_BLE_OBDII),
    ATrackAx9_J1939("ATrackAX9 J1939", EldDeviceType.ATRACK_AX9_J1939),
    ATrackAx9_OBD2("ATrackAX9 OBD2", EldDeviceType.ATRACK_AX9_OBD2),
    ATrackAX11("ATrackAX11", EldDeviceType.ATRACK_AX11),
    ATrackAX11_OBDII("ATrackAX11 OBDII", EldDeviceType.ATRACK_AX11_OBDII),
    AxisAxOne("Axis AX ONE", EldDeviceType.AXIS_AX_ONE),
    AxisAxOne_OBDII("Axis AX ONE OBDII", EldDeviceType.AXIS_AX_ONE_OBDII),
    AZUGA("Azuga", EldDeviceType.AZUGA),
    CalAmpLMU3640("CalAmp 3640 LE", EldDeviceType.CALAMP_LMU_3640),
    CalAmpLmu4230BT("CalAmp 4230 Bluetooth Classic", EldDeviceType.CALAMP_LMU_4230BT),
    CalAmpLmu4230BTLE("CalAmp 4230 Bluetooth LE", EldDeviceType.CALAMP_LMU_4230BLE),
    CalAmpCmfMDT("CalAmp MDT7 Tablet", EldDeviceType.CALAMP_CMF_MDT),
    /**
     * Same EldDeviceType as CalAmpCmfMDT; only the label differs.
     */
    CalAmpVSeries("CalAmp V-Series", EldDeviceType.CALAMP_CMF_MDT),
    CalAmpSerial("CalAmp 4230 Hardwired", EldDeviceType.CALAMP_SERIAL),
    /**
     * The ROVR dT9 entries reuse the ATrack AX9 device types.
     */
    CartasiteRovrDt9_J1939("ROVR dT9 J1939", EldDeviceType.ATRACK_AX9_J1939),
    CartasiteRovrDt9_OBD2("ROVR dT9 OBD2", EldDeviceType.ATRACK_AX9_OBD2),
    DigiWVA("Digi WVA", EldDeviceType.DIGI_WVA),
    ELM325_J1708("ELM325 (BAFX...) (J1708)", EldDeviceType.ELM325_J1708),
    ELM327_J1939("ELM327 (BAFX...) (J1939) Black Port", EldDeviceType.ELM327_J1939),
    ELM327_J1939_GREEN("ELM327 (BAFX...) J1939 Green Port", EldDeviceType.ELM327_J1939_GREEN),
    ELM327_OBD2("ELM327 (BAFX...) (OBDII)", EldDeviceType.ELM327_OBD2),
    GenX6("GenX 6", EldDeviceType.GENX6),
    Geometris("Geometris", EldDeviceType.GEOMETRIS),
    Geotab("Geotab", EldDeviceType.GEOTAB),
    IOSiX("IOSiX", EldDeviceType.IOSIX),
    LytxSV2("LytxSV2", EldDeviceType.LYTX_SV2),
    /**
     * MGNOBD shares ATBS_Interpreter's device type.
     */
    MGNOBD("MGNOBD", EldDeviceType.ATBS_INTERPRETER),
    MGNOBDBA("MGNOBDBA", EldDeviceType.MGNOBDBA),
    /**
     * Returned for null or empty input and for any string that matches nothing.
     */
    NONE("None", EldDeviceType.NONE),
    PacificTrack("Pacific Track", EldDeviceType.PACIFIC_TRACK),
    TrackIt("Trackit", EldDeviceType.TRACKIT),
    Simulator("Simulator", EldDeviceType.SIMULATOR),
    Xirgo("Xirgo XT6360", EldDeviceType.XIRGO);

    /**
     * Holds the lookup methods; the static delegate below also exposes them directly on the enum.
     */
    public static final VbusDeviceType.Companion Companion = new VbusDeviceType.Companion();

    /** For Kotlin callers that write VbusDeviceType.findByNameOrLabel(name). */
    public static VbusDeviceType findByNameOrLabel(String name) {
        return VbusDeviceType.Companion.findByNameOrLabel(name);
    }

    /**
     * Text compared with stored strings by findByNameOrLabel, alongside the constant's name.
     */
    private final String label;
    private final EldDeviceType vbusDevice;

    public final String getLabel() {
        return this.label;
    }

    public final EldDeviceType getVbusDevice() {
        return this.vbusDevice;
    }

    private VbusDeviceType(String label, EldDeviceType vbusDevice) {
        this.label = label;
        this.vbusDevice = vbusDevice;
    }

    public static final class Companion {
        private Companion() {
        }

        /** The type an asset's vbus device string names (its type name or label); NONE if none. */
        public static VbusDeviceType fromDevice(String device) {
            return findByNameOrLabel(device);
        }

        /**
         * Null or empty input returns NONE, and a listed older name returns its mapped constant.
         * Otherwise the first constant, in declaration order, whose name or label equals the
         * string exactly (case included) wins, and anything else returns NONE.
         */
        public static VbusDeviceType findByNameOrLabel(String name) {
            if (TextUtils.isEmpty((CharSequence) name)) {
                return VbusDeviceType.NONE;
            }
            if (name != null) {
                // Alternative device names mapped to their current type
                switch (name) {
                    case "Mitac MBT 001":
                        return VbusDeviceType.MGNOBD;
                    case "Cartasite ROVR dT9":
                        return VbusDeviceType.CartasiteRovrDt9_J1939;
                    case "Lytx SV2":
                        return VbusDeviceType.LytxSV2;
                    case "ELM327 (BAFX...)":
                        return VbusDeviceType.ELM327_J1939;
                    case "ATrackAx9OBD2":
                        return VbusDeviceType.CartasiteRovrDt9_OBD2;
                    case "Cartasite ROVR dT9 J1939":
                        return VbusDeviceType.CartasiteRovrDt9_J1939;
                    case "Cartasite ROVR dT9 OBDII":
                        return VbusDeviceType.CartasiteRovrDt9_OBD2;
                    case "Cartasite ROVR dT9 OBD2":
                        return VbusDeviceType.CartasiteRovrDt9_OBD2;
                    case "ATrackAx9J1939":
                        return VbusDeviceType.CartasiteRovrDt9_J1939;
                    case "ATrackAU7 J1939":
                        return VbusDeviceType.ATrackAU7;
                    case "ELM327":
                        return VbusDeviceType.ELM327_J1939;
                    default:
                        break;
                }
            }

            // "Geotab" matches Geotab by name and by label alike; "geotab" matches nothing and
            // gives NONE.
            for (VbusDeviceType type : VbusDeviceType.values()) {
                if (type.name().equals(name) || type.getLabel().equals(name)) {
                    return type;
                }
            }

            return VbusDeviceType.NONE;
        }
    }
}
