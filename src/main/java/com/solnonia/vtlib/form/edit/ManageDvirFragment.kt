/*
 * Lets the user edit the structure of one DVIR: its forms, each form's areas and each area's
 * points. The DVIR is chosen by the id in the fragment arguments. A background task flattens the
 * cached DVIR into one list of area rows, adding a placeholder row for any form without areas.
 * That list fills the groups of an expandable list, and each group's children are the area's
 * points. Row buttons open text-entry or confirmation dialogs aimed at this fragment; their
 * results come back through onActivityResult, which picks a helper by request code that writes the
 * change, saves the DVIR, pushes a fresh copy into the cache and reloads the list, while at most
 * one group is kept open and its position is restored after recreation.
 */
package com.solnonia.vtlib.form.edit

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ExpandableListView.OnGroupCollapseListener
import android.widget.ExpandableListView.OnGroupExpandListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.dialogs.InputTextDialog
import com.solnonia.vtlib.form.model.DvirPointType
import com.solnonia.vtlib.form.perform.DvirCache
import com.solnonia.vtlib.model.impl.DvirArea
import com.solnonia.vtlib.model.impl.DvirForm
import com.solnonia.vtlib.model.impl.DvirPoint
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.DvirManager

/**
 * Registered as a cache listener only between onResume and onPause; while registered, any cache
 * change rebinds the adapter.
 */
class ManageDvirFragment : BaseFragment(), OnGroupCollapseListener, OnGroupExpandListener,
    DvirCache.CacheListener {
    /**
     * Rebuilds the adapter over the current dvirAreas list; the rows themselves only change when a
     * LoadDvirsTask finishes.
     */
    override fun onCacheChanged() {
        bindAdapter()
    }

    private lateinit var expandableList: ExpandableListView

    private lateinit var expandableAdapter: DvirAreaAdapter

    /**
     * Row source for the adapter. Each new adapter gets this same list instance, and LoadDvirsTask
     * refills it in place, so it must not be swapped for another list.
     */
    private val dvirAreas = ArrayList<DvirArea>()

    /**
     * Position of the one open group, or -1 when none is open; saved across recreation and
     * reapplied after each load.
     */
    private var expandedPosition = -1

    /**
     * Set only from the arguments in onCreate; newInstance is the shown way to supply it.
     */
    private var dvirId: Long = 0

    private lateinit var dvirUtil: DvirManager
    private lateinit var dvirCache: DvirCache

    /**
     * Latest background load; starting a newer load cancels it so an older result cannot overwrite
     * a newer one.
     */
    private var loadTask: LoadDvirsTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dvirUtil = appComponent.dvirManager

        // A fragment with no arguments throws here; if arguments exist but lack the key, getLong
        // yields 0.
        if (arguments != null) {
            dvirId = arguments!!.getLong(DVIR_ID)
        } else {
            throw Exception("Missing DVIR_ID arg")
        }
        // The cache is fetched per DVIR id; every findForm, findArea and findPoint below goes
        // through it.
        dvirCache = DvirCache.getInstance(dvirId, appComponent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val root = inflater.inflate(R.layout.manage_dvir_fragment, container, false)

        expandableList = root.findViewById(R.id.expandableList)
        val addFormButton = root.findViewById<Button>(R.id.addDvirForm)
        // The DVIR id rides in the dialog bundle so the ADD_FORM result can carry it back to
        // addForm, which rejects -1.
        addFormButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putLong(DVIR_ID, dvirId)
            showEntryDialog("Add DVIR Form", "Enter name here", "", ADD_FORM, bundle)
        }

        // Starts the first load while the view is being built. onPostExecute runs later on the
        // main thread, after onViewCreated has restored expandedPosition, so the restored group
        // can be reopened.
        loadDvirs()

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key means no group was open, because onSaveInstanceState writes it only for
        // values other than -1.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CURRENT_POSITION)) {
                expandedPosition = savedInstanceState.getInt(CURRENT_POSITION)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Listener, adapter and data are set up on every resume, so changes made while paused are
        // picked up.
        dvirCache.addListener(this)
        bindAdapter()
        loadDvirs()
    }

    override fun onPause() {
        super.onPause()
        // Stops cache callbacks while the fragment is not in the foreground, so the list is not
        // rebound then.
        dvirCache.removeListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (expandedPosition != -1) {
            outState.putInt(CURRENT_POSITION, expandedPosition)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reads the DVIR again from the manager and swaps it into the cache so the cache matches what
     * was just written; the list is reloaded even when the manager returns null.
     */
    private fun refreshDvir() {
        val dvir = dvirUtil.getDvir(dvirId)

        if (dvir != null) {
            dvirCache.replaceDvir(dvir)
        }

        loadDvirs()
    }

    /**
     * Reloads the DVIR from the manager and saves it back, doing nothing for an unknown id. Each
     * edit helper calls this before refreshDvir.
     */
    private fun saveDvir() {
        dvirUtil.getDvir(dvirId)?.let { dvirUtil.saveDvir(it) }
    }

    /**
     * A new adapter is made each time, but over the shared dvirAreas list, and the group listeners
     * are attached again with it.
     */
    private fun bindAdapter() {
        expandableAdapter = DvirAreaAdapter(dvirAreas)
        expandableList.setAdapter(expandableAdapter)
        expandableList.setOnGroupExpandListener(this)
        expandableList.setOnGroupCollapseListener(this)
    }

    private fun loadDvirs() {
        // Cancelling an AsyncTask keeps its onPostExecute from running, so only the newest load
        // fills the list.
        if (loadTask != null) {
            loadTask!!.cancel(true)
        }

        loadTask = LoadDvirsTask()
        loadTask!!.execute()
    }

    /**
     * Keeps at most one group open. Example: with group 2 open, expanding 5 sets expandedPosition
     * to 5 first and then collapses 2. The collapse callback sees 2 != 5 and leaves the value
     * alone; doing the two steps in the other order would let onGroupCollapse reset it to -1.
     */
    override fun onGroupExpand(groupPosition: Int) {
        if (groupPosition == expandedPosition) return

        val tmpExpanded = expandedPosition
        expandedPosition = groupPosition
        expandableList.collapseGroup(tmpExpanded)
    }

    /**
     * Only collapsing the tracked group clears the position; the collapse triggered from
     * onGroupExpand leaves the new value in place.
     */
    override fun onGroupCollapse(groupPosition: Int) {
        if (groupPosition == expandedPosition) {
            expandedPosition = -1
        }
    }

    /**
     * inputType doubles as the target request code, so the entered text reaches onActivityResult
     * under the same constant, e.g. ADD_AREA is 2.
     */
    private fun showEntryDialog(title: String, hint: String, initialText: String, inputType: Int, extras: Bundle) {
        val fr = InputTextDialog.newInstance(title, hint, initialText, 30, extras)

        fr.setTargetFragment(this, inputType)
        fr.show(requireFragmentManager(), null)
    }

    /**
     * dialogType becomes the request code that selects a DELETE_ branch in onActivityResult;
     * params holds the id to delete.
     */
    private fun showConfirmDialog(title: String, message: String, dialogType: Int, params: Bundle) {
        val fr = ConfirmationDialog.newInstance(title, message, getString(android.R.string.yes), getString(android.R.string.no), params)
        fr.setTargetFragment(this, dialogType)
        fr.show(requireFragmentManager(), null)
    }

    /**
     * Any result other than RESULT_OK changes nothing, for example a dismissed dialog. Each branch
     * reads the entered text and the id placed in the dialog bundle from the result intent's
     * extras. A missing id reads as -1, which every helper rejects with false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            ADD_FORM -> {
                val newText = data!!.getStringExtra(InputTextDialog.resultTextKey)!!
                val args = data.extras!!

                val dvirId = args.getLong(DVIR_ID, -1L)
                addForm(newText, dvirId)
            }

            ADD_AREA -> {
                val newAreaName = data!!.getStringExtra(InputTextDialog.resultTextKey)!!
                val extraBundle = data.extras!!
                val dvirFormId = extraBundle.getLong(DVIR_FORM_ID, -1L)

                addArea(newAreaName, dvirFormId)
            }

            ADD_POINT -> {
                val newPointName = data!!.getStringExtra(InputTextDialog.resultTextKey)!!
                val extraBundle = data.extras!!
                val dvirAreaId = extraBundle.getLong(DVIR_AREA_ID, -1L)

                addPoint(newPointName, dvirAreaId)
            }

            DELETE_FORM -> {
                val extraBundle = data!!.extras!!
                val dvirFormId = extraBundle.getLong(DVIR_FORM_ID, -1L)

                deleteForm(dvirFormId)
            }

            DELETE_AREA -> {
                val extras = data!!.extras!!
                val dvirAreaId = extras.getLong(DVIR_AREA_ID, -1L)

                deleteArea(dvirAreaId)
            }

            DELETE_POINT -> {
                val extras = data!!.extras!!
                val dvirPointId = extras.getLong(DVIR_POINT_ID, -1L)

                deletePoint(dvirPointId)
            }

            // Rename branches also read the old value so the helper can skip a rename to the same
            // name.
            EDIT_FORM -> {
                val newFormName = data!!.getStringExtra(InputTextDialog.resultTextKey)!!
                val formName = data.getStringExtra(InputTextDialog.oldValueKey)!!
                val extras = data.extras!!
                val dvirFormId = extras.getLong(DVIR_FORM_ID, -1L)

                renameForm(formName, newFormName, dvirFormId)
            }

            EDIT_AREA -> {
                val newAreaName = data!!.getStringExtra(InputTextDialog.resultTextKey)!!
                val areaName = data.getStringExtra(InputTextDialog.oldValueKey)!!
                val extras = data.extras!!
                val dvirAreaId = extras.getLong(DVIR_AREA_ID, -1L)

                renameArea(areaName, newAreaName, dvirAreaId)
            }

            EDIT_POINT -> {
                val newPointName = data!!.getStringExtra(InputTextDialog.resultTextKey)!!
                val pointName = data.getStringExtra(InputTextDialog.oldValueKey)!!
                val extras = data.extras!!
                val dvirPointId = extras.getLong(DVIR_POINT_ID, -1L)

                renamePoint(pointName, newPointName, dvirPointId)
            }
        }
    }

    /**
     * Rejects blank names and names already used by an area of the same form, checked in the
     * database. The new area goes last: a form with 3 areas gives index 4. The form must be in the
     * cache, or the !! throws.
     */
    private fun addArea(name: String, formId: Long): Boolean {
        if (name.isBlank() || formId == -1L) return false

        if (null != dvirUtil.getDvirAreaDbHelper().findByName(formId, name)) {
            showError("Area name already exist in this Form")
            return false
        }

        val form = dvirCache.findForm(formId)!!

        val index = 1 + form.areas.size
        val area = DvirArea()
        area.dvirFormId = formId
        area.index = index
        area.name = name
        // The area is written straight to the database; saveDvir and refreshDvir then resave the
        // DVIR and reload it into the cache and the list.
        dvirUtil.getDvirAreaDbHelper().insert(area)

        saveDvir()
        refreshDvir()
        return true
    }

    /**
     * Returns false with no write when the name is blank, unchanged or already used in the same
     * form. If the area is not in the cache, nothing is renamed, but the DVIR is still saved and
     * reloaded and true is returned.
     */
    private fun renameArea(oldName: String, newName: String, areaId: Long): Boolean {
        if (newName.isBlank() || areaId == -1L) return false

        if (oldName == newName) return false

        val area = dvirCache.findArea(areaId)
        if (area != null) {
            if (null != dvirUtil.getDvirAreaDbHelper().findByName(area.dvirFormId, newName)) {
                showError("Area name already exist in this Form")
                return false
            }

            area.name = newName
            dvirUtil.getDvirAreaDbHelper().update(area)
        }

        saveDvir()
        refreshDvir()
        return true
    }

    /**
     * Deletes by id with no further checks; the confirmation dialog comes before this call.
     */
    private fun deleteArea(areaId: Long): Boolean {
        if (areaId == -1L) return false

        dvirUtil.getDvirAreaDbHelper().delete(areaId)

        saveDvir()
        refreshDvir()
        return true
    }

    /**
     * Add new DVIR Form
     *
     * @param formName name of the dvir form
     * @return true if success, false otherwise
     */
    private fun addForm(formName: String?, dvirId: Long): Boolean {
        // TextUtils.isEmpty rejects only null or empty names, and form names get no uniqueness
        // check.
        if (TextUtils.isEmpty(formName) || dvirId == -1L) return false

        val form = DvirForm()
        form.name = formName!!

        // Unlike areas and points, a new form is added to the cached DVIR object and the whole
        // DVIR is passed to saveDvir rather than to a database helper. The cache must hold a DVIR,
        // or the !! throws.
        val dvir = dvirCache.getDvir()!!
        dvir.dvirForms.add(form)

        val dvirUtil = dvirUtil
        dvirUtil.saveDvir(dvir)

        refreshDvir()

        return true
    }

    /**
     * Renames a DVIR Form
     *
     * @param currentName name of the dvir form
     * @return true if success, false otherwise
     */
    private fun renameForm(currentName: String, newName: String, formId: Long): Boolean {
        if (TextUtils.isEmpty(newName) || formId == -1L) return false

        if (currentName == newName) return false

        // Form names get no duplicate check. A form missing from the cache is skipped, yet the
        // method still saves, reloads and returns true.
        val form = dvirCache.findForm(formId)
        if (form != null) {
            form.name = newName
            dvirUtil.getDvirFormDbHelper().update(form)
        }

        saveDvir()
        refreshDvir()
        return true
    }

    private fun deleteForm(formId: Long): Boolean {
        if (formId == -1L) return false

        // The form is not removed here; its rest state is set to DELETING and written with update,
        // and the reload then shows whatever the manager returns.
        val form = dvirCache.findForm(formId)
        if (form != null) {
            form.restState = RestState.DELETING
            dvirUtil.getDvirFormDbHelper().update(form)
        }

        saveDvir()
        refreshDvir()
        return true
    }

    /**
     * Follows the same rules as addArea one level down. Duplicate names are checked within the
     * area, and a new point goes after the existing ones, e.g. index 3 after 2 points. New points
     * always get the TRISTATE type.
     */
    private fun addPoint(name: String, areaId: Long): Boolean {
        if (TextUtils.isEmpty(name) || areaId == -1L) return false

        if (null != dvirUtil.getDvirPointDbHelper().findByName(areaId, name)) {
            showError("Point name already exist in Area")
            return false
        }

        val area = dvirCache.findArea(areaId)!!

        val index = 1 + area.dvirPoints.size
        val point = DvirPoint()
        point.dvirAreaId = areaId
        point.index = index
        point.name = name
        point.type = DvirPointType.TRISTATE
        dvirUtil.getDvirPointDbHelper().insert(point)

        saveDvir()
        refreshDvir()

        return true
    }

    /**
     * Mirrors renameArea: an unchanged, empty or duplicate name returns false, and a point missing
     * from the cache still leads to a save, a reload and true.
     */
    private fun renamePoint(oldName: String, newName: String, pointId: Long): Boolean {
        if (TextUtils.isEmpty(newName) || pointId == -1L) return false

        if (oldName == newName) return false

        val point = dvirCache.findPoint(pointId)
        if (point != null) {
            if (null != dvirUtil.getDvirPointDbHelper().findByName(point.dvirAreaId, newName)) {
                showError("Point name already exist in Area")
                return false
            }

            point.name = newName
            dvirUtil.getDvirPointDbHelper().update(point)
        }

        saveDvir()
        refreshDvir()

        return true
    }

    /**
     * Deletes the point row by id, then resaves and reloads.
     */
    private fun deletePoint(pointId: Long): Boolean {
        if (pointId == -1L) return false

        dvirUtil.getDvirPointDbHelper().delete(pointId)

        saveDvir()
        refreshDvir()
        return true
    }

    private fun showError(message: String) {
        ErrorDialogFragment.newInstance(message).show(requireFragmentManager(), "ManageDvirFragment")
    }

    /**
     * Groups are the flattened area rows from LoadDvirsTask, and children are each area's points.
     * A placeholder row has no points, so its group has no children.
     */
    private inner class DvirAreaAdapter(private val areas: List<DvirArea>) : BaseExpandableListAdapter() {

        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            return getPoint(groupPosition, childPosition)
        }

        override fun getGroup(groupPosition: Int): Any {
            return getArea(groupPosition)
        }

        override fun getGroupCount(): Int {
            return areas.size
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return areas[groupPosition].dvirPoints.size
        }

        fun getArea(groupPosition: Int): DvirArea {
            return areas[groupPosition]
        }

        fun getPoint(groupPosition: Int, childPosition: Int): DvirPoint {
            return getArea(groupPosition).dvirPoints[childPosition]
        }

        override fun getGroupId(groupPosition: Int): Long {
            // Rows are keyed by id, which is the id stored in every action bundle;
            // placeholder rows all share -1, so ids are not stable.
            return areas[groupPosition].id
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return getPoint(groupPosition, childPosition).id
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        /**
         * Rows are recycled through the holder kept in the view tag. Every click listener is set
         * again on each call, because a reused row would otherwise act on the area it showed
         * before.
         */
        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val dvirArea = getArea(groupPosition)
            // The form must be in the cache; the !! further down throws for an area whose form is
            // missing.
            val dvirForm = dvirCache.findForm(dvirArea.dvirFormId)

            // The form header shows only on the first row of each form, which works because a
            // form's rows sit next to each other. Example: rows [A(f1), B(f1), placeholder(f2)]
            // show the header at positions 0 and 2.
            val isFirstArea = groupPosition <= 0 || dvirArea.dvirFormId != getArea(groupPosition - 1).dvirFormId

            val holder: DvirAreaViewHolder
            if (view == null) {
                view = layoutInflater.inflate(R.layout.manage_dvir_area_list_row, null)

                holder = DvirAreaViewHolder(view)
                view!!.tag = holder
            } else {
                holder = view.tag as DvirAreaViewHolder
            }

            holder.formNameText.text = dvirForm!!.name
            holder.formNameWrapper.visibility = if (isFirstArea) View.VISIBLE else View.GONE

            // For a placeholder row the form has no areas, so the no-area legend shows and the
            // area section with its buttons is hidden.
            holder.noAreaLegend.visibility = if (dvirForm.areas.isEmpty()) View.VISIBLE else View.GONE
            holder.groupIndicator.setImageResource(if (isExpanded) R.drawable.ic_minus_white_24dp else R.drawable.ic_plus_white_24dp)

            holder.areaNameText.text = dvirArea.name
            holder.noPointLegend.visibility = if (dvirArea.dvirPoints.isEmpty()) View.VISIBLE else View.GONE
            holder.areaWrapper.visibility = if (dvirForm.areas.isEmpty()) View.GONE else View.VISIBLE

            holder.addAreaButton.setOnClickListener {
                val extras = Bundle()
                extras.putLong(DVIR_FORM_ID, dvirArea.dvirFormId)

                showEntryDialog("Add DVIR Area to " + dvirForm.name, "Enter name here", "", ADD_AREA, extras)
            }

            holder.addPointButton.setOnClickListener {
                val extras = Bundle()
                // The area's id is sent as its id, and addPoint, deleteArea and renameArea
                // look the area up by that value.
                extras.putLong(DVIR_AREA_ID, dvirArea.id)

                showEntryDialog("Add DVIR Point to " + dvirArea.name, "Enter name here", "", ADD_POINT, extras)
            }

            holder.deleteAreaButton.setOnClickListener {
                val extras = Bundle()
                extras.putLong(DVIR_AREA_ID, dvirArea.id)

                val message = "Are you sure to delete \"" + dvirArea.name + "\"?"
                showConfirmDialog("Delete DVIR Area", message, DELETE_AREA, extras)
            }

            holder.deleteFormButton.setOnClickListener {
                val extras = Bundle()
                extras.putLong(DVIR_FORM_ID, dvirForm.id)

                val message = "Are you sure to delete \"" + dvirForm.name + "\"?"
                showConfirmDialog("Delete DVIR Form", message, DELETE_FORM, extras)
            }

            holder.editAreaButton.setOnClickListener {
                val extras = Bundle()
                extras.putLong(DVIR_AREA_ID, dvirArea.id)

                val message = "Edit " + dvirArea.name
                showEntryDialog(message, "Enter new name here", dvirArea.name, EDIT_AREA, extras)
            }

            holder.editFormButton.setOnClickListener {
                val extras = Bundle()
                extras.putLong(DVIR_FORM_ID, dvirForm.id)

                val message = "Edit " + dvirForm.name
                showEntryDialog(message, "Enter new name here", dvirForm.name, EDIT_FORM, extras)
            }

            return view
        }

        /**
         * Uses the same recycling as getGroupView; the delete and edit listeners are rebound to
         * the point now shown.
         */
        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val divrPoint = getPoint(groupPosition, childPosition)

            val holder: DvirPointViewHolder
            if (view == null) {
                view = layoutInflater.inflate(R.layout.manage_divr_point_list_row, null)

                holder = DvirPointViewHolder(view)
                view!!.tag = holder
            } else {
                holder = view.tag as DvirPointViewHolder
            }

            holder.pointNameText.text = divrPoint.name
            holder.deletePointButton.setOnClickListener {
                val extras = Bundle()
                extras.putLong(DVIR_POINT_ID, divrPoint.id)

                val message = "Are you sure to delete \"" + divrPoint.name + "\"?"
                showConfirmDialog("Delete DVIR Point", message, DELETE_POINT, extras)
            }

            holder.editPointButton.setOnClickListener {
                val extras = Bundle()
                extras.putLong(DVIR_POINT_ID, divrPoint.id)

                val message = "Edit " + divrPoint.name
                showEntryDialog(message, "Enter new name here", divrPoint.name, EDIT_POINT, extras)
            }
            // Alternates row colours by child position: 0 and 2 use grey300, 1 and 3 use odd_row.
            if (childPosition % 2 == 0) {
                view!!.setBackgroundColor(ContextCompat.getColor(appContext, R.color.grey300))
            } else {
                view!!.setBackgroundColor(ContextCompat.getColor(appContext, R.color.odd_row))
            }

            return view
        }

        /**
         * Children are not selectable; all actions go through the row buttons.
         */
        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return false
        }
    }

    private inner class DvirPointViewHolder internal constructor(row: View) {
        val pointNameText: TextView = row.findViewById(R.id.dvirPointName)
        val deletePointButton: Button = row.findViewById(R.id.deleteDvirPoint)
        val editPointButton: Button = row.findViewById(R.id.editDvirPoint)
    }

    private inner class DvirAreaViewHolder internal constructor(row: View) {
        val areaNameText: TextView = row.findViewById(R.id.dvirAreaName)
        val addAreaButton: Button = row.findViewById(R.id.addDvirArea)
        val addPointButton: Button = row.findViewById(R.id.addDvirPoint)
        val deleteAreaButton: Button = row.findViewById(R.id.deleteDvirArea)
        val editAreaButton: Button = row.findViewById(R.id.editDvirArea)
        val deleteFormButton: Button = row.findViewById(R.id.deleteDvirForm)
        val editFormButton: Button = row.findViewById(R.id.editDvirForm)
        val formNameText: TextView = row.findViewById(R.id.dvirFormName)
        val areaWrapper: LinearLayout = row.findViewById(R.id.dvirAreaWrapper)
        val formNameWrapper: LinearLayout = row.findViewById(R.id.dvirFormNameWrapper)
        val groupIndicator: ImageView = row.findViewById(R.id.groupIndicator)
        val noPointLegend: TextView = row.findViewById(R.id.noDvirPointLegend)
        val noAreaLegend: TextView = row.findViewById(R.id.noDvirAreaLegend)
    }

    /**
     * Builds the flat row list from the cached forms off the main thread and publishes it on the
     * main thread.
     */
    private inner class LoadDvirsTask : AsyncTask<Void, Void, List<DvirArea>>() {

        override fun doInBackground(vararg params: Void): List<DvirArea> {
            val areaList = ArrayList<DvirArea>()

            // Areas are appended form by form in the order getForms returns, which keeps each
            // form's rows together as getGroupView expects.
            for (form in dvirCache.getForms()) {
                if (form.areas.isEmpty()) {
                    // A form without areas still gets one placeholder row so it is listed
                    val area = DvirArea()
                    area.id = -1L
                    area.dvirFormId = form.id

                    areaList.add(area)
                } else {
                    areaList.addAll(form.areas)
                }
            }

            return areaList
        }

        override fun onPostExecute(result: List<DvirArea>) {
            super.onPostExecute(result)
            // Refills the shared list in place, so the current adapter, which holds the same list,
            // sees the new rows.
            dvirAreas.clear()
            dvirAreas.addAll(result)

            expandableAdapter.notifyDataSetChanged()

            // Reopens the remembered group only if it still exists. Example: expandedPosition 4
            // with 3 rows is skipped, but the value is kept.
            if (expandedPosition < dvirAreas.size && expandedPosition != -1) {
                expandableList.expandGroup(expandedPosition, true)
            }
        }
    }

    companion object {

        /**
         * Request codes for the dialogs, numbered 1 to 9 in order (ADD_FORM 1, ADD_AREA 2,
         * ADD_POINT 3, DELETE_FORM 4, up to EDIT_POINT 9). They must stay distinct because
         * onActivityResult tells results apart by them.
         */
        private val ADD_FORM = 1

        private val ADD_AREA = ADD_FORM + 1
        private val ADD_POINT = ADD_AREA + 1

        private val DELETE_FORM = ADD_POINT + 1
        private val DELETE_AREA = DELETE_FORM + 1
        private val DELETE_POINT = DELETE_AREA + 1

        private val EDIT_FORM = DELETE_POINT + 1
        private val EDIT_AREA = EDIT_FORM + 1
        private val EDIT_POINT = EDIT_AREA + 1

        /**
         * Bundle keys: CURRENT_POSITION is for saved state, and the rest name the ids carried in
         * the arguments and dialog bundles.
         */
        private val CURRENT_POSITION = "CURRENT_POSITION"
        private val DVIR_ID = "dvirId"
        private val DVIR_FORM_ID = "dvirFormId"
        private val DVIR_AREA_ID = "dvirAreaId"
        private val DVIR_POINT_ID = "dvirPointId"

        /**
         * Writes the DVIR id into the arguments that onCreate requires.
         */
        fun newInstance(dvirId: Long): ManageDvirFragment {
            val args = Bundle()
            args.putLong(DVIR_ID, dvirId)

            val fragment = ManageDvirFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
