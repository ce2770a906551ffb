/*
 * Backs a severity spinner with two localized strings read from the context at construction, and
 * turns a spinner position back into a severity and an icon. The context must be non-null, since
 * the constructor asserts it with !!. The adapter only stores enabled; the code that owns the
 * spinner reads and sets it.
 */
package com.solnonia.vtlib.form.perform

import android.content.Context
import android.widget.ArrayAdapter
import com.solnonia.vtlib.R
import com.solnonia.vtlib.model.impl.DvirPointSeverity

/**
 * The two severities a driver picks for a defect: minor (index 0) and major (index 1), each with
 * its icon. [enabled] stays false until the driver has touched the spinner, so the selection made
 * while binding a row is not written back.
 */
class DefectSeverityAdapter(context: Context?) : ArrayAdapter<String>(
    context!!, android.R.layout.simple_spinner_item,
    listOf(context.getString(R.string.severity_minor), context.getString(R.string.severity_major))
) {

    var enabled = false

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    /**
     * Any position but 0 maps to MAJOR, so position 1 gives MAJOR, and so would an out-of-range 5.
     */
    fun getSeverity(position: Int): DvirPointSeverity =
        if (position == 0) DvirPointSeverity.MINOR else DvirPointSeverity.MAJOR

    fun getIconResource(position: Int): Int =
        if (position == 0) R.drawable.ic_severity_minor else R.drawable.ic_severity_major
}
