/*
 * Lets the driver choose a vehicle and a list of attached trailers for one driver daily log, then
 * applies that choice. onCreateDialog reads the arguments, loads the daily for the edit date,
 * wires the auto-complete fields and buttons, and calls loadEquipmentList. That method reads asset
 * rows page by page on an IO thread and fills the vehicle and trailer options on the main thread.
 * Saving runs checkAndSave, then validateAndSelectEquipment, then checkDrivingWindowLimitForSave,
 * which may first ask to disconnect the vehicle bus before applySwitch writes the daily,
 * preferences, sync requests and note events. A content observer, registered only while resumed,
 * reloads the lists or the daily when their provider URIs change, and the retained instance keeps
 * selections, adapters and the load subscription across view recreation.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.solnonia.drivertraq.dvir.SelectDvirFormActivity
import com.solnonia.drivertraq.equipment.manage.VehicleSpinnerAdapter
import com.solnonia.drivertraq.widget.DebounceGuard
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hvat.adapter.ArrayAdapterBase
import com.solnonia.vtlib.R
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.di.component.DaggerFormDialogComponent
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.dialogs.vbus.VbusConnectionDialogChain
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.form.model.InspectionType
import com.solnonia.vtlib.form.model.InspectorType
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.event.LocatedNoteEvent
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.ProviderContract.AssetContract
import com.solnonia.vtlib.provider.ProviderContract.DriverDailyContract
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.AssetStatusSync
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.EnumParser
import com.solnonia.vtlib.util.NestedListView
import com.solnonia.vtlib.util.UserUtils
import com.solnonia.vtlib.util.extensions.isDvirEnabled
import com.solnonia.vtlib.util.extensions.isEldEnabled
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.HashMap
import javax.inject.Inject

class SwitchEquipmentDialog : BaseDialogFragment() {

    /**
     * The component built in inject() fills these fields, so they can only be used after inject
     * has run.
     */
    @Inject lateinit var driverDailyUtil: DriverDailyManager
    @Inject lateinit var equipmentUtil: AssetManager
    @Inject lateinit var userUtils: UserUtils
    @Inject lateinit var appUtils: AppUtils
    @Inject lateinit var assetStatusUtil: AssetStatusSync
    @Inject lateinit var syncHelper: SyncHelper
    @Inject lateinit var devicePrefs: VtDevicePreferences
    @Inject lateinit var contentResolver: ContentResolver

    /**
     * These are the current choices. They survive view recreation because the instance is
     * retained, and restoreFieldTexts writes them back into the text fields.
     */
    private var selectedVehicle: IAsset? = null
    private var selectedTrailer: IAsset? = null
    /**
     * These are the backing lists of the two auto-complete adapters. loadEquipmentList clears and
     * refills them in place, so the adapters built over them keep working without being recreated.
     */
    private var trailerOptions = arrayListOf<AssetManager.AssetDisplayWrapper>()
    private var vehicleOptions = arrayListOf<AssetManager.AssetDisplayWrapper>()
    private var trailerAdapter: VehicleSpinnerAdapter? = null
    private var vehicleAdapter: VehicleSpinnerAdapter? = null
    /**
     * This is the handle of the paging load. While it is undisposed, loadEquipmentList will not
     * start a second load, and onDestroy disposes it.
     */
    private var subscription: Disposable? = null
    private lateinit var trailerNameACT: AutoCompleteTextView
    private lateinit var vehicleNameACT: AutoCompleteTextView
    private lateinit var attachedTrailersAdapter: TrailerListAdapter
    private lateinit var daily: IDriverDaily
    private lateinit var editDate: LocalDate
    private lateinit var loadingLegend: TextView
    /**
     * This is the number of assets visible for the session's device ids. It bounds the paging loop
     * and is the denominator of the progress text, and it is only counted in onCreateDialog.
     */
    private var totalCount = 0
    /**
     * A value of -1 means no starting vehicle. Any other id makes restoreFieldTexts show the name
     * of the option with that id instead of selectedVehicle.
     */
    private var startingVehicleId = -1L
    private lateinit var cancelBtn: Button
    private lateinit var manageBtn: Button
    private lateinit var emptyTextView: TextView
    private val logTag = this::class.java.simpleName
    /**
     * This is the working trailer list shown in the trailer list view and written to the daily by
     * applySwitch. A finished load refills it from the daily, and the add and delete buttons edit
     * it.
     */
    private val attachedTrailers = arrayListOf<IAsset>()

    /**
     * Each mode pairs a title string resource with a button string resource.
     */
    enum class DialogMode(
        val dialogTilteResId: Int,
        val dialogPositiveBtnResId: Int
    ) {
        SWITCH(R.string.st_dialog_switch_title, R.string.st_dialog_switch_button),
        SELECT(R.string.st_dialog_select_title, R.string.st_dialog_select_button)
    }

    /**
     * Handler() binds to the looper of the creating thread, so onChange runs there. An asset URI
     * change reloads the option lists, which is skipped while a load is still running. A daily URI
     * change re-reads the daily for editDate.
     */
    private val contentObserver: ContentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            when (uri) {
                AssetContract.getUri() -> loadEquipmentList()
                DriverDailyContract.getUri() -> daily = algorithm.getDriverDaily(editDate)
            }
        }

        // The URI-less callback is treated as an asset change, so it triggers a list reload.
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, AssetContract.getUri())
        }
    }

    override fun inject(appComponent: AppComponent) {
        DaggerFormDialogComponent
            .builder()
            .setCallback(appComponent)
            .setDialog(this)
            .build()
            .onDialogAction(this)
    }

    /**
     * This returns true when the first record of the HOS algorithm is a Driving event, or when the
     * app state reports a driving session. checkAndSave refuses to switch in either case.
     */
    private fun isDriving() : Boolean {
        val state = algUpdateManager.hosAlgorithm.firstRecord.eventType;
        if (state == EventType.Driving) return true;

        return appState.getDrivingSession() != null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_switch_equipment, null)
        // Retaining the instance keeps selections, adapters and the subscription across
        // configuration changes. That is why the adapter creation and the load below are guarded
        // by null checks.
        retainInstance = true

        // The dialog has two modes: Select / Switch
        var args = arguments ?: throw IllegalArgumentException("Arguments are required")
        val actionType = args.getString(ARG_ACTION_TYPE)
        // Bundle.getString with a default also returns the default when the stored value is null.
        // So a null date from newInstance becomes today's date as converted by the algorithm.
        val edtDate = args.getString(ARG_EDIT_DATE, algorithm.toLocalDate(DateTime.now()).toString())
        val msg = args.getString(ARG_MSG, null)

        // getLong returns 0 when the key is missing. newInstance always writes the key, with -1 as
        // its default.
        startingVehicleId = args.getLong(ARG_SPINNER_STARTING_VEHICLE_NAME)
        val showManage: Boolean = args.getBoolean(ARG_SHOW_MANAGE_BUTTON)

        // Falls back to the default mode when no action type is given
        val mode = EnumParser.valueOfOrDefault(DialogMode::class.java, actionType, DEFAULT_DIALOG_MODE)

        // Use the given edit date, or today's date if none
        editDate = if (TextUtils.isEmpty(edtDate)) algorithm.toLocalDate(DateTime.now()) else LocalDate.parse(edtDate)
        // This is the log the switch edits. The content observer replaces it when the daily table
        // changes.
        daily = algorithm.getDriverDaily(editDate)
        // This count is taken once here. Later reloads from the observer page against the same
        // value.
        totalCount = equipmentUtil.countAssetsByVisibilitySets(userSession.deviceIds)


        val txtTitle: TextView = view.findViewById(R.id.switchEquipTitle) as TextView
        txtTitle.setText(mode.dialogTilteResId)

        loadingLegend = view.findViewById(R.id.switchTruckLoading) as TextView
        val msgView = view.findViewById(R.id.msg) as TextView

        //Save Button
        view.findViewById<View>(R.id.changeVehicleSaveBtn)
            .setOnClickListener ({ checkAndSave() })

        //Cancel Button
        cancelBtn = view.findViewById(R.id.changeVehicleCancelBtn) as Button
        // This is only reachable when the fragment is cancelable, because the button is made
        // visible only in that case.
        cancelBtn.setOnClickListener { _ -> dialog!!.dismiss() }

        //Manage Button : Dispatch Manage Activity Result
        manageBtn = view.findViewById(R.id.changeVehicleManageBtn) as Button
        manageBtn.setOnClickListener { _ -> dispatchManageClick() }

        //Trailers added on duty
        attachedTrailersAdapter = TrailerListAdapter(requireContext(), attachedTrailers)
        // This view is shown when attachedTrailers is empty. updateEmptyView toggles it.
        emptyTextView = view.findViewById(android.R.id.empty) as TextView
        val trailerListView = view.findViewById(R.id.trailerList) as NestedListView
        trailerListView.setFullHeight(true)
        trailerListView.adapter = attachedTrailersAdapter

        // The typed text is matched by exact name against trailerOptions, and the match's id is
        // looked up as an asset. When no option matches, a null id goes to findAssetById, and a
        // null result marks the field with the error style and shows an error. The none trailer
        // and trailers already in the list are ignored, so the list only grows by new entries.
        view.findViewById<Button>(R.id.addTrailerButton).setOnClickListener { v ->
            val selIndex = trailerOptions.filterIndexed {
                i,aw -> aw.name == trailerNameACT.text.toString()
            }
            selectedTrailer = equipmentUtil.findAssetById(selIndex.firstOrNull()?.id);
            if (selectedTrailer == null) {
                trailerNameACT.setBackgroundResource(R.drawable.edit_text_error_style)
                appContext.getString(R.string.error_equipment_name_not_found).let {
                    ErrorDialogFragment.newInstance(it).show(requireFragmentManager(), "ErrorSelectVehicle")
                }
                return@setOnClickListener
            }


            // The none trailer is recognised by a case-insensitive name comparison.
            if (selectedTrailer!!.name.equals(AssetManager.getNoneTrailer().name, true)) {
                //do nothing in case of none trailer
            } else if (!attachedTrailers.contains(selectedTrailer)) {
                attachedTrailers.add(selectedTrailer!!)
                attachedTrailersAdapter.notifyDataSetChanged()
                updateEmptyView()
            } else {
                //trailer has already been added
            }
        }

        // Each adapter is created once per retained instance and wraps its option list by
        // reference.
        if (trailerAdapter == null) {
            trailerAdapter = VehicleSpinnerAdapter(requireContext(), R.layout.switchtruck_spinner_item, trailerOptions)
            trailerAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        if (vehicleAdapter == null) {
            vehicleAdapter = VehicleSpinnerAdapter(requireContext(), R.layout.switchtruck_spinner_item, vehicleOptions)
            vehicleAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        val builder = AlertDialog.Builder(
                requireContext(),
                R.style.AppTheme_DialogActivity)
                .setView(view)

            // The manage button appears only when the caller asked for it, the user may manage
            // equipment and the account property enables it.
            if (showManage && userUtils.canManageEquipment(userServerId) && acctPropUtils.isManageEquipmentEnabled()) {
                manageBtn.visibility = View.VISIBLE
            }


        if (isCancelable) cancelBtn.visibility = View.VISIBLE
        if (msg != null) {
            msgView.text = msg
            msgView.visibility = View.VISIBLE
        }

        // This keeps a selection made during an earlier view creation. Otherwise it starts from
        // the daily's primary asset, which may be null.
        selectedVehicle = selectedVehicle ?: daily.primaryAsset

        trailerNameACT = view.findViewById(R.id.trailerNameACT) as AutoCompleteTextView
        // The drop-down opens on focus only once the dialog is already showing, so focus given
        // during setup does not open it.
        trailerNameACT.onFocusChangeListener =  View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (dialog!!.isShowing) {
                    (v as AutoCompleteTextView).showDropDown()
                }
            }
        }
        trailerNameACT.setAdapter(trailerAdapter)
        // Picking an item only hides the soft keyboard if it is open. The chosen asset is resolved
        // later from the field text.
        trailerNameACT.setOnItemClickListener { parent, view, index, id ->
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isAcceptingText()) imm.hideSoftInputFromWindow(trailerNameACT.applicationWindowToken, 0)
        }

        // The field is only hidden. It still receives the text restoreFieldTexts writes, and
        // validateAndSelectEquipment still reads it.
        if (resources.getBoolean(R.bool.hide_vehicle_field_from_switch)) {
            view.findViewById<TextInputLayout>(R.id.vehicleInputWrapper).visibility = View.GONE
        }
        vehicleNameACT = view.findViewById(R.id.vehicleNameACT) as AutoCompleteTextView
        vehicleNameACT.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (dialog!!.isShowing) {
                    (v as AutoCompleteTextView).showDropDown()
                }
            }
        }
        vehicleNameACT.setAdapter(vehicleAdapter)
        vehicleNameACT.setOnItemClickListener { parent, view, index, id ->
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isAcceptingText()) imm.hideSoftInputFromWindow(vehicleNameACT.applicationWindowToken, 0)
        }

        // This fills both fields before the options exist. If a startingVehicleId is set, the
        // vehicle field stays empty until doOnComplete calls this again with loaded options.
        restoreFieldTexts()

        // A retained instance that has loaded before keeps its lists and does not load again here.
        if (subscription == null) {
            loadEquipmentList()
        }

        val dialog =  builder.create()
        return dialog
    }

    /**
     * This is the entry point of the save button, and DebounceGuard drops rapid repeat taps. While
     * driving, an error dialog is shown and this dialog is dismissed with no changes. A certified
     * daily goes to ConfirmUncertifyDialog with only the edit date; otherwise validation runs at
     * once.
     */
    private fun checkAndSave() {
        if (DebounceGuard.isRapidRepeat()) return;

        if (isDriving()) {
            appContext.getString(R.string.st_dialog_currently_driving_msg).let {
                ErrorDialogFragment.newInstance(it).show(requireFragmentManager(), "MessageDialog")
            }
            this@SwitchEquipmentDialog.dismiss()
            return
        }

        if (daily.isCertified) {
            ConfirmUncertifyDialog.newInstance(editDate).show(requireFragmentManager(), "ConfirmUncertifyDialog")
        } else {
            validateAndSelectEquipment();
        }
    }

    /**
     * A host activity or target fragment implements this to handle the manage button itself.
     */
    interface ManageClickListener {
        fun onManageRequested(frag: DialogFragment)
    }

    /**
     * Without a target fragment, the activity is notified only if it implements the listener. A
     * target fragment that implements it is called directly; any other target fragment gets
     * onActivityResult with result code -3 and no data intent. The dialog is dismissed in every
     * branch.
     */
    private fun dispatchManageClick() {
        when {
            targetFragment == null ->
                if (activity is ManageClickListener) (activity as ManageClickListener).onManageRequested(this)

            targetFragment is ManageClickListener ->
                (targetFragment as ManageClickListener).onManageRequested(this)

            else -> {
                targetFragment?.onActivityResult(
                  targetRequestCode,
                  -3, null);
            }
        }

        dismiss()
    }

    override fun onResume() {
        super.onResume()
        // With notifyForDescendants false, only notifications on these exact URIs arrive. One
        // observer serves both, and onChange tells them apart by URI.
        contentResolver.registerContentObserver(AssetContract.getUri(), false, contentObserver)
        contentResolver.registerContentObserver(DriverDailyContract.getUri(), false, contentObserver)
    }

    override fun onPause() {
        super.onPause()
        // A single unregister call removes both registrations of this observer.
        contentResolver.unregisterContentObserver(contentObserver)
    }

    override fun onDestroyView() {
        // For a retained dialog, clearing the dismiss message stops the dialog from dismissing
        // this fragment when its view is torn down during a configuration change.
        if (dialog != null && retainInstance) dialog!!.setDismissMessage(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops a load in progress so its callbacks do not run against a destroyed fragment.
        subscription?.dispose()
    }

    /**
     * This returns at once while a load is running. A completed subscription reports itself as
     * disposed, so a later observer change starts a fresh load.
     */
    private fun loadEquipmentList() {
        if (subscription?.isDisposed == false) return

        setLoadingState()

        // Both lists are filled on the IO thread and read only in doOnComplete on the main thread,
        // after the producer has finished.
        val attachedTrailerList = arrayListOf<IAsset>()
        val allList = arrayListOf<AssetManager.AssetDisplayWrapper>()

        // Pages of 250 are read at offset allList.size until totalCount is reached or a page
        // comes back empty. With
        // totalCount 600 the counts emitted are 0, 250, 500 and 600, each driving the progress
        // text.
        val assetObservable : Observable<Int> = Observable.create { m ->
            m.onNext(0);
            while (allList.size < totalCount) {
                val page = equipmentUtil.findAssetDisplays(250, allList.size, userSession.deviceIds)
                // An empty page ends the loop, so a totalCount larger than the rows actually found
                // cannot loop forever.
                if (page.isEmpty()) break
                allList.addAll(page)
                m.onNext(allList.size);
            }
            // The daily's trailers are captured once the pages are read, and are used to reset the
            // working list below.
            attachedTrailerList.addAll(daily.trailersAttached);
            m.onComplete();
        }

        // onErrorReturn turns a failure into one last emission of totalCount followed by
        // completion. The legend then shows full progress, and doOnComplete still builds the
        // options from whatever pages were read.
        subscription = assetObservable //returns allList and attachedTrailerList when all steps finished
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { e: Throwable ->  Log.e(logTag, "Unknown Error Occurred", e); totalCount }
            .doOnNext { i: Int ->  showLoadingProgress(i); }
            .doOnComplete {
                hideLoadingLegend();
                // The fragment may have lost its activity during the load. In that case only the
                // legend is hidden, and the lists and views are left as they were.
                if (activity != null)  {
                    trailerOptions.clear()
                    vehicleOptions.clear()

                    // Add none vehicles
                    AssetManager.getNoneVehicle().let {
                        vehicleOptions.add(AssetManager.AssetDisplayWrapper(
                            it.name, it.id, it.assetType))
                    }
                    // Add none trailers
                    AssetManager.getNoneTrailer().let {
                        trailerOptions.add(AssetManager.AssetDisplayWrapper(
                            it.name, it.id, it.assetType))
                    }
                    for (option  in allList) {
                        when (option.assetType) {
                            AssetType.Trailer -> trailerOptions.add(option)
                            AssetType.Vehicle -> vehicleOptions.add(option)
                            else -> {}
                        }
                    }
                    vehicleAdapter?.notifyDataSetChanged()
                    trailerAdapter?.notifyDataSetChanged()


                    // This replaces the working trailers with the daily's list, which drops any
                    // additions made while the load was running.
                    attachedTrailers.clear()
                    attachedTrailers.addAll(attachedTrailerList)
                    attachedTrailersAdapter.notifyDataSetChanged()

                    updateEmptyView()
                    trailerAdapter?.resetItems()
                    vehicleAdapter?.resetItems()
                    // This runs again now that vehicleOptions holds data, so a startingVehicleId
                    // can be resolved to a name.
                    restoreFieldTexts()
                }
            }
            .subscribe()
    }

    private fun setLoadingState() {
        emptyTextView.visibility = View.GONE
        loadingLegend.text = appContext.getString(R.string.loading_vehicle_list_ellipsis)
        loadingLegend.visibility = View.VISIBLE
    }

    /**
     * Example: with totalCount 600 and 250 rows loaded, the legend reads the loading text followed
     * by [250/600].
     */
    private fun showLoadingProgress(i: Int) {
        val str = appContext.getString(R.string.loading_vehicle_list_ellipsis) + " [%1\$d/%2\$d]"
        loadingLegend.text = String.format(str, i, totalCount)
        loadingLegend.visibility = View.VISIBLE
    }
    private fun hideLoadingLegend() { loadingLegend.visibility = View.GONE }

    private fun updateEmptyView() {
        emptyTextView.visibility = if (attachedTrailers.size > 0) View.GONE else View.VISIBLE
    }

    /**
     * This applies the chosen vehicle and trailers to the daily, and only the primary driver may
     * do so; others get a toast and the dialog closes. Differences from the daily produce note
     * texts. For a locked daily, the selection is also stored in user preferences, co-driver
     * sessions are switched and an incremental sync is requested. A primary asset change resets
     * the sticky vehicle bus data and may fetch asset status and connect the device.
     */
    private fun applySwitch() {
        val eventMgr = EventBus.getDefault()
        var primaryAssetChanged = false
        var promptInspection = false
        var trailersChanged = false
        if (!userSession.isPrimary) {
            Toast.makeText(appContext, appContext
                .getString(R.string.error_not_primary_driver), Toast.LENGTH_LONG)
                .show()
            dismiss()
            return
        }

        var vehicleNoteText: String? = null
        var equipmentNoteText: String? = null
        var switchNoteText: String? = null

        val oldVehicle = daily.primaryAsset
        val oldTrailers = daily.trailersAttached

        // A missing selected asset, or one without a vehicle bus device type, counts as a primary
        // asset change, so the bus data is reset below.
        if (appState.selectedAsset?.let { AssetManager.getVbusDeviceType(it) } == null) primaryAssetChanged = true

        //Attach Vehicle
        if (selectedVehicle?.id != oldVehicle?.id) {
            driverDailyUtil.assignAssetToDaily(selectedVehicle!!, daily)

            val oldName = oldVehicle?.name ?: ""
            val newName = selectedVehicle?.name
            val noteText = getString(R.string.st_switch_vehicle_note)
            vehicleNoteText = String.format(noteText, oldName, newName)

            promptInspection = true
            primaryAssetChanged = true
        }

        // The branch runs when the two lists are unequal or when a listed trailer was not attached
        // before. Example: old [A, B] and new [A] give detached [B] and nothing attached, so only
        // the detached note text is set.
        if (attachedTrailers != oldTrailers || !oldTrailers.containsAll(attachedTrailers)) {
            //Attach trailers
            for (asset in attachedTrailers) driverDailyUtil.assignAssetToDaily(asset, daily)

            val detached = oldTrailers.toMutableList().apply { removeAll(attachedTrailers) }
            val attached = attachedTrailers.toMutableList().apply { removeAll(oldTrailers) }
            if (detached.isNotEmpty()) {
                val noteText = getString(R.string.st_detached_trailer_note)
                equipmentNoteText = String.format(noteText, detached.joinToString(", ") { it.name })
            }

            if (!attached.isEmpty()) {
                val noteText = getString(R.string.st_attached_trailer_note)
                switchNoteText = String.format(noteText, attached.joinToString(", ") { it.name })
            }

            // An inspection is prompted unless the vehicle is unchanged and every listed trailer
            // was already attached. So removing trailers alone does not ask for one.
            if (!promptInspection && oldTrailers.containsAll(attachedTrailers)) {
                //no net change
            } else {
                promptInspection = true
            }
            trailersChanged = true
        }

        // The none vehicle is recognised by a case-insensitive name comparison, as elsewhere in
        // this dialog.
        val selectedName = selectedVehicle?.name?.toLowerCase()
        val none = AssetManager.getNoneVehicle().name.toLowerCase()
        val isNoneVehicle = (selectedName == none)

        // Only a locked daily pushes the selection into preferences, co-driver sessions and sync.
        // An unlocked daily records the change on the daily alone, and its vehicle note gets the
        // log date appended.
        if (daily.isLocked) {
            //Attach new vehicle
            userPreferenceUtil.setVehicleAssetId(selectedVehicle!!.id)
            userPreferenceUtil.setSelectedTrailerIds(attachedTrailers.map { it.id })
            daily.setUseGpsOdometer(selectedVehicle!!.useGpsOdometer)
            equipmentUtil.switchAllCoDriverSessions(userSession);

            appState.onEquipmentSwitched()
            devicePrefs.setVehicleNoneSelected(userServerId, isNoneVehicle)

            syncHelper.requestSync(RequestType.INCREMENTAL_SYNC, userSession)
        }

        // The daily always receives the working trailer list, even when nothing changed, and is
        // then saved through the daily manager.
        daily.trailersAttached = attachedTrailers
        driverDailyUtil.updateDaily(userSession, daily)

        if (primaryAssetChanged) {
            // Posting empty sticky bus data clears values tied to the previous vehicle. The note
            // events below read this sticky event.
            eventMgr.postSticky(VbusDataEvent(VbusData()))
            if (!isNoneVehicle)
            {
                // Send in a status request
                val acct = userSession.account
                assetStatusUtil.fetchAssetStatus(acct, selectedVehicle!!.id, null)

                val features = userUtils.getFeatures(userServerId)
                if (isEldEnabled(features, devicePrefs)) {
                    VbusConnectionDialogChain.getInstanceLazy()
                        .connectDevice(appContext, AssetManager.getVbusDeviceType(selectedVehicle!!), true)
                }
            } else {
                // Choosing the none vehicle cancels the inspection prompt.
                promptInspection = false;
            }
        }

        if (!primaryAssetChanged && !trailersChanged) {
            Toast.makeText(appContext, appContext.getString(R.string.no_changes), Toast.LENGTH_LONG)
                .show()
        } else {
            // The inspection prompt applies only to a locked daily.
            if (daily.isLocked) {
                if (promptInspection) promptInspectionOrFinish()
            } else if (vehicleNoteText != null) {
                // This appends " for ", the log date in MMM dd, yyyy form and " log" to the
                // vehicle note.
                vehicleNoteText = vehicleNoteText + (" for " + daily.localDate.toString("MMM dd, yyyy") + " log")
            }

            //Save switch events
            val stickyEvent = eventMgr.getStickyEvent(
              VbusDataEvent::class.java)
            // The notes use the latest sticky bus data. When the primary asset changed, that is
            // the empty data posted above.
            val vbusData = stickyEvent.vbusData
            if (vehicleNoteText != null) {
                LocatedNoteEvent(userSession, vbusData, vehicleNoteText, eventTime = DateTime.now()).save()
            }
            if (equipmentNoteText != null) {
                LocatedNoteEvent(userSession, vbusData, equipmentNoteText, eventTime = DateTime.now()).save()
            }
            if (switchNoteText != null) {
                LocatedNoteEvent(userSession, vbusData, switchNoteText, eventTime = DateTime.now()).save()
            }
            Toast.makeText(appContext, appContext.getString(R.string.changes_saved),
                    Toast.LENGTH_LONG)
                    .show()
        }

        dismiss()
    }

    /**
     * This first stores the default last-inspection choices. It asks whether to inspect only when
     * an activity is present, DVIR is enabled and the caller requested the prompt; a positive
     * answer starts the DVIR form selection from the application context in a new task. In every
     * other case it shows the success message.
     */
    private fun promptInspectionOrFinish() {
        saveDvirPreferences()
        val listener: ConfirmationDialog.ConfirmationDialogListener =
            object : ConfirmationDialog.ConfirmationDialogListener {
            override fun onPositiveClicked(dialog: DialogFragment) {
                val selectDvirFormAct: Intent = Intent(appContext, SelectDvirFormActivity::class.java);
                selectDvirFormAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(selectDvirFormAct);
            }
        }

        if (activity != null) {
            val features = userUtils.getFeatures(userServerId)
            if (isDvirEnabled(features, devicePrefs)) {
                val arguments = arguments
                if (arguments != null && arguments.getBoolean(ARG_PROMPT_INSPECT_VEHICLE)) {
                    val msg = appContext.getString(R.string.confirm_dvir_after_equipment_switched)
                    val title = appContext.getString(R.string.do_switch_equipment)
                    val dialog = ConfirmationDialog.newInstance(title, msg)
                    dialog.setListener(listener)
                    dialog.show(requireFragmentManager(), "ConfirmInspectVehicle")
                    return
                }
            }
        }
        showSwitchSuccess()
    }

    private fun showSwitchSuccess() {
        // Without an activity there is no fragment manager to host a dialog, so a toast is shown
        // instead.
        if (activity == null) {
            Toast.makeText(appContext, "Switch equipment successful.", Toast.LENGTH_SHORT).show()
        } else {
            val title = appContext.getString(R.string.do_switch_equipment)
            val msg = "Switch equipment successful."
            val btntext = appContext.getString(android.R.string.yes)
            MessageDialog.newInstance(title, msg, btntext, null)
                .show(requireFragmentManager(), "SwitchSuccessfulMessage")
        }
    }

    /**
     * This presets the stored last inspection as a pre-trip inspection by the driver with no forms
     * selected. The empty form selection is stored as an empty JSON map, and apply() writes
     * asynchronously.
     */
    private fun saveDvirPreferences() {
        val prefs = appContext.getSharedPreferences(
                "com.solnonia.drivetraq.dvir.pref",
                Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(
                "KEY_PREFS_LAST_INSPECTION_TYPE",
                InspectionType.PRE_TRIP.name)
        editor.putString(
                "KEY_PREFS_LAST_INSPECTOR_TYPE",
                InspectorType.DRIVER.name)
        editor.putString(
                "KEY_PREFS_LAST_SELECTED_DVIR_FORMS",
                Gson().toJson(HashMap<String?, String?>()))
        editor.apply()
    }

    /**
     * This writes the current selections into the two fields. A startingVehicleId other than -1
     * overrides selectedVehicle, and it leaves the vehicle field empty until an option with that
     * id exists.
     */
    private fun restoreFieldTexts() {
        trailerNameACT.setText(
            selectedTrailer?.let { it1 -> it1.name } ?: "")
        if (startingVehicleId != -1L) {
            vehicleNameACT.setText(vehicleOptions
                .filterIndexed { i,aw -> aw.id == startingVehicleId }
                .firstOrNull()?.name ?: "")
        } else {
            vehicleNameACT.setText(
                selectedVehicle?.let { it1 -> it1.name } ?: "")
        }
    }

    /**
     * This resolves the typed names to assets. Text is trimmed of spaces and control characters,
     * and empty text means the none asset; typing the none name also resolves to it when no real
     * asset has that name. A name with no asset, or an asset whose isPowered is false, marks the
     * field and shows an error instead of saving.
     */
    private fun validateAndSelectEquipment() {
        var vehicleName = vehicleNameACT.text.toString().trim { it <= ' ' }
        var trailerName = trailerNameACT.text.toString().trim { it <= ' ' }

        //validate Vehicle
        if (vehicleName.isNotEmpty()) {
            selectedVehicle = equipmentUtil.findAssetByNameAndType(vehicleName, AssetType.Vehicle)
            if (selectedVehicle == null && vehicleName.equals(AssetManager.getNoneVehicle().name, true)) {
                selectedVehicle =  AssetManager.getNoneVehicle()
            }
        } else {
            selectedVehicle =  AssetManager.getNoneVehicle()
        }
        if (selectedVehicle == null || !selectedVehicle!!.isPowered) {
            vehicleNameACT.setBackgroundResource(R.drawable.edit_text_error_style)
            appContext.getString(R.string.error_equipment_name_not_found).let {
                ErrorDialogFragment.newInstance(it).show(requireFragmentManager(), "ErrorSelectVehicle")
            }
            return;
        }

        //validate trailer
        var opt =
            trailerOptions.filterIndexed { i,aw -> aw.name == trailerNameACT.text.toString() }
        selectedTrailer = equipmentUtil.findAssetById(opt.firstOrNull()?.id);
        if (trailerName.isNotEmpty()) {
            selectedTrailer = equipmentUtil.findAssetByNameAndType(trailerName, AssetType.Trailer)
            if (selectedTrailer == null  && trailerName.equals(AssetManager.getNoneTrailer().name, true)) {
                selectedTrailer = AssetManager.getNoneTrailer()
            }
        } else {
            selectedTrailer = AssetManager.getNoneTrailer()
        }
        if (selectedTrailer == null || !selectedTrailer!!.isPowered) {
            trailerNameACT.setBackgroundResource(R.drawable.edit_text_error_style)
            appContext.getString(R.string.error_equipment_name_not_found).let {
                ErrorDialogFragment.newInstance(it).show(requireFragmentManager(), "ErrorSelectVehicle")
            }
            return;
        }

        checkDrivingWindowLimitForSave(); //shows disconnect confirm dialog and then call applySwitch()
    }

    /**
     * This adds the validated trailer to the working list unless it is the none trailer or already
     * listed. If the vehicle bus was started before, ELD is enabled, the daily has a vehicle and
     * the selection is missing or has another id, the disconnect confirmation comes first.
     * Otherwise the switch is applied at once.
     */
    private fun checkDrivingWindowLimitForSave() {
        val originDailyVehicle = daily.getPrimaryAsset()
        val features = userUtils.getFeatures(userServerId)
        val selectedTrailerName = selectedTrailer?.let { it.name }
        // Unlike the add button, this name comparison is case-sensitive.
        if (!selectedTrailerName.equals(AssetManager.getNoneTrailer().name)) {
            if (!attachedTrailers.contains(selectedTrailer!!)) {
                attachedTrailers.add(selectedTrailer!!)
                attachedTrailersAdapter.notifyDataSetChanged()
                updateEmptyView()
            } else {
                //trailer has already been added
            }
        }

        if (devicePrefs.isVbusPreviouslyStarted) {
            if (isEldEnabled(features, devicePrefs)) {
                if (originDailyVehicle != null) {
                    val vbusId = originDailyVehicle.id
                    val assetdatetime = selectedVehicle?.let { it.id }
                    if (assetdatetime?:null == null || vbusId != assetdatetime) {
                        //Choose different vehicle from that of the day
                        showDisconnectConfirm();
                        return;
                    }
                }
            }
        }

        applySwitch();
    }

    /**
     * applySwitch runs only on a positive answer, after the vehicle bus is disconnected. Otherwise
     * nothing is applied and this dialog stays open.
     */
    private fun showDisconnectConfirm() {
        val msg = appContext.getString(R.string.confirm_disconnect_previous_vehicle)
        val dialog = ConfirmationDialog.newInstance("Disconnect", msg)
        dialog.setListener(object : ConfirmationDialog.ConfirmationDialogListener {
            override fun onPositiveClicked(dialog: DialogFragment) {
                appUtils.disconnectVbus(true, userSession)
                applySwitch()
            }
        })
        dialog.show(requireFragmentManager(), "ConfirmInspectVehicle")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The optional callback runs after the normal dismissal handling.
        if (onDismissCallback != null) {
            onDismissCallback?.let { it(this) }
        }
    }

    /**
     * This adapter shows attachedTrailers by reference, so edits to that list appear after
     * notifyDataSetChanged. Rows alternate even and odd backgrounds by position.
     */
    private inner class TrailerListAdapter(context: Context,
                                                        trailers: List<IAsset>) : ArrayAdapterBase<IAsset>(
            context,
            R.layout.dialog_switch_equipment_trailer_row,
            trailers) {
        private val inflater: LayoutInflater

        init {
            this.inflater = LayoutInflater.from(context)
        }

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            var view: View? = view

            if (view == null) {
                view = inflater.inflate(R.layout.dialog_switch_equipment_trailer_row, viewGroup, false)
            }

            // A recycled row keeps its holder in its tag. A new row gets a holder created and
            // stored there.
            val holder = view!!.tag as Holder? ?: Holder(view)
            view.tag = holder

            val vehicle = getItem(i)
            val notes = vehicle.name
            holder.nameView.text = notes
            // The listener captures the row position at bind time, and the size check stops a
            // stale position from removing past the end. It edits attachedTrailers directly, then
            // refreshes the list and the empty view.
            holder.deleteButton.setOnClickListener { _ ->
                if (attachedTrailers.size > i) attachedTrailers.removeAt(i)
                notifyDataSetChanged()
                updateEmptyView()
            }

            //Make alternatively colored rows
            if (i % 2 == 0) {
                view.setBackgroundResource(R.drawable.list_view_even_row)
            } else {
                view.setBackgroundResource(R.drawable.list_view_odd_row)
            }

            return view
        }

        private inner class Holder(row: View) {
            val nameView: TextView
            val deleteButton: Button

            init {
                this.nameView = row.findViewById(R.id.trailerName) as TextView
                this.deleteButton = row.findViewById(R.id.deleteTrailerButton) as Button
            }
        }
    }

    /**
     * This is held only in memory, not in the arguments bundle, and is called with this fragment
     * on each dismissal.
     */
    var onDismissCallback: ((DialogFragment) -> Unit)? = null

    companion object {
        private val ARG_ACTION_TYPE = "ARG_ACTION_TYPE"
        private val ARG_EDIT_DATE = "ARG_EDIT_DATE"
        private val ARG_MSG = "ARG_MSG"
        private val ARG_PROMPT_INSPECT_VEHICLE = "ARG_PROMPT_INSPECT_VEHICLE"
        private val ARG_SPINNER_STARTING_VEHICLE_NAME = "ARG_SPINNER_STARTING_VEHICLE_NAME"
        private val ARG_SHOW_MANAGE_BUTTON = "ARG_SHOW_MANAGE_BUTTON"

        private val DEFAULT_DIALOG_MODE = DialogMode.SWITCH

        /**
         * All options go into the arguments bundle so the fragment can be recreated from it. A
         * null mode stores the SWITCH name, a null date stores null so today's date is used, and a
         * startingVehicleId of -1 means no starting vehicle.
         */
        fun newInstance(
          showManageButton: Boolean,
          date: LocalDate?,
          promptInspectVehicle: Boolean,
          mode: DialogMode?,
          msg: String? = null,
          startingVehicleId: Long = -1) : SwitchEquipmentDialog
        {
            val frag = SwitchEquipmentDialog()
            val arguments = Bundle()
            arguments.putString(ARG_ACTION_TYPE, mode?.name ?: DEFAULT_DIALOG_MODE.name)
            arguments.putString(ARG_EDIT_DATE, date?.toString())
            arguments.putString(ARG_MSG, msg)
            arguments.putLong(ARG_SPINNER_STARTING_VEHICLE_NAME, startingVehicleId)
            arguments.putBoolean(ARG_PROMPT_INSPECT_VEHICLE, promptInspectVehicle)
            arguments.putBoolean(ARG_SHOW_MANAGE_BUTTON, showManageButton)
            frag.arguments = arguments
            return frag
        }

    }
}
