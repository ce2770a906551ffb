/*
 * Shows a modal dialog that asks for a reason of at least four characters and hands it to
 * whichever receiver is available. On confirm, the code checks the text, then tries the listener
 * from setListener, then a target fragment via onActivityResult, then the host activity if it
 * implements EditReasonDialogListener. On cancel, it tries only the listener and the activity.
 * newInstance marks the fragment retained, and onDestroyView relies on that flag.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.solnonia.vtlib.R

class EditReasonDialog : BaseDialogFragment() {

    private lateinit var editReasonET: TextInputEditText
    private lateinit var positiveBtn: MaterialButton
    private lateinit var cancelBtn: MaterialButton

    /**
     * Set only through setListener. Because newInstance retains the instance, the reference stays
     * on the same fragment object across configuration changes.
     */
    private var listener: EditReasonDialogListener? = null

    interface EditReasonDialogListener {
        fun onReasonEntered(reason: String)
        fun onCancel()
    }

    fun setListener(listener: EditReasonDialogListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_note_reasons, null)

        editReasonET = dialogView.findViewById(R.id.editReasonET)

        positiveBtn = dialogView.findViewById(R.id.inputReasonConfirm)
        positiveBtn.setOnClickListener {
            val reason = editReasonET.text.toString()

            // A reason needs at least 4 characters
            if (reason.length < 4 || reason.isEmpty()) {
                // A short entry sets the field's error and notifies no receiver. That error also
                // blocks the dismissal below.
                editReasonET.error =
                    getString(R.string.scd_reason_char_error)
            } else {
                when {
                    // Only the first matching receiver is notified. A target fragment gets the
                    // reason in the EXTRA_EDIT_REASON extra with RESULT_OK. If no receiver
                    // matches, nothing is delivered, but the dialog still closes.
                    listener != null -> listener!!.onReasonEntered(reason)
                    targetFragment != null -> {
                        val intent = Intent()
                        intent.putExtra("EXTRA_EDIT_REASON", reason)
                        targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                    }
                    this@EditReasonDialog.activity is  EditReasonDialogListener -> (this@EditReasonDialog.activity as EditReasonDialogListener).onReasonEntered(reason)
                }
            }

            // Don't close the dialog if there is an error.
            if (editReasonET.error.isNullOrBlank()) {
                // Only a short entry leaves an error at this point, so a valid confirm closes the
                // dialog.
                dialog!!.dismiss()
            }
        }

        cancelBtn = dialogView.findViewById(R.id.inputReasonCancel)
        cancelBtn.setOnClickListener {
            // Cancel skips the target fragment, so a caller that depends on onActivityResult gets
            // no result when the user cancels.
            when {
                listener != null ->  listener!!.onCancel()
                this@EditReasonDialog.activity is EditReasonDialogListener -> (this@EditReasonDialog.activity as EditReasonDialogListener).onCancel()
            }
            dialog!!.dismiss()
        }

        // Not cancelable, so back presses and outside taps leave it open and only the two buttons
        // close it.
        return AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setCancelable(false)
            .create()
    }

    override fun onDestroyView() {
        // Detach the dismiss message of a retained dialog
        if (retainInstance) {
            // Clearing the dismiss message detaches the dismiss callback. The dialog's teardown
            // with the view then does not dismiss the retained fragment on a configuration change.
            dialog?.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): EditReasonDialog {
            val fragment = EditReasonDialog()

            fragment.retainInstance = true

            return fragment
        }
    }
}
