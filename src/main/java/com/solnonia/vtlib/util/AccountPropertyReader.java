/*
 * Turns account settings, stored as name/value text rows through AccountPropertyDbHelper, into
 * typed values: flags, ints, Durations, strings, enums, enum sets, JSON-backed lists and a button
 * layout. Each getter takes its row name from a string resource, looks the row up, parses the
 * stored text and falls back to a default when the row or its text is missing. Each getter has its
 * own rule for text that does not parse. The only write path is saveProperty, used by
 * setStreetAddressDisplayed. JSON lists go through Gson with the TypeToken subclasses, and the
 * button layout goes through org.json. A block of one-line methods at the end forwards to the
 * getters under other names.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.model.impl.CarrierInformation;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.EditReason;
import com.solnonia.vtlib.model.impl.EmailServiceProvider;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;
import com.solnonia.vtlib.services.service_vbus.EldDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.Duration;
import org.json.JSONObject;

/**
 * Nothing is cached. Every call resolves its resource key and queries acctPropDbHelper again, so a
 * row changed through the helper is seen on the next call. Methods that read two rows, such as
 * getSyncDays and getVisibleDriverExceptions, do two lookups.
 */
public class AccountPropertyReader {

    /**
     * Simple class name. It is used as the Log tag and as the prefix of the
     * UnsupportedOperationException and VtReportErrorException messages built here.
     */
    private final String tag;
    /**
     * The sole store for every property read or written here. Lookups are by the name taken from a
     * string resource, or from an EldDeviceType for registration ids.
     */
    private final AccountPropertyDbHelper acctPropDbHelper;
    /**
     * Deserializes the JSON-array properties into typed lists, together with the TypeToken
     * subclasses in this package.
     */
    private final Gson gson;
    /**
     * Resources of the application context. They supply property names, text defaults and the
     * cache size integer default.
     */
    private final Resources res;
    /**
     * The context passed to the constructor is not kept; only its application context is. That
     * context is also handed to EldDeviceType when it builds a registration id key.
     */
    private final Context appContext;

    /**
     * Resolves the application context first and reads Resources from it, so res and appContext
     * always belong to the same context.
     */
    public AccountPropertyReader(Context context,
                          AccountPropertyDbHelper acctPropDbHelper,
                          Gson gson) {
        this.tag = AccountPropertyReader.class.getSimpleName();
        this.acctPropDbHelper = acctPropDbHelper;
        this.gson = gson;
        this.appContext = context.getApplicationContext();
        this.res = this.appContext.getResources();
    }

    /**
     * Stores value as its String.valueOf text under key. A missing row is inserted. An existing
     * row is rewritten and flagged only when its text differs, so saving the same value twice
     * writes once. Example: saving true over a row holding "false" updates it to "true" and marks
     * it DIRTY; saving true again does nothing.
     */
    private final <T> void saveProperty(String key, T value) {
        AccountProperty property = this.acctPropDbHelper.getByName(key);
        if (property == null) {
            // Only the update branch below sets a rest state; the inserted row keeps whatever
            // state a new AccountProperty starts with.
            this.acctPropDbHelper.insert2(new AccountProperty(key, String.valueOf(value)));
        } else if (!Intrinsics.areEqual(property.getValue(), String.valueOf(value))) {
            property.setValue(String.valueOf(value));
            // DIRTY is set before update2, so the flag is persisted in the same write as the new
            // text.
            property.setRestState(RestState.DIRTY);
            this.acctPropDbHelper.update2(property);
        }
    }

    /**
     * Reads a true/false flag that falls back to false. A missing row or a null value gives the
     * default. Any other text goes through Boolean.parseBoolean, which is true only for "true" in
     * any letter case. Example: "TRUE" gives true, while "1", "yes" or "" give false rather than
     * the default.
     */
    public final boolean isDriverManageEquipmentAllowed() {
        String key = this.res.getString(R.string.account_prop_hos_allow_driver_manage_equipment);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        // Parses the stored text as the default's type; only the branch for that type is ever taken
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                // parseBoolean never throws and never returns null, so once a row has text, the
                // default no longer matters.
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        // value is null only when the row or its text is absent; the cast to Boolean is then
        // skipped.
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Same flag recipe with a false default. Both canChangeRegulationMode and isAobrdAllowed at
     * the end of the class return this value.
     */
    public final boolean isSpecifyRegulationModeAllowed() {
        String key = this.res.getString(R.string.account_prop_hos_allow_specify_regulation_mode);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * False by default, so a missing row reads as not enabled. isStationaryTimerEnabled forwards
     * here.
     */
    public final boolean isAobrdAutoOnDutyEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_aobrd_perform_auto_onduty);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Parses the stored text, or the resource default when the row or its value is null, with
     * Integer.parseInt. Precondition: that text must be a plain decimal int. A stored "abc", " 25"
     * or "" makes this method throw NumberFormatException, because only a null value selects the
     * default. Example: stored "15" returns 15.
     */
    public final int getSpeedThresholdAobrd() {
        String key = this.res.getString(R.string.preference_vbus_speed_threshold_aobrd_key);
        // The default is held as text and goes through the same parseInt as a stored value, so a
        // non-numeric resource would also throw.
        String defaultValue = this.res.getString(R.string.preference_vbus_speed_threshold_aobrd_default);
        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof String ? intValue : null;
        } else if ((Object) defaultValue instanceof Boolean) {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = (Object) boolValue instanceof String ? boolValue : null;
        } else if (defaultValue instanceof String) {
            // Taken branch for this getter, since the default is a String. The stored text passes
            // through untouched, including an empty string.
            String propValue = property != null ? property.getValue() : null;
            value = propValue instanceof String ? propValue : null;
        } else if ((Object) defaultValue instanceof Double) {
            String propValue = property != null ? property.getValue() : null;
            Double doubleValue;
            if (propValue != null) {
                doubleValue = StringsKt.toDoubleOrNull(propValue);
            } else {
                doubleValue = null;
            }
            value = (Object) doubleValue instanceof String ? doubleValue : null;
        } else {
            if (!((Object) defaultValue instanceof Long)) {
                throw new UnsupportedOperationException(this.tag + " unsupported type");
            }

            String propValue = property != null ? property.getValue() : null;
            Long longValue;
            if (propValue != null) {
                longValue = StringsKt.toLongOrNull(propValue);
            } else {
                longValue = null;
            }
            value = (Object) longValue instanceof String ? longValue : null;
        }

        // With no row, this parses the resource default; with a row, it parses the row text
        // exactly as stored.
        return Integer.parseInt(value == null ? defaultValue : (String) value);
    }

    /**
     * True by default. A row holding anything other than "true" in some letter case, even "",
     * turns it off; only a missing row or null text keeps it on.
     */
    public final boolean isAobrdStartOfDayEventsEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_aobrd_startofdayevents_enabled);
        Boolean defaultValue = true;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * False unless the row text is "true" in some letter case. For example, "True" enables it and
     * "on" does not.
     */
    public final boolean isCalampBillingActivationEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_calamp_billing_activation_enabled);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Parsing is done by parseJsonCarrierInformation, so a missing, empty or malformed property
     * yields an empty list instead of an exception.
     */
    public final List<CarrierInformation> getCarrierInformation() {
        String propName = this.res.getString(R.string.account_prop_hos_carrier_information);
        return this.parseJsonCarrierInformation(this.acctPropDbHelper.getByName(propName));
    }

    /**
     * False by default. It is read from its own row and does not depend on whether
     * getCarrierInformation returns any entries.
     */
    public final boolean isCarrierInformationEditEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_carrier_information_edit);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * True by default, and getFuelRemarkEnabled forwards here. Stored "false", or any other text
     * that is not "true", disables it.
     */
    public final boolean isCreateFuelReceiptRemarkEnabled() {
        String key = this.res.getString(R.string.account_prop_create_fuel_receipt_remark);
        Boolean defaultValue = true;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * True by default; isVbusDisconnectEventsEnabled forwards here. Only a missing row or null
     * text keeps the default without an explicit "true".
     */
    public final boolean isCreateVbusConnectionRemarkEnabled() {
        String key = this.res.getString(R.string.account_prop_create_vbusconnection_remark);
        Boolean defaultValue = true;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Defaults to true, so a missing row reads as disabled. A stored "false" makes this return
     * false.
     */
    public final boolean isCacheProcessingDisabled() {
        String key = this.res.getString(R.string.account_prop_hos_disable_cache_processing);
        Boolean defaultValue = true;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * False by default, so a missing row reads as not disabled. Stored "TRUE" or "true" makes it
     * return true.
     */
    public final boolean isUnidentifiedDrivingFromDiscrepancyDisabled() {
        String key = this.res.getString(R.string.account_prop_hos_disable_unidentified_driving_from_discrepancy);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * False by default. getDrivingRequiresConnection and isEldConnectionRequired both return this
     * same flag.
     */
    public final boolean isAssetFlagForVbusConnectionEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_temp_enable_assetflag_for_vbusconnection);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Returns the stored int clamped to 0..300. When the row is missing or its text is not an int,
     * it returns the integer resource default, also clamped. Example: "500" gives 300, "-3" gives
     * 0, and "abc" or a missing row gives the resource default.
     */
    public final int getDriverStatusCacheSize() {
        // Read before the try, so the catch below still has a value to return.
        int result = this.res.getInteger(R.integer.account_prop_hos_driverstatus_cachesize_default);
        try {
            String key = this.res.getString(R.string.account_prop_hos_driverstatus_cachesize);
            Integer defaultValue = result;

            AccountProperty property = this.acctPropDbHelper.getByName(key);
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            if (!(intValue instanceof Integer)) {
                intValue = null;
            }
            // The clamp also applies to the default, so a resource default above 300 still comes
            // back as 300.
            result = Math.min(Math.max((intValue == null ? defaultValue : intValue).intValue(), 0), 300);
        } catch (NumberFormatException e) {
            // keeps the resource default
        }

        return result;
    }

    /**
     * False by default, and the only flag here with a setter. setStreetAddressDisplayed(true)
     * stores "true", which this reads back as true. Three forwarding methods at the end return
     * this value.
     */
    public final boolean isStreetAddressDisplayed() {
        String displayStreetAddressPropName = this.res.getString(R.string.account_prop_hos_display_street_address);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(displayStreetAddressPropName);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Writes through saveProperty, so the row holds "true" or "false" and is marked DIRTY only
     * when the stored text changes.
     */
    public final void setStreetAddressDisplayed(boolean displayed) {
        String displayStreetAddressPropName = this.res.getString(R.string.account_prop_hos_display_street_address);
        this.saveProperty(displayStreetAddressPropName, displayed);
    }

    /**
     * True by default; isLogEditAllowed and getLogEditingEnabled forward here. A stored "false"
     * turns it off.
     */
    public final boolean isDriverEditingEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_driver_editing_enabled);
        Boolean defaultValue = true;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Returns the stored number of seconds as a Duration, never less than 60 s. Since the default
     * is a Long, the final Long branch is the one taken. Example: "30" gives 60 s and "120" gives
     * 120 s. "abc", a missing row, or a number too large for a long gives the resource default,
     * which gets the same 60 s floor.
     */
    public final Duration getDriverStatusUpdateFrequency() {
        String defaultFrequency = this.res.getString(R.string.account_prop_hos_driverstatus_updatefrequency_default);
        // Long.parseLong runs before the lookup, so a resource that is not a whole number throws
        // NumberFormatException even when a valid row exists.
        Long defaultValue = Long.parseLong(defaultFrequency);
        String key = this.res.getString(R.string.account_prop_hos_driverstatus_updatefrequency);

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Long ? intValue : null;
        } else if ((Object) defaultValue instanceof Boolean) {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = (Object) boolValue instanceof Long ? boolValue : null;
        } else if ((Object) defaultValue instanceof String) {
            String propValue = property != null ? property.getValue() : null;
            value = (Object) propValue instanceof Long ? propValue : null;
        } else if ((Object) defaultValue instanceof Double) {
            String propValue = property != null ? property.getValue() : null;
            Double doubleValue;
            if (propValue != null) {
                doubleValue = StringsKt.toDoubleOrNull(propValue);
            } else {
                doubleValue = null;
            }
            value = (Object) doubleValue instanceof Long ? doubleValue : null;
        } else {
            // Taken branch: toLongOrNull gives null for non-numeric or out-of-range text, and the
            // return treats that like a missing row.
            String propValue = property != null ? property.getValue() : null;
            Long longValue;
            if (propValue != null) {
                longValue = StringsKt.toLongOrNull(propValue);
            } else {
                longValue = null;
            }
            value = longValue instanceof Long ? longValue : null;
        }

        // Math.max applies the 60 s minimum to stored and default values alike. A default of 10
        // would also become 60 s.
        long secs = Math.max(((Number) (value != null ? value : defaultValue)).longValue(), 60L);
        return Duration.standardSeconds(secs);
    }

    /**
     * True by default, so without a row the remark is enabled. Stored "false" disables it.
     */
    public final boolean isDvirPreTripNotPerformedRemarkEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_dvir_pre_trip_not_performed_remark);
        Boolean defaultValue = true;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Empty list when the property is absent, empty or not a valid JSON array of DvirForm.
     */
    public final List<DvirForm> getHiddenDvirTemplates() {
        String propName = this.res.getString(R.string.account_prop_hos_dvir_hidden_template);
        return this.parseJsonDvirHiddenTemplates(this.acctPropDbHelper.getByName(propName));
    }

    /**
     * Returns the stored text exactly as saved, or the resource default when the row or its value
     * is null. An empty stored string is returned as is rather than replaced, and no trimming
     * happens. getEldId forwards here.
     */
    public final String getEldIdentifier() {
        String defaultEldIdentifier = this.res.getString(R.string.account_prop_hos_eld_identifier_default);
        String key = this.res.getString(R.string.account_prop_hos_eld_identifier);

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultEldIdentifier instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof String ? intValue : null;
        } else if ((Object) defaultEldIdentifier instanceof Boolean) {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = (Object) boolValue instanceof String ? boolValue : null;
        } else if (defaultEldIdentifier instanceof String) {
            // Taken branch, since the default is a String; every other branch is bypassed for this
            // getter.
            String propValue = property != null ? property.getValue() : null;
            value = propValue instanceof String ? propValue : null;
        } else if ((Object) defaultEldIdentifier instanceof Double) {
            String propValue = property != null ? property.getValue() : null;
            Double doubleValue;
            if (propValue != null) {
                doubleValue = StringsKt.toDoubleOrNull(propValue);
            } else {
                doubleValue = null;
            }
            value = (Object) doubleValue instanceof String ? doubleValue : null;
        } else {
            if (!((Object) defaultEldIdentifier instanceof Long)) {
                throw new UnsupportedOperationException(this.tag + " unsupported type");
            }

            String propValue = property != null ? property.getValue() : null;
            Long longValue;
            if (propValue != null) {
                longValue = StringsKt.toLongOrNull(propValue);
            } else {
                longValue = null;
            }
            value = (Object) longValue instanceof String ? longValue : null;
        }
        // A non-null stored value always wins, so clearing the identifier to "" does not bring the
        // default back.
        return value != null ? (String) value : defaultEldIdentifier;
    }

    /**
     * Same text recipe as getEldIdentifier with its own resource default; getEldManufacturer
     * forwards here. Stored text, even "", is returned unchanged.
     */
    public final String getEldProvider() {
        String defaultEldProvider = this.res.getString(R.string.account_prop_hos_eld_provider_default);
        String key = this.res.getString(R.string.account_prop_hos_eld_provider);

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultEldProvider instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof String ? intValue : null;
        } else if ((Object) defaultEldProvider instanceof Boolean) {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = (Object) boolValue instanceof String ? boolValue : null;
        } else if (defaultEldProvider instanceof String) {
            String propValue = property != null ? property.getValue() : null;
            value = propValue instanceof String ? propValue : null;
        } else if ((Object) defaultEldProvider instanceof Double) {
            String propValue = property != null ? property.getValue() : null;
            Double doubleValue;
            if (propValue != null) {
                doubleValue = StringsKt.toDoubleOrNull(propValue);
            } else {
                doubleValue = null;
            }
            value = (Object) doubleValue instanceof String ? doubleValue : null;
        } else {
            if (!((Object) defaultEldProvider instanceof Long)) {
                throw new UnsupportedOperationException(this.tag + " unsupported type");
            }

            String propValue = property != null ? property.getValue() : null;
            Long longValue;
            if (propValue != null) {
                longValue = StringsKt.toLongOrNull(propValue);
            } else {
                longValue = null;
            }
            value = (Object) longValue instanceof String ? longValue : null;
        }
        return value != null ? (String) value : defaultEldProvider;
    }

    /**
     * Returns the stored message text, falling back to the error_version_outdated string resource
     * when the row or its value is null.
     */
    public final String getAppVersionAndroidMessage() {
        String defaultMessage = this.res.getString(R.string.error_version_outdated);
        String key = this.res.getString(R.string.account_prop_app_version_android_message);

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultMessage instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof String ? intValue : null;
        } else if ((Object) defaultMessage instanceof Boolean) {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = (Object) boolValue instanceof String ? boolValue : null;
        } else if (defaultMessage instanceof String) {
            String propValue = property != null ? property.getValue() : null;
            value = propValue instanceof String ? propValue : null;
        } else if ((Object) defaultMessage instanceof Double) {
            String propValue = property != null ? property.getValue() : null;
            Double doubleValue;
            if (propValue != null) {
                doubleValue = StringsKt.toDoubleOrNull(propValue);
            } else {
                doubleValue = null;
            }
            value = (Object) doubleValue instanceof String ? doubleValue : null;
        } else {
            if (!((Object) defaultMessage instanceof Long)) {
                throw new UnsupportedOperationException(this.tag + " unsupported type");
            }

            String propValue = property != null ? property.getValue() : null;
            Long longValue;
            if (propValue != null) {
                longValue = StringsKt.toLongOrNull(propValue);
            } else {
                longValue = null;
            }
            value = (Object) longValue instanceof String ? longValue : null;
        }
        return value != null ? (String) value : defaultMessage;
    }

    /**
     * Maps a stored name to an EmailServiceProvider. A missing row starts from SERVER.name(), so
     * it resolves to SERVER as well.
     */
    public final EmailServiceProvider getEmailServiceProvider() {
        String key = this.res.getString(R.string.account_prop_hos_email_service_provider);
        String defaultValue = EmailServiceProvider.SERVER.name();

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof String ? intValue : null;
        } else if ((Object) defaultValue instanceof Boolean) {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = (Object) boolValue instanceof String ? boolValue : null;
        } else if (defaultValue instanceof String) {
            String propValue = property != null ? property.getValue() : null;
            value = propValue instanceof String ? propValue : null;
        } else if ((Object) defaultValue instanceof Double) {
            String propValue = property != null ? property.getValue() : null;
            Double doubleValue;
            if (propValue != null) {
                doubleValue = StringsKt.toDoubleOrNull(propValue);
            } else {
                doubleValue = null;
            }
            value = (Object) doubleValue instanceof String ? doubleValue : null;
        } else {
            if (!((Object) defaultValue instanceof Long)) {
                throw new UnsupportedOperationException(this.tag + " unsupported type");
            }

            String propValue = property != null ? property.getValue() : null;
            Long longValue;
            if (propValue != null) {
                longValue = StringsKt.toLongOrNull(propValue);
            } else {
                longValue = null;
            }
            value = (Object) longValue instanceof String ? longValue : null;
        }
        // Stored text goes to getEnum unchanged, so its letter case and spaces are exactly as
        // saved.
        String providerName = value == null ? defaultValue : (String) value;
        // SERVER is the fallback argument handed to getEnum for the resolved name.
        EmailServiceProvider provider = EnumUtils.getEnum(EmailServiceProvider.class, providerName, EmailServiceProvider.SERVER);
        return provider;
    }

    /**
     * Returns the stored seconds as a Duration, or 20 s when the row is absent. No bounds apply:
     * "0" gives a zero Duration, and "-5" gives a negative one.
     */
    public final Duration getEngineSyncDuration() {
        String key = this.res.getString(R.string.preference_hos_enginesync_duration_key);

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        // Kept as text so it flows through the same String lookup as a stored value and is parsed
        // only once, at the end.
        String defaultSeconds = "20";
        Object value;
        if ((Object) defaultSeconds instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof String ? intValue : null;
        } else if ((Object) defaultSeconds instanceof Boolean) {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = (Object) boolValue instanceof String ? boolValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            value = propValue instanceof String ? propValue : null;
        }

        // Non-numeric stored text such as "" or "20s" gets the 20 s default, as does a missing
        // value.
        Long seconds = StringsKt.toLongOrNull(value != null ? (String) value : defaultSeconds);
        // Long.parseLong of the constant runs only when the chosen text did not parse, and yields
        // 20.
        return Duration.standardSeconds(seconds != null ? seconds : Long.parseLong(defaultSeconds));
    }

    /**
     * Returns the supported exceptions minus the hidden ones; both rows hold "|"-separated
     * HosException names. If the supported row lists three names and the hidden row lists one of
     * them, the other two are returned. A missing hidden row leaves the supported set whole, and a
     * missing supported row gives an empty set. getAllowedExceptions forwards here.
     */
    public final EnumSet<HosException> getVisibleDriverExceptions() {
        String propName = this.res.getString(R.string.account_prop_hos_ui_driver_hidden_exceptions);
        AccountProperty property = this.acctPropDbHelper.getByName(propName);
        String value = property != null ? property.getValue() : null;
        // split keeps empty pieces and does no trimming, so "X||Y" yields an empty middle name and
        // " X" keeps its space. Such pieces go to getEnum as they are; a missing value is split as
        // "".
        List<String> names = StringsKt.split((CharSequence) (value == null ? "" : value), new String[]{"|"}, false, 0);
        // A List, not a set: duplicates do no harm because it is only queried with contains.
        List<HosException> hiddenExceptions = new ArrayList<>();
        Iterator<String> iterator = names.iterator();
        while (iterator.hasNext()) {
            // Pieces for which getEnum returns the given null fallback are skipped rather than
            // added.
            HosException exception = EnumUtils.getEnum(HosException.class, iterator.next(), null);
            if (exception != null) {
                hiddenExceptions.add(exception);
            }
        }

        // A second lookup, on a different row. The resulting EnumSet iterates in enum declaration
        // order, so the returned set keeps that order too.
        EnumSet<HosException> supportedExceptionList = this.getSupportedExceptions();
        EnumSet<HosException> result = EnumSet.noneOf(HosException.class);
        for (HosException exception : supportedExceptionList) {
            if (!hiddenExceptions.contains(exception)) {
                result.add(exception);
            }
        }
        return result;
    }

    /**
     * Parses the supported row the same way, into an EnumSet that drops repeats and pieces getEnum
     * maps to null.
     */
    private final EnumSet<HosException> getSupportedExceptions() {
        String propName = this.res.getString(R.string.account_prop_hos_ui_driver_exceptions);
        AccountProperty property = this.acctPropDbHelper.getByName(propName);
        String value = property != null ? property.getValue() : null;
        List<String> names = StringsKt.split((CharSequence) (value == null ? "" : value), new String[]{"|"}, false, 0);

        EnumSet<HosException> exceptions = EnumSet.noneOf(HosException.class);
        Iterator<String> iterator = names.iterator();
        while (iterator.hasNext()) {
            HosException exception = EnumUtils.getEnum(HosException.class, iterator.next(), null);
            if (exception != null) {
                exceptions.add(exception);
            }
        }
        return exceptions;
    }

    /**
     * False by default, so a missing row means the remarks are not hidden. Stored "true" hides
     * them.
     */
    public final boolean isBorderCrossingRemarksHidden() {
        String key = this.res.getString(R.string.account_prop_hos_hide_border_crossing_remarks);
        Boolean defaultValue = false;
        AccountProperty property = this.acctPropDbHelper.getByName(key);

        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }

            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }

            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * True by default. isDvirInDailyLogEnabled and isDvirOnDailyLogEnabled both forward here.
     */
    public final boolean isCertifiedLogDvirShown() {
        String key = this.res.getString(R.string.account_prop_hos_certifiedlog_dvir_show);
        Boolean defaultValue = true;
        AccountProperty property = this.acctPropDbHelper.getByName(key);

        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }

            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }

            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * False by default; isOffRoadOptionEnabled forwards here.
     */
    public final boolean isOffRoadEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_off_road);
        Boolean defaultValue = false;
        AccountProperty property = this.acctPropDbHelper.getByName(key);

        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }

            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }

            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * False by default; isTollRoadOptionEnabled forwards here.
     */
    public final boolean isTollRoadEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_toll_road);
        Boolean defaultValue = false;
        AccountProperty property = this.acctPropDbHelper.getByName(key);

        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }

            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }

            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Empty list when the property is absent, empty or unparsable; getEditReasons forwards here.
     */
    public final List<EditReason> getDriverHistoryEditReasons() {
        String propName = this.res.getString(R.string.account_prop_hos_driverhistory_editreasons);
        return this.parseJsonDriverHistoryEditReasons(this.acctPropDbHelper.getByName(propName));
    }

    /**
     * Returns the largest of the stored day count, 24 and getLogDays(). A missing or non-numeric
     * value counts as 0, so the floor of 24 applies. Example: stored "10" with 30 log days gives
     * 30; stored "40" with 30 log days gives 40; nothing stored with no log days gives 24.
     */
    public final int getSyncDays() {
        String key = this.res.getString(R.string.account_prop_hos_sync_days);
        // An empty text default: toIntOrNull turns it into null, and the return turns that into 0.
        String defaultValue = "";
        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;

        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }

            value = (Object) intValue instanceof String ? intValue : null;
        } else if ((Object) defaultValue instanceof Boolean) {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }

            value = (Object) boolValue instanceof String ? boolValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            value = propValue instanceof String ? propValue : null;
        }

        Integer syncDays = StringsKt.toIntOrNull(value == null ? defaultValue : (String) value);

        // Calls getLogDays, a second lookup, so the result is never below the log-day count,
        // whatever this row holds.
        return Math.max(Math.max(syncDays != null ? syncDays : 0, 24), this.getLogDays());
    }

    /**
     * Returns the stored int, or 0 when the row is missing or its text is not an int. No bounds
     * apply, so a stored negative number comes back unchanged. Three forwarding methods at the end
     * return this value, and getSyncDays uses it as a floor.
     */
    public final int getLogDays() {
        String key = this.res.getString(R.string.account_prop_hos_log_days);
        String defaultValue = "";
        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;

        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }

            value = (Object) intValue instanceof String ? intValue : null;
        } else if ((Object) defaultValue instanceof Boolean) {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }

            value = (Object) boolValue instanceof String ? boolValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            value = propValue instanceof String ? propValue : null;
        }

        Integer logDays = StringsKt.toIntOrNull(value == null ? defaultValue : (String) value);

        // Example: "14" gives 14, while "14 days" or "" gives 0.
        return logDays != null ? logDays : 0;
    }

    /**
     * False by default; isCountUpTimerEnabled forwards here.
     */
    public final boolean isBreakCountupTimerEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_break_countup_timer_key);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Returns the stored seconds as a Duration, or 10 s when the row is missing or its text is not
     * a long. Unlike getEngineSyncDuration, the fallback is the literal in the return, because the
     * empty default never parses. Zero and negative values pass through without bounds.
     */
    public final Duration getLockscreenDuration() {
        String key = this.res.getString(R.string.preference_hos_lockscreen_duration_key);

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        String defaultValue = "";
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }

            value = (Object) intValue instanceof String ? intValue : null;
        } else if ((Object) defaultValue instanceof Boolean) {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }

            value = (Object) boolValue instanceof String ? boolValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            value = propValue instanceof String ? propValue : null;
        }

        Long seconds = StringsKt.toLongOrNull(value != null ? (String) value : defaultValue);
        // Example: "30" gives 30 s, and "" or "abc" gives 10 s.
        return Duration.standardSeconds(seconds != null ? seconds : 10L);
    }

    /**
     * False by default, so a missing row reads as not disabled.
     */
    public final boolean isShorthaulLoggingDisabled() {
        String key = this.res.getString(R.string.account_prop_hos_disable_shorthaul_logging);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * True by default; isCoDriverEnabled forwards here. A stored "false" turns it off.
     */
    public final boolean isTeamDrivingEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_teamdriving_enable);
        Boolean defaultValue = true;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Returns the stored int, or 2 when the row is missing or its text is not an int. No range is
     * enforced, so "0" or "-1" comes back as is.
     */
    public final int getRpmDebounceCount() {
        String key = this.res.getString(R.string.account_prop_hos_rpmdebouncecount);
        Integer defaultValue = 2;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        String propValue = property != null ? property.getValue() : null;
        Integer intValue;
        if (propValue != null) {
            intValue = StringsKt.toIntOrNull(propValue);
        } else {
            intValue = null;
        }
        if (!(intValue instanceof Integer)) {
            intValue = null;
        }
        return (intValue == null ? defaultValue : intValue).intValue();
    }

    /**
     * Returns the stored int, or 300 when the row is missing or non-numeric. Like
     * getRpmDebounceCount, it applies no bounds. Example: "450" gives 450, but "4.5e2" gives 300
     * because toIntOrNull accepts only plain integers.
     */
    public final int getRpmPowerThreshold() {
        String key = this.res.getString(R.string.account_prop_hos_rpm_power_threshold_key);
        Integer defaultValue = 300;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        String propValue = property != null ? property.getValue() : null;
        Integer intValue;
        if (propValue != null) {
            intValue = StringsKt.toIntOrNull(propValue);
        } else {
            intValue = null;
        }
        if (!(intValue instanceof Integer)) {
            intValue = null;
        }
        return (intValue == null ? defaultValue : intValue).intValue();
    }

    /**
     * False by default; isVehicleRequired forwards here.
     */
    public final boolean isForceSwitchVehicleOnLogin() {
        String key = this.res.getString(R.string.hos_forceswitchvehicleonlogin);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * False unless the row holds "true" in some letter case.
     */
    public final boolean isSendCalampHeartbeatEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_sendcalampheartbeat);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * False by default. It is read from the database on each call, so a changed row takes effect
     * on the next call.
     */
    public final boolean isShippingInfoDailyResetEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_shippinginfo_dailyreset);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * False by default; isDvirAutoPassEnabled forwards here.
     */
    public final boolean isInspectionCheckAllShown() {
        String key = this.res.getString(R.string.account_prop_hos_inspection_checkall_show);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * False by default; isPersonalUseAllowed and getPersonalUseAllowed forward here.
     */
    public final boolean isPersonalConveyanceShown() {
        String key = this.res.getString(R.string.account_prop_hos_personalconveyance_show);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * True by default; isDvirCameraEnabled forwards here.
     */
    public final boolean isDvirCameraShown() {
        String key = this.res.getString(R.string.account_prop_hos_show_dvir_camera);
        Boolean defaultValue = true;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * False by default. Only stored text equal to "true", ignoring case, enables it.
     */
    public final boolean isTrailerReminderEnabled() {
        String key = this.res.getString(R.string.account_prop_hos_trailer_reminder);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * False by default; isYardMovesAllowed and getYardMovesAllowed forward here.
     */
    public final boolean isYardMovesShown() {
        String key = this.res.getString(R.string.account_prop_hos_yardmoves_show);
        Boolean defaultValue = false;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * True by default; isDocumentsEnabled forwards here.
     */
    public final boolean isDocumentsShown() {
        String key = this.res.getString(R.string.account_prop_hos_show_documents);
        Boolean defaultValue = true;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Parses a comma-separated list of VbusDeviceType names into a list that keeps the stored
     * order and any repeats. Pieces getEnum maps to null are dropped. getAllowedVbusDevices
     * forwards here.
     */
    public final List<VbusDeviceType> getSupportedVbusDevices() {
        String propName = this.res.getString(R.string.account_prop_hos_supported_vbus_devices);
        AccountProperty property = this.acctPropDbHelper.getByName(propName);
        String value = property != null ? property.getValue() : null;
        // No trimming happens, so in "A, B" the second piece reaches getEnum as " B" with its
        // leading space.
        List<String> names = StringsKt.split((CharSequence) (value == null ? "" : value), new String[]{","}, false, 0);
        List<VbusDeviceType> devices = new ArrayList<>();
        Iterator<String> iterator = names.iterator();

        while (iterator.hasNext()) {
            VbusDeviceType device = EnumUtils.getEnum(VbusDeviceType.class, iterator.next(), null);
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * True by default; only a stored value other than "true" in some letter case turns it off.
     */
    public final boolean isGpsUsedToVerifyStationary() {
        String key = this.res.getString(R.string.account_prop_use_gps_to_verify_stationary);
        Boolean defaultValue = true;

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof Boolean ? intValue : null;
        } else {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = boolValue instanceof Boolean ? boolValue : null;
        }
        return value == null ? defaultValue : (Boolean) value;
    }

    /**
     * Deserializes the row's JSON array with Gson. A null row, or a null or empty value, returns
     * Kotlin's read-only empty list without calling Gson. Any exception during parsing is logged,
     * reported to Crashlytics, and also turns into the empty list, so callers never see a parse
     * error.
     */
    private final List<CarrierInformation> parseJsonCarrierInformation(AccountProperty accountProperty) {
        List<CarrierInformation> list;
        // TextUtils.isEmpty treats null and "" alike, so neither reaches Gson.
        if (accountProperty != null && !TextUtils.isEmpty(accountProperty.getValue())) {
            try {
                // The TypeToken subclass keeps the generic element type at runtime, which Gson
                // needs in order to build CarrierInformation objects.
                list = this.gson.fromJson(accountProperty.getValue(), new CarrierInformationListType().getType());
            } catch (Exception e) {
                Log.e(this.tag, "[parseJsonCarrierInformation] Error Parsing JSON", e);
                // Wrapping the cause in VtReportErrorException puts the method name into the
                // reported message while keeping the original exception attached.
                Crashlytics.logException(new VtReportErrorException(this.tag
                        + " :[parseJsonCarrierInformation] Error Parsing JSON", e));
                list = CollectionsKt.emptyList();
            }
        } else {
            list = CollectionsKt.emptyList();
        }

        return list;
    }

    /**
     * Same recipe as parseJsonCarrierInformation, for a list of EditReason, with its own log and
     * report text.
     */
    private final List<EditReason> parseJsonDriverHistoryEditReasons(AccountProperty accountProperty) {
        List<EditReason> list;
        if (accountProperty != null && !TextUtils.isEmpty(accountProperty.getValue())) {
            try {
                list = this.gson.fromJson(accountProperty.getValue(), new EditReasonListType().getType());
            } catch (Exception e) {
                Log.e(this.tag, "[parseJsonDriverHistoryEditReasons] Error Parsing JSON", e);
                Crashlytics.logException(new VtReportErrorException(this.tag
                        + " :[parseJsonDriverHistoryEditReasons] Error Parsing JSON", e));
                list = CollectionsKt.emptyList();
            }
        } else {
            list = CollectionsKt.emptyList();
        }

        return list;
    }

    /**
     * Same recipe again, for a list of DvirForm built with DvirFormListType.
     */
    private final List<DvirForm> parseJsonDvirHiddenTemplates(AccountProperty accountProperty) {
        List<DvirForm> list;
        if (accountProperty != null && !TextUtils.isEmpty(accountProperty.getValue())) {
            try {
                list = this.gson.fromJson(accountProperty.getValue(), new DvirFormListType().getType());
            } catch (Exception e) {
                Log.e(this.tag, "[parseJsonDvirHiddenTemplates] Error Parsing JSON", e);
                Crashlytics.logException(new VtReportErrorException(this.tag
                        + " :[parseJsonDvirHiddenTemplates] Error Parsing JSON", e));
                list = CollectionsKt.emptyList();
            }
        } else {
            list = CollectionsKt.emptyList();
        }

        return list;
    }

    /**
     * Reads a per-device row. The key comes from the given EldDeviceType, so each device type has
     * its own row, while all share one resource default. Stored text is returned as is, an empty
     * string included; the default is used only when the row or its value is null.
     */
    public final String getEldRegistrationId(EldDeviceType vbusDevice) {
        String defaultEldIdentifier = this.res.getString(R.string.account_prop_hos_eld_registration_id_default);
        String key = vbusDevice.getEldRegistrationIdAcctPropKey(this.appContext);

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultEldIdentifier instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof String ? intValue : null;
        } else if ((Object) defaultEldIdentifier instanceof Boolean) {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = (Object) boolValue instanceof String ? boolValue : null;
        } else if (defaultEldIdentifier instanceof String) {
            String propValue = property != null ? property.getValue() : null;
            value = propValue instanceof String ? propValue : null;
        } else if ((Object) defaultEldIdentifier instanceof Double) {
            String propValue = property != null ? property.getValue() : null;
            Double doubleValue;
            if (propValue != null) {
                doubleValue = StringsKt.toDoubleOrNull(propValue);
            } else {
                doubleValue = null;
            }
            value = (Object) doubleValue instanceof String ? doubleValue : null;
        } else {
            if (!((Object) defaultEldIdentifier instanceof Long)) {
                throw new UnsupportedOperationException(this.tag + " unsupported type");
            }

            String propValue = property != null ? property.getValue() : null;
            Long longValue;
            if (propValue != null) {
                longValue = StringsKt.toLongOrNull(propValue);
            } else {
                longValue = null;
            }
            value = (Object) longValue instanceof String ? longValue : null;
        }
        // The default is used only when the row is absent or its value is null.
        return value != null ? (String) value : defaultEldIdentifier;
    }

    /**
     * Builds the button layout for the given orientation from a JSON row. Blank or missing text
     * returns ButtonConfig.DEFAULT_BUTTONS, and so does any failure while parsing. The JSON must
     * be an object holding "driverOptions" and "mainDashboard" objects, each mapping a slot name
     * to an object with "key" and "name".
     */
    public final ButtonConfig getConfiguredButtons(int orientation) {
        // Portrait reads one row, and every other orientation value reads a second one; see
        // getButtonsLayoutName.
        String key = this.getButtonsLayoutName(this.res, orientation);
        String defaultValue = this.res.getString(R.string.empty_string);

        AccountProperty property = this.acctPropDbHelper.getByName(key);
        Object value;
        if ((Object) defaultValue instanceof Integer) {
            String propValue = property != null ? property.getValue() : null;
            Integer intValue;
            if (propValue != null) {
                intValue = StringsKt.toIntOrNull(propValue);
            } else {
                intValue = null;
            }
            value = (Object) intValue instanceof String ? intValue : null;
        } else if ((Object) defaultValue instanceof Boolean) {
            String propValue = property != null ? property.getValue() : null;
            Boolean boolValue;
            if (propValue != null) {
                boolValue = Boolean.parseBoolean(propValue);
            } else {
                boolValue = null;
            }
            value = (Object) boolValue instanceof String ? boolValue : null;
        } else if (defaultValue instanceof String) {
            String propValue = property != null ? property.getValue() : null;
            value = propValue instanceof String ? propValue : null;
        } else if ((Object) defaultValue instanceof Double) {
            String propValue = property != null ? property.getValue() : null;
            Double doubleValue;
            if (propValue != null) {
                doubleValue = StringsKt.toDoubleOrNull(propValue);
            } else {
                doubleValue = null;
            }
            value = (Object) doubleValue instanceof String ? doubleValue : null;
        } else {
            if (!((Object) defaultValue instanceof Long)) {
                throw new UnsupportedOperationException(this.tag + " unsupported type");
            }

            String propValue = property != null ? property.getValue() : null;
            Long longValue;
            if (propValue != null) {
                longValue = StringsKt.toLongOrNull(propValue);
            } else {
                longValue = null;
            }
            value = (Object) longValue instanceof String ? longValue : null;
        }

        String layoutJson = value == null ? defaultValue : (String) value;
        CharSequence layout = layoutJson;
        // isBlank also catches whitespace-only text, which would otherwise reach JSONObject and
        // end in the catch below with a logged error.
        if (layout == null || StringsKt.isBlank(layout)) {
            return ButtonConfig.DEFAULT_BUTTONS;
        }

        ButtonConfig buttons;
        try {
            JSONObject jsonObject = new JSONObject(layoutJson);
            // If either container is missing or any button in it is malformed,
            // parseButtonContainer throws. The whole layout then falls back to DEFAULT_BUTTONS
            // rather than keeping the container that did parse.
            ButtonConfig.ButtonMap driverOptions = this.parseButtonContainer(jsonObject, "driverOptions");
            ButtonConfig.ButtonMap mainDashboard = this.parseButtonContainer(jsonObject, "mainDashboard");
            buttons = new ButtonConfig(driverOptions, mainDashboard);
        } catch (Exception e) {
            // Only logged; unlike the JSON list parsers, this path does not report to Crashlytics.
            Log.e(this.tag, "Error processing JSON", e);
            buttons = ButtonConfig.DEFAULT_BUTTONS;
        }

        return buttons;
    }

    /**
     * Turns one container object into a ButtonMap with one ButtonSpec per slot name. A slot with
     * an empty or absent "key" gets a null ButtonType. A "key" that is not a ButtonType constant
     * makes valueOf throw IllegalArgumentException. An absent "name" becomes "". A missing
     * container, or a slot whose value is not an object, also ends in an exception, which
     * getConfiguredButtons catches.
     */
    private final ButtonConfig.ButtonMap parseButtonContainer(JSONObject jsonObject, String containerKey) {
        ButtonConfig.ButtonMap.ButtonMapBuilder buttonContainerBuilder = new ButtonConfig.ButtonMap.ButtonMapBuilder();
        JSONObject buttonsParent = jsonObject.optJSONObject(containerKey);
        Iterator<String> keys = buttonsParent.keys();

        while(keys.hasNext()) {
            String buttonKey = keys.next();
            JSONObject buttonData = buttonsParent.optJSONObject(buttonKey);
            ButtonConfig.ButtonType buttonType = null;
            // optString returns "" for an absent field, so this one check covers both an absent
            // and an empty "key".
            if (!TextUtils.isEmpty((CharSequence)buttonData.optString("key"))) {
                buttonType = ButtonConfig.ButtonType.valueOf(buttonData.optString("key"));
            }

            // Slot names are JSONObject keys and therefore unique, so each put adds a new slot.
            buttonContainerBuilder.put(buttonKey, new ButtonConfig.ButtonSpec(buttonType, buttonData.optString("name")));
        }

        return buttonContainerBuilder.build();
    }

    /**
     * Only ORIENTATION_PORTRAIT selects the portrait row; landscape, ORIENTATION_UNDEFINED and any
     * other int select the landscape row.
     */
    private final String getButtonsLayoutName(Resources resources, int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return resources.getString(R.string.account_prop_hos_ui_buttons_layout_portrait);
        } else {
            return resources.getString(R.string.account_prop_hos_ui_buttons_layout_landscape);
        }
    }

    /*
     * The names the screens and services use for the account properties read above.
     */
    public final EnumSet<HosException> getAllowedExceptions() { return getVisibleDriverExceptions(); }

    /**
     * Shares getSupportedVbusDevices' comma splitting and its handling of unmatched names.
     */
    public final List<VbusDeviceType> getAllowedVbusDevices() { return getSupportedVbusDevices(); }

    /**
     * canChangeRegulationMode and isAobrdAllowed both read the specify-regulation-mode row, so one
     * stored value sets both.
     */
    public final boolean canChangeRegulationMode() { return isSpecifyRegulationModeAllowed(); }

    public final boolean isAobrdAllowed() { return isSpecifyRegulationModeAllowed(); }

    /**
     * getDrivingRequiresConnection and isEldConnectionRequired return the same asset-flag row,
     * false by default.
     */
    public final boolean getDrivingRequiresConnection() { return isAssetFlagForVbusConnectionEnabled(); }

    public final List<EditReason> getEditReasons() { return getDriverHistoryEditReasons(); }

    public final String getEldId() { return getEldIdentifier(); }

    public final String getEldManufacturer() { return getEldProvider(); }

    public final boolean getFuelRemarkEnabled() { return isCreateFuelReceiptRemarkEnabled(); }

    /**
     * Inherits getSpeedThresholdAobrd's precondition: non-numeric stored text throws
     * NumberFormatException here too.
     */
    public final int getDrivingSpeedThreshold() { return getSpeedThresholdAobrd(); }

    /**
     * This method and the next two all return the street-address flag, so one
     * setStreetAddressDisplayed call changes all three.
     */
    public final boolean isAobrdReverseGeocodeEnabled() { return isStreetAddressDisplayed(); }

    public final boolean isReverseGeocodeEnabled() { return isStreetAddressDisplayed(); }

    public final boolean getUseReverseGeocoding() { return isStreetAddressDisplayed(); }

    public final boolean isCoDriverEnabled() { return isTeamDrivingEnabled(); }

    public final boolean isCountUpTimerEnabled() { return isBreakCountupTimerEnabled(); }

    public final boolean isDocumentsEnabled() { return isDocumentsShown(); }

    /**
     * Returns the inspection check-all flag, false by default.
     */
    public final boolean isDvirAutoPassEnabled() { return isInspectionCheckAllShown(); }

    public final boolean isDvirCameraEnabled() { return isDvirCameraShown(); }

    /**
     * This method and isDvirOnDailyLogEnabled read the same row, true by default.
     */
    public final boolean isDvirInDailyLogEnabled() { return isCertifiedLogDvirShown(); }

    public final boolean isDvirOnDailyLogEnabled() { return isCertifiedLogDvirShown(); }

    public final boolean isLogEditAllowed() { return isDriverEditingEnabled(); }

    public final boolean getLogEditingEnabled() { return isDriverEditingEnabled(); }

    public final boolean isManageEquipmentEnabled() { return isDriverManageEquipmentAllowed(); }

    public final boolean isOffRoadOptionEnabled() { return isOffRoadEnabled(); }

    public final boolean isTollRoadOptionEnabled() { return isTollRoadEnabled(); }

    /**
     * Returns the AOBRD auto on-duty flag, false by default.
     */
    public final boolean isStationaryTimerEnabled() { return isAobrdAutoOnDutyEnabled(); }

    /**
     * Returns the vbus connection remark flag, true by default.
     */
    public final boolean isVbusDisconnectEventsEnabled() { return isCreateVbusConnectionRemarkEnabled(); }

    /**
     * Returns the force-switch-vehicle flag, false by default.
     */
    public final boolean isVehicleRequired() { return isForceSwitchVehicleOnLogin(); }

    /**
     * This method and the next two return getLogDays unchanged, 0 when unset, without the floor of
     * 24 that getSyncDays adds.
     */
    public final int minDaysOfLogsToSend() { return getLogDays(); }

    public final int getMinLogDays() { return getLogDays(); }

    public final int getDriverLogDays() { return getLogDays(); }

    public final boolean isEldConnectionRequired() { return isAssetFlagForVbusConnectionEnabled(); }

    /**
     * This method and getPersonalUseAllowed return the same personal conveyance flag.
     */
    public final boolean isPersonalUseAllowed() { return isPersonalConveyanceShown(); }

    /**
     * This method and getYardMovesAllowed return the same yard moves flag.
     */
    public final boolean isYardMovesAllowed() { return isYardMovesShown(); }

    public final boolean getPersonalUseAllowed() { return isPersonalConveyanceShown(); }

    public final boolean getYardMovesAllowed() { return isYardMovesShown(); }
}
