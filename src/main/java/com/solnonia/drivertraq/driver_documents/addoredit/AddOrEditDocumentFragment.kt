/*
 * Runs a screen for adding or editing one driver document, either a general document or a fuel
 * receipt, tied to a captured image. newInstance packs the mode, the fuel-receipt flag and either
 * an image URI or a record id into arguments. onAttach turns these into state, onCreateView binds
 * the views and starts a background vehicle load, and setupSpinners then populateForm fill the
 * form. Saving copies the inputs into a DriverDailyDocument, marks it DIRTY and stores it through
 * the provider; deleting goes through a confirmation dialog whose result marks the record
 * DELETING. Volume and odometer are stored in liters and km but typed in units chosen by the
 * selected state's country.
 */
package com.solnonia.drivertraq.driver_documents.addoredit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.textfield.TextInputLayout
import com.solnonia.drivertraq.driver_documents.DocumentTypeAdapter
import com.solnonia.drivertraq.driver_documents.FuelTypeAdapter
import com.solnonia.drivertraq.driver_documents.StateAdapter
import com.solnonia.drivertraq.equipment.manage.VehicleSpinnerAdapter
import com.solnonia.geospatial.EquipmentEvent
import com.solnonia.hos.exemptions.UnitConstants
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.RestState
import com.solnonia.hos.model.impl.State
import com.solnonia.hvat.observer.ModelChangeObserver
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.DateTimePickerFragment
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.exceptions.ObjectNotFoundException
import com.solnonia.vtlib.media.Media
import com.solnonia.vtlib.media.MediaUtils
import com.solnonia.vtlib.model.impl.DocumentType
import com.solnonia.vtlib.model.impl.DriverDailyDocument
import com.solnonia.vtlib.model.impl.FuelType
import com.solnonia.vtlib.permission.Permission
import com.solnonia.vtlib.permission.PermissionRequester
import com.solnonia.vtlib.permission.PermissionResultListener
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider
import com.solnonia.vtlib.event.LocatedNoteEvent
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.extensions.ItemSelectedListener
import com.solnonia.vtlib.util.extensions.TextChangeListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.ArrayList
import java.util.Locale

/**
 * Fragment to add or edit driver documents
 */
class AddOrEditDocumentFragment : BaseFragment(), View.OnClickListener, ModelChangeObserver.DataChangedListener,
    DateTimePickerFragment.DateTimePickerCallback {

    /**
     * Asset lookup and counting, taken from appComponent in onAttach; every vehicle query in this
     * class goes through it.
     */
    private lateinit var equipmentUtil: AssetManager
    private lateinit var driverDailyDocumentDbHelper: DriverDailyDocumentProvider

    /**
     * CREATE_NEW starts from an image URI; MODIFY_EXITING loads a stored record by id. newInstance
     * picks one from whether recordId is -1.
     */
    enum class ActionType { CREATE_NEW, MODIFY_EXITING }

    private lateinit var actionType: ActionType
    /**
     * Set in onAttach only when editing; on create it stays uninitialized until saveDocument
     * builds it, which is why saveDocument checks isInitialized.
     */
    private lateinit var driverDailyDocument: DriverDailyDocument
    /**
     * Types offered by the document-type spinner. Spinner positions index this trimmed list, not
     * DocumentType.values().
     */
    private lateinit var driverDailyDocumentTypes: MutableList<DocumentType>
    private lateinit var selectedDocumentType: DocumentType
    /**
     * Non-null only when editing; it is registered in onResume and unregistered in onPause, so
     * change callbacks only arrive while the screen is resumed.
     */
    private var recordObserver: ModelChangeObserver<DriverDailyDocument>? = null
    private var isFuelReceipt = false
    private var media: Media? = null
    /**
     * Defaults to the moment the fragment is built; replaced by the picker callback or by the
     * stored value when a fuel receipt is edited.
     */
    private var selectedDateTime: DateTime = DateTime.now()

    /**
     * Started at most once per fragment instance. Because the instance is retained, a recreated
     * view reuses the same task and list.
     */
    private lateinit var equipmentAsyncTask: VehicleLoadTask
    private lateinit var vehiclesAdapter: VehicleSpinnerAdapter
    private lateinit var vehiclesList: MutableList<AssetManager.AssetDisplayWrapper>
    /**
     * Compares the total asset count for the user's device ids, not a vehicle-only count, with the
     * limit. With 250 assets a spinner is used; with 251 the autocomplete text field is used.
     */
    private val vehicleSpinnerMode: Boolean get() { return totalVehicleCount <= SPINNER_LIMIT }
    /**
     * An empty field gives 0.0. With a Canadian state the entry is taken as liters; with any other
     * or no state it is taken as gallons and multiplied by gallonsToLiters, so the stored value is
     * always in liters.
     */
    private val volume: Double get() {
        val volumeText = volumeET.text.toString()
        return if (volumeText.isEmpty()) 0.0 else if (selectedState?.country == Country.Canada) volumeText.toDouble() else volumeText.toDouble() * UnitConstants.gallonsToLiters
    }
    /**
     * Same rule as volume: an empty field gives 0.0, Canada means km, and anything else, including
     * no state, is treated as miles and multiplied by milesToKm.
     */
    private val odometer: Double get() {
        val odometerText = odometerET.text.toString()
        return if (odometerText.isEmpty()) 0.0 else if (selectedState?.country == Country.Canada) odometerText.toDouble() else odometerText.toDouble() * UnitConstants.milesToKm
    }
    /**
     * Empty or unparsable text falls back to 0.0; cost gets no unit conversion.
     */
    private val cost get() = costET.text.toString().toDoubleOrNull() ?: 0.0
    /**
     * Default fuel type is the second enum constant; on create it preselects the fuel spinner.
     */
    private var selectedFuelType: FuelType = FuelType.values()[1]
    /**
     * Stays null until the user, the reverse geocode or a stored record supplies a state;
     * validateFields refuses the save while it is null.
     */
    private var selectedState: State? = null
    /**
     * Position 0 holds a null placeholder, so State.values()[i] sits at spinner position i + 1;
     * messageAddressSet and loadDocumentIntoFields rely on that offset.
     */
    private val stateList = ArrayList<State?>()
    /**
     * Starts as the driver daily's primary asset. In spinner mode the item listener replaces it;
     * in text mode getSelectedVehicle looks up the typed name instead.
     */
    private var selectedAsset: IAsset? = null
    private var totalVehicleCount = 0
    /**
     * Reverse-geocode subscription. It is disposed when the address or city is edited or a state
     * is picked, so a late result cannot overwrite the user's input.
     */
    private var subscription: Disposable? = null
    /**
     * Maps the chosen row back to an asset by id; a failed lookup leaves selectedAsset null.
     */
    private val vehicleItemSelectedListener = object : ItemSelectedListener {
        override fun onItemSelected(
            parentView: AdapterView<*>,
            selectedItemView: View?,
            position: Int,
            id: Long
        ) {
            val vehicleDisplay = parentView.getItemAtPosition(position) as AssetManager.AssetDisplayWrapper
            selectedAsset = equipmentUtil.findAssetById(vehicleDisplay.id)
        }
    }

    private lateinit var documentImageView: ImageView
    private lateinit var documentTypeSpinner: Spinner
    private lateinit var dateTimeLabel: TextInputLayout
    private lateinit var dateTimeET: EditText
    private lateinit var addressET: EditText
    private lateinit var addressLabel: TextInputLayout
    private lateinit var cityET: EditText
    private lateinit var cityLabel: TextInputLayout
    private lateinit var stateSpinner: Spinner
    private lateinit var costET: EditText
    private lateinit var fuelSpinner: Spinner
    private lateinit var volumeET: EditText
    private lateinit var volumeLabel: TextInputLayout
    private lateinit var odometerET: EditText
    private lateinit var odometerLabel: TextInputLayout
    private lateinit var fuelReceiptDropdownWrapper: FlexboxLayout
    private lateinit var fuelReceiptNumbersWrapper: FlexboxLayout
    private lateinit var referenceNoET: EditText
    private lateinit var noteET: EditText
    private lateinit var vehicleNameSpinner: Spinner
    private lateinit var vehicleNameACT: AutoCompleteTextView
    private lateinit var documentDeleteBtn: Button

    /**
     * Must run before onCreateView: totalVehicleCount decides vehicleSpinnerMode, and the record
     * or media must exist before populateForm reads them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        actionType = arguments?.getSerializable(ARG_ACTION_TYPE) as ActionType? ?: ActionType.CREATE_NEW
        isFuelReceipt = arguments?.getBoolean(ARG_IS_FUEL_RECEIPT, false) ?: false

        driverDailyDocumentDbHelper = appComponent.driverDailyDocumentProvider
        equipmentUtil = appComponent.assetManager

        // The fuel receipt type is never offered in the spinner; it is set only through the
        // fuel-receipt flag.
        driverDailyDocumentTypes = DocumentType.values().toMutableList()
        driverDailyDocumentTypes.remove(DocumentType.PDF)
        driverDailyDocumentTypes.remove(DocumentType.FUEL_RECEIPT)

        totalVehicleCount = equipmentUtil.countAssetsByVisibilitySets(userSession.deviceIds)
        // The Elvis keeps an asset already chosen when the retained fragment attaches again.
        selectedAsset = selectedAsset ?: hosAlg.getDriverDaily(LocalDate.now()).primaryAsset
        selectedDocumentType = if (isFuelReceipt) DocumentType.FUEL_RECEIPT else driverDailyDocumentTypes[0]

        if (actionType == ActionType.MODIFY_EXITING) {
            // Editing needs the stored record; a missing row throws ObjectNotFoundException
            // instead of showing an empty form.
            driverDailyDocument = driverDailyDocumentDbHelper.findById(arguments?.getLong(ARG_DAILY_DOCUMENT_ID)) as DriverDailyDocument? ?: throw ObjectNotFoundException("$TAG driverDailyDocument)")
            recordObserver = ModelChangeObserver<DriverDailyDocument>(context.contentResolver, driverDailyDocumentDbHelper, driverDailyDocument, this@AddOrEditDocumentFragment)
        } else {
            // On create the URI argument is required; a missing one makes the non-null assertions
            // throw.
            media = Media(arguments!!.getParcelable<Parcelable>(ARG_MEDIA_URI)!! as Uri)
        }
    }

    /**
     * Views must be bound before setupSpinners and populateForm, since both write into them. Only
     * one of the two vehicle inputs is shown, decided by vehicleSpinnerMode.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view: View = inflater.inflate(R.layout.fragment_add_edit_document, container, false)

        // Initialize views
        dateTimeET = view.findViewById(R.id.dateTimeET)
        dateTimeLabel = view.findViewById(R.id.dateTimeLabel)
        val documentTypeLayout = view.findViewById<ViewGroup>(R.id.documentTypeViewGroup)
        documentImageView = view.findViewById(R.id.documentIV)
        documentTypeSpinner = view.findViewById(R.id.documentTypeSpinner)
        noteET = view.findViewById(R.id.noteET)
        referenceNoET = view.findViewById(R.id.referenceNoET)
        addressET = view.findViewById(R.id.streetAddressET)
        addressLabel = view.findViewById(R.id.streetAddressLabel)
        // The programmatic setText in messageAddressSet also fires this, so the first geocode
        // result ends the subscription.
        addressET.addTextChangedListener(object : TextChangeListener {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                subscription?.dispose()
            }
        })
        cityET = view.findViewById(R.id.cityET)
        cityLabel = view.findViewById(R.id.cityLabel)
        cityET.addTextChangedListener(object : TextChangeListener {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                subscription?.dispose()
            }
        })
        costET = view.findViewById(R.id.costET)
        fuelSpinner = view.findViewById(R.id.fuelSpinner)
        fuelReceiptDropdownWrapper = view.findViewById(R.id.fuelReceiptDropdownWrapper)
        fuelReceiptNumbersWrapper = view.findViewById(R.id.fuelReceiptNumbersWrapper)
        volumeET = view.findViewById(R.id.volumeET)
        volumeLabel = view.findViewById(R.id.volumeLabel)
        odometerET = view.findViewById(R.id.odometerET)
        odometerLabel = view.findViewById(R.id.odometerLabel)
        stateSpinner = view.findViewById(R.id.stateSpinner)

        vehicleNameACT = view.findViewById(R.id.vehicleNameACT)
        vehicleNameACT.visibility = if (vehicleSpinnerMode) View.GONE else View.VISIBLE
        vehicleNameSpinner = view.findViewById(R.id.vehicleNameSpinner)
        vehicleNameSpinner.visibility = if (vehicleSpinnerMode) View.VISIBLE else View.GONE

        // Register for clicks
        view.findViewById<View>(R.id.documentCancelBtn).setOnClickListener(this)
        view.findViewById<View>(R.id.saveDocumentBtn).setOnClickListener(this)
        documentDeleteBtn = view.findViewById(R.id.documentDeleteBtn)
        documentDeleteBtn.setOnClickListener(this)

        // When storage access is missing, a grant redraws the document image; a refusal leaves the
        // image view empty.
        if (!PermissionRequester.hasPermission(appContext, Permission.Storage)) {
            PermissionRequester(requireActivity() as Activity).requestPermissions(
                arrayOf(Permission.Storage),
                PERM_REQ_CAPTURE_DOCUMENT_IMG,
                object : PermissionResultListener {
                    override fun onPermissionsGranted(
                        requestCode: Int,
                        permissions: List<Permission>
                    ) {
                        showMediaImage()
                    }

                    override fun onPermissionsDenied(
                        requestCode: Int,
                        permissions: List<Permission>
                    ) {
                    }
                }
            )
        }

        // Verify permissions for reading/writing from/to storage
        if (!PermissionRequester.hasPermission(appContext, Permission.Storage)) {
            PermissionRequester(requireActivity() as Activity).requestPermissions(
                arrayOf(Permission.Storage),
                PERM_REQ_CAPTURE_DOCUMENT_IMG,
                object : PermissionResultListener {
                    override fun onPermissionsGranted(
                        requestCode: Int,
                        permissions: List<Permission>
                    ) {
                        showMediaImage()
                    }

                    override fun onPermissionsDenied(
                        requestCode: Int,
                        permissions: List<Permission>
                    ) {
                    }
                }
            )
        }


        // Initialize vehicle spinner
        if (!this::vehiclesAdapter.isInitialized) {
            vehiclesList = ArrayList()
            vehiclesAdapter = VehicleSpinnerAdapter(
                requireActivity(),
                R.layout.switchtruck_spinner_item,
                vehiclesList
            )
            vehiclesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        if (vehicleSpinnerMode) {
            vehicleNameSpinner.adapter = vehiclesAdapter
            vehicleNameSpinner.onItemSelectedListener = vehicleItemSelectedListener
        } else {
            vehicleNameACT.setAdapter(vehiclesAdapter)
            // Suggestions start after one typed character.
            vehicleNameACT.threshold = 1
            // In text mode the current asset name is written into the field so the user can keep
            // or change it.
            showSelectedVehicleName()
        }

        // The task fills vehiclesList in onPostExecute, after this method has already returned the
        // view.
        if (!this::equipmentAsyncTask.isInitialized) {
            equipmentAsyncTask = VehicleLoadTask()
            equipmentAsyncTask.execute()
        }

        // The document type is fixed for fuel receipts, so its picker is hidden.
        if (isFuelReceipt) {
            documentTypeLayout.visibility = View.GONE
        }

        setupSpinners()
        populateForm()
        return view
    }

    /**
     * Wires the date, state, fuel and document-type pickers. On edit, the fuel and state
     * selections are left for loadDocumentIntoFields to set.
     */
    private fun setupSpinners() {
        //region DateTime spinner
        dateTimeET.setOnClickListener { showDateTimePicker() }
        updateDateTimeText()
        //endregion

        //region State spinner
        stateList.clear()
        // Null placeholder at position 0, which gives the +1 offset used elsewhere.
        stateList.add(0, null)
        stateList.addAll(State.values())
        val stateAdapter = StateAdapter(requireActivity(), R.layout.switchtruck_spinner_item, stateList)
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        stateSpinner.adapter = stateAdapter
        stateSpinner.onItemSelectedListener = object : ItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A real state cancels any pending geocode, stores the state and switches the unit
                // hints; the placeholder shows an error dialog instead.
                if (parent.selectedItem != null) {
                    subscription?.dispose()
                    selectedState = parent.selectedItem as State
                    updateUnitLabels()
                } else {
                    ErrorDialogFragment.newInstance("Please select a valid state").show(requireFragmentManager(), null)
                }
            }
        }
        // Starts on the placeholder; a geocode result or a stored record moves it later.
        stateSpinner.setSelection(0)
        //endregion

        //region Fuel Types Spinner
        val fuelAdapter = FuelTypeAdapter(
            requireActivity(),
            R.layout.switchtruck_spinner_item,
            FuelType.values()
        )
        fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        fuelSpinner.adapter = fuelAdapter
        fuelSpinner.onItemSelectedListener = object : ItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                selectedFuelType = parent.selectedItem as FuelType
            }
        }
        // Only a new record gets the default fuel type here; an edited one takes its stored type
        // in loadDocumentIntoFields.
        if (actionType == ActionType.CREATE_NEW) fuelSpinner.setSelection(
            FuelType.values().indexOf(selectedFuelType)
        )
        //endregion

        //region Document Type Spinner
        val documentTypeAdapter = DocumentTypeAdapter(
            requireActivity(),
            android.R.layout.simple_spinner_item,
            driverDailyDocumentTypes
        )
        documentTypeAdapter.dropDownResource = android.R.layout.simple_spinner_dropdown_item
        // Visibility depends only on isFuelReceipt, so it can be set before the adapter is
        // attached.
        updateFieldVisibility()
        documentTypeSpinner.adapter = documentTypeAdapter
        documentTypeSpinner.onItemSelectedListener = object : ItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position indexes the trimmed list given to the adapter, so it matches the row
                // shown.
                selectedDocumentType = driverDailyDocumentTypes[position]
                updateFieldVisibility()
            }
        }
        //endregion
    }

    /**
     * Cancelling with interruption stops the paging loop at its next isCancelled check, and
     * disposing stops a pending geocode from writing into the fields.
     */
    override fun onDestroy() {
        super.onDestroy()
        equipmentAsyncTask.cancel(true)
        subscription?.dispose()
    }

    private fun showSelectedVehicleName() {
        // No asset leaves the field empty.
        val selectedNotes = selectedAsset?.name ?: ""
        vehicleNameACT.setText(selectedNotes)
    }

    override fun onResume() {
        super.onResume()
        if (recordObserver != null) recordObserver!!.register()
    }

    override fun onPause() {
        super.onPause()
        if (recordObserver != null) recordObserver!!.unregister()
    }

    /**
     * A confirmed delete only flags the record DELETING through updateRestState and closes the
     * screen; the row itself stays. Other request codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_CODE_CONFIRM_DELETE) {
            if (resultCode == Activity.RESULT_OK) {
                // Mark the document as being deleted
                driverDailyDocument.restState = RestState.DELETING
                driverDailyDocumentDbHelper.updateRestState(driverDailyDocument)
                activity?.finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Called once from onCreateView and again from onValuesChanged, so every step here has to
     * tolerate running a second time on the same views.
     */
    private fun populateForm() {
        if (actionType == ActionType.CREATE_NEW) {
            val createTitle = appContext.getString(
                if (isFuelReceipt) R.string.add_new_fuel_receipt else R.string.add_new_document
            )

            activity?.title = createTitle
            documentDeleteBtn.visibility = View.GONE

            if (isFuelReceipt) {
                // Reads the odometer from the last sticky vehicle-bus event; the reading is in km.
                var odometerKm = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData.odometerKm

                if (odometerKm != null) {
                    // The bus reading is in km; it is shown in km only for a Canadian state and in
                    // miles otherwise, matching the odometer getter.
                    if (selectedState?.country != Country.Canada) odometerKm *= UnitConstants.kmToMiles
                }

                odometerET.setText(odometerKm?.let { String.format(Locale.US, "%.2f", it) })

                // The geocode is started only once; its result arrives on the main thread and
                // fills address, city and state.
                if (subscription == null) subscription = appState.gpsStatus.reverseGeocode(userPrefs.odometerUnits)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { messageAddressSet(it) }

            }
        } else {
            val editTitle = appContext.getString(
                if (isFuelReceipt) R.string.edit_fuel_receipt else R.string.edit_document
            )

            activity?.title = editTitle
            documentDeleteBtn.visibility = View.VISIBLE
            referenceNoET.setText(driverDailyDocument.referenceNumber)
            noteET.setText(driverDailyDocument.note)
            // Editing needs a stored document type; null throws here.
            selectedDocumentType = driverDailyDocument.documentType!!

            if (!isFuelReceipt) documentTypeSpinner.setSelection(driverDailyDocumentTypes.indexOf(selectedDocumentType))

            // Uses the first attached media when there is one; otherwise it keeps any media
            // already held.
            media = if (driverDailyDocument.media.isEmpty()) media else driverDailyDocument.media[0] as Media
            updateFieldVisibility()
            loadDocumentIntoFields()
        }

        // The image is drawn only when media exists.
        if (media != null) showMediaImage()
    }

    /**
     * Fills the location fields from a geocode result. A state at State.values() index 3 selects
     * spinner row 4, because of the placeholder.
     */
    private fun messageAddressSet(it: EquipmentEvent) {
        addressET.setText(it.address)
        cityET.setText(it.city)

        val state = it.state

        if (state != null) {
            stateSpinner.setSelection(State.values().indexOf(state) + 1)
            selectedState = state
        }
    }

    /**
     * Date picker callback: stores the choice and refreshes the field.
     */
    override fun onDateTimeSet(dialog: DialogFragment, selectedDateTime: DateTime) {
        this.selectedDateTime = selectedDateTime
        updateDateTimeText()
    }

    private fun showDateTimePicker() {

        // The picker opens on the currently selected time.
        val dateTimePickerFragment = DateTimePickerFragment.newInstance(selectedDateTime.millis)
        dateTimePickerFragment.setCallback(this)
        dateTimePickerFragment.show(requireFragmentManager(), "DateTimePickerSelected")
    }

    private fun updateDateTimeText() {
        // A time at or before the epoch shows an empty field instead of a formatted date.
        if (selectedDateTime.millis > 0) {
            dateTimeET.setText(selectedDateTime.toString("MM/dd/yyyy hh:mm a"))
        } else {
            dateTimeET.setText("")
        }
    }

    /**
     * Reads the media's rotation, decodes a scaled bitmap and rotates it before display. Media
     * must be non-null.
     */
    private fun showMediaImage() {
        val rotation = MediaUtils.getRotation(media!!)
        val docImage = MediaUtils.decodeScaledBitmap(media!!)
        val rotatedImage = MediaUtils.rotateBitmap(docImage, rotation)
        documentImageView.setImageBitmap(rotatedImage)
    }

    /**
     * Canada selects km and liter hints; every other country, and no state at all, selects miles
     * and gallons, matching the getters.
     */
    private fun updateUnitLabels() {
        val country = selectedState?.country
        val odometerUnit = getString(if (country == Country.Canada) R.string.kilometer_abbr else R.string.miles_abbr)
        odometerLabel.hint = getString(R.string.dd_odometer_hint, odometerUnit)
        volumeLabel.hint = getString(if (country == Country.Canada) R.string.dd_liter_hint else R.string.dd_gallons_hint)
    }

    /**
     * The flag is set once in onAttach, so the fuel-only groups are fixed for the life of the
     * screen.
     */
    private fun updateFieldVisibility() {
        val visibility = if (isFuelReceipt) View.VISIBLE else View.GONE
        addressLabel.visibility = visibility
        cityLabel.visibility = visibility
        dateTimeLabel.visibility = visibility
        fuelReceiptDropdownWrapper.visibility = visibility
        fuelReceiptNumbersWrapper.visibility = visibility
    }

    /**
     * Only an edited fuel receipt has location, vehicle, fuel and numeric values to restore; other
     * documents keep only reference number and note.
     */
    private fun loadDocumentIntoFields() {
        if (isFuelReceipt) {
            if (actionType == ActionType.MODIFY_EXITING) {
                addressET.setText(driverDailyDocument.address)
                cityET.setText(driverDailyDocument.city)
                // A stored fuel receipt must have a time; null throws here.
                selectedDateTime = driverDailyDocument.dateTime!!
                updateDateTimeText()
                if (driverDailyDocument.state != null) {
                    selectedState = driverDailyDocument.state!!
                    // +1 skips the null placeholder.
                    stateSpinner.setSelection(State.values().indexOf(selectedState) + 1)
                } else {
                    stateSpinner.setSelection(0)
                }
                updateUnitLabels()

                val vehicle = equipmentUtil.findAssetById(driverDailyDocument.vehicleAssetId)

                // A missing stored vehicle keeps the asset chosen earlier.
                if (vehicle != null) selectedAsset = vehicle

                // Set vehicle selection in Spinner
                if (vehicleSpinnerMode) {
                    // If the vehicle list is still loading, onPostExecute selects the vehicle once
                    // it finishes.
                    if (equipmentAsyncTask.status == AsyncTask.Status.FINISHED)
                        selectVehicleInSpinner()
                } else {
                    val selectedNotes = selectedAsset?.name ?: ""
                    vehicleNameACT.setText(selectedNotes)
                }

                if (driverDailyDocument.fuelType != null) {
                    selectedFuelType = driverDailyDocument.fuelType!!
                    fuelSpinner.setSelection(
                        FuelType.values().indexOf(selectedFuelType)
                    )
                }

                var liters: Double = driverDailyDocument.liters ?: 0.0
                // Values are stored in liters and km. For a USA state they are divided by the same
                // constants the getters multiply by, so a saved value reads back in gallons and
                // miles.
                if (selectedState?.country == Country.USA) liters /= UnitConstants.gallonsToLiters
                volumeET.setText(String.format(Locale.US, "%.2f", liters))

                var odometerKm = driverDailyDocument.odometerKm ?: 0.0
                if (selectedState?.country == Country.USA) odometerKm /= UnitConstants.milesToKm
                odometerET.setText(String.format(Locale.US, "%.2f", odometerKm))

                val cost = driverDailyDocument.cost ?: 0.0
                // Plain Double text, so 45.5 shows as "45.5" and not with two fixed decimals.
                costET.setText(cost.toString())
            }
        }
    }

    /**
     * The lookup relies on AssetDisplayWrapper equality on name, id and type. With no asset the
     * first row is chosen.
     */
    private fun selectVehicleInSpinner() {
        var position = 0
        if (selectedAsset != null) {
            position =
                vehiclesList.indexOf(
                    AssetManager.AssetDisplayWrapper(
                        selectedAsset!!.name,
                        selectedAsset!!.id,
                        selectedAsset!!.assetType
                    )
                )
        }
        vehicleNameSpinner.setSelection(position, true)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.documentCancelBtn -> activity?.finish()
            R.id.documentDeleteBtn -> {
                val confirmStringRes =
                    if (isFuelReceipt) appContext.getString(R.string.confirm_delete_fuel_receipt) else appContext.getString(
                        R.string.confirm_delete_document
                    )
                val cfmDlg = ConfirmationDialog.newInstance(confirmStringRes, null)
                // The target fragment routes the dialog's result to onActivityResult under
                // REQ_CODE_CONFIRM_DELETE.
                cfmDlg.setTargetFragment(this, REQ_CODE_CONFIRM_DELETE)
                cfmDlg.show(requireFragmentManager(), "ConfirmDeleteDocumentDialog")
            }
            R.id.saveDocumentBtn -> saveDocument()
        }
    }

    /**
     * Common fields are copied before fuel validation. A refused save leaves them on the in-memory
     * model but writes nothing and keeps the screen open.
     */
    private fun saveDocument() {
        // Initialize new driver doc if necessary
        if (!this::driverDailyDocument.isInitialized) {
            driverDailyDocument = DriverDailyDocument()
            driverDailyDocument.userServerId = userPrefs.userServerId
            // The new record is tied to the daily at the current time, not at selectedDateTime.
            driverDailyDocument.driverDailyId =
                hosAlg.getDailyAt(DateTime.now()).id
        }

        // Set all inputs to driver doc model
        driverDailyDocument.dateTime = selectedDateTime
        driverDailyDocument.documentType = selectedDocumentType
        driverDailyDocument.referenceNumber = referenceNoET.text.toString()
        driverDailyDocument.note = noteET.text.toString()

        if (isFuelReceipt) {
            // validateFields may already have shown its own dialog; any false also shows this
            // general one.
            if (!validateFields()) {
                ErrorDialogFragment.newInstance("Please verify that all fields are filled out correctly")
                    .show(requireFragmentManager(), null)
                return
            }
            driverDailyDocument.city = cityET.text.toString()
            driverDailyDocument.address = addressET.text.toString()
            driverDailyDocument.state = selectedState
            // Non-null is guaranteed by validateFields just above.
            driverDailyDocument.vehicleAssetId = getSelectedVehicle()!!.id
            driverDailyDocument.fuelType = selectedFuelType
            driverDailyDocument.liters = volume
            driverDailyDocument.cost = cost
            driverDailyDocument.odometerKm = odometer
        }

        // Media is attached and its rotated image written only on create, once the fields are
        // accepted, so editing or a refused save never adds a second copy.
        if (media != null) {
            if (actionType == ActionType.CREATE_NEW) {
                driverDailyDocument.media.add(media!!)
                MediaUtils.saveRotatedImageAsync(media, appContext)
            }
        }

        // DIRTY marks the record for later sync; save stores new and edited records alike.
        driverDailyDocument.restState = RestState.DIRTY
        driverDailyDocumentDbHelper.save(driverDailyDocument)

        if (isFuelReceipt) {
            // Send a remark if this is a new fuel receipt and fuel receipt remarks are enabled
            if (actionType == ActionType.CREATE_NEW) {
                // Only a newly saved fuel receipt sends the remark, and only when the account
                // property allows it.
                if (acctPropUtils.fuelRemarkEnabled) sendFuelRemark()
            }
        }

        activity?.finish()
    }

    /**
     * Fills the remark template with the volume text exactly as typed plus a unit word, and the
     * cost. Only a USA state says "gallons"; any other or no state says "liters". A cost of 45.5
     * gives "$45.5".
     */
    private fun sendFuelRemark() {
        var remark = appContext.getString(R.string.dd_fuel_receipt_remark_note)
        val units = StringBuilder().append(volumeET.text.toString()).append(" ").append(if (selectedState?.country == Country.USA) "gallons" else "liters").toString()
        val dollars = "\$${cost}"
        remark = String.format(remark, units, dollars)
        // The fuel time is appended only when its local date, as computed by hosAlg, differs from
        // today's.
        val isFuelAddedToCurrentDay = hosAlg.toLocalDate(selectedDateTime) == hosAlg.toLocalDate(DateTime.now())
        if (!isFuelAddedToCurrentDay) remark = "$remark on ${selectedDateTime.toString("MM/dd/yyyy hh:mm a")}"

        // The note is posted with the latest sticky vehicle-bus data and the current time.
        LocatedNoteEvent(userSession, EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData, remark, "", DateTime.now()).post()
    }

    /**
     * In spinner mode the chosen asset is returned. In text mode the typed name, trimmed of spaces
     * and control characters, is looked up as a Vehicle; no match gives null.
     */
    private fun getSelectedVehicle(): IAsset? {
        var vehicle: IAsset? = null
        if (vehicleSpinnerMode) {
            vehicle = selectedAsset
        } else {
            val name = vehicleNameACT.text.toString().trim { it <= ' ' }
            vehicle = equipmentUtil.findAssetByNameAndType(name, AssetType.Vehicle)
        }
        return vehicle
    }

    /**
     * Checks run in order: vehicle, state, volume, cost. The first failure stops the rest; only
     * the vehicle check shows its own dialog, and the state check fails silently.
     */
    private fun validateFields(): Boolean {
        if (getSelectedVehicle() == null) {
            ErrorDialogFragment.newInstance(
                appContext.getString(R.string.error_no_vehicle_selected)
            ).show(requireFragmentManager(), "NoSelectedVehicle")
            return false
        }
        if (selectedState == null) return false

        // Only emptiness is checked; the value's format is not checked here.
        if (volumeET.text.toString().isEmpty()) {
            val volumeError = String.format(
                appContext.getString(R.string.error_required_fields),
                volumeET.hint
            )
            volumeET.error = volumeError
            volumeET.requestFocus()
            return false
        }

        if (costET.text.toString().isEmpty()) {
            val costError = String.format(
                appContext.getString(R.string.error_required_fields),
                costET.hint
            )
            costET.error = costError
            costET.requestFocus()
            return false
        }

        return true
    }

    /**
     * Another writer changed the edited record: reload it, tell the user, and refill the form. A
     * deleted row throws ObjectNotFoundException.
     */
    override fun onValuesChanged(rowId: Long, serverId: Long) {
        driverDailyDocument =
            driverDailyDocumentDbHelper.findById(rowId) as DriverDailyDocument? ?: throw ObjectNotFoundException("$TAG driverDailyDocument")

        val title = appContext.getString(R.string.warning_driver_document_updated_title)
        val msg = appContext.getString(R.string.warning_driver_document_updated_message)
        val msgDlg = MessageDialog.newInstance(
            title,
            msg,
            appContext.getString(R.string.ok),
            null
        )
        msgDlg.show(requireFragmentManager(), null)

        populateForm()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Pages asset displays off the main thread and keeps only vehicles for the picker.
     */
    private inner class VehicleLoadTask :
        AsyncTask<Void, Int, List<AssetManager.AssetDisplayWrapper>>() {

        override fun doInBackground(vararg params: Void): List<AssetManager.AssetDisplayWrapper> {

            val vehicleList = ArrayList<AssetManager.AssetDisplayWrapper>()
            val allEquipmentAssets = ArrayList<AssetManager.AssetDisplayWrapper>()

            // Stops when a page adds nothing. For 600 assets the loop reads offsets 0, 250 and
            // 500, reaching sizes 250, 500 and 600, and ends because 600 is no longer below the
            // count.
            var previousLength = 0
            publishProgress(0)

            while (allEquipmentAssets.size < totalVehicleCount) {
                allEquipmentAssets.addAll(
                    equipmentUtil.findAssetDisplays(
                        BATCH_SIZE,
                        allEquipmentAssets.size,
                        userSession.deviceIds
                    )
                )
                publishProgress(allEquipmentAssets.size)
                // Without the previousLength check, a count larger than the rows actually returned
                // would loop forever.
                if (isCancelled || allEquipmentAssets.size.toLong() == previousLength.toLong()) break
                previousLength = allEquipmentAssets.size
            }

            for (curr in allEquipmentAssets) {
                if (curr.assetType == AssetType.Vehicle) {
                    vehicleList.add(curr)
                }
            }
            return vehicleList
        }

        /**
         * Runs on the main thread. It replaces the contents of the list the adapter already holds,
         * then selects the vehicle in spinner mode or refreshes the autocomplete items.
         */
        override fun onPostExecute(vehicleList: List<AssetManager.AssetDisplayWrapper>) {
            super.onPostExecute(vehicleList)
            vehiclesList.clear()
            vehiclesList.addAll(vehicleList)
            vehiclesAdapter.notifyDataSetChanged()
            if (vehicleSpinnerMode) {
                selectVehicleInSpinner()
            } else {
                vehiclesAdapter.resetItems()
            }
        }
    }


    companion object {

        private val TAG = AddOrEditDocumentFragment::class.java.simpleName
        private const val ARG_ACTION_TYPE = "ARG_ACTION_TYPE"
        private const val ARG_MEDIA_URI = "ARG_MEDIA_URI"
        private const val ARG_DAILY_DOCUMENT_ID = "ARG_DAILY_DOCUMENT_ID"
        private const val ARG_IS_FUEL_RECEIPT = "ARG_IS_FUEL_RECEIPT"
        private const val PERM_REQ_CAPTURE_DOCUMENT_IMG = 2
        private const val REQ_CODE_CONFIRM_DELETE = 1
        /**
         * Page size for VehicleLoadTask queries.
         */
        private const val BATCH_SIZE = 250
        /**
         * Largest total asset count that still uses a spinner instead of the autocomplete field.
         */
        private const val SPINNER_LIMIT = 250

        /**
         * A recordId of -1 means create, which needs mediaUri; any other id means edit.
         * retainInstance keeps fields across configuration changes, which the isInitialized checks
         * in onCreateView rely on.
         */
        fun newInstance(mediaUri: Uri?, recordId: Long, isFuelReceipt: Boolean): AddOrEditDocumentFragment {
            val frg = AddOrEditDocumentFragment()
            frg.retainInstance = true
            val bdl = Bundle()
            if (recordId == -1L) {
                bdl.putSerializable(
                    ARG_ACTION_TYPE,
                    ActionType.CREATE_NEW
                )
                bdl.putParcelable(ARG_MEDIA_URI, mediaUri)
            } else {
                bdl.putSerializable(
                    ARG_ACTION_TYPE,
                    ActionType.MODIFY_EXITING
                )
                bdl.putLong(ARG_DAILY_DOCUMENT_ID, recordId)
            }
            bdl.putBoolean(ARG_IS_FUEL_RECEIPT, isFuelReceipt)
            frg.arguments = bdl
            return frg
        }
    }
}
