/*
 * Reports whether device location is turned on, reading the secure location mode on KitKat and
 * later and the allowed-providers list on older releases.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class LocationSettingsChecker {

    private final Context context;

    public LocationSettingsChecker(Context context) {
        // Keeps the application context, not the context passed in.
        this.context = context.getApplicationContext();
    }

    public boolean isLocationEnabled() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                Log.e(AppUtils.class.getSimpleName(), "Setting not found.", e);
            }

            // If the setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF, so
            // the result is false.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // A null or empty provider list means no provider is allowed, so location counts as
            // off.
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
