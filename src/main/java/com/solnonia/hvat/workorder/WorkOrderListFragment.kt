/*
 * Shows a list of work orders from the content provider, filtered by user, closed state and day,
 * and keeps it current with sync and preference changes. A single cursor loader with id 1 builds
 * its query from the user preferences and the chosen view date, and the inner cursor adapter binds
 * each row to a work order and its job site. Menu choices and the date dialog change viewDate or
 * chosenDate and restart that loader. Preference and content observers restart it or recompute the
 * manage permission. Sync callbacks switch the empty text and the refresh item between loading and
 * idle. Observers and listeners are added in onResume and removed in onPause.
 */
package com.solnonia.hvat.workorder

import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SyncResult
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CursorAdapter
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.R
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener
import com.solnonia.vtlib.model.impl.JobSite
import com.solnonia.vtlib.model.impl.WorkOrder
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.provider.dao.JobSiteMapper
import com.solnonia.vtlib.provider.dao.WorkOrderProvider
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.sync.syncadapter.SyncListener
import com.solnonia.vtlib.util.BaseListFragment
import com.solnonia.vtlib.util.DateDisplayUtil
import com.solnonia.vtlib.util.UserUtils

import java.util.Calendar

import org.joda.time.DateTime
import org.joda.time.LocalDate

class WorkOrderListFragment : BaseListFragment(),
        LoaderManager.LoaderCallbacks<Cursor>,
        SyncListener
{

    // Sync events for any other object type are ignored by the onSync handlers, so only work order
    // syncs and full syncs change the loading state.
    private val syncObjectTypes = listOf(SyncObjectType.WORK_ORDER, SyncObjectType.ALL)

    // Null until onCreateOptionsMenu runs, so every use of it checks for null before touching menu
    // items.
    private var optionsMenu: Menu? = null
    // Chooses which day filter onCreateLoader applies. It is restored from the saved state in
    // onCreate and written back in onSaveInstanceState and saveViewPreferences.
    private var viewDate: ViewDate = ViewDate.ALL_DAYS
    private lateinit var contentResolver: ContentResolver
    private lateinit var syncHelper: SyncHelper
    private lateinit var userUtils: UserUtils
    private lateinit var workOrderDbHelper: WorkOrderProvider
    private lateinit var jobSiteDbHelper: JobSiteMapper
    private var selectedDateView: TextView? = null
    // Assigned only in showDatePickerDialog. applyDatePickerSelection runs only from that dialog's
    // button, so both fields are set by then.
    private lateinit var dateTimeDialog: Dialog
    private lateinit var datePicker: DatePicker
    // Starts at LocalDate(0). showDatePickerDialog presets the picker only when chosenDate is
    // later than this initial value.
    private var chosenDate: LocalDate = LocalDate(0)
    private lateinit var workOrderCursorAdapter: WorkOrderCursorAdapter
    // Computed from userUtils when the view is created and again whenever a user table change is
    // observed. It controls the add button, the delete and edit row buttons, and the display-all
    // menu item.
    private var canManageWorkOrders: Boolean = false
    private lateinit var addNewWorkOrder: Button
    private lateinit var emptyTextView: TextView

    override fun onSyncProgress(syncId: Long, currentSyncObject: SyncObjectType, curProgress: Int, maxProgress: Int, syncResult: SyncResult, progressType: String) {
        SyncListener.SyncListenerDefaults.onSyncProgress(this, syncId, currentSyncObject, curProgress, maxProgress, syncResult, progressType)
    }

    // Swapping the cursor through changeCursor also closes the adapter's previous cursor.
    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) = workOrderCursorAdapter.changeCursor(cursor)

    // Handler() binds to the looper of the thread that builds the fragment, so onChange is
    // delivered on that thread and can touch views.
    private val contentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // A job site change reloads the list, because each row reads its job site through
            // findById during bind. Any other change, including the null uri from the one-argument
            // overload, rechecks the permission instead.
            if (uri == ProviderContract.JobSiteContract.getUri()) {
                loaderManager.restartLoader(1, null, this@WorkOrderListFragment)
            } else {
                canManageWorkOrders = userUtils.canManageWorkOrders(userId)
                addNewWorkOrder.visibility = if (canManageWorkOrders) View.VISIBLE else View.GONE
            }

        }

        override fun onChange(selfChange: Boolean) = onChange(selfChange, null)
    }

    private val userPreferenceListener = object : OnUserPreferenceChangeListener {
        override fun onUserPreferenceReinitialized() {
            OnUserPreferenceChangeListener.DefaultImpls.onUserPreferenceReinitialized(this)
        }

        override fun onUserPreferenceChanged(key: String) {
            // The isAdded check guards getString, which needs the fragment to be attached.
            if (isAdded) {
                if (key == getString(R.string.preference_workorder_display_closed_key)) {
                    // onCreateLoader reads displayClosed, so only a restarted loader picks up the
                    // new value. The checked state of the menu item is then synced with the
                    // preference.
                    loaderManager.restartLoader(1, null, this@WorkOrderListFragment)

                    if (optionsMenu != null) {
                        val displayClosedItem = optionsMenu!!.findItem(R.id.menu_workorders_display_closed)
                        displayClosedItem.isChecked = userPreferences.displayClosed
                    }
                } else if (key == getString(R.string.preference_workorder_display_all_users_key)) {
                    // Same pattern for displayAllUsers, which adds or drops the user_id clause in
                    // the query.
                    loaderManager.restartLoader(1, null, this@WorkOrderListFragment)

                    if (optionsMenu != null) {
                        val displayAllUsersItem = optionsMenu!!.findItem(R.id.menu_workorders_display_all)
                        displayAllUsersItem.isChecked = userPreferences.displayAllUsers
                    }
                }
            }

        }

    }

    enum class ViewDate { ALL_DAYS, TODAY, CHOOSE_DATE }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The saved name always comes from viewDate.name, so valueOf gets back a valid constant.
        if (savedInstanceState != null) {
            val viewDateString = savedInstanceState.getString("com.solnonia.hvat.workorder.VIEW_DATE", ViewDate.ALL_DAYS.name)
            viewDate = ViewDate.valueOf(viewDateString)
            chosenDate = LocalDate(savedInstanceState.getString("com.solnonia.hvat.workorder.CHOSEN_DATE"))
        }

        setHasOptionsMenu(true)

        // All collaborators come from appComponent and must be set here, before onCreateView and
        // onResume use them.
        contentResolver = appComponent.contentResolver
        jobSiteDbHelper = appComponent.jobSiteMapper
        syncHelper = appComponent.syncHelper
        userUtils = appComponent.userUtils
        workOrderDbHelper = appComponent.workOrderProvider

    }


    // The sync handlers only switch the empty text and refresh spinner. The list rows themselves
    // change through the loader.
    override fun onSyncStarted(syncId: Long, syncObjectType: SyncObjectType, totalItems: Int) {
        if (syncObjectType in syncObjectTypes) showLoading()
    }

    override fun onSyncFinished(syncId: Long, syncObjectType: SyncObjectType, syncResult: SyncResult, mProgressMax: Int?) {
        if (syncObjectType in syncObjectTypes) showEmpty()
        // The date label is refreshed after every finished sync, whatever its type.
        DateDisplayUtil.displayDate(selectedDateView, userPreferences, DateTime.now())
    }

    override fun onSyncCancelled(syncId: Long, syncObjectType: SyncObjectType) {
        if (syncObjectType in syncObjectTypes) showEmpty()
    }

    override fun onSyncError(syncId: Long, syncObjectType: SyncObjectType) {
        if (syncObjectType in syncObjectTypes) showEmpty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View? {

        // Retaining the instance keeps viewDate, chosenDate and the loader state across
        // configuration changes.
        retainInstance = true

        val v = inflater.inflate(R.layout.workorder_list, container, false)
        emptyTextView = v.findViewById<View>(android.R.id.empty) as TextView
        selectedDateView = v.findViewById(R.id.tvSelectedDate)

        // The adapter starts with no cursor. Rows appear only when onLoadFinished hands it the
        // first result.
        workOrderCursorAdapter = WorkOrderCursorAdapter(requireActivity(), null)
        setListAdapter(workOrderCursorAdapter)
        syncHelper.startUserSync(RequestType.FULL_SYNC, userSession)
        syncHelper.startWorkOrderSync(RequestType.INCREMENTAL_SYNC, userSession)
        val loader1 = loaderManager.getLoader<Cursor>(1)

        // If loader 1 is already running, it is restarted so a fresh query is built from the
        // current filters. Otherwise initLoader creates it or reuses an existing result.
        if (loader1 != null && loader1.isStarted) {
            loaderManager.restartLoader(1, null, this)
        } else {
            loaderManager.initLoader(1, null, this)
        }

        // This must run before the add button's visibility is set a few lines below.
        canManageWorkOrders = userUtils.canManageWorkOrders(userId)

        addNewWorkOrder = v.findViewById(R.id.workorderAddNewBtn)
        addNewWorkOrder.setOnClickListener { startAddWorkOrder() }
        addNewWorkOrder.visibility = if (canManageWorkOrders) View.VISIBLE else View.GONE

        setHasOptionsMenu(true)

        return v
    }

    override fun onResume() {
        super.onResume()
        syncHelper.startWorkOrderSync(RequestType.INCREMENTAL_SYNC, userSession)
        // Both observers share one callback, and onChange tells the two sources apart by uri. They
        // are unregistered together in onPause, which keeps registration balanced across resume
        // cycles.
        contentResolver.registerContentObserver(ProviderContract.JobSiteContract.getUri(), false, contentObserver)
        contentResolver.registerContentObserver(ProviderContract.UserTable.getUri(), false, contentObserver)
        userPreferences.addListener(userPreferenceListener)
        // The loading state is set from the sync helper's current state before the listener is
        // added, so a sync started while paused still shows as loading.
        refreshLoadingState()
        syncHelper.addListener(this)
    }

    override fun onPause() {
        super.onPause()
        contentResolver.unregisterContentObserver(contentObserver)
        userPreferences.removeListener(userPreferenceListener)
        syncHelper.removeListener(this)

        // The view date and chosen date are also stored in private shared preferences under the
        // same keys used for the instance state.
        saveViewPreferences()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        savedInstanceState.putString("com.solnonia.hvat.workorder.VIEW_DATE", viewDate.name)
        // toString gives the ISO date form, such as 2020-03-05, which the LocalDate string
        // constructor in onCreate parses back.
        savedInstanceState.putString("com.solnonia.hvat.workorder.CHOSEN_DATE", chosenDate.toString())
    }

    private fun saveViewPreferences() {
        val prefs = appContext.getSharedPreferences("com.solnonia.hvat.workorder.WORKORDER_PREFS", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        editor.putString("com.solnonia.hvat.workorder.VIEW_DATE", viewDate.name)
        editor.putString("com.solnonia.hvat.workorder.CHOSEN_DATE", chosenDate.toString())

        editor.apply()
    }


    // The menu must already contain the three date items and the others looked up here and in
    // onPrepareOptionsMenu, because findItem results are dereferenced without null checks.
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        optionsMenu = menu

        when (viewDate) {
            ViewDate.ALL_DAYS -> {
                val dateOptionItem = menu.findItem(R.id.menu_workorders_display_all_days)
                dateOptionItem.setChecked(true)
            }
            ViewDate.TODAY -> {
                val todayOptionItem = menu.findItem(R.id.menu_workorders_display_today)
                todayOptionItem.setChecked(true)
            }
            ViewDate.CHOOSE_DATE -> {
                val dateOptionItem = menu.findItem(R.id.menu_workorders_display_date)
                dateOptionItem.setChecked(true)
            }
        }

        // Applies the preference-driven checked states and the manager-only visibility right away.
        onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        // Refresh shows the spinner at once. onSyncFinished, onSyncCancelled or onSyncError resets
        // it later.
        if (id == R.id.menu_refresh) {
            showLoading()
            syncHelper.startUserSync(RequestType.FULL_SYNC, userSession)
            syncHelper.startWorkOrderSync(RequestType.INCREMENTAL_SYNC, userSession)
            return true
        }

        if (id == R.id.menu_workorders_display_all) {
            // Only the preference is flipped here. userPreferenceListener then restarts the loader
            // and updates this item's checked state.
            userPreferences.displayAllUsers = !item.isChecked
            return true
        }


        if (id == R.id.menu_workorders_display_closed) {
            userPreferences.displayClosed = !item.isChecked
            return true
        }

        // The two day filters mark their own item checked and requery directly. The chosen-date
        // item is checked only when the dialog is confirmed.
        if (id == R.id.menu_workorders_display_today) {
            item.isChecked = true
            viewDate = ViewDate.TODAY
            loaderManager.restartLoader(1, null, this)
            return true
        }

        if (id == R.id.menu_workorders_display_date) {
            showDatePickerDialog()
            return true
        }

        if (id == R.id.menu_workorders_display_all_days) {
            item.isChecked = true
            viewDate = ViewDate.ALL_DAYS
            loaderManager.restartLoader(1, null, this)
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onPrepareOptionsMenu(menu: Menu) {

            val workOrdersItem = menu.findItem(R.id.menu_workorders)
            workOrdersItem.isVisible = true

            val displayAllUserItem = menu.findItem(R.id.menu_workorders_display_all).setChecked(userPreferences.displayAllUsers)
            // Only users who can manage work orders can see the option to show other users'
            // orders.
            displayAllUserItem.isVisible = canManageWorkOrders

            val displayClosedItem = menu.findItem(R.id.menu_workorders_display_closed)
            displayClosedItem.isChecked = userPreferences.displayClosed

    }

    private fun showLoading() {
        emptyTextView.setText(R.string.workorder_loading)
        if (optionsMenu != null) {
            optionsMenu!!.findItem(R.id.menu_refresh).setActionView(R.layout.actionbar_indeterminate_progress)
        }
    }

    private fun showEmpty() {
        emptyTextView.setText(R.string.workorder_no_workorders)
        if (optionsMenu != null) {
            val refreshItem = optionsMenu!!.findItem(R.id.menu_refresh)
            refreshItem.actionView = null
        }
    }

    // Shows the loading state while a work order sync is running
    private fun refreshLoadingState() {
        if (syncHelper.isWorkOrderSyncing(userSession)) showLoading()
        else showEmpty()
    }

    private fun startAddWorkOrder() = requireActivity().startActivity(Intent(requireActivity(), AddOrEditWorkOrderActivity::class.java))

    private fun startCheckIn(workOrder: WorkOrder) =
            requireActivity().startActivity(Intent(requireActivity(), CheckInActivity::class.java).apply { putExtra("workOrderId", workOrder.id) })

    private fun startEditWorkOrder(workOrder: WorkOrder) =
            requireActivity().startActivity(Intent(requireActivity(), AddOrEditWorkOrderActivity::class.java).apply { putExtra("workOrderId", workOrder.id) })


    // Each optional clause ends in " and ", and the clause on rest_state always closes the string,
    // so it never ends with a dangling and. Placeholders are added in the same order as their
    // arguments. For example, with both preferences off and ALL_DAYS, selection is "user_id=? and
    // complete_time=0 and rest_state!=?" and the args are [userId, "DELETING"].
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {

        var selection = ""
        val selectionArgList = ArrayList<String>()

        // Limit the list of work orders displayed
        if (!userPreferences.displayAllUsers) {
            selection += "user_id=? and "
            selectionArgList.add(userId.toString())
        }

        // Optionally listAll closed work orders
        if (!userPreferences.displayClosed) {
            selection += "complete_time=0 and "
        }

        // Only display work orders for current log
        if (viewDate != ViewDate.ALL_DAYS) {

            // The range comes from the driver daily for the chosen day or for today, so its bounds
            // follow that daily's start and end times rather than calendar midnight.
            val driverDaily: IDriverDaily = if (viewDate == ViewDate.CHOOSE_DATE) {
                hosAlgorithm.getDriverDaily(chosenDate)
            } else {
                hosAlgorithm.getDriverDaily(LocalDate.now())
            }
            val startTime = driverDaily.startTime
            val endTime = driverDaily.endTime

            // The range is half-open: an order that starts exactly at endTime falls on the next
            // day.
            selection += "requested_start_time>=? and requested_start_time<? and "
            selectionArgList.add(startTime.millis.toString())
            selectionArgList.add(endTime.millis.toString())
        }

        // Don't show objects that are marked for deletion
        selection += "rest_state!=?"
        selectionArgList.add(RestState.DELETING.name)

        val stringArgsArray = selectionArgList.toTypedArray()

        return when (id) {

            // Results are sorted with the latest requested start time first. Any loader id other
            // than 1 throws.
            1 -> CursorLoader(activity!!,
                    ProviderContract.WorkOrderContract.getUri(),
                    null,
                    selection,
                    stringArgsArray,
                    "requested_start_time DESC")
            else -> throw IllegalArgumentException("No loader found for Id: $id")
        }
    }


    // Drops the adapter's reference to the old cursor so that it is not used after the loader
    // releases it.
    override fun onLoaderReset(loader: Loader<Cursor>) = workOrderCursorAdapter.changeCursor(null)

    private fun setChosenDate(year: Int, month: Int, day: Int) {
        // Calendar.set changes only the year, month and day. The time of day stays at the current
        // time, and the date is then taken in the default time zone.
        val calendar = Calendar.getInstance()
        // The month is 0-based here, as DatePicker reports it, so March comes in as 2.
        calendar.set(year, month, day)
        viewDate = ViewDate.CHOOSE_DATE
        chosenDate = LocalDate(calendar.time)
    }

    private fun applyDatePickerSelection() {
        val year = datePicker.year
        val month = datePicker.month
        setChosenDate(year, month, datePicker.dayOfMonth)

        if (optionsMenu != null) {
            val dateOptionItem = optionsMenu!!.findItem(R.id.menu_workorders_display_date)
            dateOptionItem.setChecked(true)
        }

        // The loader is restarted only after setChosenDate has set both viewDate and chosenDate,
        // so onCreateLoader reads the new day.
        loaderManager.restartLoader(1, null, this@WorkOrderListFragment)
    }

    private fun showDatePickerDialog() {
        dateTimeDialog = Dialog(activity!!)
        dateTimeDialog.setContentView(R.layout.date_picker)

        datePicker = dateTimeDialog.findViewById(R.id.datePicker2)

        if (chosenDate.isAfter(LocalDate(0))) {
            // Joda months are 1-based and the picker's are 0-based: a chosenDate of 5 March gives
            // monthOfYear 3 and sets the picker to month 2.
            datePicker.updateDate(chosenDate.year, chosenDate.monthOfYear - 1, chosenDate.dayOfMonth)
        }

        val displayDateBtn = dateTimeDialog.findViewById<Button>(R.id.displayDateBtn)
        val setCancelBtn = dateTimeDialog.findViewById<Button>(R.id.cancelDateBtn)
        displayDateBtn.setOnClickListener {
            applyDatePickerSelection()
            dateTimeDialog.dismiss()
        }

        setCancelBtn.setOnClickListener {
            // Cancel button clicked
            dateTimeDialog.dismiss()
        }

        dateTimeDialog.show()
    }

    // Binds each cursor row to a work order and its job site, and wires per-row buttons that
    // capture the work order.
    private inner class WorkOrderCursorAdapter internal constructor(context: Context, c: Cursor?) : CursorAdapter(context, c, 0) {
        private val inflater: LayoutInflater
        private val rowBackgrounds: IntArray

        init {
            this.inflater = LayoutInflater.from(context)
            // NOT_STARTED rows alternate these two backgrounds by cursor position. Position 0 uses
            // the even-row drawable and position 1 uses the odd-row drawable.
            this.rowBackgrounds = intArrayOf(R.drawable.list_view_even_row, R.drawable.list_view_odd_row)
        }

        override fun bindView(row: View, context: Context, cursor: Cursor) {

            // Rows are recycled, so the holder cached in the view tag is created only once per
            // inflated row.
            var holder = row.tag as ViewHolder?

            if (holder == null) {
                holder = ViewHolder(row)
                row.tag = holder
            }

            val workOrder = workOrderDbHelper.cursorToWorkOrder(cursor)

            val unassigned = workOrder.userServerId == null
            val isCurrentUser = workOrder.userServerId == userPreferences.userServerId

            holder.descView.text = workOrder.description
            // Every work order must reference an existing job site, because the result is
            // dereferenced with !!.
            val jobSite = jobSiteDbHelper.findById(workOrder.jobSiteId)!! as JobSite
            holder.jobSiteNameView.text = jobSite.name
            holder.jobSiteNoteView.text = jobSite.note

            val city = jobSite.city.trim()

            val state = jobSite.state.trim()

            val postalCode = jobSite.postalCode.trim()

            // With city "Austin", state "TX" and postal code "78701", this shows "Austin TX,
            // 78701". The parts are trimmed first, so stray spaces don't show.
            holder.cityStateView.text = String.format("%s %s, %s", city, state, postalCode)

            val street: String
            // A blank street field falls back to the job site's full address.
            if (jobSite.street.isNotBlank()) {
                street = jobSite.street
            } else {
                street = jobSite.fullAddress
            }
            holder.streetView.text = street

            when (workOrder.status) {
                WorkOrder.WorkOrderStatus.NEW -> row.setBackgroundResource(R.drawable.list_view_green)
                WorkOrder.WorkOrderStatus.IN_PROGRESS -> row.setBackgroundResource(R.drawable.list_view_red)
                WorkOrder.WorkOrderStatus.CLOSED -> row.setBackgroundResource(R.drawable.list_view_blue)
                WorkOrder.WorkOrderStatus.NOT_STARTED -> row.setBackgroundResource(rowBackgrounds[cursor.position % 2])
            }

            // The listeners are reassigned on every bind, so a recycled row always acts on the
            // work order it currently shows.
            holder.deleteButton.setOnClickListener {
                DeleteWorkOrderDialog.newInstance(workOrder).show(requireFragmentManager(), "ConfirmWorkOrderDelete")
            }

            holder.checkInButton.setOnClickListener {
                markCompleteIfToday(workOrder)
                startCheckIn(workOrder)
            }

            holder.editButton.setOnClickListener {
                markCompleteIfToday(workOrder)
                startEditWorkOrder(workOrder)
            }

            holder.navigateButton.setOnClickListener {

                markCompleteIfToday(workOrder)

                // First tries a navigation intent addressed by full address. If no app handles it,
                // it falls back to a web maps view by latitude and longitude. If that also fails,
                // a toast is shown and nothing is started.
                var mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + jobSite.fullAddress))

                if (mapIntent.resolveActivity(requireActivity().packageManager) == null) {
                    val mapsUrl = String.format("http://maps.google.com/maps?daddr=%s,%s", jobSite.latitude, jobSite.longitude)
                    mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl))
                    if (mapIntent.resolveActivity(requireActivity().packageManager) == null) {
                        val context = requireActivity()
                        Toast.makeText(context, "No navigation applications found.", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }

                requireActivity().startActivity(mapIntent)
            }

            // Hidden buttons take no space when the user cannot manage work orders.
            holder.deleteButton.visibility = if (canManageWorkOrders) View.VISIBLE else View.GONE
            holder.editButton.visibility = if (canManageWorkOrders) View.VISIBLE else View.GONE

            // Check-in needs an open order assigned to the current user, matched by server id.
            // Edit only needs the order to be open.
            holder.checkInButton.isEnabled = !workOrder.isClosed && !unassigned && isCurrentUser
            holder.editButton.isEnabled = !workOrder.isClosed
        }

        /**
         * Runs before check-in, edit and navigate. Only new orders assigned to userId get a view
         * timestamp and are marked DIRTY. Unassigned, non-new or other users' orders are left
         * alone.
         */
        private fun markCompleteIfToday(order: WorkOrder) {

            if (order.userServerId == null) return
            if (!order.isNew) return
            if (order.userServerId != userId) return

            // The write is posted so the click handler returns first; the order is reloaded by
            // id so the update applies to the stored copy, not the row's snapshot.
            Handler().post {
                // The reloaded order must still exist, because findById is dereferenced with !!.
                val order = workOrderDbHelper.findById(order.id)!! as WorkOrder
                val currentTimestamp = DateTime.now()
                order.viewTimeStamp = currentTimestamp
                order.restState = RestState.DIRTY
                workOrderDbHelper.update2(order)
            }

        }

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            return inflater.inflate(R.layout.workorder_list_row, parent, false)
        }

        /**
         * Looks up the row's child views once, so bindView doesn't repeat the findViewById calls
         * on every bind.
         */
        private inner class ViewHolder internal constructor(row: View) {

            val streetView: TextView
            val cityStateView: TextView
            val jobSiteNameView: TextView
            val jobSiteNoteView: TextView
            val descView: TextView
            val checkInButton: View
            val editButton: View
            val navigateButton: View
            val deleteButton: View

            init {
                streetView = row.findViewById(R.id.workorderStreetAddress)
                cityStateView = row.findViewById(R.id.workorderCityState)
                jobSiteNameView = row.findViewById(R.id.workOrderJobSiteName)
                jobSiteNoteView = row.findViewById(R.id.workOrderJobSiteNote)
                descView = row.findViewById(R.id.workOrderDescTv)
                checkInButton = row.findViewById(R.id.workorderActionCheckInBtn)
                editButton = row.findViewById(R.id.workorderActionEditBtn)
                navigateButton = row.findViewById(R.id.workorderActionNavigateBtn)
                deleteButton = row.findViewById(R.id.workorderActionDeleteBtn)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Asks for confirmation before a work order is deleted. The order travels as a serialized
    // argument, so it is still there when the dialog is recreated.
    class DeleteWorkOrderDialog:  BaseDialogFragment() {

        private lateinit var syncHelper: SyncHelper

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            syncHelper = appComponent.syncHelper
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

            // Throws when the dialog was built without arguments, which happens only if
            // newInstance was bypassed.
            val args = arguments ?: throw IllegalArgumentException("Arguments required")

            return AlertDialog.Builder(activity)
                    .setTitle("Work Order Not Complete")
                    .setMessage("Are you sure you want to delete this work order?")
                    .setPositiveButton("OK") { dialog, _ ->
                        val workOrder = args.getSerializable("workOrder") as WorkOrder
                        markWorkOrderDeleting(workOrder)
                        dialog.dismiss()
                    }
                    .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                    .create()
        }

        /**
         * The order is only marked DELETING and saved. The list query excludes that state, and the
         * following incremental sync sends the change.
         */
        private fun markWorkOrderDeleting(workOrder: WorkOrder) {
            workOrder.restState = RestState.DELETING
            appComponent.workOrderProvider.update2(workOrder)
            syncHelper.startWorkOrderSync(RequestType.INCREMENTAL_SYNC, userSession)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        companion object {

            /**
             * The only way the dialog gets the "workOrder" argument that onCreateDialog reads.
             */
            fun newInstance(workOrder: WorkOrder): DeleteWorkOrderDialog {
                val args = Bundle()
                args.putSerializable("workOrder", workOrder)
                val fragment = DeleteWorkOrderDialog()
                fragment.arguments = args
                return fragment
            }

        }


    }

    companion object {

        /**
         * Attaches an empty arguments bundle. The fragment reads no arguments.
         */
        fun newInstance(): WorkOrderListFragment {
            val args = Bundle()
            val fragment = WorkOrderListFragment()
            fragment.arguments = args
            return fragment
        }

    }
}
