/*
 * Shows a confirmation dialog that cannot be cancelled, with a checkbox and up to three buttons,
 * all set up from the argument bundle that newInstance fills. onCreateDialog reads those
 * arguments, inflates the content view and keeps the buttons and checkbox in fields. onClick later
 * compares the clicked view with those fields to pick which listener callback to fire. The
 * callback goes to the parent fragment if it implements ConfirmationDialogWithCheckboxListener,
 * otherwise to the host activity if that does. Each call passes the checkbox state and the stored
 * result code, and then the dialog dismisses itself.
 */
package com.solnonia.vtlib.dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.solnonia.vtlib.R

class ConfirmationDialogWithCheckbox : AppCompatDialogFragment(), View.OnClickListener {

    /**
     * These views are assigned only in onCreateDialog, so reading them before the dialog is
     * created throws UninitializedPropertyAccessException.
     */
    lateinit var positiveButton: Button
    lateinit var neutralButton: Button
    lateinit var negativeButton: Button
    lateinit var checkbox: CheckBox

    /**
     * Holds the result code from the arguments so each callback can tell its caller which request
     * this dialog answers.
     */
    private var resultCode: Int? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString(ARG_TITLE)
        val message = arguments?.getString(ARG_MESSAGE)
        // newInstance stores null when no label is passed, so this fallback to the yes and no
        // strings is what a default call shows.
        val positiveButtonText = arguments?.getString(ARG_POSITIVE_BUTTON)
            ?: resources.getString(R.string.yes)
        val negativeButtonText = arguments?.getString(ARG_NEGATIVE_BUTTON)
            ?: resources.getString(R.string.no)
        // Unlike the other two labels this one has no fallback, so a null label is what hides the
        // button below.
        val neutralButtonText = arguments?.getString(ARG_NEUTRAL_BUTTON)

        val layoutRes = R.layout.confirmation_dialog_checkbox

        // The view is inflated with no parent because the AlertDialog attaches it through setView.
        val contentView = requireActivity().layoutInflater.inflate(layoutRes, null)

        // The -1 fallback applies only when the arguments bundle is absent, because newInstance
        // always stores a result code, which itself defaults to -1.
        resultCode = arguments?.getInt(ARG_RESULT_CODE) ?: -1

        checkbox = contentView.findViewById(R.id.confirmationDialogCheckbox)
        checkbox.text = arguments?.getString(ARG_CHECKBOX_LABEL) ?: ""
        checkbox.isChecked = arguments?.getBoolean(ARG_CHECKBOX_DEFAULT) ?: false

        positiveButton = contentView.findViewById<Button>(R.id.okBtn).apply {
            text = positiveButtonText
            setOnClickListener(this@ConfirmationDialogWithCheckbox)
        }

        negativeButton = contentView.findViewById<Button>(R.id.negativeBtn).apply {
            text = negativeButtonText
            setOnClickListener(this@ConfirmationDialogWithCheckbox)
        }

        // The neutral button is only shown when a label for it was given
        neutralButton = contentView.findViewById<Button>(R.id.neutralBtn).apply {
            if (!TextUtils.isEmpty(neutralButtonText)) {
                text = neutralButtonText
                setOnClickListener(this@ConfirmationDialogWithCheckbox)
            } else {
                visibility = View.GONE
            }
        }

        // The fragment flag, the builder flag and setCanceledOnTouchOutside together block the
        // back key and outside touches, so the dialog closes only through one of its buttons.
        isCancelable = false
        val dialog = AlertDialog.Builder(
            requireActivity(),
            R.style.AppBaseTheme_Dialog_HosRecap
        )
            .setCancelable(false)
            .setTitle(title)
            .setMessage(message)
            .setView(contentView)
            .create()

        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onClick(view: View) {
        val extras = Intent().apply {
            arguments?.getBundle(ARG_EXTRAS)?.let { putExtras(it) }
        }

        // The when matches the clicked view against the stored fields by equality; a view that
        // matches none still reaches dismiss with no callback.
        when (view) {
            // If neither the parent fragment nor the activity implements the listener, the click
            // sends nothing and only dismisses.
            positiveButton -> parentFragment.let {
                if (it is ConfirmationDialogWithCheckboxListener) {
                    it.onConfirm(this, checkbox.isChecked, resultCode)
                } else if (activity is ConfirmationDialogWithCheckboxListener) {
                    (activity as ConfirmationDialogWithCheckboxListener).onConfirm(
                        this,
                        checkbox.isChecked,
                        resultCode
                    )
                }
            }
            negativeButton -> parentFragment.let {
                if (it is ConfirmationDialogWithCheckboxListener) {
                    it.onNegative(this, checkbox.isChecked, resultCode)
                } else if (activity is ConfirmationDialogWithCheckboxListener) {
                    (activity as ConfirmationDialogWithCheckboxListener).onNegative(
                        this,
                        checkbox.isChecked,
                        resultCode
                    )
                }
            }
            neutralButton -> parentFragment.let {
                if (it is ConfirmationDialogWithCheckboxListener) {
                    it.onNeutral(this, checkbox.isChecked, resultCode)
                } else if (activity is ConfirmationDialogWithCheckboxListener) {
                    (activity as ConfirmationDialogWithCheckboxListener).onNeutral(
                        this,
                        checkbox.isChecked,
                        resultCode
                    )
                }
            }
        }
        // dismiss runs after the callback, so the listener receives a dialog that is still
        // attached.
        dismiss()
    }

    override fun onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the view teardown during a
        // configuration change from dismissing the fragment that is kept.
        if (dialog != null && retainInstance) dialog!!.setDismissMessage(null)
        super.onDestroyView()
    }

    /**
     * onNeutral has no default body, so every implementer must define it, while onConfirm and
     * onNegative default to doing nothing.
     */
    interface ConfirmationDialogWithCheckboxListener {

        fun onNeutral(fragment: ConfirmationDialogWithCheckbox, isChecked: Boolean, resultCode: Int?)

        fun onConfirm(dialog: ConfirmationDialogWithCheckbox, isChecked: Boolean, resultCode: Int?) {}

        fun onNegative(dialog: ConfirmationDialogWithCheckbox, isChecked: Boolean, resultCode: Int?) {}
    }

    companion object {

        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_POSITIVE_BUTTON = "positiveButtonText"
        private const val ARG_NEGATIVE_BUTTON = "negativeButtonText"
        private const val ARG_NEUTRAL_BUTTON = "neutralButtonText"
        private const val ARG_EXTRAS = "extras"
        private const val ARG_RESULT_CODE = "resultCode"
        private const val ARG_CHECKBOX_LABEL = "checkboxLabel"
        private const val ARG_CHECKBOX_DEFAULT = "checkboxDefault"

        /**
         * Null button labels are stored as null so that onCreateDialog applies its fallbacks, and
         * a missing extras bundle is replaced by an empty one; the instance is marked retained.
         */
        fun newInstance(
            title: String,
            message: String,
            checkboxLabel: String,
            checkboxDefault: Boolean,
            positiveButtonText: String? = null,
            neutralButtonText: String? = null,
            negativeButtonText: String? = null,
            extras: Bundle? = null,
            resultCode: Int = -1
        ): ConfirmationDialogWithCheckbox {
            val args = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
                putString(ARG_POSITIVE_BUTTON, positiveButtonText)
                putString(ARG_NEGATIVE_BUTTON, negativeButtonText)
                putString(ARG_NEUTRAL_BUTTON, neutralButtonText)
                putBundle(ARG_EXTRAS, extras ?: Bundle())
                putInt(ARG_RESULT_CODE, resultCode)
                putString(ARG_CHECKBOX_LABEL, checkboxLabel)
                putBoolean(ARG_CHECKBOX_DEFAULT, checkboxDefault)
            }
            return ConfirmationDialogWithCheckbox().apply {
                arguments = args
                retainInstance = true
            }
        }
    }
}
