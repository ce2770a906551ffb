/*
 * Keeps device-level settings in SharedPreferences. Most keys and most defaults come from Android
 * resources. Most public getters and setters look up their key with res.getString and then call
 * one of a few private typed helpers for boolean, int, long and string values; every helper that
 * writes uses commit. Ints are saved as strings, while longs and booleans use their native types,
 * so a key must be read with the same helper that wrote it. Theme and font settings save style
 * names, and the getters turn those names back into style ids through getIdentifier, falling back
 * to a default when a name is not found. Some keys are a resource prefix followed by a session
 * token or a vehicle id, which gives one entry per session or per vehicle.
 */
package com.solnonia.vtlib.preferences;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.util.EnumUtils;
import com.solnonia.vtlib.vbus.connection.VehicleDataField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class VtDevicePreferences {
    /**
     * Supplies both the preference keys and most of the defaults. Because each key is itself a
     * resource string, changing a key's text in resources leaves any value stored under the old
     * key unreachable.
     */
    private final Resources res;
    /**
     * Passed as the package to getIdentifier when theme and font style names are turned back into
     * ids. It is not null-checked.
     */
    private final String packageName;
    private final SharedPreferences sharedPrefs;
    /**
     * Set once in the constructor. When true, isShowDebuggingPreference returns true without
     * reading the stored flag.
     */
    private final boolean isDebugBuild;

    public VtDevicePreferences(Resources res, String packageName, SharedPreferences sharedPrefs) {
        // Only res and sharedPrefs are checked here, and each check throws when its argument is
        // null. packageName may be null, which the debug test below handles by giving false. That
        // suffix test is case-sensitive, because ignoreCase is false, so a name ending in ".DEBUG"
        // does not count.
        Intrinsics.checkParameterIsNotNull(res, "res");
        Intrinsics.checkParameterIsNotNull(sharedPrefs, "sharedPrefs");
        this.res = res;
        this.packageName = packageName;
        this.sharedPrefs = sharedPrefs;
        // Debug builds are recognised by the ".debug" package name suffix
        this.isDebugBuild = this.packageName != null && StringsKt.endsWith(this.packageName, ".debug", false);
    }

    /**
     * Returns the empty string, not null, before any identifier has been stored.
     */
    public final String getAppAlternativeIdentifier() {
        String string = res.getString(R.string.preference_application_alternative_id);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…plication_alternative_id)");
        return getString(string, "");
    }

    public final void setAppAlternativeIdentifier(String uuid) {
        Intrinsics.checkParameterIsNotNull(uuid, "uuid");
        String string = res.getString(R.string.preference_application_alternative_id);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…plication_alternative_id)");
        setString(string, uuid);
    }

    /**
     * The fallback language comes from the current default locale through fromLocale and is worked
     * out again on each call. Until a language is stored, the result follows locale changes. A
     * stored name that matches no VtLanguage constant falls back to the locale language too.
     */
    public final VtLanguage getAppVtLanguage() {
        VtLanguage.Companion companion = VtLanguage.Companion;
        Locale locale = Locale.getDefault();
        Intrinsics.checkExpressionValueIsNotNull((Object) locale, "Locale.getDefault()");
        VtLanguage defaultVtLanguage = companion.fromLocale(locale);
        String string = res.getString(R.string.preference_application_language);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…nce_application_language)");
        Enum vtLanguage = EnumUtils.getEnum(VtLanguage.class, getString(string, defaultVtLanguage.name()), defaultVtLanguage);
        Intrinsics.checkExpressionValueIsNotNull((Object) vtLanguage, "EnumUtils.getEnum(VtLang…eName, defaultVtLanguage)");
        return (VtLanguage) vtLanguage;
    }

    /**
     * Saves the constant's name(), which getAppVtLanguage parses back, so renaming a constant
     * makes values already stored fall back to the locale default.
     */
    public final void setAppVtLanguage(VtLanguage vtLanguage) {
        Intrinsics.checkParameterIsNotNull(vtLanguage, "vtLanguage");
        String string = res.getString(R.string.preference_application_language);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…nce_application_language)");
        setString(string, vtLanguage.name());
    }

    /**
     * Zero means no vehicle. An absent key, or any stored value of 0 or less, returns null. For
     * example, a stored 17 returns 17 and a stored -3 returns null.
     */
    public final Long getAssetIdFromSelectedVehicle() {
        String string = res.getString(R.string.key_prefs_vehicle_asset_id);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.key_prefs_vehicle_asset_id)");
        long assetId = getLong(string, 0L);
        if (assetId > 0) {
            return Long.valueOf(assetId);
        }
        return null;
    }

    /**
     * A null id is saved as 0, so calling this with null and then calling the getter returns null.
     * The key itself stays in storage.
     */
    public final void setAssetIdFromSelectedVehicle(Long assetId) {
        String string = res.getString(R.string.key_prefs_vehicle_asset_id);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.key_prefs_vehicle_asset_id)");
        setLong(string, assetId != null ? assetId.longValue() : 0);
    }

    /**
     * Looks up, among packageName's resources, a style whose name is held in a string resource.
     * getIdentifier returns 0 when no such style exists, and then the bundled DefaultColorScheme
     * id is used, so the result is always a nonzero style id.
     */
    public final int getDefaultSelectedTheme() {
        int identifier = res.getIdentifier(res.getString(R.string.defaultSelectedColorScheme), "style", packageName);
        if (identifier == 0) {
            identifier = R.style.DefaultColorScheme;
        }
        return identifier;
    }

    /**
     * Both the key and the default come from resources, so the bool resource decides whether the
     * EULA counts as accepted on a fresh install.
     */
    public final boolean getEulaAccepted() {
        String string = res.getString(R.string.preference_eula_accepted_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…erence_eula_accepted_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_eula_accepted));
    }

    public final void setEulaAccepted(boolean accepted) {
        String string = res.getString(R.string.preference_eula_accepted_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…erence_eula_accepted_key)");
        setBoolean(string, accepted);
    }

    /**
     * Returns 0 when nothing is stored. The setter replaces the value and does not add to it.
     */
    public final long getEventSequenceIdentifier() {
        String string = res.getString(R.string.preference_event_sequence_identifier_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…_sequence_identifier_key)");
        return getLong(string, 0L);
    }

    public final void setEventSequenceIdentifier(long sequenceIdentifier) {
        String string = res.getString(R.string.preference_event_sequence_identifier_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…_sequence_identifier_key)");
        setLong(string, sequenceIdentifier);
    }

    /**
     * The default is held as the entry name of FontStyleNormal, so an absent key means that name
     * is looked up through getIdentifier. If the stored name is not a style in packageName,
     * identifier is 0 and FontStyleNormal's id is returned as it stands.
     */
    public final int getFontStyleResId() {
        int defaultFontStyleResId = R.style.FontStyleNormal;
        String string = res.getString(R.string.preference_font_style_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.preference_font_style_key)");
        String resourceEntryName = res.getResourceEntryName(defaultFontStyleResId);
        Intrinsics.checkExpressionValueIsNotNull((Object) resourceEntryName, "res.getResourceEntryName(defaultFontStyleResId)");
        String fontStyleName = getString(string, resourceEntryName);
        int identifier = res.getIdentifier(fontStyleName, "style", packageName);
        return identifier == 0 ? defaultFontStyleResId : identifier;
    }

    /**
     * Returns the empty string when no registration id has been stored.
     */
    public final String getGcmRegistrationId() {
        String string = res.getString(R.string.preference_gcm_registration_id_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…_gcm_registration_id_key)");
        return getString(string, "");
    }

    public final void setGcmRegistrationId(String registrationId) {
        Intrinsics.checkParameterIsNotNull(registrationId, "registrationId");
        String string = res.getString(R.string.preference_gcm_registration_id_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…_gcm_registration_id_key)");
        setString(string, registrationId);
    }

    /**
     * An absent key reads as 0 milliseconds, which is the Unix epoch shown in the default time
     * zone, so any comparison with the present treats the value as long past.
     */
    public final DateTime getLastCargoSecurementDisplayedTimestamp() {
        String string = res.getString(R.string.preference_last_cargo_securment_displayed_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…_securment_displayed_key)");
        return new DateTime(getLong(string, 0L));
    }

    /**
     * Saved as epoch milliseconds through setLong, so the DateTime's own time zone is not kept.
     */
    public final void setLastCargoSecurementDisplayedTimestamp(DateTime dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "dateTime");
        String string = res.getString(R.string.preference_last_cargo_securment_displayed_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…_securment_displayed_key)");
        setLong(string, dateTime.getMillis());
    }

    /**
     * The default minutes come from a string resource that Integer.parseInt reads before getInt
     * runs, so that resource must hold a decimal integer, since getInt's catch covers only the
     * stored value. For example, a stored "5" gives a five-minute Duration.
     */
    public final Duration getIntermediateEventFrequency() {
        String string = res.getString(R.string.preference_debug_intermediate_event_frequency_min_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…_event_frequency_min_key)");
        String defaultMinutes = res.getString(R.string.preference_debug_intermediate_event_frequency_min);
        Duration standardMinutes = Duration.standardMinutes((long) getInt(string, Integer.parseInt(defaultMinutes)));
        Intrinsics.checkExpressionValueIsNotNull((Object) standardMinutes, "Duration.standardMinutes(i.toLong())");
        return standardMinutes;
    }

    /**
     * getStandardMinutes drops any leftover seconds, so a 90-second Duration is saved as "1" and
     * read back as one minute. The value goes through setInt and is therefore stored as a string.
     */
    public final void setIntermediateEventFrequency(Duration duration) {
        Intrinsics.checkParameterIsNotNull(duration, "vehicleStationaryTimeout");
        String string = res.getString(R.string.preference_debug_intermediate_event_frequency_min_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…_event_frequency_min_key)");
        setInt(string, (int) duration.getStandardMinutes());
    }

    public final boolean isDayNightModeAutoEnabled() {
        String string = res.getString(R.string.preference_day_night_mode_auto_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…_day_night_mode_auto_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_day_night_mode_auto_default));
    }

    /**
     * Reads the same key that getDebugMode reads and setDebugMode writes. The default comes from a
     * bool resource.
     */
    public final boolean isDebugMode() {
        String string = res.getString(R.string.preference_is_debug_mode_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…erence_is_debug_mode_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_is_debug_mode));
    }

    // The property name the Kotlin callers use.
    public final boolean getDebugMode() {
        return isDebugMode();
    }

    public final void setDebugMode(boolean debugMode) {
        String string = res.getString(R.string.preference_is_debug_mode_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…erence_is_debug_mode_key)");
        setBoolean(string, debugMode);
    }

    /**
     * The default comes from a bool resource. No method here writes this key.
     */
    public final boolean isDisableNotificationSound() {
        String string = res.getString(R.string.preference_disable_notification_sound_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…e_notification_sound_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_disable_notification_sound));
    }

    /**
     * Reads the key that setLogDataUsage writes, with a default taken from a bool resource.
     */
    public final boolean isLogDataUsage() {
        String string = res.getString(R.string.preference_debug_log_data_usage_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…debug_log_data_usage_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_debug_log_data_usage));
    }

    public final void setLogDataUsage(boolean logDataUsage) {
        String string = res.getString(R.string.preference_debug_log_data_usage_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…debug_log_data_usage_key)");
        setBoolean(string, logDataUsage);
    }

    public final boolean isRoadsideInspectionMode() {
        String string = res.getString(R.string.preference_is_roadside_inspection_mode_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…side_inspection_mode_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_is_roadside_inspection_mode));
    }

    public final void setRoadsideInspectionMode(boolean roadsideInspectionMode) {
        String string = res.getString(R.string.preference_is_roadside_inspection_mode_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…side_inspection_mode_key)");
        setBoolean(string, roadsideInspectionMode);
    }

    // The property name the Kotlin callers use.
    public final boolean getShowDebuggingPreference() {
        return isShowDebuggingPreference();
    }

    /**
     * In a debug build this returns true without reading storage. setShowDebuggingPreference still
     * saves the flag, but the flag changes the result only in a build whose package name lacks the
     * debug suffix.
     */
    public final boolean isShowDebuggingPreference() {
        if (isDebugBuild) {
            return true;
        }
        String string = res.getString(R.string.preference_show_debugging_preference_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…debugging_preference_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_show_debugging_preference));
    }

    public final void setShowDebuggingPreference(boolean show) {
        String string = res.getString(R.string.preference_show_debugging_preference_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…debugging_preference_key)");
        setBoolean(string, show);
    }

    /**
     * Unlike most flags here, the default is a literal false rather than a resource, so a fresh
     * install counts as never logged in.
     */
    public final boolean getHasUserLoggedIn() {
        String string = res.getString(R.string.preference_has_user_logged_in_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…e_has_user_logged_in_key)");
        return getBoolean(string, false);
    }

    public final void setHasUserLoggedIn(boolean loggedIn) {
        String string = res.getString(R.string.preference_has_user_logged_in_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…e_has_user_logged_in_key)");
        setBoolean(string, loggedIn);
    }

    /**
     * This flag also decides which port getPort returns.
     */
    public final boolean isUseHttpsProtocol() {
        String string = res.getString(R.string.preference_use_https_protocol_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…e_use_https_protocol_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_use_https_protocol));
    }

    public final void setUseHttpsProtocol(boolean useHttps) {
        String string = res.getString(R.string.preference_use_https_protocol_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…e_use_https_protocol_key)");
        setBoolean(string, useHttps);
    }

    /**
     * The default is false, so on a fresh install the first read reports that the bus has not yet
     * started.
     */
    public final boolean isVbusPreviouslyStarted() {
        String string = res.getString(R.string.preference_vbus_previously_started_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…s_previously_started_key)");
        return getBoolean(string, false);
    }

    public final void setVbusPreviouslyStarted(boolean started) {
        String string = res.getString(R.string.preference_vbus_previously_started_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…s_previously_started_key)");
        setBoolean(string, started);
    }

    /**
     * A stored address takes precedence over the one in resources. With no stored value, the
     * resource string is returned.
     */
    public final String getLytxSv2ServerIp() {
        String string = res.getString(R.string.preference_lytx_sv2_server_ip_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…e_lytx_sv2_server_ip_key)");
        String defaultServerIp = res.getString(R.string.preference_lytx_sv2_server_ip);
        Intrinsics.checkExpressionValueIsNotNull((Object) defaultServerIp, "res.getString(R.string.p…rence_lytx_sv2_server_ip)");
        return getString(string, defaultServerIp);
    }

    /**
     * Chooses between two integer resources based on the stored HTTPS flag. The port itself is
     * never stored, so calling setUseHttpsProtocol is enough to switch ports.
     */
    public final int getPort() {
        return isUseHttpsProtocol() ? res.getInteger(R.integer.preference_server_https_port) : res.getInteger(R.integer.preference_server_http_port);
    }

    /**
     * Unlike getAppVtLanguage, the default is ENGLISH whatever the device locale is. A stored name
     * that matches no constant also gives ENGLISH.
     */
    public final VtLanguage getRoadsideScreenVtLanguage() {
        String string = res.getString(R.string.preference_roadside_screen_language);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…roadside_screen_language)");
        Enum vtLanguage = EnumUtils.getEnum(VtLanguage.class, getString(string, VtLanguage.ENGLISH.name()), VtLanguage.ENGLISH);
        Intrinsics.checkExpressionValueIsNotNull((Object) vtLanguage, "EnumUtils.getEnum(VtLang…      VtLanguage.ENGLISH)");
        return (VtLanguage) vtLanguage;
    }

    public final void setRoadsideScreenVtLanguage(VtLanguage vtLanguage) {
        Intrinsics.checkParameterIsNotNull(vtLanguage, "vtLanguage");
        String string = res.getString(R.string.preference_roadside_screen_language);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…roadside_screen_language)");
        setString(string, vtLanguage.name());
    }

    /**
     * Returns a resource string as it stands, without reading sharedPrefs, so nothing in this
     * class can change the server while the app runs.
     */
    public final String getServer() {
        String string = res.getString(R.string.preference_server);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.preference_server)");
        return string;
    }

    public final boolean getSupportFreeRegistration() {
        String string = res.getString(R.string.preference_support_free_registration_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…rt_free_registration_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_support_free_registration));
    }

    public final void setSupportFreeRegistration(boolean supported) {
        String string = res.getString(R.string.preference_support_free_registration_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…rt_free_registration_key)");
        setBoolean(string, supported);
    }

    /**
     * Works like getFontStyleResId, except the default comes from getDefaultSelectedTheme. That
     * method's own fallback ensures getResourceEntryName is given a valid id. A stored name that
     * is not a style in packageName returns the default id.
     */
    public final int getThemeResId() {
        int defaultThemeResId = getDefaultSelectedTheme();
        String string = res.getString(R.string.preference_theme_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.preference_theme_key)");
        String resourceEntryName = res.getResourceEntryName(defaultThemeResId);
        Intrinsics.checkExpressionValueIsNotNull((Object) resourceEntryName, "res.getResourceEntryName(defaultThemeResId)");
        String themeName = getString(string, resourceEntryName);
        int identifier = res.getIdentifier(themeName, "style", packageName);
        return identifier == 0 ? defaultThemeResId : identifier;
    }

    /**
     * Follows the same pattern as getIntermediateEventFrequency but in seconds. The resource
     * default must parse as an int, and the stored value is a string read through getInt.
     */
    public final Duration getVehicleStationaryTimeoutSeconds() {
        String string = res.getString(R.string.preference_debug_vehicle_stationary_timeout_secs_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…tionary_timeout_secs_key)");
        String defaultSeconds = res.getString(R.string.preference_debug_vehicle_stationary_timeout_secs);
        Duration standardSeconds = Duration.standardSeconds((long) getInt(string, Integer.parseInt(defaultSeconds)));
        Intrinsics.checkExpressionValueIsNotNull((Object) standardSeconds, "Duration.standardSeconds(i.toLong())");
        return standardSeconds;
    }

    /**
     * Saves only whole seconds, so a 1500 ms Duration is stored as "1". Like the minutes setter,
     * it writes through setInt.
     */
    public final void setVehicleStationaryTimeoutSeconds(Duration duration) {
        Intrinsics.checkParameterIsNotNull(duration, "vehicleStationaryTimeout");
        String string = res.getString(R.string.preference_debug_vehicle_stationary_timeout_secs_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…tionary_timeout_secs_key)");
        setInt(string, (int) duration.getStandardSeconds());
    }

    /**
     * Returns -1 when the key is absent, so a stored 0 can still be told apart from an unset
     * value.
     */
    public final long getSolnoniaAccountId() {
        String string = res.getString(R.string.preference_solnonia_account_id_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…solnonia_account_id_key)");
        return getLong(string, -1);
    }

    public final void setSolnoniaAccountId(long accountId) {
        String string = res.getString(R.string.preference_solnonia_account_id_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…solnonia_account_id_key)");
        setLong(string, accountId);
    }

    /**
     * Reads a string set, using default names from an array resource when the key is absent, and
     * turns each name into a VehicleDataField.
     */
    public final Set<VehicleDataField> getVbusRequiredVars() {
        String string = res.getString(R.string.preference_required_vars_key);
        String[] stringArray = res.getStringArray(R.array.vbus_required_vars_default);
        Intrinsics.checkExpressionValueIsNotNull((Object) stringArray, "res.getStringArray(R.arr…us_required_vars_default)");
        List defaultVars = kotlin.collections.CollectionsKt.mutableListOf((String[]) Arrays.copyOf(stringArray, stringArray.length));
        // The default set is handed to getStringSet, and the null check below also catches a null
        // return, so iterable is never null.
        Set<String> stringSet = sharedPrefs.getStringSet(string, new HashSet<String>(defaultVars));
        Iterable<String> iterable = stringSet;
        if (stringSet == null) {
            iterable = new HashSet<String>(defaultVars);
        }
        Collection arrayList = new ArrayList();
        // The set is only iterated and never changed. Because each VehicleDataField comes from a
        // distinct name, the result holds no duplicates.
        for (String name : iterable) {
            // Names that match no known field are skipped
            VehicleDataField vehicleDataField = EnumUtils.getEnum(VehicleDataField.class, name, null);
            if (vehicleDataField != null) {
                arrayList.add(vehicleDataField);
            }
        }
        // The defaults apply only when the key is absent. An empty stored set, or one in which no
        // name matches, gives an empty result rather than the defaults.
        return kotlin.collections.CollectionsKt.toSet((Iterable) ((List) arrayList));
    }

    /**
     * The four feature flags from here on (DVIR, ELD, IFTA and work order) each take their default
     * from a bool resource and are written through setBoolean.
     */
    public final boolean getDvirEnabled() {
        String string = res.getString(R.string.preference_dvir_enabled_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…ference_dvir_enabled_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_dvir_enabled_default));
    }

    public final void setDvirEnabled(boolean enabled) {
        String string = res.getString(R.string.preference_dvir_enabled_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…ference_dvir_enabled_key)");
        setBoolean(string, enabled);
    }

    public final boolean getEldEnabled() {
        String string = res.getString(R.string.preference_eld_enabled_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.preference_eld_enabled_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_eld_enabled_default));
    }

    public final void setEldEnabled(boolean enabled) {
        String string = res.getString(R.string.preference_eld_enabled_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.preference_eld_enabled_key)");
        setBoolean(string, enabled);
    }

    public final boolean getIftaEnabled() {
        String string = res.getString(R.string.preference_ifta_enabled_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…ference_ifta_enabled_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_ifta_enabled_default));
    }

    public final void setIftaEnabled(boolean enabled) {
        String string = res.getString(R.string.preference_ifta_enabled_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…ference_ifta_enabled_key)");
        setBoolean(string, enabled);
    }

    public final boolean getWorkOrderEnabled() {
        String string = res.getString(R.string.preference_work_order_enabled_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…e_work_order_enabled_key)");
        return getBoolean(string, res.getBoolean(R.bool.preference_work_order_enabled_default));
    }

    public final void setWorkOrderEnabled(boolean enabled) {
        String string = res.getString(R.string.preference_work_order_enabled_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.p…e_work_order_enabled_key)");
        setBoolean(string, enabled);
    }

    /**
     * sharedPrefs.getBoolean throws ClassCastException if the key holds a value of another type,
     * so a key read here must only ever be written through setBoolean.
     */
    private final boolean getBoolean(String key, boolean defaultValue) {
        return sharedPrefs.getBoolean(key, defaultValue);
    }

    /**
     * commit finishes writing to storage before it returns. The annotation suppresses the lint
     * hint that recommends apply instead.
     */
    @SuppressLint({"ApplySharedPref"})
    private final void setBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    // Ints are stored as strings; anything unparsable falls back to the default
    private final int getInt(String key, int defaultValue) {
        // The catch also handles the ClassCastException thrown when the key holds a value that is
        // not a string. A null from getString becomes the empty string, which parseInt rejects, so
        // the default is returned. For example, a stored "30" gives 30 and "30m" gives
        // defaultValue.
        try {
            String string = sharedPrefs.getString(key, String.valueOf(defaultValue));
            if (string == null) {
                string = "";
            }
            return Integer.parseInt(string);
        } catch (Exception unused) {
            return defaultValue;
        }
    }

    @SuppressLint({"ApplySharedPref"})
    private final void setInt(String key, int value) {
        SharedPreferences.Editor edit = sharedPrefs.edit();
        // Saves the decimal text, so 45 is stored as "45", which is what getInt parses. Reading
        // this key through getLong would throw.
        edit.putString(key, String.valueOf(value));
        edit.commit();
    }

    /**
     * Has no fallback when the stored type is different. A key written by setInt holds a string,
     * so getLong on it throws ClassCastException.
     */
    private final long getLong(String key, long defaultValue) {
        return sharedPrefs.getLong(key, defaultValue);
    }

    @SuppressLint({"ApplySharedPref"})
    private final void setLong(String key, long value) {
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    private final String getString(String key, String defaultValue) {
        // The null check below ensures callers receive the empty string rather than null.
        String string = sharedPrefs.getString(key, defaultValue);
        return string != null ? string : "";
    }

    @SuppressLint({"ApplySharedPref"})
    private final void setString(String key, String value) {
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Saves the name without checking it, so a name that matches no style shows up only later,
     * when getFontStyleResId returns FontStyleNormal.
     */
    public final void setFontStyleName(String fontStyleName) {
        Intrinsics.checkParameterIsNotNull(fontStyleName, "fontStyleName");
        String string = res.getString(R.string.preference_font_style_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.preference_font_style_key)");
        setString(string, fontStyleName);
    }

    /**
     * Saves the name without checking it, and getThemeResId turns an unknown name into the default
     * theme id.
     */
    public final void setThemeName(String themeName) {
        Intrinsics.checkParameterIsNotNull(themeName, "themeName");
        String string = res.getString(R.string.preference_theme_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "res.getString(R.string.preference_theme_key)");
        setString(string, themeName);
    }

    public final void setShowPersonalUseWarningDialog(IUserSession userSession, boolean show) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        // The key is the resource prefix joined directly to the session token, which gives one
        // flag per session. For the token "abc", the key is the prefix followed by "abc". A null
        // token becomes the text "null".
        setBoolean(res.getString(R.string.preference_show_personal_use_warning_dialog) + userSession.getSessionToken(), show);
    }

    public final boolean showPersonalUseWarningDialog(IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        // Reads the same per-session key and returns false for a session whose flag was never
        // written.
        return getBoolean(res.getString(R.string.preference_show_personal_use_warning_dialog) + userSession.getSessionToken(), false);
    }

    public final boolean isVehicleNoneSelected(long id) {
        // The key is the prefix followed by the decimal id, so id 42 gives the prefix plus "42".
        // The default is false.
        return getBoolean(res.getString(R.string.preference_vehicle_none_selected) + id, false);
    }

    public final void setVehicleNoneSelected(long id, boolean selected) {
        // Writes the same per-vehicle key that isVehicleNoneSelected reads.
        setBoolean(res.getString(R.string.preference_vehicle_none_selected) + id, selected);
    }
}
