/*
 * Adapts a list of asset display wrappers for a spinner or auto-complete field, with
 * case-insensitive name-prefix filtering. The filter searches currentItems on each pass and
 * publishes the matches by clearing the adapter and refilling it, so the shown items change while
 * originalItems keeps the list given at construction. resetItems makes currentItems a copy of
 * originalItems for later passes. Closed rows use the constructor's layout, while the drop-down
 * rows use whichever layout setDropDownViewResource last set.
 */
package com.solnonia.drivertraq.equipment.manage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import com.solnonia.hvat.adapter.ArrayAdapterBase
import com.solnonia.vtlib.util.AssetManager

class VehicleSpinnerAdapter(context: Context, resource: Int, equipmentWrappers: List<AssetManager.AssetDisplayWrapper>
) : ArrayAdapterBase<AssetManager.AssetDisplayWrapper>(context, resource, equipmentWrappers) {

    private val originalItems: List<AssetManager.AssetDisplayWrapper> = equipmentWrappers
    private var currentItems: List<AssetManager.AssetDisplayWrapper> = originalItems
    /**
     * Reused and cleared on every filtering pass; an ArrayList copy of it is handed out as the
     * result values, which the cast in publishResults relies on.
     */
    private val filteredItems = mutableListOf<AssetManager.AssetDisplayWrapper>()
    /**
     * Starts as the constructor layout and follows later setDropDownViewResource calls, while
     * itemResource stays fixed at the constructor value.
     */
    private var dropDownResource: Int = resource
    private val itemResource: Int = dropDownResource

    private val filter = object : Filter() {
        // Gives the text that a selected result turns into, which is its display name.
        override fun convertResultToString(resultValue: Any): CharSequence {
            return (resultValue as AssetManager.AssetDisplayWrapper).name
        }

        // A null constraint returns results with null values, which publishResults ignores, so the
        // current list stays as it is; for example, "tr" keeps "Truck 12" but drops "Big truck".
        override fun performFiltering(constraint: CharSequence?): FilterResults? {
            return if (constraint != null) {
                filteredItems.clear()

                val matchValues = currentItems.filter {
                    it.name.startsWith(constraint.toString(), ignoreCase = true)
                }

                matchValues.forEach {
                    filteredItems.add(it)
                }

                FilterResults().apply {
                    values = ArrayList(filteredItems)
                    count = filteredItems.size
                }
            } else {
                FilterResults()
            }
        }

        // Android's Filter runs this on the UI thread after performFiltering, so changing the
        // adapter here stays on the main thread.
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results != null && results.values != null) {
                val filteredList = results.values as ArrayList<AssetManager.AssetDisplayWrapper>
                clear()
                addAll(filteredList)
                notifyDataSetChanged()
            }
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createViewFromResource(position, convertView, parent, dropDownResource).also {
            // Rows at disabled positions still appear but are dimmed to 35% opacity.
            it.alpha = if (isEnabled(position)) 1f else 0.35f
        }
    }

    override fun setDropDownViewResource(resource: Int) {
        super.setDropDownViewResource(resource)
        dropDownResource = resource
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createViewFromResource(position, convertView, parent, itemResource)
    }

    private fun createViewFromResource(position: Int, convertView: View?, parent: ViewGroup, resource: Int): View {
        // Reuses the recycled row when there is one; the inflated layout must contain a TextView
        // with id android.R.id.text1, or the lookup below yields nothing.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(resource, parent, false)

        val spinnerItem = view.findViewById<TextView>(android.R.id.text1)
        val item = getItem(position)
        spinnerItem.text = item.name

        return view
    }

    /**
     * Only affects the next filtering pass; the items already shown stay until a filter publishes
     * new results.
     */
    fun resetItems() {
        currentItems = ArrayList(originalItems)
    }

    override fun getFilter() = filter
}
