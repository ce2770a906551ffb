/*
 * Asks the user to confirm logging out one account and can offer to record an off-duty status at
 * the same time. onCreateDialog inflates the layout and shows the off-duty checkbox, pre-checked,
 * only when the preference allows it and the current duty status from the HOS algorithm is neither
 * OffDuty nor Sleeper. OK passes the account from the arguments, wrapped in a one-element list,
 * together with the checkbox state to the host activity when it implements LogoutDialogListener.
 * Cancel only dismisses the dialog.
 */
package com.solnonia.vtlib.dialogs

import android.accounts.Account
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.R

open class LogoutDialog : BaseDialogFragment() {

    private lateinit var createOffDutyOnLogout: CheckBox

    /**
     * When the isHidden argument is true, the window is hidden rather than dismissed, so the
     * fragment stays added; newInstance stores false.
     */
    override fun onResume() {
        super.onResume()
        if (arguments!!.getBoolean(ARG_IS_HIDDEN)) {
            dialog!!.hide()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_logout, null)
        // If neither condition below holds, the checkbox keeps whatever visibility and checked
        // state the layout gives it.
        createOffDutyOnLogout = dialogView.findViewById(R.id.cb_logout_go_off_duty)
        // Offer to go off duty only when the driver is not already off duty or in the sleeper
        if (userPreferenceUtil.isOffDutyOnLogoutEnabled()) {
            val dutyStatus = algUpdateManager.hosAlgorithm.currentDutyStatus.eventType
            if (dutyStatus != EventType.OffDuty && dutyStatus != EventType.Sleeper) {
                createOffDutyOnLogout.isChecked = true
                createOffDutyOnLogout.visibility = View.VISIBLE
            }
        }

        dialogView.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            dismiss()
        }
        dialogView.findViewById<Button>(R.id.okBtn).setOnClickListener {
            if (activity is LogoutDialogListener) {
                val args = arguments!!
                val accounts = args.getParcelable<Account>(ARG_ACCOUNT)
                // The single account is wrapped in a list because the listener takes a list of
                // accounts.
                val listOfAccounts = ArrayList<Account>()
                listOfAccounts.add(accounts)
                (activity as LogoutDialogListener).onLogoutConfirm(this, listOfAccounts, createOffDutyOnLogout.isChecked)
            }
            // dismissAllowingStateLoss lets the dialog close even after the host's state has been
            // saved.
            dismissAllowingStateLoss()
        }
        // The builder is marked not cancelable, so the back key does not close the dialog.
        return AlertDialog.Builder(requireContext()).setView(dialogView).setCancelable(false).create()
    }

    interface LogoutDialogListener {
        fun onLogoutConfirm(fragment: DialogFragment, accounts: ArrayList<Account>, createOffDuty: Boolean)
    }

    companion object {

        private val ARG_ACCOUNT = "account"
        private val ARG_IS_HIDDEN = "isHidden"

        /**
         * Only the account and a false isHidden flag go into the arguments.
         */
        fun newInstance(account: Account): LogoutDialog {
            val args = Bundle()
            args.putBoolean(ARG_IS_HIDDEN, false)
            args.putParcelable(ARG_ACCOUNT, account)
            val fragment = LogoutDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
