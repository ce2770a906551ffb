/*
 * Feeds an array of FuelType values to an ArrayAdapter and shows each item's label in a TextView
 * inflated from one layout. getView and getDropDownView share that layout through resourceId, and
 * setDropDownViewResource replaces it, so after a call both the closed view and the dropdown use
 * the new one.
 */
package com.solnonia.drivertraq.driver_documents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.solnonia.vtlib.model.impl.FuelType

class FuelTypeAdapter(context: Context, private var resourceId: Int, fuelTypes: Array<FuelType>) :
    ArrayAdapter<FuelType>(context, resourceId, fuelTypes) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, view: View?, parent: ViewGroup): View =
        createItemView(position, view, parent, resourceId)

    private fun createItemView(position: Int, view: View?, parent: ViewGroup, resource: Int): View {
        // Reuses the recycled view when there is one; the layout root must be a TextView, or the
        // cast fails.
        val view = view ?: inflater.inflate(resource, parent, false)

        // A null item or label leaves the TextView text null.
        val currentItem = getItem(position)
        (view as TextView).text = currentItem?.label

        return view
    }

    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View =
        createItemView(position, view, parent, resourceId)

    /**
     * Replaces resourceId without calling super, so getView changes layout as well as the
     * dropdown.
     */
    override fun setDropDownViewResource(resource: Int) {
        resourceId = resource
    }
}
