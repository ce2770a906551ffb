/*
 * Runs the screen where a driver picks an inspection type, an inspector type and a DVIR form for
 * each vehicle or trailer of one driver daily, starts a new DVIR from that choice, and lists the
 * DVIRs already recorded for those assets. onAttach resolves the daily from the edit-date
 * argument. onCreateView binds the views and starts loading form templates. onResume loads the
 * existing DVIRs and registers content observers and a preference listener, which reload forms,
 * DVIRs or the daily when data changes. Loads run on an RxJava io thread and deliver on the main
 * thread, and spinner and form choices persist in a private SharedPreferences file. Starting a
 * DVIR copies the chosen template, creates the DVIR through DvirManager, may first switch the
 * driver on duty, then opens PerformDvirActivity.
 */
package com.solnonia.drivertraq.dvir

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solnonia.drivertraq.dialogs.FormSelectionDialog
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog
import com.solnonia.drivertraq.equipment.manage.EquipmentActivity
import com.solnonia.drivertraq.widget.DebounceGuard
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.dialogs.ProgressDialogFragment
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.di.component.DaggerDvirComponent
import com.solnonia.vtlib.driverevent.ClearPersonalUseEvent
import com.solnonia.vtlib.driverevent.OnDutyEvent
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.form.dailylog.DvirPdfFragment
import com.solnonia.vtlib.form.model.DvirStatus
import com.solnonia.vtlib.form.model.InspectionType
import com.solnonia.vtlib.form.model.InspectorType
import com.solnonia.vtlib.form.perform.PerformDvirActivity
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.model.impl.DvirForm
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.BaseListFragment
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.DvirManager
import com.solnonia.vtlib.util.UserUtils
import com.solnonia.vtlib.util.extensions.isDvirEnabled
import com.solnonia.hvat.adapter.ArrayAdapterBase
import io.reactivex.Observable
import java.util.concurrent.Callable
import java.util.HashMap
import javax.inject.Inject
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Also acts as the DvirPdfFragment listener: emailing a certified DVIR that has no attachments
 * asks the PDF fragment to generate one, and the email is sent from onSuccess once generation
 * reports back.
 */
class SelectDvirFormFragment : BaseListFragment(), View.OnClickListener, DvirPdfFragment.PdfListener {

    /**
     * Remembers the last form chosen per asset. loadLastSelections replaces it with the map
     * decoded from preferences, onFormChosen adds entries, and saveLastSelections writes it back
     * as JSON on pause.
     */
    @SuppressLint("UseSparseArrays")
    // Map<assetId, dvirFormId>
    private var lastSelectedForms = HashMap<Long, Long>()
    /**
     * Both lists are handed to their DvirFormAdapter in onCreateView and are then only mutated in
     * place by loadDvirForms, so the adapters see new contents after notifyDataSetChanged. Index 0
     * of each list holds the "select form" placeholder once forms have loaded.
     */
    private val trailerForms = ArrayList<DvirForm>()
    private val vehicleForms = ArrayList<DvirForm>()

    @Inject lateinit var contentResolver: ContentResolver
    @Inject lateinit var devicePrefs: VtDevicePreferences
    @Inject lateinit var dvirUtil: DvirManager
    @Inject lateinit var equipmentUtil: AssetManager
    @Inject lateinit var syncHelper: SyncHelper
    @Inject lateinit var userUtils: UserUtils

    private lateinit var assetDvirSelectionListView: ListView
    private var assetFormAdapter: AssetDvirSelectionAdapter? = null
    private lateinit var dvirFormsLoadingTv: View
    private lateinit var dvirListArrayAdapter: DvirListArrayAdapter

    private lateinit var inspectionTypeSpinner: Spinner
    private lateinit var inspectorTypeSpinner: Spinner

    /**
     * Values restored from preferences and used only to preselect the two spinners in
     * setupInspectionTypeSpinner and setupInspectorTypeSpinner.
     */
    private var lastInspectionType: InspectionType? = null
    private var lastInspectorType: InspectorType? = null

    private lateinit var progressBar: ProgressBar
    private lateinit var daily: IDriverDaily
    private var asset: IAsset? = null
    private lateinit var switchTruckBtn: Button
    private lateinit var trailerFormAdapter: DvirFormAdapter
    private lateinit var vehicleFormAdapter: DvirFormAdapter

    /**
     * Set from the fragment arguments; when true, a successful PerformDvirActivity result finishes
     * the hosting SelectDvirFormActivity.
     */
    private var forceCloseAfterCertify = false
    private var is24HourFormat = false
    /**
     * Headless PDF fragment found or added under dvirFragmentTag in onAttach; the overflow "email"
     * action uses it when a DVIR has no attachments.
     */
    private var formFragment: DvirPdfFragment? = null
    private var progressDialog: ProgressDialogFragment? = null
    private lateinit var acctPropUtil: AccountPropertyReader

    private lateinit var sharedPrefs: SharedPreferences

    /**
     * Request codes that onActivityResult uses to tell the delete confirmation, the perform-DVIR
     * activity and the switch-equipment dialog apart.
     */
    private val REQUEST_DELETE_DVIR = 1
    private val REQUEST_PERFORM_DVIR = 2
    private val REQUEST_SWITCH_EQUIPMENT = 3

    private val argsDvirToDelete = "ARGS_DVIR_TO_DELETE"

    private val dvirFragmentTag = "pdfDvirFragment"
    private val dvirFormApiRequestDialogTag = "DVIR_FORM_API_REQUEST_DIALOG_TAG"
    private lateinit var dvirHistoryBtn: Button

    /**
     * Each disposable serves as a busy flag: a load returns early while the previous subscription
     * is still live. A finished subscription reports itself disposed, so the next call starts a
     * fresh load.
     */
    private var loadFormsDisposable: io.reactivex.disposables.Disposable? = null
    private var loadAssetsDisposable: io.reactivex.disposables.Disposable? = null

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so onChange runs
     * there and can touch views. One observer instance serves all four URIs registered in
     * onResume, and the branches below choose what to reload by URI.
     */
    private val contentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            // Forwards to the two-argument overload with the user table URI.
            onChange(selfChange, ProviderContract.UserTable.getUri())
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (uri == ProviderContract.DvirFormTable.getUri() || uri == ProviderContract.DvirFormMediaTable.getUri()) {
                loadDvirForms()
            } else if (uri == ProviderContract.DriverDailyContract.getUri()) {
                // Re-reads the daily for the same log date, then refreshes the primary asset and
                // rebuilds the spinners and asset rows so they reflect the updated equipment.
                daily = hosAlgorithm.getDriverDaily(daily.logDate)
                asset = daily.primaryAsset
                setupSpinners()
            } else if (uri == ProviderContract.DvirContract.getUri()) {
                loadAssets()
            }
        }
    }

    /**
     * Registered in onResume and removed in onPause. Reinitialization restores stored selections
     * first, because setupSpinners reads lastInspectionType and lastInspectorType.
     */
    private val userPreferenceListener = object : OnUserPreferenceChangeListener {
        override fun onUserPreferenceReinitialized() {
            loadLastSelections()
            loadAssets()
            setupSpinners()
        }

        override fun onUserPreferenceChanged(key: String) {
            // A change may come from a sync's thread (AssetSync selects the vehicle): the lists are rebuilt on the main thread.
            activity?.runOnUiThread { onUserPreferenceReinitialized() }
        }
    }

    override fun inject(appComponent: AppComponent) {
        DaggerDvirComponent.builder()
            .appComponent(appComponent)
            .dvir(this)
            .build()
            .inject(this)
    }

    /**
     * Runs before onCreate, so daily is set before onCreate reads daily.primaryAsset.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        acctPropUtil = appComponent.accountPropertyReader
        is24HourFormat = DateFormat.is24HourFormat(appContext)

        val editDateString = arguments?.getString(ARG_EDIT_DATE)
        // newInstance stores an empty string for a null date, so both null and empty fall back to
        // today's log date from hosAlgorithm.
        val editDate = if (editDateString.isNullOrEmpty()) {
            hosAlgorithm.toLocalDate2(DateTime.now())
        } else {
            LocalDate.parse(editDateString)
        }
        daily = hosAlgorithm.getDriverDaily(editDate)

        forceCloseAfterCertify = arguments?.getBoolean(ARG_FORCE_CLOSE_AFTER_DVIR_FORM_CERTIFIED, false) ?: false

        // A fragment found by tag is reused, so a recreated host keeps a single PDF fragment
        // instead of adding a second one.
        formFragment = requireFragmentManager().findFragmentByTag(dvirFragmentTag) as DvirPdfFragment?
        if (formFragment == null) {
            formFragment = DvirPdfFragment.newInstance()
            requireFragmentManager().beginTransaction().add(formFragment!!, dvirFragmentTag).commit()
        }

        formFragment?.setListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reuses a progress dialog still attached under its tag, for example after recreation;
        // otherwise it makes a new one with the "preparing DVIR form" text. startDvirForm shows it
        // and the createDvir callback dismisses it.
        progressDialog = requireFragmentManager().findFragmentByTag(dvirFormApiRequestDialogTag) as ProgressDialogFragment? ?: let {
            val description = appContext.getString(R.string.preparing_dvir_form)
            ProgressDialogFragment.newInstance("", description)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance survives configuration changes, so daily, the form lists and
        // lastSelectedForms persist and onCreate, along with its sync requests, does not run again
        // for it.
        retainInstance = true
        setHasOptionsMenu(true)

        sharedPrefs = appContext.getSharedPreferences(DVIR_SHARED_PREFS, Context.MODE_PRIVATE)
        // Requests incremental syncs of DVIR form templates and assets. Their writes to the
        // provider can reach contentObserver and reload the forms.
        syncHelper.startDvirFormTemplateSync(RequestType.INCREMENTAL_SYNC, userSession)
        syncHelper.startAssetSync(RequestType.INCREMENTAL_SYNC, userSession)

        asset = daily.primaryAsset
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Binds all views before the loads below run, because loadDvirForms toggles progressBar
        // and dvirFormsLoadingTv. loadLastSelections must precede setupSpinners so the spinners
        // open on the stored choices.
        val root = inflater.inflate(R.layout.fragment_select_inspection_type, container, false)

        root.findViewById<TextView>(R.id.inspectionDateTV).apply {
            text = DateFormatter.formatDateTimeWithZone(lastSelectedDate, is24HourFormat)
        }

        assetDvirSelectionListView = root.findViewById(R.id.assetDvirSelectionListView)
        dvirFormsLoadingTv = root.findViewById(R.id.dvirFormsLoadingTv)
        dvirHistoryBtn = root.findViewById(R.id.dvirHistoryBtn)
        dvirHistoryBtn.setOnClickListener(this)

        progressBar = root.findViewById(R.id.progress_bar)
        inspectionTypeSpinner = root.findViewById(R.id.inspectionTypeSpinner)
        inspectorTypeSpinner = root.findViewById(R.id.inspectorTypeSpinner)

        switchTruckBtn = root.findViewById(R.id.btnSwitchEquipment)
        switchTruckBtn.setOnClickListener(this)

        // The adapters wrap the shared lists, which may still be empty here; loadDvirForms fills
        // them and notifies the adapters.
        trailerFormAdapter = DvirFormAdapter(requireContext(), trailerForms)
        vehicleFormAdapter = DvirFormAdapter(requireContext(), vehicleForms)

        loadLastSelections()
        loadDvirForms()
        setupSpinners()

        // Starts empty; loadAssets, first called from onResume, fills it with the day's DVIRs.
        dvirListArrayAdapter = DvirListArrayAdapter(requireActivity(), 0, ArrayList<Dvir>())
        setListAdapter(dvirListArrayAdapter)
        return root
    }

    override fun onResume() {
        // Reloads existing DVIRs on every resume, since changes made while paused were not
        // observed.
        super.onResume()
        loadAssets()
        // notifyForDescendants is false, so only changes notified on exactly these URIs reach the
        // observer.
        contentResolver.registerContentObserver(ProviderContract.DriverDailyContract.getUri(), false, contentObserver)
        contentResolver.registerContentObserver(ProviderContract.DvirContract.getUri(), false, contentObserver)
        contentResolver.registerContentObserver(ProviderContract.DvirFormTable.getUri(), false, contentObserver)
        contentResolver.registerContentObserver(ProviderContract.DvirFormMediaTable.getUri(), false, contentObserver)
        userPreferences.addListener(userPreferenceListener)
    }

    override fun onPause() {
        super.onPause()
        // A single unregister call removes all four registrations, because they share one
        // observer.
        contentResolver.unregisterContentObserver(contentObserver)
        userPreferences.removeListener(userPreferenceListener)
        // Persists the current spinner values and per-asset forms, which loadLastSelections
        // restores on the next view build or preference reinitialization.
        saveLastSelections()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_DELETE_DVIR) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads back the Dvir stored under argsDvirToDelete, the key confirmDeleteDvir put
                // into the dialog data.
                val dvir = data?.getSerializableExtra(argsDvirToDelete) as Dvir
                dvirUtil.deleteDvir(dvir, userSession)
                Toast.makeText(activity,
                    resources.getString(R.string.message_dvir_deleted),
                    Toast.LENGTH_LONG).show()
            }
        } else if (requestCode == REQUEST_PERFORM_DVIR) {
            // Finishes only when all three hold: the host is SelectDvirFormActivity, the
            // inspection returned RESULT_OK, and forceCloseAfterCertify was requested.
            if (activity is SelectDvirFormActivity && resultCode == Activity.RESULT_OK && forceCloseAfterCertify) {
                activity?.finish()
            }
        } else if (requestCode == REQUEST_SWITCH_EQUIPMENT) {
            // The switch dialog asks for the equipment screen with this result code
            if (resultCode == -3) {
                startActivity(Intent(activity, EquipmentActivity::class.java))
            }
        }
    }

    override fun onClick(view: View) {
        // Drops clicks that DebounceGuard reports as rapid repeats, so a double tap cannot open
        // two screens or dialogs.
        if (DebounceGuard.isRapidRepeat()) return

        when {
            view.id == dvirHistoryBtn.id -> startActivity(Intent(activity, DvirHistoryActivity::class.java))
            view.id == switchTruckBtn.id -> {
                val dialog = SwitchEquipmentDialog.newInstance(true, daily.logDate, false, SwitchEquipmentDialog.DialogMode.SWITCH)
                // The target fragment makes the dialog's result arrive in onActivityResult under
                // REQUEST_SWITCH_EQUIPMENT.
                dialog.setTargetFragment(this, REQUEST_SWITCH_EQUIPMENT)
                dialog.show(requireFragmentManager(), "switchTruckDialogFragment")
            }
        }
    }

    /**
     * Called by DvirPdfFragment after the PDF requested from the overflow "email" action is
     * generated; it then emails that DVIR.
     */
    override fun onSuccess(certifiedDvir: Dvir) {
        dvirUtil.emailDvir(certifiedDvir, userSession)
    }

    override fun onFailure(failedCertifyDvir: Dvir) {
        // Nothing to do when certification fails
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Takes the log date at the current time of day and passes it through
     * DriverDailyManager.nextDayIfBefore with the daily. The result feeds the date label and the
     * start time of a newly opened DVIR.
     */
    private val lastSelectedDate: DateTime
        get() = DriverDailyManager.nextDayIfBefore(daily, daily.logDate.toDateTimeAtCurrentTime())

    private fun loadLastSelections() {
        // valueOf throws if the stored name is not a constant of the enum; with no stored value
        // the defaults are PRE_TRIP and DRIVER.
        lastInspectionType = InspectionType.valueOf(
            sharedPrefs.getString(KEY_PREFS_LAST_INSPECTION_TYPE, InspectionType.PRE_TRIP.name)!!
        )

        lastInspectorType = InspectorType.valueOf(
            sharedPrefs.getString(KEY_PREFS_LAST_INSPECTOR_TYPE, InspectorType.DRIVER.name)!!
        )

        val gson = Gson()

        // When nothing is stored, the default is the current map serialized, so decoding yields an
        // equal map. Gson turns the JSON string keys back into Long through the TypeToken.
        val json = sharedPrefs.getString(KEY_PREFS_LAST_SELECTED_DVIR_FORMS, gson.toJson(lastSelectedForms))
        lastSelectedForms = gson.fromJson(json, object : TypeToken<HashMap<Long, Long>>() {}.type)
    }

    private fun saveLastSelections() {
        val editor = sharedPrefs.edit()

        editor.putString(KEY_PREFS_LAST_INSPECTION_TYPE, selectedInspectionType.name)
        editor.putString(KEY_PREFS_LAST_INSPECTOR_TYPE, selectedInspectorType.name)
        editor.putString(KEY_PREFS_LAST_SELECTED_DVIR_FORMS, Gson().toJson(lastSelectedForms))
        editor.apply()
    }

    /**
     * Each call builds new spinner adapters and a new asset adapter, discarding any choice the
     * user made but had not yet saved in lastSelectedForms.
     */
    private fun setupSpinners() {
        setupInspectionTypeSpinner()
        setupInspectorTypeSpinner()
        setupAssetList()
    }

    private fun loadAssets() {
        // A call made while a load is running is dropped, not queued.
        if (loadAssetsDisposable != null && !loadAssetsDisposable!!.isDisposed) return

        loadAssetsDisposable = Observable
            .fromCallable(Callable {
                // Primary vehicle first, if any, then the attached trailers. For example, vehicle
                // 10 with trailers 20 and 30 gives [10, 20, 30], and only DVIRs by this user
                // between the daily's start and end times are fetched.
                val assetIdList = ArrayList<Long>().apply {
                    asset?.let { add(it.id) }
                    addAll(daily.trailersAttached.map { it.id })
                }
                dvirUtil.getDvirs(assetIdList, userId, daily.startTime, daily.endTime)
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { dvirs ->
                dvirListArrayAdapter.clear()
                dvirListArrayAdapter.addAll(dvirs)
                dvirListArrayAdapter.notifyDataSetChanged()
            }
    }

    private fun loadDvirForms() {
        if (loadFormsDisposable != null && !loadFormsDisposable!!.isDisposed) return

        // The progress UI stays visible until the subscriber below hides it.
        progressBar.visibility = View.VISIBLE
        dvirFormsLoadingTv.visibility = View.VISIBLE

        loadFormsDisposable = Observable
            .fromCallable(Callable { dvirUtil.dvirForms })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { dvirForms ->
                val hiddenTemplates = acctPropUtil.hiddenDvirTemplates
                // Exact, case-sensitive names kept out of the trailer list only, while the vehicle
                // list skips just a form named "Trailer" in any case. So a form named "Truck"
                // appears only for vehicles, "Trailer" only for trailers, and any other name
                // appears in both unless the account hides it.
                val formsToHide = arrayListOf("Hauler-Tanker", "Passenger Bus", "Pickup Truck", "Ready-Mix Truck", "Tractor", "Tractor-Trailer", "Truck")

                // The lists are cleared before refilling, so a reload never duplicates entries and
                // the placeholder stays at index 0.
                trailerForms.clear()
                vehicleForms.clear()
                // The same placeholder is put at index 0 of both lists; id -1 marks "no
                // form chosen" and is what the touch handler, onFormChosen and buildDvirFormList
                // test for.
                val selectForm = DvirForm().apply {
                    name = appContext.getString(R.string.select_form)
                    id = -1L
                }
                trailerForms.add(selectForm)
                vehicleForms.add(selectForm)

                for (form in dvirForms) {
                    if (!form.name.equals("Trailer", ignoreCase = true) && !hiddenTemplates.contains(form)) {
                        vehicleForms.add(form)
                    }
                    if (!formsToHide.contains(form.name) && !hiddenTemplates.contains(form)) {
                        trailerForms.add(form)
                    }
                }

                // The asset adapter uses ?. because it stays null until setupAssetList has built
                // it.
                trailerFormAdapter.notifyDataSetChanged()
                vehicleFormAdapter.notifyDataSetChanged()
                assetFormAdapter?.notifyDataSetChanged()
                dvirFormsLoadingTv.visibility = View.GONE
                progressBar.visibility = View.GONE
            }
    }

    private fun setupInspectionTypeSpinner() {
        val adapter = InspectionTypeSpinnerAdapter(requireContext())
        inspectionTypeSpinner.adapter = adapter
        // Preselects the stored inspection type; the adapter lists every InspectionType value.
        inspectionTypeSpinner.setSelection(adapter.getPosition(lastInspectionType))
    }

    private fun setupInspectorTypeSpinner() {
        val adapter = InspectorTypeSpinnerAdapter(requireContext())
        inspectorTypeSpinner.adapter = adapter
        inspectorTypeSpinner.setSelection(adapter.getPosition(lastInspectorType))
    }

    /**
     * The casts hold because the spinner adapters hold only InspectionType and InspectorType
     * values.
     */
    private val selectedInspectionType: InspectionType
        get() = inspectionTypeSpinner.selectedItem as InspectionType

    private val selectedInspectorType: InspectorType
        get() = inspectorTypeSpinner.selectedItem as InspectorType

    /**
     * Returns at most one form: a copy of the template tied to the asset id and stamped with the
     * same date as lastSelectedDate.
     */
    private fun buildDvirFormList(dvirForm: DvirForm, selectedAsset: IAsset): List<DvirForm> {
        val formList = ArrayList<DvirForm>()
        val formCreationDate = DriverDailyManager.nextDayIfBefore(daily, daily.logDate.toDateTimeAtCurrentTime())

        // A placeholder selection (id -1) yields an empty list, so createDvir is then
        // called with no forms attached.
        if (dvirForm.id > -1) {
            // copy template info
            formList.add(dvirUtil.copyForm(dvirForm, selectedAsset.id, formCreationDate))
        }
        return formList
    }

    private fun confirmInspectVehicle(dvir: Dvir) {
        // Read once, before the dialog shows, and reused in the click handler, so the message and
        // the events match the state when the dialog opened.
        val isPersonalConveyance = userPreferences.isPersonalUseActive

        val message = getString(if (isPersonalConveyance) R.string.warning_confirm_switch_on_duty_while_pu
                                else          R.string.warning_confirm_switch_on_duty)

        val dialog = ConfirmationDialog.newInstance(getString(R.string.inspect), message)
        dialog.setListener(object : ConfirmationDialog.ConfirmationDialogListener {
            override fun onPositiveClicked(dialog: androidx.fragment.app.DialogFragment) {
                // Takes vehicle bus data from the latest sticky VbusDataEvent on the default
                // EventBus to stamp the duty events.
                val vbusData: VbusData = org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

                // Personal use is cleared before the on-duty event is recorded, then the DVIR
                // opens.
                if (isPersonalConveyance) ClearPersonalUseEvent(userSession, vbusData, DateTime.now(), "").execute()
                OnDutyEvent(userSession, vbusData, DateTime.now()).execute()

                openDvir(dvir)
            }
        })
        dialog.show(requireFragmentManager(), "ConfirmInspectVehicle")
    }

    private fun setupAssetList() {
        val assets = ArrayList<IAsset>()
        // Same order as loadAssets: vehicle at index 0, then trailers.
        asset?.let { assets.add(0, it) }
        assets.addAll(daily.trailersAttached)

        assetFormAdapter = AssetDvirSelectionAdapter(
            requireContext(),
            0,
            assets,
            lastSelectedForms,
            trailerFormAdapter,
            vehicleFormAdapter)

        assetFormAdapter?.setListener(object : AssetDvirSelectionAdapter.OnDvirFormSelectedListener {
            override fun onSpinnerTouch(dvirFormSpinner: Spinner, motionEvent: MotionEvent) {
                // Only ACTION_UP acts, so one tap opens one picker rather than one per touch
                // event.
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    val dvirForm = dvirFormSpinner.selectedItem as DvirForm
                    // If a form is already selected, ask for confirmation before allowing a different form to be used.
                    if (dvirForm.id == -1L) {
                        showFormPicker(dvirFormSpinner)
                    } else {
                        val dialog = ConfirmationDialog.newInstance(getString(R.string.warning_change_dvir_form_title), getString(R.string.warning_change_dvir_form_message))
                        dialog.setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                            override fun onPositiveClicked(dialog: androidx.fragment.app.DialogFragment) {
                                showFormPicker(dvirFormSpinner)
                            }
                        })
                        dialog.show(requireFragmentManager(), "newFormSelection")
                    }
                }
            }

            // The adapter reports that an asset and its form are ready; startDvirForm runs all
            // checks before creating anything.
            override fun onAssetFormChosen(asset: IAsset, form: DvirForm) {
                startDvirForm(asset, form)
            }

            override fun onFormChosen(dvirFormSelected: DvirForm, equipment: IAsset) {
                // Placeholder choices are not stored, so an asset keeps its previously remembered
                // form.
                if (dvirFormSelected.id != -1L)
                    // Keyed by the asset's id and storing the form's id, matching
                    // the Map<assetId, dvirFormId> layout.
                    lastSelectedForms[equipment.id] = dvirFormSelected.id
            }
        })
        assetDvirSelectionListView.adapter = assetFormAdapter
        assetFormAdapter?.notifyDataSetChanged()
    }

    /**
     * The checks run in this order: a "none" vehicle is refused, then a certified daily with DVIR
     * enabled leads to the uncertify dialog; only then is a DVIR created.
     */
    private fun startDvirForm(asset: IAsset, dvirForm: DvirForm) {
        // The placeholder "none" vehicle is recognised by its name; starting a DVIR for it
        // is refused.
        if (AssetManager.noneVehicle.name.equals(asset.name, ignoreCase = true)) {
            val errorMessage = appContext.getString(R.string.error_select_vehicle_first)
            ErrorDialogFragment.newInstance(errorMessage).show(requireFragmentManager(), null)
            return
        }

        // The DVIR feature flag is read from the user's features together with the device
        // preferences.
        val vehicleInformation = userUtils.getUserFeatures(userId)
        val isDvirEnabled = vehicleInformation.isDvirEnabled(devicePrefs)

        // With DVIR enabled, a certified daily must be uncertified before a new inspection is
        // added to it.
        if (isDvirEnabled && daily.isCertified) {
            showUncertifyDialog()
            return
        }

        // Copy the chosen form for the asset
        val dvirFormList = buildDvirFormList(dvirForm, asset)

        // Shown under its tag so onActivityCreated can find it again after recreation; the
        // createDvir callback dismisses it.
        progressDialog?.show(requireFragmentManager(), dvirFormApiRequestDialogTag)

        dvirUtil.createDvir(userSession, asset, dvirFormList, selectedInspectionType, selectedInspectorType, appComponent.dvirFormApi) {
            createdDvir ->
                progressDialog?.dismissDialog()
                createdDvir.let {
                    val history = hosAlgorithm.lastDutyRecord
                    // With DVIR enabled, a locked daily and a last duty record other than OnDuty,
                    // the driver is asked to switch on duty before inspecting; otherwise the DVIR
                    // opens at once.
                    if (isDvirEnabled && daily.isLocked && history.eventType != EventType.OnDuty) {
                        confirmInspectVehicle(createdDvir)
                    } else {
                        openDvir(createdDvir)
                    }
                }
        }
    }

    private fun openDvir(dvir: Dvir) {
        // Only the first open of a NOT_STARTED DVIR moves it to IN_PROGRESS and stamps a start
        // time and signature media; opening an existing DVIR from the list changes nothing.
        if (dvir.status == DvirStatus.NOT_STARTED) {
            dvir.status = DvirStatus.IN_PROGRESS
            dvir.startTime = lastSelectedDate
            dvir.signature = dvirUtil.buildMedia(userPreferences, dvir)

            dvirUtil.isStored(dvir)
        }

        val intent = Intent(activity, PerformDvirActivity::class.java)
        // PerformDvirActivity receives just the id under "dvirId"; its result returns under
        // REQUEST_PERFORM_DVIR to onActivityResult.
        intent.putExtra("dvirId", dvir.id)
        startActivityForResult(intent, REQUEST_PERFORM_DVIR)
    }

    private fun showUncertifyDialog() {
        // Shown when startDvirForm finds the daily certified with DVIR enabled; startDvirForm
        // stops there and creates nothing.
        UncertifyLogDialog.newInstance(daily.logDate).show(requireFragmentManager(), "ConfirmUncertifyDialog")
    }

    private fun confirmDeleteDvir(dvir: Dvir) {
        val confirmData = Bundle()
        // The DVIR travels inside the dialog's data so onActivityResult can read it back under the
        // same key when the user confirms.
        confirmData.putSerializable(argsDvirToDelete, dvir)

        val dialog = ConfirmationDialog.newInstance(resources.getString(R.string.delete_dvir),
            resources.getString(R.string.warning_confirm_delete_dvir), confirmData)
        // Targeting this fragment routes the confirmation to onActivityResult under
        // REQUEST_DELETE_DVIR, where the deletion happens.
        dialog.setTargetFragment(this@SelectDvirFormFragment, REQUEST_DELETE_DVIR)
        dialog.show(requireFragmentManager(), null)
    }

    private fun showFormPicker(spinner: Spinner) {
        val spinnerAdapter = spinner.adapter
        // Spinners backed by any other adapter are ignored.
        if (spinnerAdapter is DvirFormAdapter) {
            val dvirFormTemplates = spinnerAdapter.forms

            val title: String = appContext.getString(R.string.select_vehicle_dvir_form)

            showFormPickerDialog(spinner, title, dvirFormTemplates)
        }
    }

    private fun showFormPickerDialog(spinner: Spinner, title: String, forms: List<DvirForm>) {
        val userSelectableForms = ArrayList<DvirForm>()
        // The forms are copied first, so removing the placeholder leaves the spinner's own list
        // untouched.
        userSelectableForms.addAll(forms)

        userSelectableForms.removeAt(0) // removes the select form option at position 0
        val adapter = DvirFormAdapter(requireContext(), userSelectableForms)
        val formDialog = FormSelectionDialog.newInstance(adapter, title)
        formDialog.setAnchorView(spinner).setListener(SpinnerFormSelectionListener(spinner))
        formDialog.show(requireFragmentManager(), "LogFormDialog")
    }

    /**
     * Maps the dialog's pick back onto the spinner it was anchored to.
     */
    private class SpinnerFormSelectionListener(private val spinner: Spinner) : FormSelectionDialog.FormSelectionListener {
        override fun onFormSelected(selectedForm: DvirForm, i: Int, clickedView: View) {
            val formAdapter = spinner.adapter as DvirFormAdapter
            // indexOf searches the spinner's full list, placeholder included. So the second form
            // in the dialog (dialog index 1) becomes spinner position 2.
            spinner.setSelection(formAdapter.forms.indexOf(selectedForm))
        }

        override fun onDismissed(dialog: DialogInterface, clickedView: View) {}
    }

    // ArrayAdapter for Inspection Type spinner
    private inner class InspectionTypeSpinnerAdapter(context: Context)
        : ArrayAdapterBase<InspectionType>(context, 0, InspectionType.values()) {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: TextView? = convertView as TextView?

            if (view == null) {
                view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false) as TextView
            }

            view.text = getItem(position).getLabel(context)

            return view
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: TextView? = convertView as TextView?

            if (view == null) {
                view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false) as TextView
            }

            view.text = getItem(position).getLabel(context)

            return view
        }
    }

    // ArrayAdapter for Inspector Type spinner
    private inner class InspectorTypeSpinnerAdapter(context: Context)
        : ArrayAdapterBase<InspectorType>(context, 0, InspectorType.values()) {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: TextView? =  convertView as TextView?

            if (view == null) {
                view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false) as TextView
            }

            view.text = getItem(position).getLabel(context)

            return view
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: TextView? = convertView as TextView?

            if (view == null) {
                view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false) as TextView
            }

            view.text = getItem(position).getLabel(context)

            return view
        }
    }

    /**
     * Renders one row per DVIR of the day, with start time, status, inspection type and an
     * overflow menu to view, email or remove.
     */
    private inner class DvirListArrayAdapter(context: Context, viewResourceId: Int, prevDvirs: List<Dvir>)
        : ArrayAdapterBase<Dvir>(context, viewResourceId, prevDvirs) {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewRow = convertView ?: inflater.inflate(R.layout.drivertraq_driver_log_inspection_list_row, parent, false)
            // A recycled row keeps its Holder in the tag, so findViewById runs only when a row is
            // first inflated.
            val holder = (viewRow.tag ?: Holder(viewRow)) as Holder
            viewRow.tag = holder

            val dvir = getItem(position)
            holder.timeView.text = DateFormatter.formatTimeWithSeconds(dvir.startTime, is24HourFormat)
            holder.statusView.text = dvir.status.getLabel(appContext)
            holder.typeView.text = dvir.inspectionType.getLabel(appContext)

            // Rebinds the click listener on every bind, so a recycled row acts on the DVIR it
            // shows now.
            holder.overflowButton.setOnClickListener { anchorView ->

                val popup = PopupMenu(activity, anchorView)
                popup.menuInflater.inflate(R.menu.inspection_overflow_menu, popup.menu)
                popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(menuItem: MenuItem): Boolean {

                        when {
                            menuItem.itemId == R.id.view -> openDvir(dvir)
                            menuItem.itemId == R.id.email -> when {
                                dvirUtil.hasAttachments(dvir, userSession) -> dvirUtil.emailDvir(dvir, userSession)
                                else -> formFragment?.setDvir(dvir)?.generate()
                            }
                            menuItem.itemId == R.id.remove -> confirmDeleteDvir(dvir)
                        }

                        return true
                    }
                })

                // Removing is allowed only while neither the DVIR nor the daily is certified;
                // emailing only once the DVIR is certified.
                popup.menu.findItem(R.id.remove).isEnabled = !dvir.isCertified && !daily.isCertified
                popup.menu.findItem(R.id.email).isEnabled = dvir.isCertified

                popup.show()
            }

            // Rows alternate backgrounds by position parity, starting with the even style at
            // position 0.
            if (position % 2 == 0) {
                viewRow.setBackgroundResource(R.drawable.list_view_even_row)
            } else {
                viewRow.setBackgroundResource(R.drawable.list_view_odd_row)
            }

            return viewRow
        }

        /**
         * Holds the row's child views, looked up once per inflated row.
         */
        inner class Holder(view: View) {
            val typeView: TextView = view.findViewById(R.id.inspectionListType)
            val timeView: TextView = view.findViewById(R.id.inspectionListTime)
            val statusView: TextView = view.findViewById(R.id.inspectionListStatus)
            val overflowButton: ImageButton = view.findViewById(R.id.inspectionOverflowMenuBtn)
        }
    }

    companion object {
        /**
         * Argument keys that newInstance writes and onAttach reads.
         */
        private val ARG_EDIT_DATE = "ARG_EDIT_DATE"
        private val ARG_FORCE_CLOSE_AFTER_DVIR_FORM_CERTIFIED = "ARG_FORCE_CLOSE_AFTER_DVIR_FORM_CERTIFIED"

        // SharedPreference fields for persisting user selections
        private val DVIR_SHARED_PREFS = "com.solnonia.drivetraq.dvir.pref"

        private val KEY_PREFS_LAST_INSPECTION_TYPE = "KEY_PREFS_LAST_INSPECTION_TYPE"
        private val KEY_PREFS_LAST_INSPECTOR_TYPE = "KEY_PREFS_LAST_INSPECTOR_TYPE"
        private val KEY_PREFS_LAST_SELECTED_DVIR_FORMS = "KEY_PREFS_LAST_SELECTED_DVIR_FORMS"

        /**
         * A null editDate is stored as an empty string, which onAttach reads as "use today's log
         * date".
         */
        fun newInstance(editDate: LocalDate?, forceCloseAfterCertify: Boolean) : SelectDvirFormFragment {
            return SelectDvirFormFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_EDIT_DATE, editDate?.toString() ?: "")
                    putBoolean(ARG_FORCE_CLOSE_AFTER_DVIR_FORM_CERTIFIED, forceCloseAfterCertify)
                }
            }
        }
    }
}
