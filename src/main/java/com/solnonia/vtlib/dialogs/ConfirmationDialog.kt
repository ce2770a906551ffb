/*
 * Reusable confirmation dialog whose title, message and button labels come from the arguments set
 * by newInstance. Every button click goes through onButton, which picks one route for the result:
 * an explicit listener, the target fragment's onActivityResult, or a host that implements
 * ConfirmationDialogListener. The extras bundle given to newInstance travels only on the
 * target-fragment route.
 */
package com.solnonia.vtlib.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import com.solnonia.vtlib.R

/**
 * Yes/no dialog with an optional third (neutral) button. A click goes to the listener set on it,
 * else to the target fragment's onActivityResult (RESULT_OK with the extras for positive,
 * RESULT_CANCELED for negative, RESULT_FIRST_USER for neutral), else to an activity or parent
 * fragment that implements [ConfirmationDialogListener].
 */
class ConfirmationDialog : AppCompatDialogFragment() {

    /**
     * Kept only as a field and not in the arguments, so a dialog the system recreates starts with
     * it null and falls back to the other routes.
     */
    private var listener: ConfirmationDialogListener? = null

    fun setListener(listener: ConfirmationDialogListener) {
        this.listener = listener
    }

    /**
     * Wraps the older interface so that onButton needs only one listener type. Each click maps to
     * its same-named counterpart, and the wrapper replaces any listener set before.
     */
    fun setListener(listener: Listener) {
        this.listener = object : ConfirmationDialogListener {
            override fun onPositiveClicked(dialog: DialogFragment) = listener.onPositiveClick(dialog)
            override fun onNegativeClicked(dialog: DialogFragment) = listener.onNegativeClick(dialog)
            override fun onNeutralClicked(dialog: DialogFragment) = listener.onNeutralClick(dialog)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A null label from the arguments falls back to the yes or no string, so these two buttons
        // always appear.
        val builder = AlertDialog.Builder(requireActivity())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(args.getString(ARG_POSITIVE_BUTTON) ?: getString(R.string.yes)) { _, _ -> onButton(DialogInterface.BUTTON_POSITIVE) }
            .setNegativeButton(args.getString(ARG_NEGATIVE_BUTTON) ?: getString(R.string.no)) { _, _ -> onButton(DialogInterface.BUTTON_NEGATIVE) }
        // The neutral button is only shown when a label for it was given
        args.getString(ARG_NEUTRAL_BUTTON)?.let { builder.setNeutralButton(it) { _, _ -> onButton(DialogInterface.BUTTON_NEUTRAL) } }
        return builder.create()
    }

    private fun onButton(which: Int) {
        val target = targetFragment
        // The receiver is chosen in this order: listener, then activity, then parent fragment. A
        // host is used only if it implements the interface.
        val receiver = listener ?: activity as? ConfirmationDialogListener ?: parentFragment as? ConfirmationDialogListener
        when {
            // A target fragment wins over an implementing activity or parent, but never over an
            // explicit listener. When nothing matches, the click only closes the dialog.
            listener == null && target != null -> {
                val data = Intent().apply { arguments?.getBundle(ARG_EXTRAS)?.let { putExtras(it) } }
                // For example, a neutral click reaches the target as RESULT_FIRST_USER, distinct
                // from both the OK and the cancel codes. A dismissal by back press or outside tap
                // sends nothing, since only clicks reach onButton.
                val resultCode = when (which) {
                    DialogInterface.BUTTON_POSITIVE -> Activity.RESULT_OK
                    DialogInterface.BUTTON_NEUTRAL -> Activity.RESULT_FIRST_USER
                    else -> Activity.RESULT_CANCELED
                }
                target.onActivityResult(targetRequestCode, resultCode, data)
            }
            receiver != null -> when (which) {
                DialogInterface.BUTTON_POSITIVE -> receiver.onPositiveClicked(this)
                DialogInterface.BUTTON_NEUTRAL -> receiver.onNeutralClicked(this)
                else -> receiver.onNegativeClicked(this)
            }
        }
    }

    /** onPositiveClicked must be given; negative and neutral clicks only close the dialog by default. */
    interface ConfirmationDialogListener {
        fun onPositiveClicked(dialog: DialogFragment)

        fun onNegativeClicked(dialog: DialogFragment) {}

        fun onNeutralClicked(dialog: DialogFragment) {}
    }

    /** The older listener form: the same three clicks under shorter names. */
    interface Listener {
        fun onPositiveClick(dialog: DialogFragment)

        fun onNegativeClick(dialog: DialogFragment) {}

        fun onNeutralClick(dialog: DialogFragment) {}
    }

    companion object {

        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_POSITIVE_BUTTON = "positiveButtonText"
        private const val ARG_NEGATIVE_BUTTON = "negativeButtonText"
        private const val ARG_NEUTRAL_BUTTON = "neutralButtonText"
        private const val ARG_EXTRAS = "extras"

        @JvmStatic
        @JvmOverloads
        fun newInstance(title: String?, message: String?, extras: Bundle? = null): ConfirmationDialog =
            newInstance(title, message, null, null, null, extras)

        /**
         * Keeps the positive-then-negative order for callers and passes null in the neutral slot,
         * so no neutral button is shown.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            title: String?,
            message: String?,
            positiveButtonText: String?,
            negativeButtonText: String?,
            extras: Bundle? = null
        ): ConfirmationDialog = newInstance(title, message, positiveButtonText, null, negativeButtonText, extras)

        /**
         * Here the neutral label sits between positive and negative. All three are String?, so
         * swapped arguments still compile and show up only as wrong labels.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            title: String?,
            message: String?,
            positiveButtonText: String?,
            neutralButtonText: String?,
            negativeButtonText: String?,
            extras: Bundle? = null
        ): ConfirmationDialog = ConfirmationDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
                putString(ARG_POSITIVE_BUTTON, positiveButtonText)
                putString(ARG_NEUTRAL_BUTTON, neutralButtonText)
                putString(ARG_NEGATIVE_BUTTON, negativeButtonText)
                // An empty bundle is stored when extras is null, so the target route always has a
                // bundle to copy.
                putBundle(ARG_EXTRAS, extras ?: Bundle())
            }
        }
    }
}
