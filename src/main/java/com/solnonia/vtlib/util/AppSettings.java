/*
 * Holds stateless helpers behind a single shared instance. One enables StrictMode logging in debug
 * builds, one reads the app's version name, and one sets or clears the window's keep-screen-on
 * flag from user preferences. applyActivitySettings runs the StrictMode step and then the screen
 * flag step for an activity. The last helper gives the multiplier for odometer units.
 * configureStrictMode reads device preferences through VtApplication, so it needs the application
 * instance to exist first.
 */
package com.solnonia.vtlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.view.WindowManager;

import com.solnonia.hos.exemptions.UnitConstants;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;

import kotlin.jvm.internal.Intrinsics;

public final class AppSettings
{
    public static final AppSettings INSTANCE = new AppSettings();

    private AppSettings() {
    }

    /**
     * Policies are installed only when device preferences report debug mode, and violations are
     * only logged, not fatal. detectAll already covers the specific detections chained before it.
     */
    public static void configureStrictMode() {
        if (VtApplication.Companion.getInstance().getAppComponent().getDevicePreferences().isDebugMode()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().detectAll().penaltyLog().build());
        }
    }

    /**
     * Looks up this app's own package info with no extra flags and returns its versionName. That
     * field can be null if the manifest sets none. A NameNotFoundException becomes an unchecked
     * RuntimeException whose message carries the original exception text.
     */
    public static String getAppVersionName(Context context)
    {
        String context2 = "context";
        String str;
        StringBuilder stringBuilder;
        try {
            str = context2;
            Intrinsics.checkParameterIsNotNull(context, str);
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Could not get package info: ");
            stringBuilder.append(e);
            throw new RuntimeException(stringBuilder.toString());
        }
    }

    public static void applyKeepScreenOn(Activity activity, IUserPreferenceUtil iUserPreferenceUtil) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // 128 is FLAG_KEEP_SCREEN_ON. Null preferences or keep-screen-on turned off clear the flag.
        if (iUserPreferenceUtil == null || !iUserPreferenceUtil.isKeepScreenOn()) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * StrictMode is set up before the screen flag. A null session passes null preferences, which
     * clears keep-screen-on.
     */
    public static void applyActivitySettings(Activity activity, IUserSession iUserSession) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        configureStrictMode();
        applyKeepScreenOn(activity, iUserSession != null ? iUserSession.getUserPreferences() : null);
    }

    /**
     * Only KILOMETERS gives 1.0. Every other unit value, including any added later, gets the
     * miles-to-km factor from UnitConstants.
     */
    public static double getOdometerConversionFactor(OdometerUnits odometerUnits) {
        Intrinsics.checkParameterIsNotNull(odometerUnits, "units");
        if (odometerUnits == OdometerUnits.KILOMETERS) {
            return 1.0d;
        }
        return UnitConstants.INSTANCE.getMilesToKm();
    }
}
