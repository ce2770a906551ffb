/*
 * Answers hardware questions about the device from the package manager's declared features, the
 * default Bluetooth adapter and the screen size class.
 */
package com.solnonia.vtlib.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

public final class BluetoothUtils {
    private BluetoothUtils() {
    }

    /** What the device offers for the vehicle-bus and location jobs. */
    public static final class DeviceCapabilities {
        private DeviceCapabilities() {
        }

        public static boolean hasGps(Context context) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        }

        public static boolean isBluetoothSupported(Context context) {
            // Both are checked; getDefaultAdapter returns null on devices without a Bluetooth
            // adapter.
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
                    && BluetoothAdapter.getDefaultAdapter() != null;
        }

        public static boolean isLeSupported(Context context) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }

        public static boolean isBleSupported(Context context) {
            // BLE needs both working classic Bluetooth and the declared LE feature.
            return isBluetoothSupported(context) && isLeSupported(context);
        }

        public static boolean isTablet(Context context) {
            // The mask keeps only the size class of screenLayout, so LARGE (3) and XLARGE (4)
            // count as tablets and NORMAL (2) does not.
            int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
    }
}
