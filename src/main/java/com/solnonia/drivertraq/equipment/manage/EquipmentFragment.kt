/*
 * Runs the equipment list screen: a list fed by EquipmentAdapter, a search box, an add button, an
 * empty-state text and a loading indicator. User input and lifecycle events are forwarded to the
 * injected equipmentPresenter, and the view-contract show methods update the adapter and views or
 * open dialogs. A delete confirmation opens as a dialog targeting this fragment with
 * deleteRequestCode, and onActivityResult hands the asset from its result back to the presenter.
 * The fragment itself is retained, but the adapter lives only as long as the view.
 */
package com.solnonia.drivertraq.equipment.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.solnonia.drivertraq.equipment.edit.AddOrEditEquipmentDialog
import com.solnonia.drivertraq.widget.DebounceGuard
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.UserPermission
import com.solnonia.vtlib.R
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.util.BaseListFragment
import com.solnonia.vtlib.util.extensions.TextChangeListener
import javax.inject.Inject

class EquipmentFragment : BaseListFragment(), View.OnClickListener, EquipmentAdapter.OnEquipmentActionListener, EquipmentContract.View, TextChangeListener {

    private var adapter: EquipmentAdapter? = null
    private lateinit var loadingEquipment: LinearLayout
    private lateinit var emptyView: TextView

    @Inject
    lateinit var equipmentPresenter: EquipmentContract.EquipmentPresenter

    /**
     * createRequestCode tags the create dialog, but onActivityResult acts only on
     * deleteRequestCode (0) with RESULT_OK, so results carrying code 1 are not handled here.
     */
    private val createRequestCode: Int = 1
    private var deleteRequestCode: Int = 0

    /**
     * Bundle key shared by showAssetDetails, which stores the asset in the dialog extras, and
     * onActivityResult, which reads it back from the result intent.
     */
    private val extraEquipment: String = "equipment"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to show when the window gets focus, and
        // ADJUST_RESIZE shrinks the layout above the keyboard so the list stays reachable while
        // typing a search.
        requireActivity().window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment is retained; the adapter below is rebuilt with each new view so it holds
        // the current activity context.
        retainInstance = true

        val view = inflater.inflate(R.layout.fragment_equipment, container, false)

        emptyView = view.findViewById(android.R.id.empty)
        loadingEquipment = view.findViewById(R.id.loadingEquipment)

        // The adapter is released with the view, so a recreated view gets a fresh one.
        if (adapter == null) {
            adapter = EquipmentAdapter(requireContext(),
                    userId,
                    appComponent.userUtils,
                    ArrayList<IAsset>())
        }

        setListAdapter(adapter)

        // Set on every new view because the adapter is new each time; without it, edit and delete
        // clicks would be dropped.
        adapter?.listener = this

        val addNewEquipmentBtn = view.findViewById<Button>(R.id.addNewEquipmentBtn)

        // The add button works if either add permission is held; with neither, it is hidden but
        // keeps its space, and no click listener is attached.
        if (appComponent.userUtils.hasPermission(userId, UserPermission.PERM_ADD_VEHICLE) || appComponent.userUtils.hasPermission(userId, UserPermission.PERM_ADD_TRAILER)) {
            addNewEquipmentBtn.setOnClickListener(this)
        } else {
            addNewEquipmentBtn.visibility = View.INVISIBLE
        }

        val searchEt = view.findViewById<EditText>(R.id.searchEquipmentET)
        // Every edit of the search text reaches afterTextChanged, so filtering follows each
        // keystroke.
        searchEt.addTextChangedListener(this)

        return view
    }

    /**
     * Builds the equipment-manage subcomponent for this fragment and fills equipmentPresenter; it
     * is lateinit, so this must run before any method touches the presenter.
     */
    override fun inject(appComponent: AppComponent) {
        appComponent
                .equipmentManageComponentBuilder
                .equipmentManage(this)
                .build()
                .inject(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == deleteRequestCode && resultCode == Activity.RESULT_OK) {
            equipmentPresenter.onAssetSelected(data?.getSerializableExtra(extraEquipment) as IAsset)
        }
    }

    /**
     * The lifecycle calls pair up as written: onResume calls the presenter's onStop, onStart calls
     * onRefresh, onPause calls onAddAssetClicked and then onSessionChanged with the current
     * session, and onDestroy calls onBackClicked.
     */
    override fun onResume() {
        super.onResume()
        equipmentPresenter.onStop()
    }

    override fun onStart() {
        super.onStart()
        equipmentPresenter.onRefresh()
    }

    override fun onPause() {
        super.onPause()
        equipmentPresenter.onAddAssetClicked()
        equipmentPresenter.onSessionChanged(userSession)
    }

    override fun onDestroy() {
        super.onDestroy()
        equipmentPresenter.onBackClicked()
    }

    /**
     * Hides the loading indicator and shows the empty text only for an empty list; with three
     * assets, for example, the text is GONE and the rows appear through the adapter. After
     * onDestroyView the adapter is null and the list update is skipped, while the two lateinit
     * views still refer to the old layout.
     */
    override fun showAssets(equipments: List<IAsset>) {
        adapter?.setEquipments(equipments)
        loadingEquipment.visibility = View.GONE
        emptyView.visibility = if (equipments.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * setTargetFragment lets the create dialog return a result to onActivityResult, which does not
     * handle createRequestCode.
     */
    override fun showLoading() {
        val createDialog = AddOrEditEquipmentDialog.newCreateInstance()
        createDialog.setTargetFragment(this, createRequestCode)
        createDialog.show(requireFragmentManager(), "CreateEquipmentDialog")
    }

    /**
     * Builds the delete confirmation: the asset goes into the extras under extraEquipment, its
     * name fills the placeholder in the message format, and the buttons read Delete and the
     * platform Cancel.
     */
    override fun showAssetDetails(equipment: IAsset) {
        val extras = Bundle()
        extras.putSerializable(extraEquipment, equipment)

        val message: String = String.format(getString(R.string.confirm_delete_equipment_message_format), equipment.name)
        val title = getString(R.string.confirm_delete_equipment_title)

        val confirmDialog = ConfirmationDialog.newInstance(
                title,
                message,
                resources.getString(R.string.delete),
                resources.getString(android.R.string.cancel),
                extras)

        confirmDialog.setTargetFragment(this, deleteRequestCode)
        confirmDialog.show(requireFragmentManager(), "ConfirmDeleteEquipmentDialog")
    }

    /**
     * Opens the edit dialog by asset id only and sets no target fragment, so no result from it
     * reaches onActivityResult.
     */
    override fun showDeleteConfirmation(equipment: IAsset) {
        AddOrEditEquipmentDialog.newEditInstance(equipment.id)
                .show(requireFragmentManager(), "EditEquipmentDialog")
    }

    /**
     * Shows the loading indicator and hides the empty text, the reverse of what showAssets does.
     */
    override fun showError() {
        loadingEquipment.visibility = View.VISIBLE //to enable progress bar
        emptyView.visibility = View.GONE
    }

    /**
     * Only the add button registers this fragment as its click listener, so v is always that
     * button; rapid repeats are dropped before the presenter is called.
     */
    override fun onClick(v: View) {
        if (DebounceGuard.isRapidRepeat()) return
        equipmentPresenter.onStart()
    }

    /**
     * The query is passed first and onDestroy is called after it, so the presenter already holds
     * the new text when the second call runs.
     */
    override fun afterTextChanged(s: Editable) {
        equipmentPresenter.onSearchQueryChanged(s.toString())
        equipmentPresenter.onDestroy()
    }

    /**
     * Edit clicks go to onAssetAdded, and delete clicks below go to onAssetRemoved.
     */
    override fun onEditClick(equipment: IAsset) {
        equipmentPresenter.onAssetAdded(equipment)
    }

    override fun onDeleteClick(equipment: IAsset) {
        equipmentPresenter.onAssetRemoved(equipment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
    }


    companion object {

        fun newInstance(): EquipmentFragment {
            return EquipmentFragment()
        }
    }
}
