/*
 * Collects a line of text in a dialog and hands it back to the target fragment. newInstance stores
 * the title, hint, starting text, maximum length and an extras bundle in the fragment arguments,
 * and onCreateDialog reads them back into the inflated layout. Save builds an Intent holding the
 * edited text, the starting text and every entry of the extras bundle, then calls the target
 * fragment's onActivityResult with RESULT_OK. Cancel only dismisses the dialog.
 */
package com.solnonia.vtlib.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.vtlib.R

class InputTextDialog : BaseDialogFragment() {

    private lateinit var editText: TextInputEditText
    private lateinit var cancelBtn: MaterialButton
    private lateinit var okBtn: MaterialButton

    /**
     * The starting text is kept here so the save handler can return it under oldValueKey next to
     * the edited value.
     */
    private var initText: String? = null

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Arguments must already be set, as newInstance does; if they are missing, this throws.
        val args = this.arguments!!
        val title = args.getString(titleKey)
        val hint = args.getString(hintKey)
        // newInstance always stores this value, so the 0 that getInt returns for a missing key
        // does not arise for dialogs built there.
        val length = args.getInt(lengthKey)

        initText = args.getString(textKey)

        val layoutInflater = requireActivity().layoutInflater
        val customView = layoutInflater.inflate(R.layout.dialog_text_input, null)
        (customView.findViewById(R.id.InputDialogTitle) as TextView).text = title ?: ""

        val textInputLayout = customView.findViewById<TextInputLayout>(R.id.InputNoteETLL).apply {
            // The counter and the filter below take the same length, so the limit shown matches
            // the one enforced; with 50, the counter reads n/50 and a 51st character is rejected.
            counterMaxLength = length
        }

        editText = customView.findViewById<TextInputEditText>(R.id.InputNoteET).apply {
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
            setHint(hint)
            setText(initText)
        }

        cancelBtn = customView.findViewById(R.id.dialogCancel)
        okBtn = customView.findViewById(R.id.dialogSave)

        cancelBtn.setOnClickListener {
            dialog!!.dismiss()
        }

        okBtn.setOnClickListener {
            val intent = Intent()
            intent.putExtra(resultTextKey, editText.text.toString())
            intent.putExtra(oldValueKey, initText)
            // newInstance always stores a bundle, using an empty one when extras is null, so this
            // assertion holds for dialogs it creates.
            val extrasBundle = arguments!!.getBundle(extrasKey)!!
            intent.putExtras(extrasBundle)

            // A target fragment must be set before Save is pressed; the result is passed by
            // calling it directly.
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        }


        return AlertDialog.Builder(requireContext())
            .setView(customView)
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val resultTextKey = "text"
        val oldValueKey ="old_value"
        private val extrasKey = "extras"
        private val hintKey = "hint"
        private val titleKey = "title"
        private val textKey = "text"
        private val lengthKey = "length"

        fun newInstance(title: String?,hint: String?, text: String? , length: Int?,
                        extras : Bundle?): InputTextDialog {
            val args = Bundle()
            args.putString(titleKey, title)
            args.putString(hintKey, hint)
            args.putString(textKey, text)
            // length must not be null, because this cast throws on null.
            args.putInt(lengthKey, length as Int)
            args.putBundle(extrasKey, extras ?: Bundle())
            val dialog = InputTextDialog()
            dialog.arguments = args
            return dialog
        }

    }


}
