package com.solnonia.hvat.workorder

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.DateFormatter
import org.joda.time.Duration

/**
 * This dialog is presented to the user to confirm that they want to check out of a work order. The workOrderId
 * argument passed to the newInstance() method is sent back to the target fragment as an intent extra item
 * when the user confirms.
 */
class CheckOutConfirmationDialog : AppCompatDialogFragment() {

    private var workOrderId: Long = 0L

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = activity!!.layoutInflater.inflate(R.layout.workorder_check_out_confirmation_dialog, null)

        // Reads the arguments set by newInstance(); without them the non-null assertion throws
        // when the dialog is created.
        workOrderId = arguments!!.getLong("workOrderId")
        val timeWorked = arguments!!.getSerializable("timeWorked") as Duration

        // Set the time worked
        val timeWorkedTV = view.findViewById<TextView>(R.id.time_worked_TV)
        timeWorkedTV.text = DateFormatter.formatTripTime(timeWorked)

        return AlertDialog.Builder(activity)
            .setView(view)
            .setTitle(getString(R.string.confirm_check_out))
            .setPositiveButton(getString(R.string.yes)) { _, _ -> sendResultAndDismiss() }
            .setNegativeButton(getString(R.string.no)) { _, _ -> dismissDialog() }
            .create()
    }

    private fun sendResultAndDismiss() {
        val data = Intent()
        data.putExtra("workOrderId", workOrderId)

        // Result code 5 is what the target fragment must check for; without a target fragment this
        // throws. The extra carries the same workOrderId passed to newInstance().
        targetFragment!!.onActivityResult(targetRequestCode, 5, data)
        dismiss()
    }

    private fun dismissDialog() {
        dismiss()
    }

    /**
     * Create a new instance of the check-out confirmation dialog, setting work order
     * id, and time worked as arguments, so they can be set on this object as instance
     * variables and displayed by the dialog.
     *
     * @param workOrderId
     * @param timeWorked
     * @return An instance of a CheckOutConfirmationDialog with the above work order
     * id and time worked set as instance vars.
     */
    companion object CheckOutDialogFactory {

        /**
         * Arguments go in a Bundle rather than constructor parameters so the fragment can be
         * recreated with them; Duration is stored as Serializable and cast back on read.
         */
        fun newInstance(workOrderId: Long, timeWorked: Duration): CheckOutConfirmationDialog {
            val args = Bundle()
            args.putLong("workOrderId", workOrderId)
            args.putSerializable("timeWorked", timeWorked)

            val dialog = CheckOutConfirmationDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
