/*
 * Shows a driver's DVIR form history as an expandable list, with one group row per form and one
 * child row per entry in its dvirPointList, plus a spinner that narrows the groups to a single
 * equipment name. History loads are requested from the injected presenter in four cases: when the
 * options menu is created, when the refresh item is picked, when either observed provider URI
 * changes, and when a connectivity broadcast arrives that does not report lost connectivity. The
 * presenter answers through onRefresh, onResults, onComplete and onError. The observer and
 * receiver exist only between onResume and onPause. The latest results and the spinner selection
 * live in fields that both the inner adapter and the spinner read.
 */
package com.solnonia.drivertraq.dvir

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.solnonia.vtlib.R
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.model.impl.DvirPoint
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.extensions.ItemSelectedListener

import javax.inject.Inject

import org.joda.time.DateTime

/**
 * @see DvirFormHistoryVM
 */
class DvirHistoryFragment : BaseFragment(), DvirContract.View {

    // Presenter
    @Inject
    lateinit var presenter: DvirHistoryContract.DateSelectionListener

    // UI
    private lateinit var emptyTextView: TextView
    private lateinit var expandableList: ExpandableListView
    private lateinit var dvirHistoryExpandableAdapter: DvirHistoryExpandableAdapter
    private lateinit var equipmentNameSpinner: Spinner

    // Data
    private var dvirFormHistoryVMList: List<DvirFormHistoryVM> = ArrayList()
    /**
     * Last equipment name picked in the spinner, or null before any pick. Because the instance is
     * retained, it survives view recreation.
     */
    private var selectedEquipmentName: String? = null

    // Constants
    private val instanceStateKey = "LIST_VIEW_INSTANCE_STATE"
    /**
     * Label of the first spinner entry. filterByEquipment treats it as "no filter", and onResults
     * compares against it too.
     */
    private val allEquipmentLabel = "All Equipment"

    // Options Menu
    private var optionsMenu: Menu? = null

    /**
     * Reload the history when the observed provider data changes.
     */
    private val contentObserver = object: ContentObserver(Handler()) {
        // The when block compares the URI by equality against both provider URIs, so notifications
        // for any other URI are ignored.
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            when (uri) {
                ProviderContract.DriverDailyContract.getUri(), ProviderContract.DvirFormTable.getUri() -> presenter.loadDvirHistory(userSession, DateTime.now())
            }
        }

        // A notification that carries no URI is forwarded as a DriverDailyContract change, so it
        // also reloads the history.
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, ProviderContract.DriverDailyContract.getUri())
        }
    }

    /**
     * Handle network change events
     */
    private val connectivityReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The extra defaults to false, so a broadcast without it counts as connected and
            // reloads. Only an explicit no-connectivity flag skips the reload.
            if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                presenter.loadDvirHistory(userSession, DateTime.now())
            }
        }
    }

    /**
     * Builds the DVIR subcomponent with this fragment as its view and injects presenter. Since
     * presenter is lateinit, any call made before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun injectComponent(applicationComponent: AppComponent) {
        applicationComponent
                .dvirComponentBuilder
                .dvir(this)
                .build()
                .inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps dvirFormHistoryVMList and selectedEquipmentName across
        // configuration changes. onCreateView uses them to rebuild the adapter and spinner before
        // new results arrive.
        retainInstance = true
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_dvir_history, container, false)
        emptyTextView = v.findViewById(android.R.id.empty)

        expandableList = v.findViewById(R.id.list)
        expandableList.dividerHeight = 2
        expandableList.setGroupIndicator(null) // remove default arrow
        // With emptyView set, the list shows emptyTextView whenever the adapter has no groups.
        // That view is where onRefresh, onComplete and onError write their messages.
        expandableList.emptyView = emptyTextView

        // Set adapter
        dvirHistoryExpandableAdapter = DvirHistoryExpandableAdapter(requireContext(), this.dvirFormHistoryVMList)
        // Re-applies a selection retained from an earlier view. On first creation the name is
        // null, so filterByEquipment returns without changing anything.
        dvirHistoryExpandableAdapter.filterByEquipment(selectedEquipmentName)
        expandableList.setAdapter(dvirHistoryExpandableAdapter)

        // Restore view state
        if (savedInstanceState != null) {
            // Restores the list's saved state, such as which groups were expanded.
            expandableList.onRestoreInstanceState(savedInstanceState.getParcelable(instanceStateKey))
        }

        // The spinner is populated again once results have been received
        equipmentNameSpinner = v.findViewById(R.id.equipmentNameSpinner)
        // Fills the spinner from the retained list. With no results yet, it holds only the All
        // Equipment entry.
        populateEquipmentSpinner()

        return v
    }

    override fun onResume() {
        super.onResume()
        // Both URIs share one observer. Because notifyForDescendants is false, only changes
        // notified for exactly these URIs arrive.
        appContext.contentResolver.registerContentObserver(ProviderContract.DriverDailyContract.getUri(), false, contentObserver)
        appContext.contentResolver.registerContentObserver(ProviderContract.DvirFormTable.getUri(), false, contentObserver)
        appContext.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registrations in onResume, so each resume/pause cycle adds and removes
        // the observer and receiver once.
        appContext.contentResolver.unregisterContentObserver(contentObserver)
        appContext.unregisterReceiver(connectivityReceiver)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        optionsMenu = menu
        // Nothing is inflated here, so the menu must already contain both items that
        // onPrepareOptionsMenu looks up. Every creation of the menu also requests a fresh load.
        presenter.loadDvirHistory(userSession, DateTime.now())
        onPrepareOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the general refresh item and shows this screen's own refresh item, which
        // onOptionsItemSelected handles.
        menu.findItem(R.id.menu_refresh).isVisible = false
        menu.findItem(R.id.menu_dvir_history_refresh).isVisible = true
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_dvir_history_refresh -> {
                presenter.loadDvirHistory(userSession, DateTime.now())
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the list's own state under instanceStateKey so onCreateView can restore it after
        // recreation.
        outState.putParcelable(instanceStateKey, expandableList.onSaveInstanceState())
    }

    override fun onRefresh() {
        emptyTextView.setText(R.string.dvir_history_retrieve_progress_message)
        // While a load runs, the refresh item shows an indeterminate progress view. optionsMenu is
        // null before onCreateOptionsMenu, and in that case only the empty text changes.
        optionsMenu?.findItem(R.id.menu_dvir_history_refresh)?.setActionView(R.layout.actionbar_indeterminate_progress)
    }

    override fun onComplete() {
        emptyTextView.setText(R.string.dvir_history_empty_list)
        // Clearing the action view brings back the plain refresh item, and the empty text switches
        // from progress to the no-history message.
        optionsMenu?.findItem(R.id.menu_dvir_history_refresh)?.actionView = null
    }

    override fun onResults(dvirFormHistoryVMList: List<DvirFormHistoryVM>) {

        this.dvirFormHistoryVMList = dvirFormHistoryVMList
        // updateItems replaces both the shown list and the full list without notifying the list
        // view.
        dvirHistoryExpandableAdapter.updateItems(dvirFormHistoryVMList)

        // Populate spinner and set the previously selected equipment name
        populateEquipmentSpinner()
        // The list view is notified here only when no specific equipment name is selected, because
        // then the unfiltered list set by updateItems is what should be shown.
        if (selectedEquipmentName == null || allEquipmentLabel == selectedEquipmentName) {
            dvirHistoryExpandableAdapter.notifyDataSetChanged()
        }

    }

    override fun onError(errorMessage: String) {
        // An empty message keeps whatever text the empty view already shows.
        if (!TextUtils.isEmpty(errorMessage)) {
            emptyTextView.text = errorMessage
        }
    }

    /**
     * Rebuilds the spinner from the current results: one entry per non-null equipmentName, in
     * result order and not deduplicated, after a leading All Equipment entry. For example, forms
     * named T1, null, T2, T1 give [All Equipment, T1, T2, T1], and a previous selection of T2 is
     * restored at index 2.
     */
    private fun populateEquipmentSpinner() {

        // The ArrayAdapter needs a context, so nothing is built while the fragment is detached
        // from its activity.
        if (activity == null) return

        // Include Equipment Names in spinner
        val equipmentNames: MutableList<String> = this.dvirFormHistoryVMList
                .asSequence()
                .map { it.equipmentName }
                .filterNotNull().toMutableList()

        // Add an "All Equipment" entry
        equipmentNames.add(0, allEquipmentLabel)

        // Copy the names to the adapter and include list in spinner.
        val adapter = ArrayAdapter<String>(requireContext(),
                R.layout.lesspadding_spinner_item, equipmentNames)

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        equipmentNameSpinner.adapter = adapter
        // A new listener is attached on every rebuild. It captures this call's equipmentNames, so
        // positions map to the same list the adapter was built from.
        equipmentNameSpinner.onItemSelectedListener = object: ItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                selectedEquipmentName = equipmentNames[position]
                // Picking All Equipment restores the full list. Any other entry keeps only the
                // forms whose equipmentName equals it.
                dvirHistoryExpandableAdapter.filterByEquipment(selectedEquipmentName)
            }
        }

        /**
         * Preserve the user's previously selected spinner item, if possible.
         * If it's not in the list, then select the first item which defaults to all equipment.
         */
        val selIdx = equipmentNames.indexOf(selectedEquipmentName).coerceAtLeast(0)
        // indexOf returns -1 when the previous name is absent or null; the first entry is
        // selected in that case.
        equipmentNameSpinner.setSelection(selIdx, true)
    }

    /**
     * Groups are forms and children are each form's dvirPointList entries. allItems holds the full
     * list and items the subset being shown, and every group and child lookup goes through items.
     */
    private inner class DvirHistoryExpandableAdapter(
            context: Context,
            list: List<DvirFormHistoryVM>?): BaseExpandableListAdapter() {

        /**
         * Both fields start as the same list. filterByEquipment reassigns items to a filtered
         * list, while allItems stays the source it is filtered from.
         */
        private var items = list
        private var allItems = items // Maintain a static copy of all items
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        // general overrides
        override fun getChild(groupPosition: Int, childPosition: Int): Any = getChildItem(groupPosition, childPosition)
        override fun getGroup(groupPosition: Int): Any = getGroupItem(groupPosition)

        /**
         * Replace list items without any filtering
         */
        fun updateItems(list: List<DvirFormHistoryVM>) {
            // Callers must notify the view themselves, because this method does not.
            items = list
            allItems = items
        }

        /**
         * Limit the displayed list by the given equipment name and refresh adapter listview
         */
        fun filterByEquipment(equipmentName: String?) {
            // A null or empty name leaves the current items untouched and skips the notify.
            if (TextUtils.isEmpty(equipmentName)) return
            // Each filter builds a new list from allItems. Switching from one name to another
            // therefore starts from the full list rather than narrowing an already filtered one.
            items = if (allEquipmentLabel == equipmentName) allItems else allItems?.filter { equipmentName == it.equipmentName }
            notifyDataSetChanged()
        }

        /**
         * Get the group item at the specified position.
         */
        fun getGroupItem(groupPosition: Int): DvirFormHistoryVM = items!![groupPosition]

        /**
         * Throws if items is null. The fragment only ever supplies non-null lists, and filtering a
         * non-null allItems also yields a non-null list.
         */
        override fun getGroupCount(): Int = items?.size!!

        /**
         * Group ids are just positions, so the same id can name a different form after the list is
         * filtered or replaced.
         */
        override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: GroupHolder

            // View is being created
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_row_dvir_history, parent, false)

                holder = GroupHolder(view)
                view.tag = holder

                // We are recyling a view
            } else {
                view = convertView
                // A recycled group view already carries the GroupHolder stored when it was
                // inflated, so the findViewById lookups are not repeated.
                holder = convertView.tag as GroupHolder
            }

            // Indicate to user if a dvir history has children (meaning it may be defective)
            // If it does have children, change the background of the row to red, otherwise green.
            if (getChildrenCount(groupPosition) > 0) {
                view.setBackgroundResource(R.drawable.list_view_red)
            } else {
                // Doesn't have defects.
                view.setBackgroundResource(R.color.time_remaining_material_green)
            }

            return bindGroupRow(view, holder, groupPosition, isExpanded, getGroupItem(groupPosition))
        }

        private fun bindGroupRow(view: View, holder: GroupHolder, groupPosition: Int, isExpanded: Boolean, item: DvirFormHistoryVM): View {

            val childCount = getChildrenCount(groupPosition)

            // Set indicator icon (if expanded or not) and hide if no children available
            holder.groupIndicator.setImageResource(if (isExpanded) R.drawable.ic_minus_grey600_18dp else R.drawable.ic_plus_grey600_18dp)
            // INVISIBLE rather than GONE keeps the indicator's space, so rows with and without
            // children stay aligned.
            holder.groupIndicator.visibility = if (childCount > 0) View.VISIBLE else View.INVISIBLE

            holder.equipmentNameTv.text = item.equipmentName
            holder.inspectionTypeTv.text = item.inspectionType
            holder.inspectorTv.text = item.inspector
            // The Joda pattern gives a two-digit month and day and a four-digit year, separated by
            // slashes.
            holder.dateInspectedTv.text = item.dateInspected.toString("MM/dd/yyyy")

            return view
        }

        /**
         * Get the child item at the specified position within a group item.
         */
        fun getChildItem(groupPosition: Int, childPosition: Int): DvirPoint {
            // Child positions index straight into the form's dvirPointList, so an out-of-range
            // position throws.
            return getGroupItem(groupPosition).dvirPointList[childPosition]
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            // The child count is the point list's size. It also decides the group's red or green
            // background and whether its indicator is visible.
            return getGroupItem(groupPosition).dvirPointList.count()
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            // serverId is used as the child id, so two points updated at the same instant share
            // an id.
            return getChildItem(groupPosition, childPosition).serverId
        }

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ChildHolder

            if (convertView == null) {
                view = inflater.inflate(R.layout.list_row_dvir_history_child, parent, false)
                holder = ChildHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ChildHolder
            }

            return bindChildRow(view, holder, childPosition, getChildItem(groupPosition, childPosition))
        }

        private fun bindChildRow(view: View, holder: ChildHolder, position: Int, point: DvirPoint): View {

            val status: DvirPoint.RepairedStatus? = point.getRepairedStatus()
            // A point with no repaired status gets a null label, so its status text shows empty.
            val repairStatusLabel: String? = status?.getLabel(appContext)

            // The header layout is visible only on the first child of each group, so it appears
            // once per expanded form.
            holder.childHeaderLayout.visibility = if (position == 0) View.VISIBLE else View.GONE
            holder.dvirPointNameTv.text = point.getName()
            holder.repairStatusTv.text = repairStatusLabel
            holder.repairCommentTv.text = point.getRepairComment()

            // Managed alternating colors
            if (position % 2 == 0) {
                // Even positions (0, 2, 4) use the even-row drawable. Position 3, for instance,
                // gets the odd-row one.
                view.setBackgroundResource(R.drawable.list_view_even_row)
            } else {
                view.setBackgroundResource(R.drawable.list_view_odd_row)
            }

            return view
        }

        override fun hasStableIds(): Boolean = false

        /**
         * Point rows are display only and are never selectable.
         */
        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

        /**
         * Caches the group row's views. It is stored in the row's tag when the row is inflated.
         */
        private inner class GroupHolder(row: View) {
            val equipmentNameTv: TextView = row.findViewById(R.id.equipmentNameTv)
            val inspectionTypeTv: TextView = row.findViewById(R.id.inspectionTypeTv)
            val inspectorTv: TextView = row.findViewById(R.id.inspectorTv)
            val dateInspectedTv: TextView = row.findViewById(R.id.dateInspectedTv)
            val groupIndicator: ImageView = row.findViewById(R.id.groupIndicator)
        }

        /**
         * Caches the child row's views. It is stored in the row's tag at inflation, the same way
         * as GroupHolder.
         */
        private inner class ChildHolder(row: View) {
            val childHeaderLayout: LinearLayout = row.findViewById(R.id.childHeaderLL)
            val dvirPointNameTv: TextView = row.findViewById(R.id.dvirPointNameTv)
            val repairStatusTv: TextView = row.findViewById(R.id.repairStatusTv)
            val repairCommentTv: TextView = row.findViewById(R.id.repairCommentTv)
        }

    }

    companion object {

        /**
         * Creates the fragment with no arguments. Its data arrives later through injection and
         * presenter callbacks.
         */
        fun newInstance(): DvirHistoryFragment {
            return DvirHistoryFragment()
        }

    }

}
