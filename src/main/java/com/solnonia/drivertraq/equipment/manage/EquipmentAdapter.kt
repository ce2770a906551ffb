/*
 * Binds a list of IAsset records to list rows showing name, licence plate, vin and asset type,
 * with edit and delete buttons shown according to the user's permissions. The four permission
 * flags are read once at construction, so a permission change takes effect only in a new adapter.
 * setEquipments replaces the whole list and triggers a redraw, and getView then rebinds each
 * visible row through a ViewHolder cached in the row's tag. A button click reaches whatever
 * listener is set at click time, together with the asset bound to that row.
 */
package com.solnonia.drivertraq.equipment.manage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.solnonia.drivertraq.widget.DebounceGuard
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hos.model.impl.UserPermission
import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.UserUtils

/**
 * Positions passed to getEquipment, getItem, getItemId and getView must lie in 0 until the list
 * size, because each one indexes the list directly.
 */
class EquipmentAdapter(context: Context, userId: Long, userUtils: UserUtils, private var equipments: List<IAsset>) : BaseAdapter() {
    private val inflater: LayoutInflater
    private val canEditVehicle: Boolean = userUtils.hasPermission(userId, UserPermission.PERM_EDIT_VEHICLE)
    private val canEditTrailer: Boolean = userUtils.hasPermission(userId, UserPermission.PERM_EDIT_TRAILER)
    private val canDeleteVehicle: Boolean = userUtils.hasPermission(userId, UserPermission.PERM_DELETE_VEHICLE)
    private val canDeleteTrailer: Boolean = userUtils.hasPermission(userId, UserPermission.PERM_DELETE_TRAILER)
    /**
     * Read when a button is clicked, not when the row is bound, so setting or clearing it later
     * still affects rows already on screen; while it is null, clicks do nothing.
     */
    var listener: OnEquipmentActionListener? = null

    init {
        inflater = LayoutInflater.from(context)
    }

    /**
     * The new list replaces the old one rather than being merged, and notifyDataSetChanged makes
     * the list view call getCount and getView again.
     */
    fun setEquipments(equipments: List<IAsset>) {
        this.equipments = equipments
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return equipments.size
    }

    fun getEquipment(position: Int): IAsset {
        return equipments[position]
    }

    override fun getItem(position: Int): Any {
        return getEquipment(position)
    }

    override fun getItemId(position: Int): Long {
        // Row ids come from the asset id.
        return equipments[position].id
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val equipment = getEquipment(position)

        var rowView = convertView
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.equipment_list_row, parent, false)
        }
        // A recycled row already carries its holder in its tag, so findViewById runs only for
        // freshly inflated rows; storing the tag again changes nothing for recycled rows.
        val holder = (rowView.tag ?: ViewHolder(rowView)) as ViewHolder
        rowView.tag = holder

        holder.nameTv.text = equipment.name
        holder.licensePlateTv.text = equipment.licensePlate
        val vinText: String
        // A single leading "-" is dropped from the vin before it is shown in the VIN field;
        // any further dashes stay.
        if (equipment.vin.startsWith("-")) {
            vinText = equipment.vin.substring(1)
        } else {
            vinText = equipment.vin
        }
        holder.vinTv.text = vinText
        holder.typeTv.text = equipment.assetType.name

        // && binds tighter than ||, so this reads (Trailer and canEditTrailer) or (Vehicle and
        // canEditVehicle), and an asset of any other type gets no edit button. The listener is set
        // again on every bind because a recycled row must report the asset now at this position,
        // not the one it showed before.
        if (equipment.assetType == AssetType.Trailer && canEditTrailer || equipment.assetType == AssetType.Vehicle && canEditVehicle) {
            holder.editBtn.visibility = View.VISIBLE
            holder.editBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (DebounceGuard.isRapidRepeat()) return

                    if (listener != null) {
                        listener!!.onEditClick(equipment)
                    }
                }
            })
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift between rows with and without the button.
            holder.editBtn.visibility = View.INVISIBLE
        }

        // Same rule as the edit button but using the delete permissions: a trailer needs
        // canDeleteTrailer and a vehicle needs canDeleteVehicle.
        if (equipment.assetType == AssetType.Trailer && canDeleteTrailer || equipment.assetType == AssetType.Vehicle && canDeleteVehicle) {
            holder.deleteBtn.visibility = View.VISIBLE
            holder.deleteBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (DebounceGuard.isRapidRepeat()) return

                    if (listener != null) {
                        listener!!.onDeleteClick(equipment)
                    }
                }
            })
        } else {
            holder.deleteBtn.visibility = View.INVISIBLE
        }

        // Backgrounds alternate by position, with position 0 using the even drawable; setting it
        // on every bind overrides whatever background a recycled row had.
        if (position % 2 == 0) {
            rowView.setBackgroundResource(R.drawable.list_view_even_row)
        } else {
            rowView.setBackgroundResource(R.drawable.list_view_odd_row)
        }

        return rowView
    }

    /**
     * Both callbacks receive the asset that was bound when the row was last drawn, and fire only
     * after the debounce check lets the click through.
     */
    interface OnEquipmentActionListener {
        fun onEditClick(equipment: IAsset)
        fun onDeleteClick(equipment: IAsset)
    }

    /**
     * Looks up the six child views once per inflated row; the ids must exist in
     * equipment_list_row.
     */
    private class ViewHolder(row: View) {
        val nameTv: TextView
        val typeTv: TextView
        val licensePlateTv: TextView
        val vinTv: TextView
        val editBtn: View
        val deleteBtn: View

        init {
            nameTv = row.findViewById(R.id.equipmentNameTv)
            typeTv = row.findViewById(R.id.equipmentTypeTv)
            licensePlateTv = row.findViewById(R.id.licensePlateTv)
            vinTv = row.findViewById(R.id.vinTv)
            editBtn = row.findViewById(R.id.editEquipmentBtn)
            deleteBtn = row.findViewById(R.id.deleteEquipmentBtn)
        }
    }
}
