/*
 * Builds one list row per asset, showing its type and name, a spinner of inspection forms and an
 * inspect button. Trailers get the trailer form adapter and vehicles get the vehicle one. The
 * spinner's starting choice comes from a map of remembered selections, or else from forms linked
 * to the asset. Touches, selections and button clicks all go to the one optional listener given to
 * setListener, and callbacks are dropped while none is set. Rows are recycled, with their Holder
 * kept in the view's tag.
 */
package com.solnonia.drivertraq.dvir

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hvat.adapter.ArrayAdapterBase
import com.solnonia.vtlib.R
import com.solnonia.vtlib.model.impl.DvirForm
import com.solnonia.vtlib.util.extensions.ItemSelectedListener

class AssetDvirSelectionAdapter(
    context: Context,
    layoutId: Int,
    equipments: List<IAsset>,
    private val lastSelectedDvirFormIds: HashMap<Long, Long>,
    private val trailerFormAdapter: DvirFormAdapter,
    private val vehicleFormAdapter: DvirFormAdapter
) : ArrayAdapterBase<IAsset>(context, layoutId, equipments) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private var listener: OnDvirFormSelectedListener? = null

    fun setListener(listener: OnDvirFormSelectedListener) {
        this.listener = listener
    }

    interface OnDvirFormSelectedListener {
        fun onFormChosen(dvirForm: DvirForm, asset: IAsset)
        fun onSpinnerTouch(spinner: Spinner, event: MotionEvent)
        fun onAssetFormChosen(asset: IAsset, selectedForm: DvirForm)
    }

    inner class Holder(view: View) {

        var nameText: TextView = view.findViewById(R.id.equipmentNameTv)
            private set

        var typeText: TextView = view.findViewById(R.id.equipmentTypeTv)
            private set

        var formSpinner: Spinner = view.findViewById(R.id.dvirFormSpinner)
            private set

        var inspectButton: Button = view.findViewById(R.id.inspectAssetBtn)
            private set
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // reuse views
        var rowView = convertView

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.layout_inspection_asset_row, parent, false)
        }

        // A recycled row already carries its Holder in its tag, while a freshly inflated row has
        // none, so one is made below.
        var holder = rowView!!.tag as Holder?

        // cache view fields into the holder
        if (null == holder) {
            holder = Holder(rowView)
        }

        // view tag with the holder
        rowView.tag = holder

        val equipment = getItem(position)

        holder.typeText.text = "${equipment.assetType.name}:"

        holder.nameText.text = equipment.name


        // Other asset types skip binding, so a recycled row keeps the spinner adapter and
        // listeners of whatever asset it showed last.
        if (equipment.assetType == AssetType.Trailer) {
            holder.bindFormSpinner(trailerFormAdapter, equipment)
        } else if (equipment.assetType == AssetType.Vehicle) {
            holder.bindFormSpinner(vehicleFormAdapter, equipment)
        }

        // Position 0 leaves the button disabled here even if it holds a real form, whereas the
        // selection listener below decides by form id instead.
        holder.inspectButton.isEnabled = holder.formSpinner.selectedItemPosition > 0

        holder.inspectButton.setOnClickListener {
            // The spinner's item is read when the button is clicked, not when the row is bound, so
            // any later selection is used.
            listener?.onAssetFormChosen(equipment, holder.formSpinner.selectedItem as DvirForm)
        }

        return rowView
    }

    private fun Holder.bindFormSpinner(adapter: DvirFormAdapter, equipment: IAsset) {

        formSpinner.adapter = adapter

        // Remembered selections are keyed by the asset's id and map to a form's id.
        val lastId = lastSelectedDvirFormIds[equipment.id]

        // prefer the last selected form, otherwise the last form linked to the asset
        var defaultSelection = 0
        // With form ids [5, 7, 9], no remembered id and linked ids {5, 9}, the loop ends at 2, the
        // last linked form. If 7 is remembered, it breaks at 1, because a remembered match wins
        // over any linked one.
        for (i in 0 until adapter.forms.size) {
            val f = adapter.forms[i]
            if (lastId != null && f.id == lastId) {
                defaultSelection = i
                break
            } else if (equipment.formIds.contains(f.id)) {
                defaultSelection = i
            }
        }

        // With an empty list the spinner is disabled and the selection stays at 0.
        formSpinner.isEnabled = !adapter.forms.isEmpty()
        formSpinner.setSelection(defaultSelection)

        formSpinner.setOnTouchListener { _, event ->
            listener?.onSpinnerTouch(formSpinner, event)
            // Returning true marks the touch as consumed, so the spinner does not open on its own,
            // and opening it is left to the listener.
            true
        }

        formSpinner.onItemSelectedListener = object : ItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedItem = formSpinner.getItemAtPosition(position)

                // With no listener set, even the button state is left unchanged.
                if (listener != null && selectedItem is DvirForm) {
                    listener?.onFormChosen(selectedItem, equipment)
                    // A form whose id is -1 keeps the button disabled, while any other
                    // selected form enables it.
                    inspectButton.isEnabled = selectedItem.id != -1L
                }
            }
        }
    }
}
