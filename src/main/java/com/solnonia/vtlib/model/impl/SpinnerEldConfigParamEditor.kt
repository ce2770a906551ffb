package com.solnonia.vtlib.model.impl

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.extensions.ItemSelectedListener

import java.util.Arrays

open class SpinnerEldConfigParamEditor(
        context: Context,
        configParam: EldConfigParam,
        textArrayLabelResourceId: Int,
        textArrayValueResourceId: Int = -1
) : EldConfigParamEditor(context, configParam, R.layout.form_row_spinner), ItemSelectedListener {

    private val valueList: List<String>
    /**
     * This must run before the init block that builds the adapter, because property initializers
     * and init blocks run in source order.
     */
    init {
        // -1 means no separate value array was given, so the label strings serve as both display
        // text and stored values.
        valueList = if (textArrayValueResourceId != -1) {
            Arrays.asList(*context.resources.getStringArray(textArrayValueResourceId))
        } else {
            Arrays.asList(*context.resources.getStringArray(textArrayLabelResourceId))
        }
    }

    // Assigned in bindLabel(), which runs during the superclass constructor
    private lateinit var spinner: Spinner

    init {
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                context.resources.getStringArray(textArrayLabelResourceId))
        // A value not in the list (a new truck's empty one) selects the first entry, as the spinner shows.
        spinner.setSelection(maxOf(valueList.indexOf(eldConfigParam.value), 0))
    }

    override fun bindLabel() {
        super.bindLabel()
        // bindLabel runs before this class's own initializers, so spinner must be assigned here.
        spinner = findViewById<View>(R.id.spValue) as Spinner
        spinner.onItemSelectedListener = this
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // position indexes valueList directly because the label and value arrays share the same order.
        eldConfigParam.value = valueList[position]
    }
}
