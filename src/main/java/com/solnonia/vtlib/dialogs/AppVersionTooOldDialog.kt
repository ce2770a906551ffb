/*
 * Non-cancelable alert that reports an outdated app version and passes the driver's choice to a
 * listener found on the target fragment or the hosting activity. newInstance stores the message
 * and the allow-continue flag in the arguments, and onCreateDialog reads them back.
 */
package com.solnonia.vtlib.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import com.solnonia.vtlib.R

/**
 * Tells the driver the installed app is older than the account allows. OK ends the login as
 * cancelled; when the version is only below the recommended one, "continue" logs in anyway.
 */
class AppVersionTooOldDialog : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // If a target fragment is set, it is tried first even when it does not implement the
        // listener. In that case the cast yields null and the activity is never consulted, so the
        // buttons only close the dialog.
        val listener = (targetFragment ?: activity) as? AppVersionTooOldDialogListener
        val builder = AlertDialog.Builder(requireActivity())
            .setTitle(R.string.app_version_too_old_title)
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(R.string.ok) { _, _ -> listener?.setResultAndFinish(Activity.RESULT_CANCELED, Intent()) }
        if (args.getBoolean(ARG_ALLOW_CONTINUE)) {
            builder.setNeutralButton(R.string.continue_without_update) { _, _ -> listener?.onContinueWithoutUpdate(this) }
        }
        // With cancel disabled, back presses and outside taps do nothing, so one of the buttons
        // must be pressed.
        isCancelable = false
        return builder.create()
    }

    interface AppVersionTooOldDialogListener {
        fun onContinueWithoutUpdate(dialog: DialogFragment)

        fun setResultAndFinish(resultCode: Int, intent: Intent)
    }

    companion object {
        private const val ARG_MESSAGE = "message"
        private const val ARG_ALLOW_CONTINUE = "allowContinue"

        @JvmStatic
        fun newInstance(message: String, allowContinue: Boolean): AppVersionTooOldDialog =
            AppVersionTooOldDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_MESSAGE, message)
                    putBoolean(ARG_ALLOW_CONTINUE, allowContinue)
                }
            }
    }
}
