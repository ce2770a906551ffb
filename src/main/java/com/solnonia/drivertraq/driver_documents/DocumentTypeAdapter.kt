/*
 * Feeds a list of DocumentType values to a spinner-style BaseAdapter and shows each one as a
 * TextView holding its resource label. getView and getDropDownView share createView and differ
 * only in the layout they inflate. resource is copied from dropDownResource at construction, while
 * dropDownResource remains a public var that can be changed later.
 */
package com.solnonia.drivertraq.driver_documents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.solnonia.vtlib.model.impl.DocumentType

class DocumentTypeAdapter(private val context: Context,
                          var dropDownResource: Int,
                          private val documentTypes: List<DocumentType>) : BaseAdapter() {


    /**
     * Keeps the constructor value, so assigning dropDownResource later changes only the drop-down
     * rows.
     */
    private val resource: Int = dropDownResource

    override fun getCount(): Int {
        return documentTypes.size
    }

    override fun getItem(position: Int): Any {
        return getDocumentType(position)
    }

    fun getDocumentType(position: Int): DocumentType {
        return documentTypes[position]
    }

    /**
     * Ids are just positions, so they are not stable if the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, resource)
    }

    /**
     * The layout passed in must have a TextView as its root, because the view is cast to TextView
     * below; recycled views are reused as they are and only relabelled.
     */
    private fun createView(position: Int,
                           convertView: View?,
                           parent: ViewGroup,
                           resource: Int): View {

        var view = convertView

        if (view == null) {
            view = LayoutInflater.from(context).inflate(resource, parent, false)
        }

        val documentType = getDocumentType(position)

        val textView = view as TextView
        if (documentType != null) {
            textView.text = documentType.getLabelFromRes(context)
        }

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, dropDownResource)
    }
}
