/*
 * Dialog fragment that collects and validates the fields of a vehicle or trailer, then hands them
 * to an injected presenter to create or update the record. onCreateDialog reads the change type
 * from its arguments, binds the views and applies permission rules. In edit mode it asks the
 * presenter to load the record, which comes back through showEquipment and fills the selection
 * fields that the spinner setup methods then read. Spinner listeners write the user's picks into
 * the same fields, and choosing a vbus device rebuilds the device-specific editors whose values
 * saveEquipment gathers into a config map. The presenter reports back through showNameError,
 * showCreateResult and showUpdateResult.
 */
package com.solnonia.drivertraq.equipment.edit

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hos.model.impl.GpsSource
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hos.model.impl.State
import com.solnonia.hos.model.impl.UserPermission
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.di.component.DaggerEquipmentComponent
import com.solnonia.vtlib.model.impl.Asset
import com.solnonia.vtlib.model.impl.DvirForm
import com.solnonia.vtlib.model.impl.EldConfigParam
import com.solnonia.vtlib.model.impl.EldConfigParamEditor
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.StringUtils
import com.solnonia.vtlib.util.UserUtils
import com.solnonia.vtlib.util.extensions.ItemSelectedListener

import java.util.ArrayList
import java.util.Comparator

import javax.inject.Inject

/**
 * Encapsulates the logic of creating and editing an item of equipment.
 */
class AddOrEditEquipmentDialog : BaseDialogFragment(), EquipmentContract.EquipmentView {

    /**
     * Receives the load, create and update requests; it is set by inject before the dialog uses
     * it.
     */
    @Inject lateinit var addOrEditEquipmentPresenter: EquipmentContract.EquipmentPresenter

    @Inject lateinit var devicePrefs: VtDevicePreferences
    @Inject lateinit var userUtils: UserUtils

    override fun inject(applicationComponent: AppComponent) {
        DaggerEquipmentComponent.builder().appComponent(applicationComponent).equipment(this).build().inject(this)
    }

    private lateinit var vehicleAdditionalInfoLL: ViewGroup
    private lateinit var additionalDeviceFieldsLL: ViewGroup
    private lateinit var equipementTextInputLayout: TextInputLayout
    private lateinit var equipmentNameEt: EditText
    private lateinit var firmwareVersionLL: ViewGroup
    private lateinit var firmwareVersionEt: EditText
    private lateinit var licensePlateEt: EditText
    private lateinit var licensePlateStateSpinner: Spinner
    private lateinit var odometerOffsetEt: EditText
    private lateinit var regulationModeSpinner: Spinner
    private lateinit var gpsSourceSpinner: Spinner
    private lateinit var vbusDeviceSpinner: Spinner
    private lateinit var dvirFormSpinner: Spinner
    private lateinit var vehicleChip: Chip
    private lateinit var trailerChip: Chip
    private lateinit var equipmentTypeChipGroup: ChipGroup
    private lateinit var odometerOffsetLabel: TextInputLayout
    private lateinit var vinEt: EditText
    private lateinit var vbusConnectionRequiredSwitch: SwitchCompat
    private lateinit var useCalculatedEngineHrsSwitch: SwitchCompat
    private lateinit var useGpsOdometerSwitch: SwitchCompat

    /**
     * Record id, read from the arguments only in edit mode; it stays 0 for new equipment.
     */
    private var equipmentId = 0L
    /**
     * Set once from the "changeType" argument in onCreateDialog and consulted by the spinner
     * setup, rebuild and save steps.
     */
    private lateinit var changeType: ChangeType
    /**
     * Current asset type; it drives the name and VIN length limits, the visibility of vehicle-only
     * fields, the VIN prefix and whether a config map is built.
     */
    private var assetType: AssetType = AssetType.Vehicle
    private lateinit var selectedGpsSource: GpsSource
    /**
     * Null means no license plate state and is shown as the "None" row of the state spinner.
     */
    private var selectedState: State? = null
    private lateinit var selectedRegulationMode: RegulationMode
    private var selectedVbusDevice: VbusDeviceType = VbusDeviceType.NONE
    /**
     * Placeholder form kept at index 0 of dvirFormList; choosing it saves no form id.
     */
    private val defaultDvirForm = DvirFormDbHelper.getDefaultForm()
    private var selectedDvirForm: DvirForm = defaultDvirForm
    private lateinit var dvirFormList: MutableList<DvirForm>
    private lateinit var equipment: IAsset
    /**
     * Enum names of the vbus devices in spinner order, parallel to the label list, so a spinner
     * position maps back to a VbusDeviceType through valueOf.
     */
    private lateinit var vbusDeviceInfoList: MutableList<String>

    /**
     * Editors for the selected device's settings; each rebuildAdditionalFields call replaces them,
     * and validation and buildConfigMap read them.
     */
    private var configParams: List<EldConfigParamEditor> = emptyList()

    /**
     * Passed as the serializable "changeType" argument; anything other than
     * MODIFY_EXITING_EQUIPMENT takes the creation path.
     */
    enum class ChangeType { CREATE_NEW_EQUIPMENT, MODIFY_EXITING_EQUIPMENT }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val view = View.inflate(activity, R.layout.dialog_new_equipment, null)

        // The dialog cannot run without the bundle that newInstance sets.
        val arguments = arguments ?: throw IllegalArgumentException("Arguments required.")

        changeType = arguments.getSerializable("changeType") as ChangeType

        dvirFormSpinner = view.findViewById(R.id.dvirFormSpinner)
        additionalDeviceFieldsLL = view.findViewById(R.id.additionalDeviceFieldsLL)
        vehicleAdditionalInfoLL = view.findViewById(R.id.vehicleAdditionalInfoLL)
        equipmentNameEt = view.findViewById(R.id.equipmentNameEt)
        firmwareVersionEt = view.findViewById(R.id.firmwareVersionEt)
        firmwareVersionLL = view.findViewById(R.id.firmwareVersionLL)
        licensePlateEt = view.findViewById(R.id.licensePlateEt)
        licensePlateStateSpinner = view.findViewById(R.id.licensePlateStateSpinner)
        odometerOffsetEt = view.findViewById(R.id.odometerOffsetEt)
        odometerOffsetLabel = view.findViewById(R.id.odometerOffsetLabel)
        // Shows the offset hint with the user's odometer unit label, the same unit the offset is
        // displayed and entered in.
        odometerOffsetLabel.hint =
            getString(R.string.st_odometer_offset_with_units, userPreferenceUtil.odometerUnits.label)
        regulationModeSpinner = view.findViewById(R.id.regulationModeSpinner)
        gpsSourceSpinner = view.findViewById(R.id.gpsSourceSpinner)
        vbusDeviceSpinner = view.findViewById(R.id.vbusDeviceSpinner)
        equipementTextInputLayout = view.findViewById(R.id.equipmentTextInputLayout)
        equipmentTypeChipGroup = view.findViewById(R.id.equipmentTypeChipGroup)
        vinEt = view.findViewById(R.id.vinEt)
        vbusConnectionRequiredSwitch = view.findViewById(R.id.vbusConnectionRequiredSwitch)
        useCalculatedEngineHrsSwitch = view.findViewById(R.id.useCalculatedEngineHrsSwitch)
        useGpsOdometerSwitch = view.findViewById(R.id.useGpsOdometerSwitch)
        val okBtn = view.findViewById<Button>(R.id.okBtn)
        okBtn.setOnClickListener { saveEquipment() }
        view.findViewById<View>(R.id.cancelBtn).setOnClickListener { dismiss() }
        val vinTextInputLayout = view.findViewById<TextInputLayout>(R.id.vinTextInputLayout)
        vehicleChip = view.findViewById(R.id.vehicleChip)
        trailerChip = view.findViewById(R.id.trailerChip)





        // Runs on every chip check change: it sets assetType, shows or hides the vehicle-only
        // fields, and resets the name and VIN length limits for the new type. Any checked id other
        // than the vehicle chip, including no selection, is handled as a trailer.
        equipmentTypeChipGroup.setOnCheckedChangeListener { _, checkedId ->

            val vinMaxLength: Int
            if (checkedId == R.id.vehicleChip) {
                assetType = AssetType.Vehicle
                vehicleAdditionalInfoLL.visibility = View.VISIBLE
                odometerOffsetLabel.visibility = View.VISIBLE
                vinMaxLength = appContext.resources.getInteger(R.integer.vehicle_vin_max_length)
            } else {
                assetType = AssetType.Trailer
                vehicleAdditionalInfoLL.visibility = View.GONE
                odometerOffsetLabel.visibility = View.GONE
                vinMaxLength = appContext.resources.getInteger(R.integer.trailer_vin_max_length)
            }
            // The name limit depends on assetType, so it must be reapplied after assetType changes
            // here.
            applyNameLengthLimit()
            vinEt.filters = arrayOf(InputFilter.LengthFilter(vinMaxLength))
            vinTextInputLayout.counterMaxLength = vinMaxLength


            // The checked chip is made unclickable so tapping it again cannot clear the selection;
            // the other chip stays clickable so the user can switch type.
            vehicleChip.isClickable = !(checkedId == R.id.vehicleChip)
            trailerChip.isClickable = !(checkedId == R.id.trailerChip)


        }

        // Without vehicle permission only trailers can be added, so the vehicle chip is hidden and
        // the trailer chip is checked and locked. If both permissions are missing, both chips are
        // hidden and the trailer chip stays checked.
        if (!userUtils.hasPermission(userServerId, UserPermission.PERM_ADD_VEHICLE)) {
            vehicleChip.visibility = View.GONE
            trailerChip.isChecked = true
            trailerChip.isClickable = false
        }
        if (!userUtils.hasPermission(userServerId, UserPermission.PERM_ADD_TRAILER)) {
            trailerChip.visibility = View.GONE
        }

        // Default form first, then the active forms from the database, so index 0 is always the
        // default form and showEquipment can fall back to it.
        dvirFormList = mutableListOf()
        dvirFormList.add(defaultDvirForm)
        dvirFormList.addAll(appComponent.dvirFormDbHelper.activeForms)

        val titleStringRes: Int
        when (changeType) {
            ChangeType.MODIFY_EXITING_EQUIPMENT -> {
                titleStringRes = R.string.st_modify_equipment_dialog_title
                okBtn.text = getString(R.string.st_save)

                equipmentId = arguments.getLong("equipmentId")
                // In edit mode the spinner setup below reads equipment and the selected fields,
                // which showEquipment sets when the presenter returns the loaded record.
                addOrEditEquipmentPresenter.loadEquipment(equipmentId)
            }
            else -> {
                titleStringRes = R.string.st_new_equipment_dialog_title
                okBtn.text = getString(R.string.st_add)
            }
        }

        // Syncs the chips with assetType; a resulting check change runs the listener above.
        // applyNameLengthLimit is also called directly so the limit is set even when no change
        // fires.
        checkAssetTypeChip()
        applyNameLengthLimit()
        setupVbusDeviceSpinner()
        setupDvirFormSpinner()
        setupLicensePlateStateSpinner()
        setupRegulationModeSpinner()
        setupGpsSourceSpinner()
        // Builds the device editors for the initial vbus device; the vbus spinner listener
        // rebuilds them whenever a device is selected.
        rebuildAdditionalFields()

        val dialogBuilder = AlertDialog.Builder(requireContext())
        val dialog = dialogBuilder
            .setTitle(titleStringRes)
            .setView(view)
            .create()

        return dialog
    }

    /**
     * For a retained instance, clears the dismiss message before the view is destroyed, so tearing
     * the view down does not deliver the dialog's dismiss message.
     */
    override fun onDestroyView() {
        if (dialog != null && retainInstance) {
            dialog!!.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    /**
     * Called when the equipment has been loaded.
     */
    override fun showEquipment(equipment: IAsset) {

        // Stored so the setup methods and rebuildAdditionalFields can read the existing values in
        // edit mode.
        this.equipment = equipment

        this.assetType = equipment.assetType
        selectedGpsSource = equipment.gpsSource
        selectedState = equipment.licensePlateState
        selectedRegulationMode = equipment.regulationMode
        // Only vehicles carry a vbus device; trailers, and vehicles with no known device type, get
        // NONE.
        selectedVbusDevice =
                if (equipment.assetType == AssetType.Vehicle) AssetManager.getVbusDeviceType(equipment) ?: VbusDeviceType.NONE
                else VbusDeviceType.NONE
        // Uses the first linked form id; when there is none or no form matches, it falls back to
        // the default form at index 0.
        selectedDvirForm = appComponent.dvirFormDbHelper.findById(equipment.formIds.getOrNull(0)) ?: dvirFormList[0]

        if (assetType != AssetType.Vehicle) {
            vehicleAdditionalInfoLL.visibility = View.GONE
            odometerOffsetLabel.visibility = View.GONE
        }

        equipmentNameEt.setText(equipment.name)
        licensePlateEt.setText(equipment.licensePlate)
        // The offset is stored in kilometres and shown in the user's unit, rounded to a whole
        // number; for example a converted value of 62.4 is shown as 62.
        odometerOffsetEt.setText(
            Math.round(
                AppUtils.convertDistance(
                    equipment.odometerOffsetKm,
                    OdometerUnits.KILOMETERS,
                    userPreferenceUtil.odometerUnits
                )
            ).toString()
        )

        vbusConnectionRequiredSwitch.isChecked = equipment.vbusConnectionRequired
        useCalculatedEngineHrsSwitch.isChecked = equipment.useManualEngineHours
        useGpsOdometerSwitch.isChecked = equipment.useGpsOdometer

        //Stored VINs may have a '-' sign as first char,
        //no need to show it to the user
        val autoGenVinPrefix = "-"
        // For example a stored "-1ABC" is shown as "1ABC"; withVehiclePrefix adds the sign back on
        // save for vehicles.
        val vin = with(equipment.vin) {
            if (startsWith(autoGenVinPrefix)) substring(1)
            else this
        }
        vinEt.setText(vin)

        val equipmentCreatedAt = equipment.id
        // True when this record is the selected asset or one of the selected trailers; the type
        // chips are then disabled so its type cannot be switched while it is in use.
        val equipmentUsedByAuthenticatedUser =
            appState.selectedAssetId == equipmentCreatedAt || userPreferenceUtil.selectedTrailerIds.contains(equipment.id)
        equipmentTypeChipGroup.isEnabled = !equipmentUsedByAuthenticatedUser
        vehicleChip.isEnabled = !equipmentUsedByAuthenticatedUser
        trailerChip.isEnabled = !equipmentUsedByAuthenticatedUser
    }

    /**
     * Vehicles allow 20 characters and trailers 10, matching the upper bounds in
     * isValidIdentifier.
     */
    private fun applyNameLengthLimit() {
        val maxChars = if (assetType == AssetType.Vehicle) 20 else 10
        equipmentNameEt.filters = arrayOf(InputFilter.LengthFilter(maxChars))
        equipementTextInputLayout.counterMaxLength = maxChars
    }

    /**
     * Does nothing for any other asset type, leaving the chip state unchanged.
     */
    private fun checkAssetTypeChip() {
        if (assetType == AssetType.Trailer) {
            trailerChip.isChecked = true
        } else if (assetType == AssetType.Vehicle) {
            vehicleChip.isChecked = true
        }
    }

    /**
     * Spinner positions match dvirFormList indexes, so the listener can read the form by position;
     * the initial row is found by equality with selectedDvirForm.
     */
    private fun setupDvirFormSpinner() {
        val formNames = dvirFormList.map { it.name }
        val adapter =
                ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, formNames)
        dvirFormSpinner.adapter = adapter
        dvirFormSpinner.onItemSelectedListener = dvirFormListener
        dvirFormSpinner.setSelection(dvirFormList.indexOf(selectedDvirForm))
    }

    private fun setupLicensePlateStateSpinner() {

        val stateStrings = ArrayList<String>()
        val stateList = ArrayList<State?>()

        // Row 0 is "None" backed by null, so a null selectedState maps to index 0 through indexOf.
        // Each state then appears as its name followed by its code in parentheses, with the state
        // object at the same index.
        stateStrings.add(0, "None")
        stateList.add(0, null)

        for (state in State.values()) {
            stateStrings.add(state.stateName + " (" + state.name + ")")
            stateList.add(state)
        }

        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, stateStrings)
        licensePlateStateSpinner.adapter = adapter

        licensePlateStateSpinner.onItemSelectedListener = object : ItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>, view: View?, position: Int, id: Long) {
                selectedState = stateList[position]
            }
        }

        licensePlateStateSpinner.setSelection(stateList.indexOf(selectedState))
    }

    private fun setupRegulationModeSpinner() {

        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            RegulationMode.labels
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        regulationModeSpinner.adapter = adapter

        regulationModeSpinner.onItemSelectedListener = object : ItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>, view: View?, position: Int, id: Long) {
                selectedRegulationMode = RegulationMode.values()[position]
            }
        }

        // New equipment defaults to ELD; edit mode reads the loaded record, so equipment must
        // already be set.
        val modeToSelect =
                when (changeType) {
                    ChangeType.MODIFY_EXITING_EQUIPMENT -> equipment.regulationMode
                    else -> RegulationMode.ELD
                }

        // Relies on RegulationMode.labels being in the same order as values(), since the listener
        // maps positions back through values().
        val desiredRegulationModeIdx = RegulationMode.values().indexOf(modeToSelect)
        regulationModeSpinner.setSelection(desiredRegulationModeIdx, true)

        // When the account cannot change the regulation mode, the spinner is disabled and keeps
        // the preselected mode.
        val allowAoobChanges = acctPropUtils.canChangeRegulationMode()
        regulationModeSpinner.isEnabled = allowAoobChanges
    }

    private fun setupGpsSourceSpinner() {

        // Same position mapping as the regulation spinner: the labels must line up with
        // GpsSource.values().
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, GpsSource.labels)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        gpsSourceSpinner.adapter = adapter

        gpsSourceSpinner.onItemSelectedListener = object : ItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>, view: View?, position: Int, id: Long) {
                selectedGpsSource = GpsSource.values()[position]
            }
        }

        // New equipment defaults to EITHER_DEVICE; edit mode reads the loaded record.
        val gpsSourceToSelect =
                when (changeType) {
                    ChangeType.MODIFY_EXITING_EQUIPMENT ->
                        equipment.gpsSource

                    else ->
                        GpsSource.EITHER_DEVICE
                }

        val desiredGpsSourceIdx = GpsSource.values().indexOf(gpsSourceToSelect)
        gpsSourceSpinner.setSelection(desiredGpsSourceIdx, true)
    }

    /**
     * Sets up the spinner to select between different device types.
     */
    private fun setupVbusDeviceSpinner() {
        // Debug mode offers every device type; otherwise only the account's allowed devices are
        // listed.
        var validVbusDevices =
                if (devicePrefs.isDebugMode()) VbusDeviceType.values().toMutableList()
                else acctPropUtils.allowedVbusDevices.toMutableList()

        // Sorted by label before NONE is inserted, so outside debug mode NONE is always first; in
        // debug mode NONE takes its alphabetical place.
        validVbusDevices.sortWith(LabelComparator)

        if (!devicePrefs.isDebugMode() && !validVbusDevices.contains(VbusDeviceType.NONE))
            validVbusDevices.add(0, VbusDeviceType.NONE)

        vbusDeviceInfoList = ArrayList()
        val labels = ArrayList<String>()


        validVbusDevices.forEach {
            labels.add(it.label)
            vbusDeviceInfoList.add(it.name)
        }

        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, labels)

        vbusDeviceSpinner.adapter = adapter
        vbusDeviceSpinner.onItemSelectedListener = vbusDeviceListener

        // Selects the current device by enum name; in edit mode this is the record's device set by
        // showEquipment.
        vbusDeviceSpinner.setSelection(
            vbusDeviceInfoList.indexOf(selectedVbusDevice.name)
        )
    }

    /**
     * Rebuilds the device-specific fields in [additionalDeviceFieldsLL] for the selected vbus device.
     */
    private fun rebuildAdditionalFields() {
        // The previous editors are removed first so switching devices never leaves another
        // device's fields in the layout.
        additionalDeviceFieldsLL.removeAllViews()

        val vbusDevice = selectedVbusDevice.vbusDevice

        // New equipment uses an empty Asset, so the editors start from its values.
        val asset = if (changeType == ChangeType.MODIFY_EXITING_EQUIPMENT) equipment else Asset()

        configParams = vbusDevice.getConfigParams(requireContext(), asset)

        if (selectedVbusDevice != VbusDeviceType.NONE) {

            // Firmware is prefilled only when the chosen device is the one already stored on the
            // asset; picking a different device shows an empty field.
            val firmwareVersion = if (selectedVbusDevice == AssetManager.getVbusDeviceType(asset)) asset.firmwareVersion else null
            firmwareVersionEt.setText(firmwareVersion)

            firmwareVersionLL.visibility = View.VISIBLE
        } else {
            firmwareVersionLL.visibility = View.GONE
        }

        for (editor in configParams) {
            // Each editor is expected to be a View as well as an EldConfigParamEditor; the cast
            // throws otherwise.
            additionalDeviceFieldsLL.addView(editor as View)
            val key = editor.getEldConfigParam().getKey()

            // New equipment gets a generated ELD password.
            if (changeType == ChangeType.CREATE_NEW_EQUIPMENT && key == EldConfigParam.eldPassword) {
                // A fresh 10-character value is generated on each rebuild, so reselecting a device
                // on a new record replaces the earlier password.
                val pw = AppUtils.randomString(10)
                editor.setValue(pw)
            }
        }
    }

    /**
     * Shown when the presenter reports that the name is already taken; the dialog stays open for
     * correction.
     */
    override fun showNameError() {
        val msg = resources.getString(R.string.st_equipment_already_exist_msg)
        ErrorDialogFragment.newInstance(msg).show(requireFragmentManager(), "EquipmentExistsError")
    }

    /**
     * Success confirms with a toast and closes; failure shows an error dialog and keeps the
     * entered data so the user can retry.
     */
    override fun showCreateResult(success: Boolean) {
        if (success) {
            val msg = resources.getString(R.string.st_equipment_successfully_added_msg)
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
            dismiss()
        } else {
            ErrorDialogFragment.newInstance("Failed to create equipment. Please try again.").show(requireFragmentManager(), "EquipmentError")
        }
    }

    override fun showUpdateResult(success: Boolean) {
        if (success) {
            val msg = resources.getString(R.string.st_equipment_successfully_updated_msg)
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
            dismiss()
        } else {
            ErrorDialogFragment.newInstance("Failed to update equipment. Please try again.").show(requireFragmentManager(), "EquipmentError")
        }
    }

    /**
     * Checks the name, then the VIN, then the device fields, and stops at the first failure after
     * marking and focusing that field. trim { it <= ' ' } drops spaces and control characters at
     * both ends.
     */
    private fun validateInput(): Boolean {
        val vin = vinEt.text.toString().trim { it <= ' ' }

        val notes = equipmentNameEt.text.toString().trim { it <= ' ' }
        if (notes.isBlank()) {
            equipmentNameEt.error =
                    getString(R.string.error_required_name)
            equipmentNameEt.setBackgroundResource(R.drawable.edit_text_error_style)
            equipmentNameEt.requestFocus()
            return false
        } else if (!isValidIdentifier(notes)) {
            if (vehicleChip.isChecked) {
                equipmentNameEt.error = resources.getString(R.string.st_equipment_name_vehicle_error)
                equipmentNameEt.setBackgroundResource(R.drawable.edit_text_error_style)
            } else {
                equipmentNameEt.error = resources.getString(R.string.st_equipment_name_trailer_error)
                equipmentNameEt.setBackgroundResource(R.drawable.edit_text_error_style)
            }
            equipmentNameEt.requestFocus()
            return false
        } else {
            equipmentNameEt.setBackgroundResource(R.drawable.edit_text_style)
        }

        // Only vehicles need a valid VIN; a trailer's VIN is not checked here.
        if (assetType == AssetType.Vehicle && !StringUtils.isValidVin(vin)) {
            vinEt.error =
                    getString(R.string.error_incorrect_vin)
            vinEt.setBackgroundResource(R.drawable.edit_text_error_style)
            vinEt.requestFocus()
            return false
        }
        vinEt.setBackgroundResource(R.drawable.edit_text_style)

        return validateAdditionalFields()
    }

    /**
     * Each device editor judges its own value; with no editors this returns true.
     */
    private fun validateAdditionalFields(): Boolean =
            configParams.all { it.isValid }

    /**
     * Adds a leading "-" to non-blank vehicle VINs that lack one; for example "1ABC" becomes
     * "-1ABC", while trailer VINs and blank VINs pass through unchanged.
     */
    private fun withVehiclePrefix(vin: String): String =
            if (vin.isBlank() || vin.startsWith("-") || assetType == AssetType.Trailer) vin
            else ("-" + vin)

    /**
     * Runs from the OK button and sends nothing unless validateInput passes; the outcome comes
     * back through showCreateResult or showUpdateResult.
     */
    private fun saveEquipment() {

        if (!validateInput()) return

        val notes = equipmentNameEt.text.toString().trim { it <= ' ' }
        val firmwareVersion = firmwareVersionEt.text.toString().trim { it <= ' ' }
        // Falls back to home terminal id 0 when the current user is not found.
        val homeTerminal = userUtils.findUser(userPreferenceUtil.userServerId)
        val homeTerminalServerId = homeTerminal?.homeTerminalId ?: 0L
        val licensePlate = licensePlateEt.text.toString().trim { it <= ' ' }
        // Empty or non-numeric offset text becomes 0.0.
        val odometerOffset = odometerOffsetEt.text.toString().toDoubleOrNull() ?: 0.0
        val active = vbusConnectionRequiredSwitch.isChecked
        // The VIN is upper-cased before prefixing, so a vehicle VIN typed as "1abc" is sent as
        // "-1ABC".
        val rawVin = vinEt.text.toString().trim { it <= ' ' }.toUpperCase()
        val vin = withVehiclePrefix(rawVin)
        val deleted = useCalculatedEngineHrsSwitch.isChecked
        val synced = useGpsOdometerSwitch.isChecked
        // Empty when the default form is chosen, otherwise the id of the single chosen form.
        val dvirFormServerIds = mutableListOf<Long>()
                .apply {
                    if (selectedDvirForm != defaultDvirForm) {
                        add(selectedDvirForm.id)
                    }
                }

        // Converts the entered offset back to kilometres, the unit showEquipment reads from.
        val odometerOffsetInKm =
                AppUtils.toKilometers(odometerOffset, userPreferenceUtil.odometerUnits)

        when (changeType) {
            ChangeType.CREATE_NEW_EQUIPMENT -> {
                val config = buildConfigMap()
                addOrEditEquipmentPresenter.createEquipment(
                    assetType,
                    notes,
                    config,
                    firmwareVersion,
                    dvirFormServerIds,
                    selectedGpsSource,
                    homeTerminalServerId,
                    licensePlate,
                    selectedState,
                    selectedRegulationMode,
                    active,
                    odometerOffsetInKm,
                    synced,
                    deleted,
                    vin,
                    appComponent.accountHelper.getAccountId(userSession.account)
                )
            }

            ChangeType.MODIFY_EXITING_EQUIPMENT -> {
                val config = buildConfigMap()
                addOrEditEquipmentPresenter.updateEquipment(
                    assetType,
                    equipmentId,
                    notes,
                    config,
                    firmwareVersion,
                    dvirFormServerIds,
                    selectedGpsSource,
                    licensePlate,
                    selectedState,
                    selectedRegulationMode,
                    active,
                    odometerOffsetInKm,
                    synced,
                    deleted,
                    vin
                )
            }
        }
    }

    /**
     * Trailers get an empty map. For vehicles the device's enum name is stored under eldDevice
     * first, then each editor's key and value, so an editor with the same key overwrites it.
     */
    private fun buildConfigMap(): Map<String, String> {
        val result = HashMap<String, String>()

        if (assetType != AssetType.Vehicle) {
            return result
        }

        result[EldConfigParam.eldDevice] = selectedVbusDevice.name

        configParams.forEach {
            result[it.getEldConfigParam().getKey()] = it.getEldConfigParam().getValue()
        }

        return result
    }

    /**
     * Stores the form at the chosen position; positions line up with dvirFormList.
     */
    private val dvirFormListener = object : ItemSelectedListener {
        override fun onItemSelected(parentView: AdapterView<*>?, view: View?, position: Int, id: Long) {
            selectedDvirForm = dvirFormList[position]
        }
    }

    /**
     * Maps the position back through vbusDeviceInfoList and rebuilds the editors for the new
     * device.
     */
    private val vbusDeviceListener = object : ItemSelectedListener {
        override fun onItemSelected(parentView: AdapterView<*>, view: View?, position: Int, id: Long) {
            selectedVbusDevice = VbusDeviceType.valueOf(vbusDeviceInfoList[position])
            rebuildAdditionalFields()
        }
    }

    /**
     * Allows letters and digits only: 2 to 20 characters when the vehicle chip is checked,
     * otherwise 2 to 10. It reads the chip's check state, not assetType.
     */
    private fun isValidIdentifier(name: String) =
        if(vehicleChip.isChecked) name.contains("^[0-9a-zA-Z]{2,20}$".toRegex()) else name.contains("^[0-9a-zA-Z]{2,10}$".toRegex())

    companion object {

        // Id -1 marks no record; it is read only in edit mode.
        fun newCreateInstance() = newInstance(-1, ChangeType.CREATE_NEW_EQUIPMENT)

        fun newEditInstance(equipmentId: Long) = newInstance(equipmentId, ChangeType.MODIFY_EXITING_EQUIPMENT)

        // A null changeType defaults to creation. retainInstance keeps the fragment and its fields
        // across configuration changes.
        fun newInstance(equipmentId: Long, changeType: ChangeType?): AddOrEditEquipmentDialog {
            val arguments = Bundle()
                .apply {
                    putSerializable("changeType", changeType ?: ChangeType.CREATE_NEW_EQUIPMENT)
                    putLong("equipmentId", equipmentId)
                }

            val fragment = AddOrEditEquipmentDialog()

            fragment.arguments = arguments
            fragment.retainInstance = true

            return fragment
        }
    }

    /**
     * Orders device types by label using case-sensitive String comparison.
     */
    private object LabelComparator : Comparator<VbusDeviceType> {
        override fun compare(obj: VbusDeviceType, other: VbusDeviceType) = obj.label.compareTo(other.label)
    }
}
