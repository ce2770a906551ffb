/*
 * Wraps a UserPreferenceDataStore so that each setting is a typed getter and setter over a string,
 * boolean, int or long entry. Some keys come from string resources, resolved on every call through
 * k, and others are literals in the code. A getter and its setter must always use the same key.
 * Enum settings are stored by constant name and read back through enumOf. Id lists are stored as
 * comma-separated text, and time values go through Joda types. Listeners are registered directly
 * on the store, and resetToDefaults clears only four flags.
 */
package com.solnonia.vtlib.model.impl;

import android.content.res.Resources;
import android.text.TextUtils;

import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.form.dailylog.PdfFormGenerator;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;
import com.solnonia.vtlib.preferences.UserPreferenceDataStore;
import com.solnonia.vtlib.util.AccountPropertyReader;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalTime;

/**
 * A user's preferences, read from and written to that user's rows of the user_preference table
 * through the data store, so every change reaches the store's listeners and the sync. Nothing is
 * cached. Each setting is read through one getter and written through one setter; the key passed
 * to the store names the setting.
 */
public class UserPreferenceUtil implements IUserPreferenceUtil {
    private final Resources res;
    private final AccountPropertyReader accountPropertyReader;
    private final UserPreferenceDataStore store;

    /**
     * All three arguments are used on later calls; none is copied or checked for null.
     */
    public UserPreferenceUtil(Resources res, AccountPropertyReader accountPropertyReader, UserPreferenceDataStore store) {
        this.res = res;
        this.accountPropertyReader = accountPropertyReader;
        this.store = store;
    }

    /** The store the preference screens edit these values through. */
    public UserPreferenceDataStore getPrefsDataStore() {
        return store;
    }

    private String k(int keyRes) {
        return res.getString(keyRes);
    }

    /**
     * These helpers pass the caller's default on to the store unchanged, and writes go to the
     * store at once, with no batch or commit step in this class.
     */
    private boolean bool(String key, boolean defValue) {
        return store.getBoolean(key, defValue);
    }

    private void putBool(String key, boolean value) {
        store.putBoolean(key, value);
    }

    private String str(String key, String defValue) {
        return store.getString(key, defValue);
    }

    private void putStr(String key, String value) {
        store.putString(key, value);
    }

    /**
     * A stored name that is no constant of the enum reads as the default.
     */
    private <E extends Enum<E>> E enumOf(Class<E> type, String key, E defValue) {
        // Reading with a null default lets a missing key be told apart from any stored name.
        String name = str(key, null);
        if (name == null) {
            return defValue;
        }
        try {
            // Enum.valueOf needs the exact constant name, so a stored "USA" gives Country.USA,
            // while "usa" or the name of a constant that no longer exists gives the default.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return defValue;
        }
    }

    /**
     * Ids are stored comma separated, e.g. "12,5"; entries that are not numbers are skipped.
     */
    private List<Long> ids(String key) {
        // A missing key reads as "", which splits into one empty part that fails the digit check,
        // so the result is an empty list, not null.
        List<Long> ids = new ArrayList<>();
        for (String part : str(key, "").split(",")) {
            // Parts are trimmed, so "12, 5,x" gives [12, 5]. A minus sign fails the check, so "-3"
            // is skipped. A digit string too long for a long still matches, and Long.valueOf then
            // throws NumberFormatException.
            if (part.trim().matches("[0-9]+")) {
                ids.add(Long.valueOf(part.trim()));
            }
        }
        return ids;
    }

    /**
     * Comes from the store itself, not from a preference key.
     */
    @Override
    public long getUserServerId() { return store.getUserServerId(); }

    /**
     * -1 when no vehicle is stored.
     */
    @Override
    public long getVehicleAssetId() { return store.getLong(k(R.string.key_prefs_vehicle_asset_id), -1L); }

    @Override
    public void setVehicleAssetId(long value) { store.putLong(k(R.string.key_prefs_vehicle_asset_id), value); }

    @Override
    public List<Long> getSelectedTrailerIds() { return ids(k(R.string.key_prefs_attached_trailer_ids)); }

    /**
     * TextUtils.join writes [12, 5] as "12,5", which ids reads back in the same order; an empty
     * list stores an empty string.
     */
    @Override
    public void setSelectedTrailerIds(List<Long> ids) { putStr(k(R.string.key_prefs_attached_trailer_ids), TextUtils.join(",", ids)); }

    /**
     * USA is the default; the setter stores value.name(), which is exactly what enumOf reads back.
     */
    @Override
    public Country getCountry() { return enumOf(Country.class, k(R.string.key_prefs_country), Country.USA); }

    @Override
    public void setCountry(Country value) { putStr(k(R.string.key_prefs_country), value.name()); }

    /**
     * Each country keeps its own cycle under its own key, so switching country brings back that
     * country's last cycle.
     */
    @Override
    public Cycle getUsaCycle() { return enumOf(Cycle.class, "cycle_usa", Cycle.US70hr8days); }

    @Override
    public void setUsaCycle(Cycle value) { putStr("cycle_usa", value.name()); }

    @Override
    public Cycle getCanadaCycle() { return enumOf(Cycle.class, "cycle_canada", Cycle.Can70hr7daysSouth); }

    @Override
    public void setCanadaCycle(Cycle value) { putStr("cycle_canada", value.name()); }

    /**
     * Picks the Canada cycle only when the country is Canada; every other country value reads the
     * USA cycle.
     */
    @Override
    public Cycle getCycle() { return getCountry() == Country.Canada ? getCanadaCycle() : getUsaCycle(); }

    /**
     * Routes by the cycle's own country, not the current one: with country USA, setting a Canadian
     * cycle writes cycle_canada, and getCycle still returns the USA cycle.
     */
    @Override
    public void setCycle(Cycle value) { if (value.getCountry() == Country.Canada) setCanadaCycle(value); else setUsaCycle(value); }

    @Override
    public Cargo getCargo() { return enumOf(Cargo.class, "cargo", Cargo.PROPERTY); }

    @Override
    public void setCargo(Cargo value) { putStr("cargo", value.name()); }

    /**
     * HosException's companion turns the set into text and back; when nothing is saved, it is
     * given an empty string to deserialize.
     */
    @Override
    public EnumSet<HosException> getHosExceptions() { return HosException.Companion.deserialize(str("hos_exceptions", "")); }

    @Override
    public void setHosExceptions(EnumSet<HosException> value) { putStr("hos_exceptions", HosException.Companion.serialize(value)); }

    /**
     * The device's default zone id is the fallback, read at call time; Joda's forID throws
     * IllegalArgumentException for an id it does not know.
     */
    @Override
    public DateTimeZone getTimeZone() { return DateTimeZone.forID(str("time_zone", DateTimeZone.getDefault().getID())); }

    @Override
    public void setTimeZone(DateTimeZone zone) { putStr("time_zone", zone.getID()); }

    /**
     * Stored as milliseconds since midnight, so 06:00 is 21600000, and the default 0 is midnight.
     */
    @Override
    public LocalTime getDayStartTime() { return LocalTime.fromMillisOfDay(store.getLong("day_start_time", 0L)); }

    @Override
    public void setDayStartTime(LocalTime value) { store.putLong("day_start_time", value.getMillisOfDay()); }

    /**
     * The default is 30 minutes; the setter keeps whole minutes only, so a 90-second duration is
     * stored as 1.
     */
    @Override
    public Duration getBreakDuration() { return Duration.standardMinutes(store.getLong("break_duration_minutes", 30L)); }

    @Override
    public void setBreakDuration(Duration value) { store.putLong("break_duration_minutes", value.getStandardMinutes()); }

    /**
     * Miles unless a valid unit name is stored under the resource key.
     */
    @Override
    public OdometerUnits getOdometerUnits() { return enumOf(OdometerUnits.class, k(R.string.preference_unit_of_distance_key), OdometerUnits.MILES); }

    @Override
    public void setOdometerUnits(OdometerUnits value) { putStr(k(R.string.preference_unit_of_distance_key), value.name()); }

    @Override
    public LockScreenStyle getLockScreenStyle() { return enumOf(LockScreenStyle.class, "lock_screen_style", LockScreenStyle.REMAINING_TO_VIOLATION); }

    @Override
    public void setLockScreenStyle(LockScreenStyle value) { putStr("lock_screen_style", value.name()); }

    /**
     * OPTIMIZED unless another constant name is stored.
     */
    @Override
    public PdfFormGenerator.PdfLabelMode getPdfLabelMode() { return enumOf(PdfFormGenerator.PdfLabelMode.class, "pdf_label_mode", PdfFormGenerator.PdfLabelMode.OPTIMIZED); }

    @Override
    public void setPdfLabelMode(PdfFormGenerator.PdfLabelMode value) { putStr("pdf_label_mode", value.name()); }

    /**
     * Text settings from here on default to an empty string when unset.
     */
    @Override
    public String getDriverLicenseNumber() { return str("driver_license_number", ""); }

    @Override
    public void setDriverLicenseNumber(String value) { putStr("driver_license_number", value); }

    /**
     * Falls back to State.AL when no valid state name is stored.
     */
    @Override
    public State getDriverLicenseState() { return enumOf(State.class, "driver_license_state", State.AL); }

    @Override
    public void setDriverLicenseState(State value) { putStr("driver_license_state", value.name()); }

    @Override
    public String getDriverSignaturePath() { return str("driver_signature_path", ""); }

    @Override
    public void setCarrierName(String value) { putStr("carrier_name", value); }

    @Override
    public String getCarrierEmail() { return str("carrier_email", ""); }

    @Override
    public void setCarrierEmail(String value) { putStr("carrier_email", value); }

    @Override
    public String getHomeTerminalStreet() { return str("home_terminal_street", ""); }

    @Override
    public void setHomeTerminalStreet(String value) { putStr("home_terminal_street", value); }

    @Override
    public String getHomeTerminalCity() { return str("home_terminal_city", ""); }

    @Override
    public void setHomeTerminalCity(String value) { putStr("home_terminal_city", value); }

    @Override
    public String getHomeTerminalState() { return str("home_terminal_state", ""); }

    @Override
    public void setHomeTerminalState(String value) { putStr("home_terminal_state", value); }

    @Override
    public String getHomeTerminalZip() { return str("home_terminal_zip", ""); }

    @Override
    public void setHomeTerminalZip(String value) { putStr("home_terminal_zip", value); }

    @Override
    public void setDriverSignaturePath(String value) { putStr("driver_signature_path", value); }

    @Override
    public String getEmailAddress() { return str("pdf_email_addresses", ""); }

    @Override
    public void setEmailAddress(String value) { putStr("pdf_email_addresses", value); }

    @Override
    public String getMechanicSignaturePath() { return str("mechanic_signature_path", ""); }

    @Override
    public void setDeviceId(String value) { putStr("device_id", value); }

    @Override
    public String getVehicleLabel() { return str("vehicle_label", ""); }

    @Override
    public void setVehicleLabel(String value) { putStr("vehicle_label", value); }

    @Override
    public String getUsernameValue() { return str("username_value", ""); }

    @Override
    public void setMechanicSignaturePath(String value) { putStr("mechanic_signature_path", value); }

    @Override
    public String getManifestNumber() { return str("manifest_number", ""); }

    @Override
    public void setManifestNumber(String value) { putStr("manifest_number", value); }

    @Override
    public String getShipperCommodity() { return str("shipper_commodity", ""); }

    @Override
    public void setShipperCommodity(String value) { putStr("shipper_commodity", value); }

    @Override
    public String getShipmentIds() { return str("shipment_ids", ""); }

    @Override
    public void setShipmentIds(String value) { putStr("shipment_ids", value); }

    @Override
    public String getShipmentDescriptions() { return str("shipment_descriptions", ""); }

    @Override
    public void setShipmentDescriptions(String value) { putStr("shipment_descriptions", value); }

    /**
     * 0 when nothing is stored, unlike the vehicle asset id, which defaults to -1.
     */
    @Override
    public long getCarrierInformationId() { return store.getLong("carrier_information_id", 0L); }

    @Override
    public void setCarrierInformationId(long value) { store.putLong("carrier_information_id", value); }

    /**
     * Kept as text, so the default "0" gives 0, and stored text that is not an integer makes
     * parseInt throw NumberFormatException.
     */
    @Override
    public int getVbusSpeedThresholdAobrd() { return Integer.parseInt(str(k(R.string.preference_vbus_speed_threshold_aobrd_key), "0")); }

    /**
     * True only when the key has a stored value, which tells an unset threshold apart from a
     * stored 0 that the getter above cannot.
     */
    @Override
    public boolean getHasVbusSpeedThresholdAobrd() { return str(k(R.string.preference_vbus_speed_threshold_aobrd_key), null) != null; }

    @Override
    public void setVbusSpeedThresholdAobrd(int value) { putStr(k(R.string.preference_vbus_speed_threshold_aobrd_key), String.valueOf(value)); }

    /**
     * Unlike the speed threshold, this is a real int entry, defaulting to 15.
     */
    @Override
    public int getGridEditIncrementMinutes() { return store.getInt("grid_edit_increment_minutes", 15); }

    @Override
    public void setGridEditIncrementMinutes(int value) { store.putInt("grid_edit_increment_minutes", value); }

    /**
     * Kept as text like the speed threshold, with a default of "60"; the setter writes it back
     * with String.valueOf.
     */
    @Override
    public int getVbusSaveInterval() { return Integer.parseInt(str(k(R.string.preference_vbus_save_interval_key), "60")); }

    @Override
    public void setVbusSaveInterval(int value) { putStr(k(R.string.preference_vbus_save_interval_key), String.valueOf(value)); }

    /**
     * Uses the same canada_deferral key that isOffDutyDeferralEnabled reads further down.
     */
    @Override
    public void setOffDutyDeferralEnabled(boolean value) { putBool("canada_deferral", value); }

    @Override
    public boolean isCargoSecurementEnabled() { return bool("canada_cargo_securement", false); }

    @Override
    public void setCargoSecurementEnabled(boolean value) { putBool("canada_cargo_securement", value); }

    @Override
    public boolean isCycleResetUsed() { return bool("use_34_hour_reset", true); }

    @Override
    public void setCycleResetUsed(boolean value) { putBool("use_34_hour_reset", value); }

    @Override
    public boolean isGridEditEnabled() { return bool("grid_view_editing", false); }

    @Override
    public void setGridEditEnabled(boolean value) { putBool("grid_view_editing", value); }

    @Override
    public boolean isPerformIntrastateSwitch() { return bool("perform_intrastate_switch", false); }

    @Override
    public void setPerformIntrastateSwitch(boolean value) { putBool("perform_intrastate_switch", value); }

    @Override
    public boolean isSyncEnabled() { return bool("carrier_information_editable", true); }

    @Override
    public boolean isDebugMode() { return bool("debug_mode", false); }

    @Override
    public void setDebugMode(boolean value) { putBool("debug_mode", value); }

    @Override
    public boolean isDebugLogAllEvents() { return bool("debug_log_all_events", false); }

    @Override
    public void setDebugLogAllEvents(boolean value) { putBool("debug_log_all_events", value); }

    @Override
    public boolean isDebugSimulateVbus() { return bool("debug_simulate_vbus", false); }

    @Override
    public void setDebugSimulateVbus(boolean value) { putBool("debug_simulate_vbus", value); }

    @Override
    public boolean isDebugShowStatusBar() { return bool("debug_show_status_bar", false); }

    @Override
    public void setDebugShowStatusBar(boolean value) { putBool("debug_show_status_bar", value); }

    /**
     * Defaults to true, so the screen stays on until the user turns this off.
     */
    @Override
    public boolean isKeepScreenOn() { return bool(k(R.string.preference_keep_screen_on_key), true); }

    @Override
    public void setKeepScreenOn(boolean value) { putBool(k(R.string.preference_keep_screen_on_key), value); }

    @Override
    public boolean isShowViolations() { return bool("show_violations", true); }

    @Override
    public boolean isLockScreenDisabled() { return bool(k(R.string.preference_disable_lock_screen_key), false); }

    /**
     * The stored key is a disable flag, so the result is inverted: unset or false means sound on,
     * and a stored true means sound off.
     */
    @Override
    public boolean isAlertSoundEnabled() { return !bool(k(R.string.preference_disable_notification_sound_key), false); }

    @Override
    public boolean isCommandAlkonEnabled() { return bool(k(R.string.preference_debug_command_alkon_key), false); }

    @Override
    public boolean getCanEditAutoDriving() { return bool(k(R.string.preference_enable_edit_driving_time_key), false); }

    @Override
    public boolean getShowDriverLogs() { return bool(k(R.string.preference_show_driverlogs_key), true); }

    @Override
    public boolean getDisplayClosed() { return bool(k(R.string.preference_workorder_display_closed_key), false); }

    @Override
    public void setDisplayClosed(boolean value) { putBool(k(R.string.preference_workorder_display_closed_key), value); }

    @Override
    public boolean getDisplayAllUsers() { return bool(k(R.string.preference_workorder_display_all_users_key), false); }

    @Override
    public void setDisplayAllUsers(boolean value) { putBool(k(R.string.preference_workorder_display_all_users_key), value); }

    @Override
    public boolean getShowAllEvents() { return bool("show_all_events", false); }

    @Override
    public void setShowAllEvents(boolean value) { putBool("show_all_events", value); }

    /**
     * The personal use, yard moves, toll road and off road flags all default to false and are the
     * ones resetToDefaults clears.
     */
    @Override
    public boolean isPersonalUseActive() { return bool("personal_use_active", false); }

    @Override
    public void setPersonalUseActive(boolean value) { putBool("personal_use_active", value); }

    @Override
    public boolean isYardMovesActive() { return bool("yard_moves_active", false); }

    @Override
    public void setYardMovesActive(boolean value) { putBool("yard_moves_active", value); }

    @Override
    public boolean isPersonalConveyanceAllowed() { return bool("personal_conveyance_allowed", true); }

    @Override
    public boolean isYardMoveAllowed() { return bool("yard_move_allowed", true); }

    @Override
    public boolean isTollRoad() { return bool("toll_road", false); }

    @Override
    public void setTollRoad(boolean value) { putBool("toll_road", value); }

    @Override
    public boolean isOffRoad() { return bool("off_road", false); }

    @Override
    public void setOffRoad(boolean value) { putBool("off_road", value); }

    /**
     * toll_road_saved and on_road_saved are separate keys from toll_road and off_road, so
     * resetToDefaults does not clear them.
     */
    @Override
    public boolean isTollRoadSaved() { return bool("toll_road_saved", false); }

    @Override
    public void setTollRoadSaved(boolean value) { putBool("toll_road_saved", value); }

    @Override
    public boolean isOnRoadSaved() { return bool("on_road_saved", false); }

    @Override
    public void setOnRoadSaved(boolean value) { putBool("on_road_saved", value); }

    @Override
    public boolean isStartBreakAlarmEnabled() { return bool("start_break_alarm", true); }

    @Override
    public void setStartBreakAlarmEnabled(boolean value) { putBool("start_break_alarm", value); }

    @Override
    public boolean isEmailLogOnCertify() { return bool("email_log_on_certify", false); }

    @Override
    public void setEmailLogOnCertify(boolean value) { putBool("email_log_on_certify", value); }

    @Override
    public boolean getPreciseLocation() { return bool("precise_location", false); }

    @Override
    public boolean isRequireTrailerInspection() { return bool("hos_enabled", true); }

    @Override
    public boolean getCanEditLogs() { return bool("can_edit_logs", true); }

    @Override
    public boolean isEldExempt() { return bool("eld_exempt", false); }

    @Override
    public boolean isOffDutyDeferralEnabled() { return bool("canada_deferral", false); }

    @Override
    public boolean isOffDutyOnLogoutEnabled() { return bool("off_duty_on_logout", false); }

    @Override
    public boolean isVehicleSelectionRequired() { return bool("vehicle_selection_required", false); }

    @Override
    public boolean isCertified() { return bool("certified", false); }

    @Override
    public boolean hasRulesAlgorithm() { return bool("has_rules_algorithm", true); }

    @Override
    public boolean isAutoSaveEnabled() { return bool("auto_save", true); }

    @Override
    public boolean isAutoLogoutEnabled() { return bool("auto_logout", false); }

    @Override
    public void setAutoLogoutEnabled(boolean value) { putBool("auto_logout", value); }

    @Override
    public boolean isTrailerTrackingEnabled() { return bool("trailer_tracking", false); }

    @Override
    public void setTrailerTrackingEnabled(boolean value) { putBool("trailer_tracking", value); }

    @Override
    public boolean isAutoDutyStatus() { return bool("auto_duty_status", true); }

    @Override
    public boolean isShowTimeZone() { return bool("show_time_zone", false); }

    @Override
    public boolean isDrivingTimeVisible() { return bool("driving_time_visible", true); }

    @Override
    public boolean isShowAdverseDriving() { return bool("show_adverse_driving", false); }

    @Override
    public void setShowAdverseDriving(boolean value) { putBool("show_adverse_driving", value); }

    @Override
    public boolean isOnDutyDefault() { return bool("on_duty_default", false); }

    @Override
    public boolean isShowMileage() { return bool("show_mileage", true); }

    @Override
    public boolean isPrintEnabled() { return bool("print_enabled", true); }

    @Override
    public void setPrimary(boolean value) { putBool("primary", value); }

    @Override
    public void setPasswordChanged(boolean value) { putBool("password_changed", value); }

    /**
     * Listeners are registered on the store itself, so removeListener must be given the same
     * object that was added.
     */
    @Override
    public void addListener(OnUserPreferenceChangeListener listener) { store.registerUserPreferenceChangeListener(listener); }

    @Override
    public void removeListener(OnUserPreferenceChangeListener listener) { store.unregisterUserPreferenceChangeListener(listener); }

    @Override
    public void reload() {
        // Nothing is cached: every read goes to the stored preferences.
    }

    @Override
    public void resetToDefaults() {
        // Only these four flags are reset, each by its own store write; every other setting keeps
        // its stored value.
        setPersonalUseActive(false);
        setYardMovesActive(false);
        setTollRoad(false);
        setOffRoad(false);
    }
}
