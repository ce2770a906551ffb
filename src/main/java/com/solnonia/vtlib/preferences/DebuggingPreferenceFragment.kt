/*
 * Builds a debugging settings screen from the preference_debugging XML and wires each entry to app
 * services taken from the application component. onCreate fills the lateinit fields, and then the
 * preference callback calls setupPreferences, which attaches click and change handlers. Most
 * switches and the speed list read and write through the user preference data store. Three screen
 * keys are mirrored into device preferences by the shared-preference listener, which is registered
 * only between onResume and onPause. Deleting cached driver statuses takes two steps: a
 * confirmation dialog, then onActivityResult.
 */
package com.solnonia.vtlib.preferences

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.log.DebugMode
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.impl.UserPreferenceUtil
import com.solnonia.vtlib.provider.dao.DriverStatusDbHelper
import com.solnonia.vtlib.services.service_malfunction.MalfunctionReviewActivity
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.EmailUtil
import com.solnonia.vtlib.util.FileStorageUtils
import java.net.URLConnection
import org.joda.time.Duration

/**
 * A preference fragment that also listens for shared-preference changes. Deprecated
 * target-fragment and onActivityResult calls are used on purpose, so those warnings are suppressed
 * here.
 */
@Suppress("OverridingDeprecatedMember", "DEPRECATION")
class DebuggingPreferenceFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * All of these fields are set in onCreate before super.onCreate, and every handler below
     * depends on them.
     */
    private lateinit var appContext: Context
    private lateinit var userPrefs: IUserPreferenceUtil
    private lateinit var emailUtil: EmailUtil
    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var accountGeneral: AccountHelper
    private lateinit var acctPropUtil: AccountPropertyReader
    private lateinit var driverStatusDbHelper: DriverStatusDbHelper

    /**
     * Assignments must come before super.onCreate, because PreferenceFragmentCompat calls
     * onCreatePreferences from there. setupPreferences would then read uninitialized lateinit
     * fields and throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val appComponent = VtApplication.instance.appComponent
        this.accountGeneral = appComponent.accountHelper
        this.acctPropUtil = appComponent.accountPropertyReader
        this.devicePrefs = appComponent.devicePreferences
        this.driverStatusDbHelper = appComponent.driverStatusDbHelper
        this.emailUtil = appComponent.emailUtil
        // Preferences come from the foreground session at creation time. A session change after
        // this point is not seen by this fragment.
        this.userPrefs = appComponent.userSessionManager.getForegroundSession().userPreferences
        this.appContext = appComponent.context
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_debugging, rootKey)
        setupPreferences()
    }

    override fun onResume() {
        super.onResume()
        // This pairs with the unregister in onPause, so change callbacks arrive only while the
        // screen is in the foreground.
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    private fun setupPreferences() {
        // The debugging features entry is hidden unless the user preference isShowViolations is
        // true.
        findPreference<Preference>(getString(R.string.preference_debugging_features_key))
            ?.setVisible(userPrefs.isShowViolations)

        findPreference<Preference>(getString(R.string.preference_debug_view_debug_log))
            ?.setOnPreferenceClickListener {
                launchViewDebugLogActivity()
                true
            }

        findPreference<Preference>(getString(R.string.preference_debug_email_debug_log))
            ?.setOnPreferenceClickListener {
                launchEmailDebugLogActivity()
                true
            }

        findPreference<Preference>(getString(R.string.preference_malfunction_review_key))
            ?.setOnPreferenceClickListener {
                val intent = Intent(appContext, MalfunctionReviewActivity::class.java)
                startActivity(intent)
                true
            }

        findPreference<Preference>(getString(R.string.preference_debug_review_data_usage_key))
            ?.setOnPreferenceClickListener {
                val intent = Intent(appContext, DataUsageReviewActivity::class.java)
                startActivity(intent)
                true
            }

        val unidentifiedDriverPasswordPref =
            findPreference<Preference>(getString(R.string.preference_unidentified_driver_password_key))
        val unidentifiedDriverAccount = accountGeneral.unidentifiedDriverAccount
        if (unidentifiedDriverAccount != null) {
            // The title shows the account name only when an unidentified driver account exists.
            // Otherwise the XML title stays.
            unidentifiedDriverPasswordPref!!.title = String.format(getString(R.string.copy_unid_password_format), unidentifiedDriverAccount.name)
        }
        // The !! needs this key to be in the XML, or setup fails. The account is looked up again
        // at click time, so the copied password matches the current account.
        unidentifiedDriverPasswordPref!!.setOnPreferenceClickListener {
            val unidPassword = accountGeneral.getAccountPassword(accountGeneral.unidentifiedDriverAccount)
            val clipboard =
                appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("UnidentifiedDriverPassword", unidPassword)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(
                appContext,
                getString(R.string.password_copied_to_clipboard),
                Toast.LENGTH_LONG
            )
                .show()
            true
        }

        // This cast requires the concrete UserPreferenceUtil and throws ClassCastException for any
        // other implementation.
        val prefsDataStore = (userPrefs as UserPreferenceUtil).prefsDataStore

        (findPreference<Preference>(getString(R.string.preference_debug_command_alkon_key)) as? SwitchPreference)
            ?.apply { preferenceDataStore = prefsDataStore }
            ?.apply { isChecked = userPrefs.isDebugLogAllEvents }
            ?.setOnPreferenceChangeListener { _, newValue ->
                userPrefs.isDebugLogAllEvents = newValue as Boolean
                // Returning true accepts the change, so the switch state is also stored after the
                // userPrefs field is written.
                true
            }

        (findPreference<Preference>(getString(R.string.preference_debug_log_uncaught_exceptions_key)) as? SwitchPreference)
            ?.apply { preferenceDataStore = prefsDataStore }
            ?.apply { isChecked = userPrefs.isDebugMode }
            ?.setOnPreferenceChangeListener { _, newValue ->
                val applyDebugMode = newValue as Boolean
                // The flag is saved before DebugMode is switched, so the stored value and the
                // runtime state agree after either branch.
                userPrefs.isDebugMode = applyDebugMode

                if (applyDebugMode) {
                    // Enabling needs a context, so this handler needs an attached fragment.
                    // Disabling needs no context.
                    DebugMode.enable(requireContext())
                } else {
                    DebugMode.disable()
                }
                true
            }

        (findPreference<Preference>(getString(R.string.preference_enable_edit_driving_time_key)) as? SwitchPreference)
            ?.apply { preferenceDataStore = prefsDataStore }
            ?.apply { isChecked = userPrefs.isDebugSimulateVbus }
            ?.setOnPreferenceChangeListener { _, newValue ->
                userPrefs.isDebugSimulateVbus = newValue as Boolean
                true
            }

        (findPreference<Preference>(getString(R.string.preference_disable_lock_screen_key)) as? SwitchPreference)
            ?.apply { preferenceDataStore = prefsDataStore }
            ?.apply { isChecked = userPrefs.isDebugShowStatusBar }
            ?.setOnPreferenceChangeListener { _, newValue ->
                userPrefs.isDebugShowStatusBar = newValue as Boolean
                true
            }

        (findPreference<Preference>(getString(R.string.preference_vbus_speed_threshold_aobrd_key)) as? ListPreference)
            ?.apply { isVisible = userPrefs.hasVbusSpeedThresholdAobrd }
            ?.apply { preferenceDataStore = prefsDataStore }
            ?.apply {
                // The stored value comes from userPrefs only when hasVbusSpeedThresholdAobrd is set; otherwise the
                // account property is shown, and a change is not saved to userPrefs.
                value =
                    if (userPrefs.hasVbusSpeedThresholdAobrd) userPrefs.vbusSpeedThresholdAobrd.toString()
                    else acctPropUtil.speedThresholdAobrd.toString()
            }
            ?.setOnPreferenceChangeListener { _, newValue ->
                if (userPrefs.hasVbusSpeedThresholdAobrd) {
                    // List values are strings, so the entry "25" is stored as the Int 25. A
                    // non-numeric entry would throw NumberFormatException.
                    userPrefs.vbusSpeedThresholdAobrd = (newValue as String).toInt()
                }
                // The summary is rebuilt from userPrefs or the account property, not from
                // newValue. It already shows the new threshold because the line above ran first.
                updateVehicleMovementSpeedSummary()
                true
            }

        // Sets the summary once at setup, before any change has happened.
        updateVehicleMovementSpeedSummary()

        (findPreference<Preference>(getString(R.string.preference_required_vars_key)) as? MultiSelectListPreference)
            ?.apply { positiveButtonText = getString(R.string.ok) }
            ?.apply { negativeButtonText = getString(R.string.cancel) }

        findPreference<Preference>(getString(R.string.preference_debug_delete_cached_driver_statuses))
            ?.setOnPreferenceClickListener {
                // Nothing is deleted here. The dialog reports back to this fragment under
                // REQUEST_CODE_DELETE_DRIVER_STATUS_CACHE.
                val dialog = ConfirmationDialog.newInstance(
                    getString(R.string.preference_title_confirmation_delete_cached_driver_statuses),
                    getString(R.string.preference_body_confirmation_delete_cached_driver_statuses)
                )
                dialog.setTargetFragment(
                    this@DebuggingPreferenceFragment,
                    REQUEST_CODE_DELETE_DRIVER_STATUS_CACHE
                )
                dialog.show(requireFragmentManager(), null)
                true
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a confirmed result with this request code deletes anything. Cancel and any other
        // request go to the default handling.
        if (requestCode == REQUEST_CODE_DELETE_DRIVER_STATUS_CACHE && resultCode == Activity.RESULT_OK) {
            // Only statuses stored for the current user's server id are removed.
            driverStatusDbHelper.deleteDriverStatuses(userPrefs.userServerId)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * When createLogFile returns null, nothing happens and no message is shown.
     */
    private fun launchViewDebugLogActivity() {
        val logFile = ErrorLogger.createLogFile()
        if (logFile != null) {
            val logUri = FileStorageUtils.getFileUri(appContext, logFile)
            // The MIME type is guessed from the file extension in the URI string and can be null.
            // If it is null, the viewer chooser is left to match on the URI alone.
            val contentType = URLConnection.guessContentTypeFromName(logUri.toString())

            val viewDebugLogIntent = Intent(Intent.ACTION_VIEW).apply {
                // NEW_TASK is required because the start uses the application context rather than
                // an activity. The read grant lets the viewing app open the content URI.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                setDataAndType(logUri, contentType)
            }

            try {
                appContext.startActivity(viewDebugLogIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    appContext,
                    getString(R.string.error_no_handler_for_file_type),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    private fun launchEmailDebugLogActivity() {
        val logFile = ErrorLogger.createLogFile()
        if (logFile != null) {
            // The attachment list holds a single URI for the freshly created log file.
            val uris = arrayListOf(FileStorageUtils.getFileUri(appContext, logFile))
            emailUtil.sendEmail(null, null, "Debug Log", "Debug Log", EmailUtil.defaultRecipients(), uris)
        }
    }

    override fun onSharedPreferenceChanged(sharedPref: SharedPreferences, key: String?) {
        // Only three keys are mirrored into device preferences. Any other key, including keys
        // written through the data store above, reaches the log branch if it fires here at all.
        when (key) {
            getString(R.string.preference_is_debug_mode_key) -> {
                devicePrefs.debugMode =
                    sharedPref.getBoolean(key, resources.getBoolean(R.bool.preference_is_debug_mode))
            }

            getString(R.string.preference_debug_vehicle_stationary_timeout_secs_key) -> {
                val defTimeout =
                    getString(R.string.preference_debug_vehicle_stationary_timeout_secs)
                devicePrefs.vehicleStationaryTimeoutSeconds = Duration.standardSeconds(
                    sharedPref.getString(key, defTimeout)!!.toLong()
                )
            }

            getString(R.string.preference_debug_intermediate_event_frequency_min_key) -> {
                val defFreq = getString(R.string.preference_debug_intermediate_event_frequency_min)
                devicePrefs.intermediateEventFrequency = Duration.standardMinutes(
                    sharedPref.getString(key, defFreq)!!.toLong()
                )
            }

            else ->
                Log.e(TAG, "Unknown parameter (need to add): $key")
        }
    }

    /**
     * This uses the same hasVbusSpeedThresholdAobrd choice as the list's value, so the summary matches what the list
     * shows.
     */
    private fun updateVehicleMovementSpeedSummary() {
        val preference = findPreference<Preference>(getString(R.string.preference_vbus_speed_threshold_aobrd_key))
        // The unit label is appended after the number in the summary format.
        val units = userPrefs.odometerUnits
        val maxOnDutyHours =
            if (userPrefs.hasVbusSpeedThresholdAobrd) userPrefs.vbusSpeedThresholdAobrd else acctPropUtil.speedThresholdAobrd
        val summaryFormat = getString(R.string.speed_threshold_summary)
        // With a threshold of 25 and a unit label such as mph, the summary is the format filled
        // with 25 and that label. If the preference is missing, nothing is set.
        preference?.summary = String.format(summaryFormat, maxOnDutyHours, units.label)
    }

    companion object {
        private val TAG = DebuggingPreferenceFragment::class.java.simpleName
        /**
         * This value only needs to tell this fragment's own dialog result apart from other
         * requests.
         */
        private const val REQUEST_CODE_DELETE_DRIVER_STATUS_CACHE = 1
    }
}
