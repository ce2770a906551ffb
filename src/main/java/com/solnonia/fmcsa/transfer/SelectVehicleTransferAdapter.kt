/*
 * Backs the vehicle picker list with one checkbox row per name. Check states live in
 * checkedStates, which runs parallel to vehicleNames. All selection logic sits in each row's
 * checkbox click listener. Every click ends by notifying selectionListener so the host can update
 * its confirm button.
 */
package com.solnonia.fmcsa.transfer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.solnonia.vtlib.R

class SelectVehicleTransferAdapter(
        private val context: Context, private val vehicleNames: Array<String>) : BaseAdapter() {

    var selectionListener: SelectionListener? = null

    /**
     * Starts all false. The private setter keeps this array reference fixed, so callers change
     * states only through setCheckedAt.
     */
    var checkedStates: Array<Boolean> = Array(vehicleNames.size) { false }
        private set

    /**
     * Position must be within 0 until getCount.
     */
    fun setCheckedAt(checked: Boolean, position: Int) {
        checkedStates[position] = checked
    }

    /**
     * Tapping anywhere on the row clicks the checkbox, so row taps and box taps run the same
     * listener.
     */
    class RowClickListener(val holder: ViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            holder.checkBox.performClick()
        }
    }

    override fun getCount() = vehicleNames.size

    /**
     * Returns the checked state rather than the name.
     */
    override fun getItem(position: Int): Boolean = checkedStates[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView ?: inflateLayout()
        val viewHolder: ViewHolder

        // Recycled rows already carry their ViewHolder in the tag, so the views are looked up only
        // once.
        if (view.tag == null) {
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else viewHolder = view.tag as ViewHolder

        viewHolder.nameView.text = vehicleNames[position]
        viewHolder.checkBox.isChecked = checkedStates[position]

        // Reattached on every bind because a recycled view may now show a different position.
        viewHolder.checkBox.setOnClickListener {

            // With more than one entry, the first one toggles all entries and
            // is kept checked only while every other entry is checked.
            when {
                (vehicleNames.size > 1 && position == 0) -> {
                    // Example: three rows that are all unchecked; tapping row 0 sets rows 0, 1 and
                    // 2 to true.
                    val selectedChecked = !checkedStates[position]
                    for (i in 0 until vehicleNames.size) setCheckedAt(selectedChecked, i)
                    this.notifyDataSetChanged()
                }
                else -> {
                    // Flips this row, then writes the stored state back to the box so it matches.
                    if (checkedStates[position]) setCheckedAt(checked = false, position = position)
                    else setCheckedAt(checked = true, position = position)
                    viewHolder.checkBox.isChecked = checkedStates[position]
                    if (vehicleNames.size > 1) {
                        var allChecked = true
                        // Example: states [false, true, true] after tapping row 2 set row 0 to
                        // true.
                        for(i in 1 until vehicleNames.size) if (!checkedStates[i]) allChecked = false
                        setCheckedAt(allChecked, 0)
                        // Redraws the rows so row 0's box shows its recomputed state.
                        this.notifyDataSetChanged()
                    }
                }
            }

            selectionListener?.onSelectionChanged()
        }
        view.setOnClickListener(RowClickListener(viewHolder))
        return view
    }

    private fun inflateLayout(): View =
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_select_vehicle_transfer, null)

    // Returns true if at least one entry is checked.
    fun allChecked() = checkedStates.contains(true)

    /**
     * Caches the two row views so each bind skips findViewById.
     */
    inner class ViewHolder(row: View) {
        val checkBox = row.findViewById<View>(R.id.vehicleCheckBx) as CheckBox
        val nameView = row.findViewById<View>(R.id.vehicleName) as TextView
    }

    interface SelectionListener {
        fun onSelectionChanged()
    }

}
