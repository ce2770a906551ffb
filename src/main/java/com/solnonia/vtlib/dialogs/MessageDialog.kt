/*
 * Shows a message dialog with one button whose title, message, button label and cancelability come
 * from the argument bundle that newInstance builds. Pressing the button notifies exactly one
 * receiver, chosen in the order set out in the click handler, and then dismisses. onDismiss
 * separately notifies the listener given through setListener, so that listener hears both inject
 * and onMessageDismiss when it is the chosen receiver. The listener is held only in a field and is
 * never put into the arguments.
 */
package com.solnonia.vtlib.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.solnonia.vtlib.R

class MessageDialog : AppCompatDialogFragment() {

    /**
     * This listener lives only in this instance's memory and is not saved in the arguments.
     */
    private var listener: MessageDialogListener? = null

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    fun setListener(listener: MessageDialogListener): MessageDialog {
        this.listener = listener
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutRes = R.layout.dialog_message
        val contentView = requireActivity().layoutInflater.inflate(layoutRes, null)

        val title = arguments?.getString(ARG_TITLE)
        val message = arguments?.getString(ARG_MESSAGE)
        // Bundle.getString with a default also returns the default when the stored value is null,
        // so a null buttonText from newInstance shows the OK string.
        val buttonText = arguments?.getString(ARG_BUTTON_TEXT, getString(R.string.ok))
        // Cancelable is true unless the extras explicitly store false; with no arguments the
        // expression is null != false, which gives true.
        val cancelable = arguments?.getBundle(ARG_EXTRAS)?.getBoolean(EXTRA_IS_CANCELABLE, true) != false
        contentView.findViewById<MaterialButton>(R.id.okBtn).apply {
            text = buttonText
            setOnClickListener {
                // A target fragment takes precedence, then the activity, the parent fragment and the set listener
                when {
                    // The target fragment receives result code 1 with null data under its own
                    // request code.
                    targetFragment != null -> targetFragment?.onActivityResult(
                        targetRequestCode,
                        1,
                        null
                    )
                    activity is MessageDialogListener -> (activity as MessageDialogListener).inject(this@MessageDialog)
                    parentFragment is MessageDialogListener -> (parentFragment as MessageDialogListener).inject(this@MessageDialog)
                    listener != null -> listener?.inject(this@MessageDialog)
                }
                dismiss()
            }
        }
        return AlertDialog.Builder(
            requireContext(),
            R.style.AppBaseTheme_Dialog_HosRecap
        )
            .setView(contentView)
            .setMessage(message)
            .setTitle(title)
            .setCancelable(cancelable)
            .create()
            .apply {
                // Touching outside the dialog closes it only when it is cancelable.
                setCanceledOnTouchOutside(cancelable)
            }
    }

    override fun onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the view teardown during a
        // configuration change from dismissing the fragment.
        if (retainInstance) dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    /**
     * This runs on every dismissal, including the back key when the dialog is cancelable, and not
     * only on the button press.
     */
    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        listener?.onMessageDismiss(this)
    }

    interface MessageDialogListener {

        /**
         * Both methods default to doing nothing, so an implementer overrides only the ones it
         * needs.
         */
        fun inject(fragment: DialogFragment) {}

        fun onMessageDismiss(fragment: DialogFragment) {
        }
    }

    companion object {

        private val ARG_TITLE = "ARG_TITLE"
        private val ARG_MESSAGE = "ARG_MESSAGE"
        private val ARG_BUTTON_TEXT = "ARG_BUTTON_TEXT"
        private val EXTRA_IS_CANCELABLE = "EXTRA_IS_CANCELABLE"
        private val ARG_EXTRAS = "ARG_EXTRAS"

        fun newInstance(
            title: String?,
            message: String?,
            buttonText: String? = null,
            extras: Bundle? = null
        ): MessageDialog {
            val args = Bundle().apply {
                // A null title is stored as an empty string, while a null message stays null.
                putString(ARG_TITLE, title ?: "")
                putString(ARG_MESSAGE, message)
                putString(ARG_BUTTON_TEXT, buttonText)
                putBundle(ARG_EXTRAS, extras ?: Bundle())
            }
            return MessageDialog().apply {
                arguments = args
                retainInstance = true
            }
        }
    }
}
