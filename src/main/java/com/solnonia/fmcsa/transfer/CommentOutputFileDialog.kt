/*
 * Prompts for a free-text comment, shows how many characters remain as the user types, and returns
 * the text when OK is pressed. onCreateDialog inflates the view and records the limit and the
 * counter's original colour. onTextChanged updates the counter. sendResult, bound to OK in
 * onStart, passes the comment to the target fragment through onActivityResult and then closes the
 * dialog.
 */
package com.solnonia.fmcsa.transfer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.extensions.TextChangeListener

/**
 * Dialog fragment to prompt the driver to input a comment/annotation for an output file.
 * Dialog can be given a target fragment that will receive the result.
 */
class CommentOutputFileDialog : BaseDialogFragment(), TextChangeListener {

    private var maxLength: Int = 0
    private var defaultTextColor: Int = 0
    private lateinit var charsLeftLabel: TextView
    private lateinit var charsLeftTv: TextView
    private lateinit var fileCommentET: EditText

    companion object {
        fun newInstance(): CommentOutputFileDialog {
            return CommentOutputFileDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_comment_output_file, null)

        maxLength = resources.getInteger(R.integer.comment_annotation_max_length)
        charsLeftLabel = view.findViewById(R.id.charsLeftLabel) as TextView
        charsLeftTv = view.findViewById(R.id.charsLeftTv) as TextView
        fileCommentET = view.findViewById(R.id.fileCommentET) as EditText
        fileCommentET.addTextChangedListener(this)

        // Saved before any edit so the counter can return to its original colour after turning
        // red.
        defaultTextColor = charsLeftTv.currentTextColor

        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.transfer_eld_output_file_comment_title)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    override fun onStart() {
        super.onStart()

        val d = dialog as AlertDialog
        val okButton = d.getButton(Dialog.BUTTON_POSITIVE)
        // Binding the button directly keeps AlertDialog from dismissing on its own, so sendResult
        // decides when the dialog closes.
        okButton.setOnClickListener { sendResult() }
    }

    private fun sendResult() {
        val comment = fileCommentET.text.toString()
        // Without a target fragment the comment is dropped, but the dialog still dismisses.
        if (targetFragment != null) {
            val extras = Bundle()
            extras.putString("EXTRA_OUTPUT_FILE_COMMENT", comment)
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtras(extras))
        }
        dismiss()
    }

    override fun beforeTextChanged(cs: CharSequence, start: Int, count: Int, after: Int) {
        super.beforeTextChanged(cs, start, count, after)
    }

    override fun afterTextChanged(text: Editable) {
        super.afterTextChanged(text)
    }

    override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {
        // With a limit of 100 and 97 characters typed, the counter shows 3; only an exact 0 turns
        // both labels red.
        val charsLeft = maxLength - cs.length
        val color: Int
        if (charsLeft == 0) {
            color = Color.RED
        } else {
            color = defaultTextColor
        }

        charsLeftLabel.setTextColor(color)
        charsLeftTv.setTextColor(color)

        charsLeftTv.text = charsLeft.toString()
    }

}
