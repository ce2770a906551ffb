/*
 * Builds the vehicle bus settings screen. onCreate pulls the user, device and account preference
 * objects from the application component before super.onCreate runs onCreatePreferences. The speed
 * threshold and save interval lists are backed by the user preference data store and seeded from
 * stored or account values. Their summaries are recomputed after each change. Three buttons open
 * the debug or connectivity screens or broadcast a debug-data request. While resumed, the fragment
 * listens for shared preference changes to toggle the debug button's visibility.
 */
package com.solnonia.vtlib.preferences

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.impl.UserPreferenceUtil
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.services.service_vbus.VbusServiceDebugActivity
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.AssetManager

class VbusPreferenceFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    private val TAG: String = VbusPreferenceFragment::class.java.simpleName

    private lateinit var userPrefs: IUserPreferenceUtil
    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var acctPropUtil: AccountPropertyReader
    private lateinit var regulationMode: RegulationMode
    private var selectedVehicle: IAsset? = null
    private var vbusIntervalPref: ListPreference? = null
    private var vbusSpeedThresholdPref: ListPreference? = null
    private var vbusServiceDebugPref: Preference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields must be set before super.onCreate, because the androidx base onCreate calls
        // onCreatePreferences, which reads them; any uninitialized lateinit field would throw
        // there.
        VtApplication.instance.appComponent.apply {
            acctPropUtil = accountPropertyReader
            this@VbusPreferenceFragment.devicePrefs = devicePrefs
            userPrefs = userSessionManager.getForegroundSession().userPreferences
            selectedVehicle = userSessionManager.selectedAsset
            // With no selected vehicle, or a vehicle with no mode, AOBRD is assumed, which keeps
            // the speed threshold entry on screen.
            regulationMode = selectedVehicle?.getRegulationMode() ?: RegulationMode.AOBRD
        }

        super.onCreate(savedInstanceState)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_vbus, rootKey)
        // The cast requires userPrefs to be the concrete UserPreferenceUtil; any other
        // implementation throws ClassCastException here.
        val prefsDataStore = (userPrefs as UserPreferenceUtil).prefsDataStore

        vbusServiceDebugPref = findPreference(getString(R.string.preference_vbus_service_debug_btn))
        // The debug button stays hidden until the device preferences record an earlier bus start;
        // onSharedPreferenceChanged updates it later.
        vbusServiceDebugPref?.setVisible(devicePrefs.isVbusPreviouslyStarted())

        // Vehicle speed threshold
        vbusSpeedThresholdPref =
            findPreference<Preference>(getString(R.string.preference_vbus_speed_threshold_aobrd_key)) as? ListPreference
        vbusSpeedThresholdPref?.setVisible(userPrefs.hasVbusSpeedThresholdAobrd)
        vbusSpeedThresholdPref?.setPreferenceDataStore(prefsDataStore)
        // The user's own threshold is shown when one exists, otherwise the account default; entry
        // values must equal the integers' toString form to be selected.
        vbusSpeedThresholdPref?.setValue(if (userPrefs.hasVbusSpeedThresholdAobrd) userPrefs.vbusSpeedThresholdAobrd.toString() else acctPropUtil.speedThresholdAobrd.toString())
        vbusSpeedThresholdPref?.setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener { _, newValue ->
            if (userPrefs.hasVbusSpeedThresholdAobrd) {
                userPrefs.vbusSpeedThresholdAobrd = (newValue as String).toInt()
            }

            updateVehicleMovementSpeedSummary()
            // Returning true lets the ListPreference accept and persist the selection through the
            // data store.
            true
        })
        updateVehicleMovementSpeedSummary()


        // Vbus interval
        vbusIntervalPref =
            findPreference<Preference>(getString(R.string.preference_vbus_save_interval_key)) as? ListPreference
        vbusIntervalPref?.setPreferenceDataStore(prefsDataStore)
        vbusIntervalPref?.setValue(userPrefs.vbusSaveInterval.toString())
        vbusIntervalPref?.setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener { _, value ->
            userPrefs.vbusSaveInterval = (value as String).toInt()
            updateVbusIntervalSummary()
            true
        })

        updateVbusIntervalSummary()

        val serviceDebugBtn =
            findPreference<Preference>(getString(R.string.preference_vbus_service_debug_btn))
        // The double-bang assumes this key exists in the XML resource; a missing entry throws when
        // the screen is built.
        serviceDebugBtn!!.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
            startActivity(Intent(activity, VbusServiceDebugActivity::class.java))
            true
        })

        val connectivityReviewBtn =
            findPreference<Preference>(getString(R.string.preference_vbus_review_connectivity_key))
        connectivityReviewBtn!!.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
            startActivity(Intent(activity, VbusConnectivityReviewActivity::class.java))
            true
        })


        val sendDebugDataToIosix = findPreference<Preference>(getString(R.string.preference_vbus_send_debug_data_to_iosix))
        sendDebugDataToIosix!!.setOnPreferenceClickListener(Preference.OnPreferenceClickListener {
            val intent = Intent("ACTION_IOSIX_SEND_DEBUG_DATA")
            // Only receivers registered with LocalBroadcastManager in this process for this action
            // string receive it.
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
            true
        })

        // The debug data action is only offered for IOSiX devices
        val selectedDevice = selectedVehicle?.let { AssetManager.getVbusDeviceType(it)?.name }
        if (selectedDevice != VbusDeviceType.IOSiX.name) {
            preferenceScreen.removePreference(sendDebugDataToIosix)
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener is registered only between onResume and onPause, so preference changes made
        // while the screen is paused trigger no callback.
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPref: SharedPreferences, key: String?) {
        when (key) {
            // Only the previously-started key is handled; every other key just logs a warning.
            getString(R.string.preference_vbus_previously_started_key) -> vbusServiceDebugPref?.setVisible(
                devicePrefs.isVbusPreviouslyStarted()
            )

            else -> Log.w(TAG, "Unknown preference (need to add): $key")
        }
    }

    /**
     * Integer division drops the remainder: 30 gives the seconds text with 30, 60 gives the
     * single-minute text with 1, and 90 gives the minutes text with 1.
     */
    private fun updateVbusIntervalSummary() {
        val intervalSeconds = userPrefs.vbusSaveInterval

        vbusIntervalPref?.setSummary(
            if (intervalSeconds < 60) {
                String.format(getString(R.string.vbus_interval_seconds_summary), intervalSeconds)
            } else if (intervalSeconds == 60) {
                String.format(
                    getString(R.string.vbus_interval_minute_summary),
                    (intervalSeconds / 60)
                )
            } else {
                String.format(
                    getString(R.string.vbus_interval_minutes_summary),
                    (intervalSeconds / 60)
                )
            }
        )
    }

    private fun updateVehicleMovementSpeedSummary() {
        // In ELD mode the threshold entry is removed each time this runs, including the first call
        // from onCreatePreferences. Otherwise the summary shows the user value, or the account
        // fallback, with the odometer unit label.
        if (RegulationMode.ELD == regulationMode) {
            preferenceScreen.removePreference(vbusSpeedThresholdPref)
        } else {
            val units = userPrefs.odometerUnits
            val value = if (userPrefs.hasVbusSpeedThresholdAobrd) userPrefs.vbusSpeedThresholdAobrd else acctPropUtil.speedThresholdAobrd
            val summaryFormat = getString(R.string.speed_threshold_summary)
            vbusSpeedThresholdPref?.setSummary(String.format(summaryFormat, value, units.label))
        }
    }

    companion object {
        fun newInstance() = VbusPreferenceFragment()
    }
}
