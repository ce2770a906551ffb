/*
 * One ELD configuration setting as a key, a display label and an editable value, with the fixed
 * key string of each known setting kept as a static. key and label are final, while value can be
 * replaced through setValue; the constructor and the setter both reject null. Most keys can be
 * reached three ways: through the private static, through a public static final copy, and through
 * Companion getters. Most keys also have two getter names, getEldX and getXKey, that return the
 * identical string.
 */
package com.solnonia.vtlib.model.impl;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EldConfigParam {
    /**
     * Created during class initialization before the key strings are assigned. This does no harm
     * because its getters read the statics only when called.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Private and not final, so code outside reads these through the Companion getters or the
     * public copies below.
     */
    private static String ELD_CONNECTION_TYPE = "__eld_connection_type";
    private static String ELD_DEVICE = "__eld_device";
    private static String ELD_DEVICE_DESCRIPTION = "__eld_device_description";
    private static String ELD_DEVICE_MANUFACTURER = "__eld_device_manufacturer";
    private static String ELD_DEVICE_NAME = "__eld_device_name";
    private static String ELD_ESN = "__eld_esn";
    private static String ELD_MAC_ADDRESS = "__eld_mac_address";
    private static String ELD_PASSWORD = "__eld_password";
    private static String ELD_PIN = "__eld_pin";
    private static String ELD_WIFI_AP_PASSWORD = "__eld_wifi_ap_password";
    private static String ELD_WIFI_AP_SSID = "__eld_wifi_ap_ssid";
    private static String ELD_WIFI_SSID = "__eld_wifi_ssid";
    // The same keys as static fields, which is how Kotlin code reads them (EldConfigParam.eldDevice)
    public static final String eldConnectionType = ELD_CONNECTION_TYPE;
    /**
     * Static initializers run in text order, so each copy must stay below the private field it
     * reads. Moved above it, the copy would capture null.
     */
    public static final String eldDevice = ELD_DEVICE;
    public static final String eldDeviceDescription = ELD_DEVICE_DESCRIPTION;
    public static final String eldDeviceManufacturer = ELD_DEVICE_MANUFACTURER;
    public static final String eldDeviceName = ELD_DEVICE_NAME;
    public static final String eldMacAddress = ELD_MAC_ADDRESS;
    public static final String eldPassword = ELD_PASSWORD;
    public static final String eldPin = ELD_PIN;
    public static final String eldWifiApPassword = ELD_WIFI_AP_PASSWORD;
    public static final String eldWifiApSsid = ELD_WIFI_AP_SSID;
    public static final String eldWifiSsid = ELD_WIFI_SSID;
    /**
     * Identifies the setting. EldConfigParamEditor shows the label, not this key.
     */
    private final String key;
    private final String label;
    /**
     * The only mutable field; setValue replaces it.
     */
    private String value;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Reads the static at call time, so it returns whatever ELD_DEVICE holds then.
         */
        public final String getEldDevice() {
            return EldConfigParam.ELD_DEVICE;
        }

        public final String getEldDeviceDescription() {
            return EldConfigParam.ELD_DEVICE_DESCRIPTION;
        }

        public final String getEldDeviceManufacturer() {
            return EldConfigParam.ELD_DEVICE_MANUFACTURER;
        }

        public final String getEldDeviceName() {
            return EldConfigParam.ELD_DEVICE_NAME;
        }

        /**
         * ELD_ESN is reachable only through this getter.
         */
        public final String getEldEsn() {
            return EldConfigParam.ELD_ESN;
        }

        public final String getEldConnectionType() {
            return EldConfigParam.ELD_CONNECTION_TYPE;
        }

        public final String getEldMacAddress() {
            return EldConfigParam.ELD_MAC_ADDRESS;
        }

        public final String getEldPin() {
            return EldConfigParam.ELD_PIN;
        }

        public final String getEldPassword() {
            return EldConfigParam.ELD_PASSWORD;
        }

        public final String getEldWifiSsid() {
            return EldConfigParam.ELD_WIFI_SSID;
        }

        public final String getEldWifiApSsid() {
            return EldConfigParam.ELD_WIFI_AP_SSID;
        }

        public final String getEldWifiApPassword() {
            return EldConfigParam.ELD_WIFI_AP_PASSWORD;
        }

        /**
         * Returns the same string as getEldConnectionType. The getXKey methods below mirror the
         * getEldX methods above, key for key.
         */
        public final String getConnectionTypeKey() {
            return EldConfigParam.ELD_CONNECTION_TYPE;
        }

        public final String getDeviceKey() {
            return EldConfigParam.ELD_DEVICE;
        }

        public final String getDeviceDescriptionKey() {
            return EldConfigParam.ELD_DEVICE_DESCRIPTION;
        }

        public final String getDeviceManufacturerKey() {
            return EldConfigParam.ELD_DEVICE_MANUFACTURER;
        }

        public final String getDeviceNameKey() {
            return EldConfigParam.ELD_DEVICE_NAME;
        }

        public final String getMacAddressKey() {
            return EldConfigParam.ELD_MAC_ADDRESS;
        }

        public final String getPasswordKey() {
            return EldConfigParam.ELD_PASSWORD;
        }

        public final String getPinKey() {
            return EldConfigParam.ELD_PIN;
        }

        public final String getWifiApPasswordKey() {
            return EldConfigParam.ELD_WIFI_AP_PASSWORD;
        }

        public final String getWifiApSsidKey() {
            return EldConfigParam.ELD_WIFI_AP_SSID;
        }

        public final String getWifiSsidKey() {
            return EldConfigParam.ELD_WIFI_SSID;
        }
    }

    public final String getKey() {
        return this.key;
    }

    public final void setValue(String value) {
        // Rejects null, so value stays non-null after construction or any later set.
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.value = value;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * All three arguments must be non-null, and each check throws before any field is assigned.
     */
    public EldConfigParam(String key, String label, String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(label, "label");
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.key = key;
        this.label = label;
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
