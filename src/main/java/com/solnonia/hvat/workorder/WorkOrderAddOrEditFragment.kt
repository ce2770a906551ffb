/*
 * Shows a screen for creating a new work order or editing a stored one, with a job site, an
 * assignee, a requested start time, a description and custom field values. The order is stored
 * marked dirty, an incremental work order sync is started and the activity finishes. onCreate
 * loads the order named in the arguments or builds a new one, and onCreateView wires the views and
 * binds the order to them. Two cursor loaders fill the job site and user spinners and reselect the
 * order's values when their data arrives. The shared workOrder object is changed in place by the
 * spinner listeners, the date dialog, the job site editor result and validateAndSave.
 */
package com.solnonia.hvat.workorder

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SyncResult
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.solnonia.hos.model.impl.RestState
import com.solnonia.hvat.observer.ModelChangeObserver
import com.solnonia.hvat.jobsite.AddOrEditJobSiteActivity
import com.solnonia.vtlib.R.id as IdRes
import com.solnonia.vtlib.R.layout as LayoutRes
import com.solnonia.vtlib.R.string as StringRes
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.model.impl.JobSite
import com.solnonia.vtlib.model.impl.User
import com.solnonia.vtlib.model.impl.WorkOrder
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.provider.dao.JobSiteMapper
import com.solnonia.vtlib.provider.dao.UserDbHelper
import com.solnonia.vtlib.provider.dao.WorkOrderProvider
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.sync.syncadapter.SyncListener
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.DateDisplayUtil
import org.joda.time.DateTime
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Acts as the loader callback for the job site and user lists, as the change listener for the
 * edited order, and as a sync listener that drives the refresh item's progress view.
 */
class WorkOrderAddOrEditFragment : BaseFragment(),
        LoaderManager.LoaderCallbacks<Cursor>,
        ModelChangeObserver.DataChangedListener,
        SyncListener {

    /**
     * Built in onCreateView around the order held at that moment. It is registered in onResume and
     * unregistered in onPause, and onValuesChanged is the callback it reaches.
     */
    private lateinit var dataChangeHelper: ModelChangeObserver<WorkOrder>

    private lateinit var workOrderIdLL: LinearLayout
    private lateinit var customFieldContainer: LinearLayout
    private lateinit var workOrderId: TextView
    private lateinit var taskDescEt: EditText
    private lateinit var selectedDate: TextView
    private lateinit var jobSiteNameTv: TextView
    private lateinit var jobSiteNoteTv: TextView
    private lateinit var jobSiteSpinner: Spinner
    private lateinit var requestedStartTimeDatePicker: EditText
    private lateinit var headerTv: TextView
    private lateinit var dateTimeDialog: Dialog
    private lateinit var datePicker: DatePicker
    private lateinit var timePicker: TimePicker

    /**
     * Kept from onCreateOptionsMenu. While it is null, showSyncProgress and hideSyncProgress do
     * nothing.
     */
    private var optionsMenu: Menu? = null
    /**
     * Only these sync types switch the progress view on or off. Events for any other type leave
     * the menu as it is.
     */
    private val watchedSyncTypes: List<SyncObjectType> = listOf(SyncObjectType.WORK_ORDER, SyncObjectType.ALL)

    /**
     * Index 0 holds the "create new job site" entry and index i+1 holds jobSites[i].fullAddress.
     * The spinner listener and selectJobSiteInSpinner both rely on this offset of one.
     */
    private lateinit var jobsiteArray: MutableList<String>
    private lateinit var jobSiteAdapter: ArrayAdapter<String>

    /**
     * Index 0 holds the "unassigned" entry and index i+1 holds users[i].email, with the same
     * offset of one as the job site list.
     */
    private lateinit var resourceArray: MutableList<String>
    private lateinit var resourceAdapter: ArrayAdapter<String>
    private lateinit var resourceSpinner: Spinner

    /**
     * Both lists stay empty until their loader delivers a cursor, and onLoadFinished replaces them
     * as a whole.
     */
    private var users: List<User> = ArrayList()
    private var jobSites: List<JobSite> = ArrayList()

    /**
     * True if we're editing an existing object, otherwise we're creating a new one.
     */
    private var isEditMode = false

    /**
     * Set in onCreate, before any view exists, to either the stored order or a new one. The later
     * non-null assertions depend on that order of steps.
     */
    private var workOrder: WorkOrder? = null
    /**
     * Guards the OK and Cancel buttons against repeated taps. Cancel leaves it true because the
     * activity finishes. OK resets it after validateAndSave returns, so a failed validation allows
     * another attempt.
     */
    private var actionInProgress = false
    private lateinit var workOrderDbHelper: WorkOrderProvider
    private lateinit var jobSiteDbHelper: JobSiteMapper
    private lateinit var userDbHelper: UserDbHelper
    private lateinit var syncHelper: SyncHelper

    /**
     * Maps each visible custom field key to its edit box. It is rebuilt by populateCustomFields,
     * and when it is empty validateAndSave writes no custom fields.
     */
    private val customFieldEdits = HashMap<String, EditText>()
    /**
     * Holds text restored from saved state. Its values take priority over the stored field values
     * when the rows are built.
     */
    private var unsavedCustomFields: MutableMap<String, String>? = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // The loaders' results come back through onLoadFinished, which fills the adapters that
        // onCreateView creates.
        loaderManager.initLoader(LOADER_ID_JOBSITE, null, this)
        loaderManager.initLoader(LOADER_ID_USER, null, this)

        workOrderDbHelper = appComponent.workOrderProvider
        jobSiteDbHelper = appComponent.jobSiteMapper
        userDbHelper = appComponent.userDbHelper
        syncHelper = appComponent.syncHelper

        // The lookup result decides isEditMode, which bindWorkOrder and validateAndSave read. A
        // null result leads to the branch that builds a new order.
        val workOrderId = arguments!!.getLong(ARGKEY_WORKORDER_ID)
        workOrder = workOrderDbHelper.findById(workOrderId) as WorkOrder?

        workOrder?.let {
            isEditMode = true
        } ?: run {
            // didn't find work order, making a new one.
            isEditMode = false
            workOrder = WorkOrder().apply {
                // A new order starts assigned to the current session's user. The resource
                // spinner's first callback keeps this assignee.
                userServerId = this@WorkOrderAddOrEditFragment.userServerId
            }

            // The job site argument is used only for new orders. If no stored site matches it,
            // jobSiteId keeps the order's default, and validateAndSave refuses to save until a
            // stored site is chosen.
            val jobSiteId = arguments!!.getLong(ARGKEY_JOBSITE_ID)
            val jsInstance = jobSiteDbHelper.findById(jobSiteId) as JobSite?
            jsInstance?.let { site ->
                workOrder!!.jobSiteId = site.id
            }

            // New orders default to the current moment. setRequestedTimeText later shows this
            // value in the requested time field.
            workOrder!!.requestedStartTime = DateTime.now()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutRes.workorder_add_or_edit, container, false)

        // Created here rather than in onCreate, so each new view hierarchy gets its own observer
        // around the current order.
        dataChangeHelper = ModelChangeObserver<WorkOrder>(
                appContext.contentResolver, workOrderDbHelper, workOrder, this
        )

        workOrderIdLL = view.findViewById(IdRes.workOrderIdLL)
        customFieldContainer = view.findViewById(IdRes.customFieldContainer)
        workOrderId = view.findViewById(IdRes.workOrderIdTV)
        taskDescEt = view.findViewById(IdRes.workOrderTaskDescriptionEt)
        selectedDate = view.findViewById(IdRes.tvSelectedDate)

        jobSiteNameTv = view.findViewById(IdRes.workOrderJobSiteName)
        jobSiteNoteTv = view.findViewById(IdRes.workOrderJobSiteNote)

        // Until the job site loader finishes, the spinner shows only the create entry.
        jobsiteArray= arrayListOf()

        jobsiteArray.add(getString(StringRes.create_new_jobsite))

        jobSiteAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, jobsiteArray)

        jobSiteSpinner = view.findViewById(IdRes.workOrderJobSiteSp)
        jobSiteSpinner.adapter = jobSiteAdapter
        jobSiteSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Keep track of the first onItemSelected callback since we will always get
            // one upon initialization of the spinner.
            private var firstSelection: Boolean = true

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The initial callback at position 0 is ignored, and a later one opens the job
                // site editor. A position above 0 maps to jobSites[position - 1]; for example,
                // position 3 selects jobSites[2]. Calls to setSelection from
                // selectJobSiteInSpinner also arrive here and write the chosen site's id into the
                // order.
                if (!firstSelection && position == 0) {
                    openJobSiteEditor()
                } else if (position > 0) {
                    val site = jobSites[position - 1]
                    workOrder!!.jobSiteId = site.id
                    jobSiteNameTv.text = site.getSiteName()
                    jobSiteNoteTv.text = site.getNotes()
                }

                firstSelection = false
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        resourceArray = ArrayList()
        resourceArray.add(getString(StringRes.unassigned))

        resourceAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, resourceArray)
        resourceSpinner = view.findViewById(IdRes.workOrderResourceSp)
        resourceSpinner.adapter = resourceAdapter
        resourceSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // As for the job sites, the first callback comes from the spinner's layout, not the user:
            // its position 0 keeps the order's assignee (the users may not be loaded yet).
            private var firstSelection: Boolean = true

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Choosing "unassigned" after the first callback clears the assignee. For example,
                // a user who picked someone and then returns to position 0 leaves userServerId as
                // null.
                if (position == 0) {
                    if (!firstSelection) workOrder!!.userServerId = null
                } else {
                    // Position 2, for example, assigns users[1], matching the offset of one used
                    // in onLoadFinished.
                    val user = users[position - 1]
                    workOrder!!.userServerId = user.serverId
                }

                firstSelection = false
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        headerTv = view.findViewById(IdRes.workorder_add_or_edit_header)

        val btnCancel = view.findViewById<Button>(IdRes.workOrderCancelBtn)
        btnCancel.setOnClickListener {
            if (!actionInProgress) {
                actionInProgress = true
                // The result is set before finish so the calling activity receives
                // RESULT_CANCELED.
                requireActivity().setResult(Activity.RESULT_CANCELED)
                requireActivity().finish()
            }
        }

        val btnOk = view.findViewById<Button>(IdRes.workOrderOkBtn)
        btnOk.setOnClickListener {
            if (!actionInProgress) {
                actionInProgress = true

                // On success, validateAndSave finishes the activity. On a validation error, it
                // shows a dialog and returns.
                validateAndSave()

                actionInProgress = false
            }
        }

        requestedStartTimeDatePicker = view.findViewById(IdRes.workOrderRequestedStartTime)
        requestedStartTimeDatePicker.setOnClickListener { showDateTimeDialog() }

        // The restored map must be in place before bindWorkOrder runs, so that
        // populateCustomFields can apply it to the new rows.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUNDLE_KEY_CUSTOM_FIELDS)) {
                unsavedCustomFields = savedInstanceState
                        .getSerializable(BUNDLE_KEY_CUSTOM_FIELDS) as HashMap<String, String>
            }
        }

        bindWorkOrder()

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the text of the rows that are shown right now. A HashMap can be stored as a
        // Serializable.
        outState.putSerializable(BUNDLE_KEY_CUSTOM_FIELDS, collectCustomFieldValues() as Serializable)
        super.onSaveInstanceState(outState)
    }

    private fun populateCustomFields() {
        val i = LayoutInflater.from(activity)

        // Clearing both the rows and the key map lets a later rebind, for example from
        // onValuesChanged, rebuild the rows without duplicates.
        customFieldContainer.removeAllViews()
        customFieldEdits.clear()

        for ((k, v) in workOrder!!.fields) {

            // skip fields whose names start with "__".
            if (k.startsWith("__")) {
                continue
            }

            // The row is inflated without being attached, then added explicitly, so that it can be
            // cast to LinearLayout and kept.
            val editRow = i.inflate(LayoutRes.workorder_editable_custom_field, customFieldContainer, false) as LinearLayout
            customFieldContainer.addView(editRow)

            val fieldName = editRow.findViewById<TextView>(IdRes.fieldName)
            fieldName.text = "$k:"

            val fieldValue = editRow.findViewById<EditText>(IdRes.fieldValue)

            // Give each field its own id so that restored view state does not
            // copy one value into every field.
            fieldValue.id = EditText.generateViewId()

            fieldValue.setText(v)

            customFieldEdits[k] = fieldValue

            // Restored text overrides the stored value. The map is never cleared here, so every
            // later rebuild applies the same restored values again.
            if (unsavedCustomFields != null && unsavedCustomFields!!.containsKey(k)) {
                fieldValue.setText(unsavedCustomFields!![k])
            }
        }
    }

    private fun bindWorkOrder() {

        if (isEditMode) {
            workOrderIdLL.visibility = View.VISIBLE
            // The server id is zero-padded to nine digits. For example, serverId 42 is shown as
            // "WO-000000042".
            workOrderId.text = String.format(Locale.US, "WO-%09d", workOrder!!.serverId)
            taskDescEt.setText(workOrder!!.description)
            headerTv.text = resources.getString(StringRes.workorder_add_or_edit_edit_header)
        } else {
            workOrderIdLL.visibility = View.GONE
            headerTv.text = resources.getString(StringRes.workorder_add_or_edit_add_header)
        }

        setRequestedTimeText(requestedStartTimeDatePicker, workOrder!!.requestedStartTime)

        // The spinners can only be selected after their lists are loaded. Calling these here, in
        // onResume and in onLoadFinished covers whichever of them happens last.
        selectJobSiteInSpinner()
        selectResourceInSpinner()

        // Custom field rows are built only when the order has at least one field.
        if (!workOrder!!.fields.isEmpty()) {
            populateCustomFields()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause limits both change and sync callbacks to
        // the time the fragment is resumed.
        dataChangeHelper.register()
        selectJobSiteInSpinner()
        selectResourceInSpinner()
        syncHelper.addListener(this)
    }

    override fun onPause() {
        super.onPause()
        dataChangeHelper.unregister()
        syncHelper.removeListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Nothing is inflated here. The menu is only stored so the sync callbacks can reach its
        // refresh item.
        optionsMenu = menu
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item?.itemId == IdRes.menu_refresh -> {
                // Starts a full user sync and an incremental work order sync. Their onSyncStarted
                // events then show the progress view.
                syncHelper.startUserSync(RequestType.FULL_SYNC, userSession)
                syncHelper.startWorkOrderSync(RequestType.INCREMENTAL_SYNC, userSession)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Display a progress spinner in the actionbar.
     */
    private fun showSyncProgress() {
        optionsMenu?.run {
            findItem(IdRes.menu_refresh)?.apply {
                // Replaces the refresh item's icon with an indeterminate progress layout.
                // hideSyncProgress clears the action view again.
                setActionView(LayoutRes.actionbar_indeterminate_progress)
            }
        }
    }

    /**
     * Hide the progress spinner in the actionbar.
     */
    private fun hideSyncProgress() {
        optionsMenu?.run {
            findItem(IdRes.menu_refresh)?.apply {
                actionView = null
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == INTENT_REQUEST_CODE_JOB_SITE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A missing extra gives 0. The spinner follows the new id only on a later
                // selectJobSiteInSpinner call, such as the one in onResume.
                val jobSiteId = data.getLongExtra("jobSiteId", 0L)
                workOrder!!.jobSiteId = jobSiteId
            }
        }
    }

    private fun openJobSiteEditor() {
        val intent = Intent(activity, AddOrEditJobSiteActivity::class.java)
        startActivityForResult(intent, INTENT_REQUEST_CODE_JOB_SITE)
    }

    private fun selectJobSiteInSpinner() {
        // select work order's job site in spinner.
        var matchingJobSite: JobSite? = null
        for (js in jobSites) {
            if (workOrder!!.jobSiteId == js.id) {
                matchingJobSite = js
                break
            }
        }

        // A found site's index is read from the adapter, which already includes the create entry.
        // With no match, selecting index 1 reaches the listener, which then writes jobSites[0].id
        // into the order.
        if (matchingJobSite != null) {
            // The lookup is by address text, so when two sites share an address, the position of
            // the first one is used.
            val position = jobSiteAdapter.getPosition(matchingJobSite.fullAddress)
            jobSiteSpinner.setSelection(position)
        } else if (!jobSites.isEmpty()) {
            // no job site matched; default to the first one in the list.
            jobSiteSpinner.setSelection(1)
        }
    }

    private fun selectResourceInSpinner() {
        var matchingResource: User? = null

        for (u in users) {

            // The null check means an unassigned order matches no user, so the spinner stays where
            // it is.
            if (workOrder!!.userServerId != null && workOrder!!.userServerId == u.serverId) {
                matchingResource = u
                break
            }
        }

        if (matchingResource != null) {
            val position = resourceAdapter.getPosition(matchingResource.email)
            resourceSpinner.setSelection(position)
        }
    }

    private fun validateAndSave() {

        // The id is checked against storage, not against the spinner, so an id returned by the job
        // site editor also counts.
        val jsInstance = jobSiteDbHelper.findById(workOrder!!.jobSiteId) as JobSite?

        if (jsInstance == null) {
            val msg = getString(StringRes.error_required_job_site)
            ErrorDialogFragment.newInstance(msg).show(requireFragmentManager(), "JobSiteIsRequired")
            return
        }

        // Only an empty string is rejected; text made of spaces alone passes.
        if (taskDescEt.text.toString() == "") {
            val msg = getString(StringRes.error_required_work_order_description)
            ErrorDialogFragment.newInstance(msg).show(requireFragmentManager(), "DescriptionIsRequired")
            return
        }

        workOrder!!.description = taskDescEt.text.toString()

        if (!customFieldEdits.isEmpty()) {
            // The edit rows' values are written over the stored fields, so the "__" keys skipped
            // above are kept; when no rows exist, fields is left as it was.
            collectCustomFieldValues().forEach { (key, value) -> workOrder!!.putField(key, value) }
        }

        // Both paths mark the order DIRTY before writing it. The incremental sync below then
        // starts in either case.
        if (isEditMode) {
            updateExistingOrder(workOrder!!)
        } else {
            insertNewOrder(workOrder!!)
        }
        syncHelper.startWorkOrderSync(RequestType.INCREMENTAL_SYNC, userSession)

        // The activity finishes without setting a result.
        requireActivity().finish()
    }

    private fun collectCustomFieldValues(): HashMap<String, String> {
        val customFields = HashMap<String, String>()

        for ((key, value) in customFieldEdits) {
            customFields[key] = value.text.toString()
        }

        return customFields
    }

    private fun updateExistingOrder(workOrder: WorkOrder) {
        // Setting DIRTY before the write is what stores the flag together with the changed fields.
        workOrder.restState = RestState.DIRTY
        workOrderDbHelper.update2(workOrder)
    }

    private fun insertNewOrder(workOrder: WorkOrder) {
        workOrder.restState = RestState.DIRTY
        workOrderDbHelper.insert2(workOrder)
    }

    /* LoaderManager methods */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        when (id) {
            // Selects only users whose permissions text contains PERM_IS_WORK_ORDER_ASSIGNEE,
            // sorted by email. onLoadFinished copies them into resourceArray in that same order.
            LOADER_ID_USER -> return CursorLoader(
                appContext, ProviderContract.UserTable.getUri(),
                null, "permissions like '%PERM_IS_WORK_ORDER_ASSIGNEE%'",
                null,
                "email ASC"
            )

            // Selects all job sites, sorted by full address, which sets the order of the spinner
            // entries after index 0.
            LOADER_ID_JOBSITE -> return CursorLoader(
                appContext,
                ProviderContract.JobSiteContract.getUri(),
                null,
                null,
                null,
                "full_address ASC"
            )

            else -> throw IllegalArgumentException("No loader found for Id: $id")
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        when (loader.id) {
            LOADER_ID_USER -> {
                @Suppress("UNCHECKED_CAST")
                users = userDbHelper.readList(cursor) as List<User>

                // Each list is rebuilt from scratch with its fixed first entry, so positions keep
                // the offset of one. The saved selection is then applied again.
                resourceArray.clear()
                resourceArray.add(getString(StringRes.unassigned))

                for (u in users) {
                    resourceArray.add(u.email)
                }

                resourceAdapter.notifyDataSetChanged()

                selectResourceInSpinner()
            }
        LOADER_ID_JOBSITE -> {
            @Suppress("UNCHECKED_CAST")
            jobSites = jobSiteDbHelper.readList(cursor) as List<JobSite>

            jobsiteArray.clear()
            jobsiteArray.add(getString(StringRes.create_new_jobsite))

            for (js in jobSites) {
                jobsiteArray.add(js.fullAddress)
            }
            jobSiteAdapter.notifyDataSetChanged()

            selectJobSiteInSpinner()
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}

    fun setRequestedDateTime(numY: Int, mSelectedMonth: Int, mSelectedDay: Int, mHour: Int, mMinute: Int) {
        // DatePicker months count from 0 while DateTime months count from 1. For example, a March
        // pick gives 2, which becomes 3.
        val requestedDate = DateTime(numY, mSelectedMonth + 1, mSelectedDay, mHour, mMinute)

        workOrder!!.requestedStartTime = requestedDate
        setRequestedTimeText(requestedStartTimeDatePicker, requestedDate)
    }

    private fun showDateTimeDialog() {
        // A new dialog is built on each tap, and the pickers are looked up inside it.
        dateTimeDialog = Dialog(requireActivity())
        dateTimeDialog.setContentView(LayoutRes.date_time_picker)
        dateTimeDialog.setTitle(getString(StringRes.select_date_and_time))

        datePicker = dateTimeDialog.findViewById(IdRes.datePicker1)
        timePicker = dateTimeDialog.findViewById(IdRes.timePicker1)

        val selectDateTime = dateTimeDialog.findViewById<Button>(IdRes.requestedDateTimeBtn)
        val cancelRequest = dateTimeDialog.findViewById<Button>(IdRes.cancelRequestedDateTimeBtn)

        selectDateTime.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val year = datePicker.year
                val month = datePicker.month
                val day = datePicker.dayOfMonth

                // The hour is on a 0–23 scale. For example, 2:30 PM is passed on as 14 and 30.
                val hour = timePicker.currentHour

                val minute = timePicker.currentMinute

                setRequestedDateTime(year, month, day, hour, minute)
                dateTimeDialog.dismiss()
            }
        })

        cancelRequest.setOnClickListener { dateTimeDialog.dismiss() }

        dateTimeDialog.show()
    }

    override fun onValuesChanged(id: Long, version: Long) {
        // Reloads the order from storage and shows a warning dialog. It then rebinds the views,
        // which reselects the spinners and rebuilds the custom field rows.
        workOrder = workOrderDbHelper.findById(id) as WorkOrder?

        MessageDialog.newInstance(
                getString(StringRes.warning_work_order_updated_title),
                getString(StringRes.warning_work_order_updated_message),
                getString(StringRes.ok),
                null
        ).show(requireFragmentManager(), null)

        bindWorkOrder()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSyncCancelled(syncId: Long, syncObjectType: SyncObjectType) {
        if (watchedSyncTypes.contains(syncObjectType)) {
            hideSyncProgress()
        }
    }

    override fun onSyncStarted(syncId: Long, syncObjectType: SyncObjectType, i: Int) {
        if (watchedSyncTypes.contains(syncObjectType)) {
            showSyncProgress()
        }
    }

    override fun onSyncFinished(syncId: Long, syncObjectType: SyncObjectType, syncResult: SyncResult, responseCode: Int?) {
        if (watchedSyncTypes.contains(syncObjectType)) {
            hideSyncProgress()
        }
        // The date text is updated to the current moment after every finished sync, whatever its
        // type.
        DateDisplayUtil.setDateText(selectedDate, userPrefs, DateTime())
    }

    override fun onSyncProgress(syncId: Long, syncObjectType: SyncObjectType, itemIndex: Int, totalItemCount: Int, syncResult: SyncResult, progressType: String) {
        // Passes progress events to the listener's shared default handling.
        SyncListener.SyncListenerDefaults.onSyncProgress(this, syncId, syncObjectType, itemIndex, totalItemCount, syncResult, progressType)
    }

    override fun onSyncError(syncId: Long, syncObjectType: SyncObjectType) {
        if (watchedSyncTypes.contains(syncObjectType)) {
            hideSyncProgress()
        }
    }

    companion object {
        // BUNDLE KEYS
        private const val BUNDLE_KEY_CUSTOM_FIELDS = "unsavedCustomFields"

        // ARG KEYS
        private const val ARGKEY_WORKORDER_ID = "workOrderId"
        private const val ARGKEY_JOBSITE_ID = "jobSiteId"

        // LOADER IDS
        private const val LOADER_ID_USER = 2
        private const val LOADER_ID_JOBSITE = 1

        // INTENT REQUEST CODES
        private const val INTENT_REQUEST_CODE_JOB_SITE = 1

        /**
         * Both ids travel in the arguments. onCreate reads the work order id first and uses the
         * job site id only when no stored order is found.
         */
        fun newInstance(jobsiteId: Long, workorderId: Long): WorkOrderAddOrEditFragment {
            val args = Bundle()
            args.putLong(ARGKEY_JOBSITE_ID, jobsiteId)
            args.putLong(ARGKEY_WORKORDER_ID, workorderId)

            val f = WorkOrderAddOrEditFragment()
            f.arguments = args
            return f
        }

        fun setRequestedTimeText(view: TextView?, requestedStartTime: DateTime) {
            view?.run {
                // A time at or before the epoch is shown as dashes. Otherwise it is formatted in
                // 12-hour form; for example, 14:05 on 3 March 2021 becomes "03/03/2021 02:05 PM".
                text = if (requestedStartTime.millis > 0) {
                    requestedStartTime.toString("MM/dd/yyyy hh:mm a")
                } else {
                    "------------------"
                }
            }
        }
    }
}
