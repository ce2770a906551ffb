/*
 * Feeds a list of State entries, nulls allowed, to an ArrayAdapter and shows each in a TextView as
 * its stateName followed by its name in parentheses. getView and getDropDownView share one layout
 * through resourceId, and setDropDownViewResource swaps it for both.
 */
package com.solnonia.drivertraq.driver_documents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.solnonia.hos.model.impl.State

class StateAdapter(
    context: Context,
    private var resourceId: Int,
    states: ArrayList<State?>
) : ArrayAdapter<State?>(context, resourceId, states) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        return createItemView(position, view, parent, resourceId)
    }

    private fun createItemView(position: Int, view: View?, parent: ViewGroup, resource: Int): View {
        // Reuses the recycled view when there is one; the layout root must be a TextView, or the
        // cast fails.
        val view = view ?: inflater.inflate(resource, parent, false)

        // A State with stateName "Texas" and name "TX" shows as "Texas (TX)"; a null entry shows
        // an empty string.
        val currentItem = getItem(position)
        (view as TextView).text = if (currentItem == null) "" else "${currentItem.stateName} (${currentItem.name})"

        return view
    }

    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
        return createItemView(position, view, parent, resourceId)
    }

    /**
     * Replaces resourceId without calling super, so the closed view switches to the new layout
     * too.
     */
    override fun setDropDownViewResource(resource: Int) {
        resourceId = resource
    }
}
