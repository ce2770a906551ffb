/*
 * Shows a connectivity-error alert that cannot be cancelled and passes its button presses to a
 * listener. newInstance picks the title, message and button labels from resources based on the
 * auth-error, sync-allowed and retry flags. It stores these with the account name and the sync
 * flag in the arguments and marks the fragment as retained. onCreateDialog rebuilds the alert from
 * those arguments. onClick finds the listener, checking the target fragment first and then the
 * activity, maps the pressed button to one callback, and then cancels the dialog.
 */
package com.solnonia.vtlib.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnonia.vtlib.R

class NoNetworkDialog : DialogFragment(), DialogInterface.OnClickListener {

    /**
     * The positive button reaches onContinueWithoutSyncing or onOk depending on the stored sync
     * flag. The negative button maps to onExit and the neutral button to onRetry.
     */
    interface NoNetworkDialogListener {
        fun onContinueWithoutSyncing(dialog: DialogFragment, accountName: String?)
        fun onRetry(dialog: DialogFragment)
        fun onOk(dialog: DialogFragment)
        fun onExit(dialog: DialogFragment)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: throw IllegalArgumentException("Arguments are required")
        val title = args.getString(ARG_TITLE)
        val message = args.getString(ARG_MESSAGE)
        val positiveButtonText = args.getString(ARG_POSITIVE_BUTTON_TEXT)
        val negativeButtonText = args.getString(ARG_NEGATIVE_BUTTON_TEXT)
        val neutralButtonText = args.getString(ARG_NEUTRAL_BUTTON_TEXT)

        val alertDialogBuilder = AlertDialog.Builder(requireContext(), R.style.AppBaseTheme_Dialog_HosRecap)
            .setPositiveButton(positiveButtonText, this)
            .setCancelable(false)
            .setTitle(title)
            .setMessage(message)
        // A null or empty label leaves its button out, so a click for that button can never
        // arrive. In the no-sync case, newInstance passes a null negative label, so only OK
        // appears, plus Retry when it is enabled.
        if (!TextUtils.isEmpty(negativeButtonText)) alertDialogBuilder.setNegativeButton(negativeButtonText, this)
        if (!TextUtils.isEmpty(neutralButtonText)) alertDialogBuilder.setNeutralButton(neutralButtonText, this)
        val dialog = alertDialogBuilder.create()
        // Together with setCancelable(false), this means neither the back key nor a touch outside
        // closes the alert; only a button does.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        val args = arguments ?: throw IllegalArgumentException("Arguments are required")
        val accountName = args.getString(ARG_ACCOUNT_NAME)
        // getBoolean falls back to false when the key is absent, and that selects the onOk path.
        val allowSyncWithoutNetwork = args.getBoolean(ARG_ALLOW_SYNC_WITHOUT_NETWORK)
        val listener = findListener()

        // If no listener is found, no callback runs, but the dialog is still cancelled below.
        listener?.apply {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // For example, newInstance with allowSyncResult true labels this button as
                    // continue-without-syncing, so a press here passes the stored account name to
                    // onContinueWithoutSyncing.
                    if (allowSyncWithoutNetwork) {
                        onContinueWithoutSyncing(this@NoNetworkDialog, accountName)
                    } else {
                        onOk(this@NoNetworkDialog)
                    }
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    onExit(this@NoNetworkDialog)
                }
                DialogInterface.BUTTON_NEUTRAL -> {
                    onRetry(this@NoNetworkDialog)
                }
            }
        }
        dialog.cancel()
    }

    override fun onDestroyView() {
        // For a retained instance, clearing the dismiss message before the view is torn down stops
        // that teardown from dismissing the dialog during a configuration change.
        if (dialog != null && retainInstance) dialog!!.setDismissMessage(null)
        super.onDestroyView()
    }

    private fun findListener(): NoNetworkDialogListener? {
        // The target fragment takes priority over the hosting activity when both implement the
        // listener.
        if (targetFragment is NoNetworkDialogListener)
            return targetFragment as NoNetworkDialogListener
        if (activity is NoNetworkDialogListener)
            return activity as NoNetworkDialogListener
        return null
    }

    companion object {
        const val ARG_TITLE = "title"
        const val ARG_MESSAGE = "message"
        const val ARG_POSITIVE_BUTTON_TEXT = "positiveButtonText"
        const val ARG_NEGATIVE_BUTTON_TEXT = "negativeButtonText"
        const val ARG_NEUTRAL_BUTTON_TEXT = "neutralButtonText"
        const val ARG_ACCOUNT_NAME = "account_name"
        const val ARG_ALLOW_SYNC_WITHOUT_NETWORK = "allow_continue_without_network"

		/**
		 * This single tag is shared by every instance and is exposed through getDialogTag.
		 */
		private var tag = "tag_no_network_dialog"

        fun getDialogTag(): String {
            return tag
        }

        fun newInstance(
            resources: Resources,
            account: String,
            errorCode: Int,
            allowSyncResult: Boolean,
            isAuthError: Boolean,
            enableRetryButton : Boolean) : NoNetworkDialog{

            // A null label here makes onCreateDialog leave out the neutral Retry button.
            val neutralButtonText = if(enableRetryButton) resources.getString(R.string.retry) else null

            // isAuthError only chooses the title; the message and the buttons depend on
            // allowSyncResult.
            val title = if(isAuthError) resources.getString(R.string.error_connectivity_title)
                        else resources.getString(R.string.error_connectivity_no_internet_title)

            val bundle = if (allowSyncResult) {
                // errorCode is formatted into the message string, and the same happens in the else
                // branch.
                val message = resources.getString(R.string.error_connectivity_no_sync, errorCode)
                val positiveButtonText = resources.getString(R.string.continue_without_syncing)
                val negativeButtonText = resources.getString(R.string.cancel)
                buildArguments(title, message, positiveButtonText, neutralButtonText, negativeButtonText)
            } else {
                val message = resources.getString(R.string.error_connectivity, errorCode)
                val positiveButtonText = resources.getString(R.string.ok)
                val negativeButtonText = null
                buildArguments(title, message, positiveButtonText, neutralButtonText, negativeButtonText)
            }

            bundle.putBoolean(ARG_ALLOW_SYNC_WITHOUT_NETWORK, allowSyncResult)
            bundle.putString(ARG_ACCOUNT_NAME, account)
            return NoNetworkDialog().apply {
                arguments = bundle
                // Retaining the instance keeps the fragment across configuration changes;
                // onDestroyView relies on this flag.
                retainInstance = true
            }
        }

        /**
         * The parameters take the neutral label before the negative one, and both callers pass
         * them in that order.
         */
        private fun buildArguments(title: String?, message: String?, positiveButtonText: String?, neutralButtonText: String?,
                                   negativeButtonText: String? ): Bundle {
            val bundle = Bundle()
            bundle.putString(ARG_TITLE, title)
            bundle.putString(ARG_MESSAGE, message)
            bundle.putString(ARG_POSITIVE_BUTTON_TEXT, positiveButtonText)
            bundle.putString(ARG_NEGATIVE_BUTTON_TEXT, negativeButtonText)
            bundle.putString(ARG_NEUTRAL_BUTTON_TEXT, neutralButtonText)
            return bundle
        }
    }
}
