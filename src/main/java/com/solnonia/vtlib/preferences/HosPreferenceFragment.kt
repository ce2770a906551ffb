/*
 * Lets a driver view and edit their hours-of-service settings: name and signature, carrier and
 * home terminal, country and cycle rules, cargo, time zone, day start hour, and display, email and
 * PDF options. onCreate loads the current daily, the user and helper objects. onCreateView binds
 * the views, works out the carrier-edit permissions and calls updateUI, which fills every spinner
 * and field from userPrefs, account properties and the user record. While the fragment is resumed,
 * a ContentObserver and a preference listener rerun the refresh. onPause detaches them and calls
 * proceedToUpdates, which writes the widget state back, posts change events, starts syncs and
 * schedules an HOS recalculation when rule-affecting settings changed.
 */
package com.solnonia.vtlib.preferences

import android.app.Activity.RESULT_OK
import android.content.ContentResolver
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TableRow
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.solnonia.drivertraq.dialogs.AddExceptionDialog
import com.solnonia.drivertraq.widget.DebounceGuard
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Cargo
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.Cycle
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hos.model.impl.UserPermission
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.LaunchState
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.password.ChangePasswordDialog
import com.solnonia.vtlib.event.CarrierInformationChangedEvent
import com.solnonia.vtlib.event.LocatedNoteEvent
import com.solnonia.vtlib.event.RulesetChangeEvent
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.form.dailylog.PdfFormGenerator
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener
import com.solnonia.vtlib.model.impl.CarrierInformation
import com.solnonia.vtlib.model.impl.EmailServiceProvider
import com.solnonia.vtlib.model.impl.LockScreenStyle
import com.solnonia.vtlib.model.impl.User
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.signature.SignatureActivity
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.EmailUtil
import com.solnonia.vtlib.util.UserUtils
import com.solnonia.vtlib.util.extensions.ItemSelectedListener
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalTime

/**
 * Spinner positions are turned into stored values by indexing parallel string-array resources or
 * enum values() arrays, so each options array must keep the same order as its values array. The
 * fragment itself is the click listener for the password, signature, exceptions and grid-editing
 * views.
 */
class HosPreferenceFragment : BaseFragment(), View.OnClickListener {

    private val TAG = HosPreferenceFragment::class.java.simpleName

    private lateinit var resolver: ContentResolver
    private lateinit var driverDailyUtil: DriverDailyManager
    /**
     * Taken once in onCreate for the current moment; only its local date is used, as the date
     * passed to the add-exception dialog.
     */
    private lateinit var daily: IDriverDaily
    private lateinit var user: User
    private lateinit var userUtils: UserUtils
    private lateinit var syncHelper: SyncHelper
    private lateinit var emailUtil: EmailUtil

    /**
     * Reloaded by the observer when account properties change. The spinner shows a name-sorted
     * copy, while updateUserPrefs searches this unsorted list by name.
     */
    private lateinit var carrierInformationList: List<CarrierInformation>

    private var carrierNameDotNumMinLength = 0
    private var carrierNameMaxLength = 0
    private var dotNumberMaxLength = 0

    private lateinit var driverFirstNameET: EditText
    private lateinit var driverLastNameET: EditText
    private lateinit var driverSuffixET: EditText
    private lateinit var driverEmailET: EditText
    private lateinit var signatureIV: ImageView
    private lateinit var cdlIssuingStateET: EditText
    private lateinit var cdlNumberET: EditText
    private lateinit var carrierDotNumberET: EditText
    private lateinit var mainOfficeStreetET: EditText
    private lateinit var mainOfficeCityET: EditText
    private lateinit var mainOfficeStateET: EditText
    private lateinit var mainOfficeCountryET: EditText
    private lateinit var mainOfficeZipET: EditText
    private lateinit var phoneET: EditText
    private lateinit var homeTerminalStreetET: EditText
    private lateinit var homeTerminalCityET: EditText
    private lateinit var homeTerminalStateET: EditText
    private lateinit var homeTerminalZipET: EditText
    private lateinit var spinnerUsaCycleType: Spinner
    private lateinit var spinnerCanCycleType: Spinner
    private lateinit var tableRowCanCycleRow: TableRow
    private lateinit var tableRowUsaCycleRow: TableRow
    private lateinit var spinnerHomeTerminalTimeZone: Spinner
    private lateinit var spinnerCargoType: Spinner
    private lateinit var spinnerStartHourOfDay: Spinner
    private lateinit var spinnerCountry: Spinner
    private lateinit var spinnerEmailSender: Spinner
    private lateinit var spinnerLockScreenStyle: Spinner
    private lateinit var spinnerPdfGenerationMode: Spinner
    private lateinit var spinnerCarrierInformation: Spinner
    private lateinit var pdfReportDefaultEmailAddressET: EditText
    private lateinit var performIntrastateSwitch: Switch
    private lateinit var useCanDeferralSwitch: Switch
    private lateinit var useCanCargoSecurementSwitch: Switch
    private lateinit var use34HourResetRow: TableRow
    private lateinit var useCargoSecurementRow: TableRow
    private lateinit var use34HourResetSwitch: Switch
    private lateinit var displayStreetAddressSwitch: Switch
    private lateinit var spinnerGridViewEditingIncrement: Spinner
    private lateinit var useGridViewEditing: Switch
    private lateinit var gridViewEditingTableRow: TableRow

    /**
     * Value arrays are filled when their spinners are populated and are indexed by the spinner's
     * selected position in updateUserPrefs, so they must be set before the first save.
     * hosUsaCargoValues is read there only when the stored country is USA.
     */
    private lateinit var hosUsaCycleValues: Array<String>
    private lateinit var hosCanCycleValues: Array<String>
    private lateinit var hosUsaCargoValues: Array<String>
    private lateinit var hosTimezoneValues: Array<String>
    private lateinit var gridViewEditingIncrementValues: Array<String>

    /**
     * Read once in onCreate; with no asset selected the street-address row stays hidden.
     */
    private var selectedVehicle: IAsset? = null
    /**
     * Together with isAccountAdminUser, decides whether home-terminal fields are editable and
     * whether account properties are written on save. Both are refreshed by the observer.
     */
    private var canEditCarrierInformation = false
    private var isAccountAdminUser = false

    /**
     * Routes onActivityResult: 0 for the exception dialog, 1 for the signature activity.
     */
    private var REQUEST_CODE_ADD_EXCEPTION = 0
    private val REQUEST_CODE_SIGNATURE = 1
    /**
     * Empty means no new signature was captured yet; updateSignatureImageView then loads the
     * stored one, and this value is written back to preferences on every save.
     */
    private var signatureBase64: String = ""

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so onChange runs
     * there.
     */
    private val observer = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            // A change reported without a URI matches neither table below and so falls through to
            // a full updateUI.
            onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Notifications can still be delivered after the fragment is detached; touching views
            // or resources then would fail.
            if (!isAdded) return

            // A user-table change can alter the admin permission, so only the editability and
            // colour of carrier fields are recomputed here, not the whole screen.
            if (uri == ProviderContract.UserTable.getUri()) {
                isAccountAdminUser =
                    userUtils.hasPermission(userServerId, UserPermission.PERM_IS_ACCOUNT_ADMIN)
                toggleCarrierInfo()
            } else if (uri == ProviderContract.AccountPropertyContract.getUri()) {
                // An account-property change can alter both the edit flag and the carrier list, so
                // both are reloaded before the spinner is rebuilt in updateUI.
                canEditCarrierInformation = acctPropUtils.isCarrierInformationEditEnabled()
                carrierInformationList = acctPropUtils.getCarrierInformation()
                updateUI()
            } else
                updateUI()
        }
    }

    /**
     * Any preference change or reinitialisation redraws the whole screen from stored values,
     * replacing whatever is currently typed or selected in the widgets.
     */
    private val userPrefChangedListener = object : OnUserPreferenceChangeListener {
        override fun onUserPreferenceChanged(key: String) {
            updateUI()
        }

        override fun onUserPreferenceReinitialized() {
            updateUI()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and fields such as signatureBase64 and the loaded user, across
        // configuration changes; onCreateView still rebuilds and rebinds the views.
        retainInstance = true

        val hosAlg = hosAlg
        daily = hosAlg.getDailyAt(DateTime.now())
        resolver = appContext.contentResolver

        val appComponent = appComponent
        driverDailyUtil = appComponent.getDriverDailyManager()
        emailUtil = appComponent.getEmailUtil()
        userUtils = appComponent.getUserUtils()
        syncHelper = appComponent.getSyncHelper()
        selectedVehicle = VtApplication.appState(appContext).selectedAsset
        // The screen cannot be filled without the signed-in user's record, so a missing user ends
        // creation with an exception.
        user = userUtils.getUserById(userServerId) ?: throw RuntimeException(
            "$TAG HosPreferenceFragment"
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.hos_preference_fragment, container, false)

        driverFirstNameET = view.requireViewById(R.id.settingsDriverFirstNameET)
        driverLastNameET = view.requireViewById(R.id.settingsDriverLastNameET)
        driverSuffixET = view.requireViewById(R.id.settingsDriverSuffixET)
        driverEmailET = view.requireViewById(R.id.settingsDriverEmailET)

        val changePasswordBtn: Button = view.requireViewById(R.id.changePasswordBtn)
        // Hidden when the launch flag is set or the activate_forgot_password resource is false;
        // shown only when both allow it.
        changePasswordBtn.visibility = if (LaunchState.isLaunchFlagSet() || !resources.getBoolean(R.bool.activate_forgot_password))
            View.GONE else View.VISIBLE

        signatureIV = view.requireViewById(R.id.settingsSignatureIV)
        val changeSignatureIB: ImageButton = view.requireViewById(R.id.changeSignatureBtn)
        cdlIssuingStateET = view.requireViewById(R.id.settingsCdlIssuingStateET)
        cdlNumberET = view.requireViewById(R.id.settingsCdlNumberET)
        carrierDotNumberET = view.requireViewById(R.id.settingsCarrierDotNumberET)
        mainOfficeStreetET = view.requireViewById(R.id.settingsMainOfficeStreetET)
        mainOfficeCityET = view.requireViewById(R.id.settingsMainOfficeCityET)
        mainOfficeStateET = view.requireViewById(R.id.settingsMainOfficeStateET)
        mainOfficeCountryET = view.requireViewById(R.id.settingsMainOfficeCountryET)
        mainOfficeZipET = view.requireViewById(R.id.settingsMainOfficeZipET)
        phoneET = view.requireViewById(R.id.settingsPhoneET)

        homeTerminalStreetET = view.requireViewById(R.id.settingsHomeTerminalStreetET)
        homeTerminalCityET = view.requireViewById(R.id.settingsHomeTerminalCityET)
        homeTerminalStateET = view.requireViewById(R.id.settingsHomeTerminalStateET)
        homeTerminalZipET = view.requireViewById(R.id.settingsHomeTerminalZipET)

        // These flags must be loaded before toggleCarrierInfo below, which reads them. It also
        // needs the home-terminal and carrier fields bound above.
        canEditCarrierInformation = acctPropUtils.isCarrierInformationEditEnabled()
        carrierInformationList = acctPropUtils.getCarrierInformation()
        isAccountAdminUser = userUtils.hasPermission(userServerId, UserPermission.PERM_IS_ACCOUNT_ADMIN)

        carrierNameMaxLength = resources.getInteger(R.integer.settings_carrier_max_length)
        carrierNameDotNumMinLength =
            resources.getInteger(R.integer.settings_carrier_name_dot_number_min_length)
        dotNumberMaxLength = resources.getInteger(R.integer.carrier_dot_number_max_length)

        toggleCarrierInfo()

        performIntrastateSwitch = view.requireViewById(R.id.settingsPerformIntrastateSwitch)

        spinnerUsaCycleType = view.requireViewById(R.id.spinnerUsaCycleType)
        spinnerCanCycleType = view.requireViewById(R.id.spinnerCanCycleType)
        spinnerCarrierInformation = view.requireViewById(R.id.spinnerCarrierInformation)
        spinnerCargoType = view.requireViewById(R.id.spinnerCargoType)
        spinnerHomeTerminalTimeZone = view.requireViewById(R.id.spinnerTimeZone)
        spinnerStartHourOfDay = view.requireViewById(R.id.spinnerStartHourOfDay)
        spinnerCountry = view.requireViewById(R.id.countrySpinner)
        spinnerLockScreenStyle = view.requireViewById(R.id.spinnerLockScreenStyle)
        spinnerPdfGenerationMode = view.requireViewById(R.id.spinnerPdfGenerationMode)
        spinnerGridViewEditingIncrement = view.requireViewById(R.id.spinnerGridViewEditIncrement)

        tableRowUsaCycleRow = view.requireViewById(R.id.trUsaCycleType)
        tableRowCanCycleRow = view.requireViewById(R.id.trCanCycleType)

        useCanDeferralSwitch = view.requireViewById(R.id.settingsUseCanOffDutyDeferral)
        useCanCargoSecurementSwitch = view.requireViewById(R.id.settingsUseCargoSecurement)
        use34HourResetRow = view.requireViewById(R.id.use34HourResetRow)
        useCargoSecurementRow = view.requireViewById(R.id.useCargoSecurementRow)
        use34HourResetSwitch = view.requireViewById(R.id.settingsUse34HourReset)
        useGridViewEditing = view.requireViewById(R.id.useGridViewEditing)
        gridViewEditingTableRow = view.requireViewById(R.id.gridViewEditingTableRow)

        val settingsExceptionsBtn: Button = view.requireViewById(R.id.settingsExceptionsBtn)
        pdfReportDefaultEmailAddressET = view.requireViewById(R.id.pdfReportDefaultEmailAddressET)

        val displayStreetAddressRow: TableRow = view.requireViewById(R.id.displayStreetAddressRow)
        // The street-address switch applies only to vehicles in AOBRD regulation mode; a null
        // asset compares unequal and hides the row.
        displayStreetAddressRow.visibility =
            if (selectedVehicle?.getRegulationMode() == RegulationMode.AOBRD) View.VISIBLE else View.GONE
        displayStreetAddressSwitch = view.requireViewById(R.id.displayStreetAddressSwitch)

        spinnerEmailSender = view.requireViewById(R.id.spinnerEmailSender)
        // The email provider comes from account properties and is shown read-only; this spinner is
        // never enabled here.
        spinnerEmailSender.isEnabled = false

        changePasswordBtn.setOnClickListener(this)
        changeSignatureIB.setOnClickListener(this)
        settingsExceptionsBtn.setOnClickListener(this)
        // The grid-editing switch shows or hides its increment row immediately on tap; the setting
        // itself is saved only in updateUserPrefs.
        useGridViewEditing.setOnClickListener(this)

        // Must run after every view above is bound, because updateUI writes to nearly all of them.
        updateUI()

        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_ADD_EXCEPTION -> {
                if (resultCode == RESULT_OK) {

                    // Once the oil-field exception is stored, the USA cycle is forced to 70
                    // hours/8 days. This uses the enum ordinal as the spinner position, so the
                    // hos_cycle_usa_values order must match the Cycle declaration order.
                    if (userPrefs.getHosExceptions().contains(HosException.OilFieldOperations)) {
                        spinnerUsaCycleType.setSelection(Cycle.US70hr8days.ordinal)
                    }

                    Toast.makeText(requireActivity(), "Exception saved", Toast.LENGTH_LONG).show()
                }
            }
            REQUEST_CODE_SIGNATURE -> {
                if (resultCode == RESULT_OK) {
                    // A result without the extra yields an empty string, and
                    // updateSignatureImageView then falls back to the stored signature.
                    signatureBase64 = data?.getStringExtra("EXTRA_SIGNATURE_RESULT_KEY") ?: ""
                    updateSignatureImageView()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Observers are registered only while resumed and with notifyForDescendants false, so only
        // changes to these exact URIs are reported.
        resolver.registerContentObserver(ProviderContract.AccountPropertyContract.getUri(), false, observer)
        resolver.registerContentObserver(ProviderContract.UserTable.getUri(), false, observer)
        userPrefs.addListener(userPrefChangedListener)
    }

    /**
     * Listeners are removed before saving, then proceedToUpdates commits the screen. Leaving the
     * screen in any way therefore saves the current edits.
     */
    override fun onPause() {
        super.onPause()
        resolver.unregisterContentObserver(observer)
        userPrefs.removeListener(userPrefChangedListener)
        proceedToUpdates()
    }

    override fun onClick(view: View) {
        // Repeated taps in quick succession are ignored, so a double tap cannot open two dialogs
        // or two signature activities.
        if (DebounceGuard.isRapidRepeat())
            return

        when (view.id) {
            R.id.changePasswordBtn -> launchChangePasswordDialog()
            R.id.changeSignatureBtn ->
                startActivityForResult(
                    Intent(activity, SignatureActivity::class.java),
                    REQUEST_CODE_SIGNATURE
                )
            R.id.settingsExceptionsBtn -> {
                // Stores the current edits before the dialog opens. Otherwise a preference change
                // made by the dialog would trigger updateUI and reset the widgets from the older
                // stored values.
                proceedToUpdates()
                val dialog = AddExceptionDialog.newInstance(
                    getString(R.string.add_exception),
                    daily.getLocalDate()
                )
                // The target request code makes the dialog's result arrive in onActivityResult
                // under REQUEST_CODE_ADD_EXCEPTION.
                dialog.setTargetFragment(this, REQUEST_CODE_ADD_EXCEPTION)
                dialog.show(requireFragmentManager(), "AddException")
            }
            R.id.useGridViewEditing -> setGridViewEditingVisibility()
        }
    }


    /**
     * Home-terminal fields are editable for account admins or when the account allows carrier
     * editing; the carrier fields themselves are only ever filled from the selected carrier
     * record.
     */
    private fun toggleCarrierInfo() {
        homeTerminalStreetET.isEnabled = isAccountAdminUser || canEditCarrierInformation
        homeTerminalCityET.isEnabled = isAccountAdminUser || canEditCarrierInformation
        homeTerminalStateET.isEnabled = isAccountAdminUser || canEditCarrierInformation
        homeTerminalZipET.isEnabled = isAccountAdminUser || canEditCarrierInformation
        updateCarrierInfoTextColor()
    }

    /**
     * Colour depends only on admin status: for a non-admin, the carrier fields are gray even when
     * canEditCarrierInformation is true.
     */
    private fun updateCarrierInfoTextColor() {
        val colorId = if (isAccountAdminUser) R.color.Black else R.color.gray44
        val textColor = ContextCompat.getColor(appContext, colorId)

        carrierDotNumberET.setTextColor(textColor)
        mainOfficeStreetET.setTextColor(textColor)
        mainOfficeCityET.setTextColor(textColor)
        mainOfficeStateET.setTextColor(textColor)
        mainOfficeCountryET.setTextColor(textColor)
        mainOfficeZipET.setTextColor(textColor)
        phoneET.setTextColor(textColor)
    }

    /**
     * Order matters. The cycle spinners set the USA cycle position and cargo list before
     * setUseCycleRestartVisibility reads both spinners, and the switch states must be set before
     * setGridViewEditingVisibility reads useGridViewEditing.
     */
    private fun updateUI() {
        populateCycleSpinners()
        populateCarrierInformationSpinner()
        populateCountrySpinner()
        populateHomeTerminalTimeZoneSpinner()
        populateStartHourOfDaySpinner()
        populateLockScreenStyleSpinner()
        populateGridViewEditingIncrementSpinner()
        populateEmailSenderSpinner()
        populatePdfGenerationModeSpinner()

        driverFirstNameET.setText(user.getFirstName())
        driverLastNameET.setText(user.lastName)
        driverSuffixET.setText(user.getSuffix())

        cdlNumberET.setText(userPrefs.getDriverLicenseNumber())
        cdlIssuingStateET.setText(userPrefs.getDriverLicenseState().name)
        driverEmailET.setText(userSession.sessionToken)

        homeTerminalStreetET.setText(userPrefs.getHomeTerminalStreet())
        homeTerminalCityET.setText(userPrefs.getHomeTerminalCity())
        homeTerminalStateET.setText(userPrefs.getHomeTerminalState())
        homeTerminalZipET.setText(userPrefs.getHomeTerminalZip())

        displayStreetAddressSwitch.isChecked = acctPropUtils.isStreetAddressDisplayed()
        displayStreetAddressSwitch.isEnabled = appComponent.getDevicePreferences().isDebugMode()

        performIntrastateSwitch.isChecked = userPrefs.isPerformIntrastateSwitch()

        useCanDeferralSwitch.isChecked = userPrefs.isOffDutyDeferralEnabled()
        useCanCargoSecurementSwitch.isChecked = userPrefs.isCargoSecurementEnabled()
        use34HourResetSwitch.isChecked = userPrefs.isCycleResetUsed()
        useGridViewEditing.isChecked = userPrefs.isGridEditEnabled()

        setUseCycleRestartVisibility()
        setGridViewEditingVisibility()

        pdfReportDefaultEmailAddressET.setText(userPrefs.getEmailAddress())

        updateSignatureImageView()
    }

    private fun launchChangePasswordDialog() {
        ChangePasswordDialog.Factory.newInstance().apply {
            show(this@HosPreferenceFragment.requireFragmentManager(), "ChangePasswordDialog")
        }
    }

    private fun populateCarrierInformationSpinner() {
        // Names and records are built from the same sorted list, so a spinner position indexes the
        // matching record in carrierInformationArray.
        val sortedListCarrierInformation = carrierInformationList.sortedBy { it.getCarrierName() }
        val namesCarrierInformation = sortedListCarrierInformation.map { it.getCarrierName() }.toTypedArray()
        val carrierInformationArray = sortedListCarrierInformation.toTypedArray()
        val carrierAdapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_spinner_item, namesCarrierInformation
        )
        carrierAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The carrier can be changed only when sync is on and the account allows carrier editing;
        // it is re-read from acctPropUtils rather than from the cached flag.
        spinnerCarrierInformation.isEnabled = userPrefs.isSyncEnabled() && acctPropUtils.isCarrierInformationEditEnabled()
        spinnerCarrierInformation.adapter = carrierAdapter
        spinnerCarrierInformation.onItemSelectedListener = object : ItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                setCarrierInformation(carrierInformationArray[position])
            }
        }
        // Fills the carrier fields directly for the stored id instead of waiting for the listener.
        // With no matching id, the spinner keeps its default position; with duplicate ids the last
        // match wins, since the loop does not break.
        val lastHUserPrefHomeTCarrierId = userPrefs.getCarrierInformationId()
        for ((index, carrier) in carrierInformationArray.withIndex()) {
            if (lastHUserPrefHomeTCarrierId == carrier.getId()) {
                setCarrierInformation(carrier)
                spinnerCarrierInformation.setSelection(index)
            }
        }
    }

    private fun populateCargoSpinner() {
        val spinnerAdapter =
            ArrayAdapter.createFromResource(
                requireContext(),
                R.array.hos_cargo_options,
                android.R.layout.simple_spinner_item
            )

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Cargo.valueOf throws if an entry of hos_cargo_values is not a Cargo constant name.
        hosUsaCargoValues = resources.getStringArray(R.array.hos_cargo_values)
        spinnerCargoType.adapter = spinnerAdapter
        val cargo = userPrefs.getCargo()
        // Without a break the last matching index is selected. If no value matches, the spinner
        // keeps its first entry, which is what gets saved.
        for (i in hosUsaCargoValues.indices) {
            if (cargo == Cargo.valueOf(hosUsaCargoValues[i])) {
                spinnerCargoType.setSelection(i)
            }
        }
    }

    private fun populateLockScreenStyleSpinner() {
        val adapter =
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                LockScreenStyle.getLabels(requireContext())
            )

        // Position i is LockScreenStyle.values()[i] both here and in updateUserPrefs, so getLabels
        // must return labels in declaration order.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerLockScreenStyle.adapter = adapter
        val preferredStyle = userPrefs.getLockScreenStyle()
        for ((i, style) in LockScreenStyle.values().withIndex()) {
            if (preferredStyle == style) {
                spinnerLockScreenStyle.setSelection(i)
            }
        }
    }

    private fun populateGridViewEditingIncrementSpinner() {
        val adapter = ArrayAdapter.createFromResource(
            requireContext(),
            R.array.gridview_edit_increment_options,
            android.R.layout.simple_spinner_item
        )

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerGridViewEditingIncrement.adapter = adapter
        gridViewEditingIncrementValues = resources.getStringArray(R.array.gridview_edit_increment_values)
        // Stored minutes are matched against the integer parse of each value string. For example,
        // a stored 15 selects the index whose value string is "15"; a non-numeric entry would
        // throw NumberFormatException.
        val warningMinutes = userPrefs.getGridEditIncrementMinutes()
        for (i in gridViewEditingIncrementValues.indices) {
            if (warningMinutes == gridViewEditingIncrementValues[i].toInt()) {
                spinnerGridViewEditingIncrement.setSelection(i)
            }
        }
    }

    private fun populateEmailSenderSpinner() {
        val values = EmailServiceProvider.values()
        // Each provider is shown through its toString, since the adapter is given the enum
        // constants themselves.
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, values)

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerEmailSender.adapter = adapter
        val pref = acctPropUtils.getEmailServiceProvider()
        for ((i, provider) in values.withIndex()) {
            if (pref == provider) {
                spinnerEmailSender.setSelection(i)
            }
        }
    }

    private fun populatePdfGenerationModeSpinner() {
        // Labels from getLabels must follow the order of PdfLabelMode.values(), because the same
        // position is used to read the mode back when saving.
        val labels = PdfFormGenerator.PdfLabelMode.values()
        val adapter =
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                PdfFormGenerator.PdfLabelMode.getLabels(requireContext())
            )

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerPdfGenerationMode.adapter = adapter
        val pref = userPrefs.getPdfLabelMode()
        for ((i, label) in labels.withIndex()) {
            if (pref == label) {
                spinnerPdfGenerationMode.setSelection(i)
            }
        }
    }

    /**
     * These fields only display the chosen record; nothing here writes them back, and a record
     * without a country throws at the non-null assertion.
     */
    private fun setCarrierInformation(carrierInformation: CarrierInformation) {
        carrierDotNumberET.setText(carrierInformation.getCarrierDotNumber())
        mainOfficeStreetET.setText(carrierInformation.getStreet())
        mainOfficeCityET.setText(carrierInformation.getCity())
        mainOfficeStateET.setText(carrierInformation.getState().getStateName())
        mainOfficeCountryET.setText(carrierInformation.getCountry()!!.name)
        mainOfficeZipET.setText(carrierInformation.getZip())
        phoneET.setText(carrierInformation.getPhoneNumber())
    }

    private fun setGridViewEditingVisibility() {
        val visibility = if (useGridViewEditing.isChecked) View.VISIBLE else View.GONE
        gridViewEditingTableRow.visibility = visibility
    }

    private fun populateCountrySpinner() {
        // Positions map to availableCountries, so the same index turns a selection back into a
        // Country when saving.
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, availableCountries)

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCountry.adapter = adapter
        val country = userPrefs.getCountry()
        for ((i, countryItem) in availableCountries.withIndex()) {
            if (country == countryItem) {
                spinnerCountry.setSelection(i)
            }
        }
        // Installed after the initial setSelection. Changing country only swaps the visible rows
        // and restart option; the new country is stored and announced in updateUserPrefs.
        spinnerCountry.onItemSelectedListener = object : ItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                setCycleVisibility(availableCountries[position])
                setUseCycleRestartVisibility()
            }
        }
    }

    private fun populateCycleSpinners() {
        val spinnerAdapter =
            ArrayAdapter.createFromResource(requireContext(), R.array.hos_cycle_usa_options, android.R.layout.simple_spinner_item)

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Stops at the first match; with no match the first cycle stays selected and would be
        // saved on pause.
        hosUsaCycleValues = resources.getStringArray(R.array.hos_cycle_usa_values)
        spinnerUsaCycleType.adapter = spinnerAdapter
        val userHosCycle = userPrefs.getUsaCycle()
        for (i in hosUsaCycleValues.indices) {
            if (userHosCycle == Cycle.valueOf(hosUsaCycleValues[i])) {
                spinnerUsaCycleType.setSelection(i)
                break
            }
        }

        // A USA cycle change can lock or unlock the cargo choice and show or hide the 34-hour
        // reset row.
        spinnerUsaCycleType.onItemSelectedListener = object : ItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                toggleUsCargoSpinner()
                setUseCycleRestartVisibility()
            }
        }

        val spinnerAdapterCan =
            ArrayAdapter.createFromResource(requireContext(), R.array.hos_cycle_canada_options, android.R.layout.simple_spinner_item)

        spinnerAdapterCan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        hosCanCycleValues = resources.getStringArray(R.array.hos_cycle_canada_values)
        spinnerCanCycleType.adapter = spinnerAdapterCan

        // The Canadian cycle is populated and saved regardless of the chosen country, so both
        // cycle preferences always carry a value.
        val userPrefHosCycle = userPrefs.getCanadaCycle()
        for (i in hosCanCycleValues.indices) {
            if (userPrefHosCycle == Cycle.valueOf(hosCanCycleValues[i])) {
                spinnerCanCycleType.setSelection(i)
                break
            }
        }

        // Uses the stored country, not the spinner, because the country spinner may not be
        // populated yet when updateUI calls this.
        setCycleVisibility(userPrefs.getCountry())
    }

    private fun toggleUsCargoSpinner() {
        val pos = spinnerUsaCycleType.selectedItemPosition
        // Texas and California cycles get the special cargo option list and a disabled spinner;
        // every other cycle gets the full cargo list and a free choice.
        when (Cycle.valueOf(hosUsaCycleValues[pos])) {
            Cycle.Texas70hr7days, Cycle.California80hr8days -> {
                val cargoSpinnerAdapter =
                    ArrayAdapter.createFromResource(
                        requireContext(),
                        R.array.hos_special_cargo_option,
                        android.R.layout.simple_spinner_item
                    )
                cargoSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                // The value array stays the general cargo list even though the adapter shows the
                // special options, so the locked spinner's position is later looked up in
                // hos_cargo_values.
                hosUsaCargoValues = resources.getStringArray(R.array.hos_cargo_values)
                spinnerCargoType.adapter = cargoSpinnerAdapter
                spinnerCargoType.isEnabled = false
            }
            else -> {
                populateCargoSpinner()
                spinnerCargoType.isEnabled = true
            }
        }
    }

    private fun setCycleVisibility(country: Country) {
        // For USA: the USA cycle row is shown, off-duty deferral is disabled and cargo depends on
        // the cycle. Any other country shows the Canadian cycle row and enables deferral.
        if (country == Country.USA) {
            tableRowUsaCycleRow.visibility = View.VISIBLE
            tableRowCanCycleRow.visibility = View.GONE
            useCanDeferralSwitch.isEnabled = false
            toggleUsCargoSpinner()
        } else {
            tableRowUsaCycleRow.visibility = View.GONE
            tableRowCanCycleRow.visibility = View.VISIBLE

            useCanDeferralSwitch.isEnabled = true
        }

        // Canada locks the cargo spinner to the special option and reveals the cargo-securement
        // row; a country that is neither USA nor Canada gets the full cargo list.
        if (country == Country.Canada) {
            val cargoSpinnerAdapter =
                ArrayAdapter.createFromResource(
                    requireContext(),
                    R.array.hos_special_cargo_option,
                    android.R.layout.simple_spinner_item
                )
            cargoSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerCargoType.adapter = cargoSpinnerAdapter
            spinnerCargoType.isEnabled = false
            useCargoSecurementRow.visibility = View.VISIBLE
        } else if (country != Country.USA) {
            populateCargoSpinner()
        }
    }

    private fun setUseCycleRestartVisibility() {
        // Reads the live spinners, so the row follows unsaved selections. For example, USA with
        // Texas70hr7days shows it, USA with NorthDakota70hr7days hides it, and Canada with any
        // cycle hides it.
        val country = availableCountries[spinnerCountry.selectedItemPosition]
        val cycle = Cycle.valueOf(hosUsaCycleValues[spinnerUsaCycleType.selectedItemPosition])
        val usa70_7 = country == Country.USA && cycle != Cycle.NorthDakota70hr7days
        use34HourResetRow.visibility = if (usa70_7) View.VISIBLE else View.GONE
        use34HourResetSwitch.isEnabled = usa70_7
    }

    private fun populateHomeTerminalTimeZoneSpinner() {
        val spinnerAdapter =
            ArrayAdapter.createFromResource(requireContext(), R.array.hos_timezone_options, android.R.layout.simple_spinner_item)

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Values are time-zone IDs passed to DateTimeZone.forID; an unknown ID throws.
        hosTimezoneValues = resources.getStringArray(R.array.hos_timezone_values)
        spinnerHomeTerminalTimeZone.adapter = spinnerAdapter

        val userPrefTimeZone = userPrefs.getTimeZone()
        for (i in hosTimezoneValues.indices) {
            // Matches by identity (===) against the zone returned for each ID and stops at the
            // first match; with no match the first zone stays selected and is saved on pause.
            if (userPrefTimeZone === DateTimeZone.forID(hosTimezoneValues[i])) {
                spinnerHomeTerminalTimeZone.setSelection(i)
                break
            }
        }
    }

    private fun populateStartHourOfDaySpinner() {

        // Both hour arrays are indexed by hour of day, so each must list the hours starting at 0
        // in order: a stored 06:00 selects position 6, and position 6 is saved back as
        // LocalTime(6, 0).
        val hourOptions =
            if (DateFormat.is24HourFormat(appContext))
                R.array.hos_start_hour_options_24hours_format
            else
                R.array.hos_start_hour_options

        val startHourOfDaySpinnerAdapter =
            ArrayAdapter.createFromResource(requireContext(), hourOptions, android.R.layout.simple_spinner_item)

        startHourOfDaySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerStartHourOfDay.adapter = startHourOfDaySpinnerAdapter
        spinnerStartHourOfDay.setSelection(userPrefs.getDayStartTime().getHourOfDay())
    }

    private fun proceedToUpdates() {
        // Account properties are written only in debug mode, for admins, or when carrier editing
        // is enabled; user preferences are always written.
        if (appComponent.getDevicePreferences().isDebugMode() || isAccountAdminUser || canEditCarrierInformation) {
            updateAccountPrefs()
        }

        updateUserPrefs()
        // Both the session of this screen and the foreground session get their daily refreshed, so
        // each recomputes from the new settings.
        driverDailyUtil.refreshDaily(userSession)
        driverDailyUtil.refreshDaily(appState.getForegroundSession())
    }

    private fun updateAccountPrefs() {
        val acctPropUtils = acctPropUtils

        // Only the street-address display flag is written to account properties, then an
        // incremental account-property sync is started.
        acctPropUtils.setStreetAddressDisplayed(displayStreetAddressSwitch.isChecked)
        syncHelper.startAccountPropertySync(RequestType.INCREMENTAL_SYNC, userSession)
    }

    private fun updateUserPrefs() {
        val userPrefs = userPrefs

        userPrefs.setDriverSignaturePath(signatureBase64)
        // The selected position indexes the increment values, and the parsed value is stored as
        // grid-edit minutes.
        val maxOnDutyHours = gridViewEditingIncrementValues[spinnerGridViewEditingIncrement.selectedItemPosition].toInt()
        userPrefs.setGridEditIncrementMinutes(maxOnDutyHours)

        userPrefs.setHomeTerminalStreet(homeTerminalStreetET.text.toString())
        userPrefs.setHomeTerminalCity(homeTerminalCityET.text.toString())
        userPrefs.setHomeTerminalState(homeTerminalStateET.text.toString())
        userPrefs.setHomeTerminalZip(homeTerminalZipET.text.toString())
        userPrefs.setTimeZone(DateTimeZone.forID(hosTimezoneValues[spinnerHomeTerminalTimeZone.selectedItemPosition]))

        userPrefs.setCanadaCycle(Cycle.valueOf(hosCanCycleValues[spinnerCanCycleType.selectedItemPosition]))
        userPrefs.setUsaCycle(Cycle.valueOf(hosUsaCycleValues[spinnerUsaCycleType.selectedItemPosition]))
        // This checks the country already stored, which is updated only further down, so cargo is
        // saved based on the country stored before this save.
        if (userPrefs.getCountry() == Country.USA) {
            userPrefs.setCargo(Cargo.valueOf(hosUsaCargoValues[spinnerCargoType.selectedItemPosition]))
        }

        userPrefs.setLockScreenStyle(LockScreenStyle.values()[spinnerLockScreenStyle.selectedItemPosition])
        userPrefs.setPdfLabelMode(PdfFormGenerator.PdfLabelMode.values()[spinnerPdfGenerationMode.selectedItemPosition])

        userPrefs.setPerformIntrastateSwitch(performIntrastateSwitch.isChecked)

        userPrefs.setGridEditEnabled(useGridViewEditing.isChecked)

        // Finds the first record whose name equals the selected spinner text; with no selection or
        // no match the id is 0.
        val lastSelectedCarrierInformationId =
            carrierInformationList.firstOrNull { it.getCarrierName() == spinnerCarrierInformation.selectedItem }?.getId() ?: 0L
        // The change event is posted before the new id is stored, and it carries the data of the
        // current sticky VbusDataEvent.
        if (lastSelectedCarrierInformationId != userPrefs.getCarrierInformationId()) {
            CarrierInformationChangedEvent(
                userSession,
                EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).getVbusData(),
                DateTime.now()
            ).post()
            userPrefs.setCarrierInformationId(lastSelectedCarrierInformationId)
        }

        // Any USA cycle other than 70 hours/8 days drops the oil-field exception, the reverse of
        // onActivityResult forcing that cycle when the exception is added.
        if (userPrefs.getUsaCycle() != Cycle.US70hr8days) {
            val exemptions = userPrefs.getHosExceptions()
            exemptions.remove(HosException.OilFieldOperations)
            userPrefs.setHosExceptions(exemptions)
        }

        val deviceLabelString = pdfReportDefaultEmailAddressET.text.toString().trim()

        val inputEmailAddresses = deviceLabelString
            .split(",")
            .dropLastWhile { it.isEmpty() }
            .toMutableList()

        // Pieces that are blank after trimming are skipped rather than reported; the others are
        // passed to isValidEmail untrimmed.
        val invalidEmails = inputEmailAddresses.filter {
            it.trim().isNotEmpty() && !emailUtil.isValidEmail(it)
        }

        // Invalid addresses only produce a toast that lists them; the text is still saved
        // unchanged below.
        if (invalidEmails.isNotEmpty()) {
            val emailsString = invalidEmails.joinToString(",")
            val invalidMessage = getString(
                if (invalidEmails.size > 1) R.string.invalid_email_format
                else R.string.invalid_emails_format)
            Toast.makeText(appContext, String.format(invalidMessage, emailsString), Toast.LENGTH_LONG).show()
        }

        userPrefs.setEmailAddress(deviceLabelString)


        val selectedCountry = availableCountries[spinnerCountry.selectedItemPosition]
        val countryChanged = selectedCountry != userPrefs.getCountry()
        // A country change stores the new country and posts a ruleset change event stamped with
        // the current time and vehicle-bus data.
        if (countryChanged) {
            userPrefs.setCountry(selectedCountry)
            RulesetChangeEvent(
                userSession,
                EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).getVbusData(),
                DateTime.now(),
                selectedCountry
            ).post()
        }

        // The spinner position is the hour of day, compared with the stored start hour.
        val timeOfDay = spinnerStartHourOfDay.selectedItemPosition
        val startTimeOfDayChanged = timeOfDay != userPrefs.getDayStartTime().getHourOfDay()

        if (startTimeOfDayChanged) {
            val localTime = LocalTime(timeOfDay, 0)
            userPrefs.setDayStartTime(localTime)
            // A located note records the new start time whenever the start hour changes.
            createRemarkForStartHourOfDayChange(localTime)
        }

        // Settings that change the HOS calculation require the algorithm to be rerun
        var algUpdateAction =
            startTimeOfDayChanged || useCanDeferralSwitch.isChecked != userPrefs.isOffDutyDeferralEnabled() ||
                    use34HourResetSwitch.isChecked != userPrefs.isCycleResetUsed()

        // The comparisons above must run before these setters, because they compare the switches
        // against the values stored before this save. Cargo securement is stored but is not part
        // of the recalculation trigger.
        userPrefs.setCycleResetUsed(use34HourResetSwitch.isChecked)
        userPrefs.setOffDutyDeferralEnabled(useCanDeferralSwitch.isChecked)
        userPrefs.setCargoSecurementEnabled(useCanCargoSecurementSwitch.isChecked)

        // Started after every preference above is set, so the sync carries the full saved state.
        syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, userSession)

        if (algUpdateAction || countryChanged) {
            // The recalculation is scheduled from the start of the daily that contains the current
            // moment.
            val startScheduleTime = hosAlg.getDailyAt(DateTime.now()).getStartTime()
            hosAlgUpdateManager.scheduleUpdate(startScheduleTime)
        }
    }

    private fun createRemarkForStartHourOfDayChange(localTime: LocalTime) {
        // Uses the current sticky VbusDataEvent for the vehicle data in the note.
        val vbusDataEvent = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java)

        LocatedNoteEvent(
            userSession,
            vbusDataEvent.getVbusData(),
            "New Start Time Of Day: ${localTime.toString("ha")}",
            eventTime = DateTime.now()
        ).post()
    }

    companion object {
        /**
         * The order of this list defines the country spinner positions used when loading and
         * saving.
         */
        private val availableCountries = listOf(Country.USA, Country.Canada)

        fun newInstance(): HosPreferenceFragment {
            return HosPreferenceFragment()
        }
    }

    private fun updateSignatureImageView() {
        // A blank signature means nothing new was captured, so the stored one is loaded and then
        // decoded for display.
        if (signatureBase64.isBlank()) {
            signatureBase64 = userPrefs.getDriverSignaturePath()
        }
        signatureIV.setImageBitmap(AppUtils.decodeSignature(signatureBase64))

    }
}
