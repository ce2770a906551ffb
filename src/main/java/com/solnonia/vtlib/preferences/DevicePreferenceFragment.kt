/*
 * Builds the device settings screen from the preference_device XML, fills the list entries for
 * distance units, color themes and font styles, and then writes a summary for each setting.
 * onCreate pulls its dependencies from the application component before super.onCreate, because
 * that call runs onCreatePreferences, which reads them. The unit list and the keep-screen-on
 * switch are bound to the user preference data store, and each change starts an incremental sync.
 * Theme and font changes arrive through the shared preference listener, which stores the new name
 * and recreates the activity. The listener and an account property content observer are registered
 * in onResume and removed in onPause, so summaries refresh only while the screen is shown.
 */
package com.solnonia.vtlib.preferences

import android.content.ContentResolver
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.UserPreferenceUtil
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.AppSettings
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.EnumUtils
import org.joda.time.Duration

class DevicePreferenceFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    private lateinit var resolver: ContentResolver
    private lateinit var accountPropertyUtil: AccountPropertyReader
    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var driverDailyUtil: DriverDailyManager
    private lateinit var syncHelper: SyncHelper
    private lateinit var userPrefs: IUserPreferenceUtil
    private lateinit var userSession: IUserSession

    override fun onCreate(savedInstanceState: Bundle?) {
        val appComponent = VtApplication.instance.appComponent
        accountPropertyUtil = appComponent.accountPropertyReader
        devicePrefs = appComponent.devicePreferences
        driverDailyUtil = appComponent.driverDailyManager
        resolver = appComponent.contentResolver
        syncHelper = appComponent.syncHelper
        userSession = appComponent.userSessionManager.getForegroundSession()
        userPrefs = userSession.userPreferences

        // super.onCreate invokes onCreatePreferences, which reads userPrefs and devicePrefs, so
        // the lateinit fields must be assigned before this call or accessing them would throw.
        super.onCreate(savedInstanceState)
    }

    private fun setUnitEntries() {
        val unitPref = findPreference<Preference>(getString(R.string.preference_unit_of_distance_key))
        val unitListPref = unitPref as? ListPreference
        unitListPref?.let {
            // Each label is an OdometerUnits full name and each stored value is the constant's
            // name, in declaration order, so label i and value i describe the same unit.
            val entries = arrayOfNulls<CharSequence>(OdometerUnits.values().size)
            val entryValues = arrayOfNulls<CharSequence>(OdometerUnits.values().size)
            val l = entries.size

            for (i in 0 until l) {
                entries[i] = OdometerUnits.values()[i].fullName
                entryValues[i] = OdometerUnits.values()[i].name
            }

            it.entries = entries
            it.entryValues = entryValues
        }
    }

    /**
     * Uses the resource entry names of the color theme styles as the theme list's entry values.
     */
    private fun setColorPickerEntryValues() {
        val themePref = findPreference<Preference>(getString(R.string.preference_theme_key))
        val themeListPref = themePref as? ListPreference

        val typedArray = resources.obtainTypedArray(R.array.color_themes)

        val count = typedArray.length()
        val names = arrayOfNulls<CharSequence>(count)

        for (i in 0 until count) {
            // Each item of color_themes must be a style reference; the fallback id 0 would make
            // getResourceEntryName throw.
            val index = typedArray.getResourceId(i, 0)
            names[i] = resources.getResourceEntryName(index)
        }

        typedArray.recycle()

        // Only the values are replaced here, so the list's labels must line up index by index with
        // the styles in color_themes.
        themeListPref?.entryValues = names
    }

    private fun setFontStyleEntryValues() {
        val fontStyleValues = resources.getStringArray(R.array.font_style_values)
        val fontStylePref = findPreference<Preference>(getString(R.string.preference_font_style_key))
        val fontStyleListPref = fontStylePref as? ListPreference

        // Masking keeps only the size bits, so on a large or xlarge screen four styles are
        // offered, while on a normal or small screen only three are.
        val screenLayout = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        val fontStyles = ArrayList<Int>()
        fontStyles.add(R.style.FontStyleSmall)
        fontStyles.add(R.style.FontStyleNormal)
        fontStyles.add(R.style.FontStyleLarge)

        // The huge font style is not offered on small and normal screens
        if (screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL &&
                screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL) {
            fontStyles.add(R.style.FontStyleHuge)
        }

        val styles = arrayOfNulls<CharSequence>(fontStyles.size)
        val names = arrayOfNulls<CharSequence>(fontStyles.size)

        // Style i is paired with label font_style_values[i], so that array must hold at least as
        // many labels as styles offered; the stored value is the style's resource entry name.
        fontStyleListPref?.let {
            fontStyles.indices.forEach { i ->
                styles[i] = resources.getResourceEntryName(fontStyles[i])
                names[i] = fontStyleValues[i]
            }

            fontStyleListPref.entries = names
            fontStyleListPref.entryValues = styles
        }
    }

    override fun onResume() {
        super.onResume()

        // notifyForDescendants is false, so only changes reported for exactly this URI reach the
        // observer.
        resolver.registerContentObserver(ProviderContract.AccountPropertyContract.getContentUri(), false, observer)

        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()

        resolver.unregisterContentObserver(observer)

        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and onChange is
     * delivered there, so it can update preference summaries.
     */
    private val observer = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (ProviderContract.AccountPropertyContract.getContentUri() == uri) {
                setDriverStatusUpdateFrequencySummary()
            }
        }

        override fun onChange(selfChange: Boolean) {
            // A null uri fails the check at 157, so a notification that carries no URI never
            // updates the summary.
            onChange(selfChange, null)
        }
    }

    private fun setDriverStatusUpdateFrequencySummary() {
        val key = getString(R.string.account_prop_hos_driverstatus_updatefrequency)
        val driverStatusUpdatePref = findPreference<Preference>(key)
        val frequency = accountPropertyUtil.driverStatusUpdateFrequency

        driverStatusUpdatePref?.let {
            // isLongerThan is strict, so exactly 60 s uses the seconds format and shows 60; 150 s
            // uses the plural format and shows 2, because standardMinutes truncates.
            it.summary = if (frequency.isLongerThan(Duration.standardMinutes(1))) {
                String.format(getString(R.string.driver_status_update_frequency_plural_summary), frequency.standardMinutes)
            } else {
                String.format(getString(R.string.driver_status_update_frequency_summary), frequency.standardSeconds)
            }
        }
    }

    private fun setUnitSummary() {
        val unit = userPrefs.odometerUnits
        val summary = String.format(getString(R.string.unit_of_distance_summary), unit.fullName)
        val unitPref = findPreference<Preference>(getString(R.string.preference_unit_of_distance_key))

        unitPref?.let {
            it.summary = summary
        }
    }

    private fun setVbusIntervalSummary() {
        val vbusIntervalPref = findPreference<Preference>(getString(R.string.preference_vbus_save_interval_key))
        val vbusListPref = vbusIntervalPref as? ListPreference
        val vbusSavePeriod = userPrefs.vbusSaveInterval

        vbusListPref?.let {
            // For example, 30 shows the seconds text with 30, 60 shows the single-minute text with
            // 1, 300 shows the minutes text with 5, and 90 also shows 1 because the division
            // truncates.
            it.summary = when {
                vbusSavePeriod < 60 -> String.format(getString(R.string.vbus_interval_seconds_summary), vbusSavePeriod)
                vbusSavePeriod == 60 -> String.format(getString(R.string.vbus_interval_minute_summary), vbusSavePeriod / 60)
                else -> String.format(getString(R.string.vbus_interval_minutes_summary), vbusSavePeriod / 60)
            }
        }
    }

    private fun setChosenColorThemeSummary() {
        val themePref = findPreference<Preference>(getString(R.string.preference_theme_key))
        val themeListPref = themePref as? ListPreference

        themeListPref?.let {
            // With no stored theme, the default style is found by matching its entry name against
            // the values set by setColorPickerEntryValues, so that method must run first.
            // setValueIndex persists the value, but during onCreatePreferences the change listener
            // is not yet registered, so no recreate follows.
            if (it.value == null) {
                val style = devicePrefs.defaultSelectedTheme
                val name = resources.getResourceEntryName(style)
                val index = it.entryValues.toList().indexOf(name)
                it.setValueIndex(index)
                it.summary = it.entries[index]
            } else {
                it.summary = it.entry
            }
        }
    }

    private fun setChosenFontStyleSummary() {
        val themePref = findPreference<Preference>(getString(R.string.preference_font_style_key))
        val themeListPref = themePref as? ListPreference

        themeListPref?.let {
            if (it.value == null) {
                // Index 1 is FontStyleNormal, given the order of styles added in
                // setFontStyleEntryValues.
                it.setValueIndex(1)
                it.summary = it.entries[1]
            } else {
                it.summary = it.entry
            }
        }
    }

    /**
     * Updates the summaries when a preference value has changed, and recreates the holding activity
     * when the theme or font style changes so the new style is applied.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Branch keys are resolved from resources and compared in order; any other key, including
        // null, is only logged.
        when (key) {
            getString(R.string.account_prop_hos_driverstatus_updatefrequency) -> setDriverStatusUpdateFrequencySummary()

            getString(R.string.preference_theme_key) -> {
                // The !! holds because a non-null default is supplied; the default theme's entry
                // name is used when the key is absent.
                val themeName = sharedPreferences.getString(key, resources.getResourceEntryName(devicePrefs.defaultSelectedTheme))!!
                devicePrefs.setThemeName(themeName)
                setChosenColorThemeSummary()
                (activity as AppPreferencesActivity).recreate()
            }

            getString(R.string.preference_font_style_key) -> {
                val fontStyleName = sharedPreferences.getString(key, resources.getResourceEntryName(R.style.FontStyleNormal))!!
                devicePrefs.setFontStyleName(fontStyleName)
                setChosenFontStyleSummary()
                (activity as AppPreferencesActivity).recreate()
            }
            else -> Log.e(TAG, "Unknown parameter (need to add): " + key)
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_device, rootKey)

        // This cast requires the session's preferences to be the concrete UserPreferenceUtil; any
        // other implementation throws ClassCastException here.
        val dataStore = (userPrefs as UserPreferenceUtil).prefsDataStore

        val unitPref = findPreference<Preference>(getString(R.string.preference_unit_of_distance_key)) as? ListPreference
        unitPref?.value = userPrefs.odometerUnits.toString()
        unitPref?.preferenceDataStore = dataStore

        unitPref?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                // A value that does not match a constant is mapped with MILES as the fallback. The
                // daily refresh and the summary update follow, and returning true lets the list
                // keep and store the new value.
                userPrefs.odometerUnits = EnumUtils.getEnum(OdometerUnits::class.java, newValue as String, OdometerUnits.MILES)
                syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, userSession)
                driverDailyUtil.refreshDaily(userSession)
                setUnitSummary()
                return true
            }
        }

        val keepScreenOnPref = findPreference<Preference>(getString(R.string.preference_keep_screen_on_key)) as? SwitchPreference
        keepScreenOnPref?.isChecked = userPrefs.isKeepScreenOn
        keepScreenOnPref?.preferenceDataStore = dataStore

        keepScreenOnPref?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                // Returning true lets the switch change and store its value; applyKeepScreenOn
                // applies the new setting to the current activity at once.
                userPrefs.setKeepScreenOn(newValue as Boolean)
                syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, userSession)
                AppSettings.applyKeepScreenOn(requireActivity(), userPrefs)
                return true
            }
        }

        // Entry values must be filled before the summary calls below, because the theme and font
        // summaries look up positions among these values.
        setColorPickerEntryValues()
        setFontStyleEntryValues()
        setUnitEntries()

        setDriverStatusUpdateFrequencySummary()
        setChosenColorThemeSummary()
        setChosenFontStyleSummary()
        setUnitSummary()
        setVbusIntervalSummary()
    }

    companion object {
        /**
         * Log tag, used when an unhandled preference key arrives.
         */
        private val TAG = DevicePreferenceFragment::class.java.simpleName
    }
}
