/*
 * Builds the driver options screen from the account's button configuration for the current
 * orientation and turns each click into the matching dialog, activity or action. onCreateView
 * labels, enables and wires the buttons in the layout that carry tags. onClick looks the spec up
 * again by the clicked view's tag and dispatches on its type, and the editing actions pass through
 * isDateEditable first. The shipping documents dialog returns its values through onActivityResult,
 * where they are saved and synced.
 */
package com.solnonia.drivertraq.driver_options

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import com.solnonia.drivertraq.dialogs.AddExceptionDialog
import com.solnonia.drivertraq.dialogs.DriverOptionRemarkDialog
import com.solnonia.drivertraq.dialogs.DriverSwitchDialogFragment
import com.solnonia.drivertraq.dialogs.GainTimeDialog
import com.solnonia.drivertraq.dialogs.ShippingDocsDialogFragment
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog
import com.solnonia.drivertraq.driver_documents.DriverDocumentListActivity
import com.solnonia.drivertraq.widget.DebounceGuard
import com.solnonia.fmcsa.transfer.SelectVehicleToTransferFragment
import com.solnonia.vtlib.R
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.ButtonConfig.ButtonType
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * The driver options screen: one button per configured driver option (equipment, shipping
 * documents, remarks, co-driver, gain time, exceptions, data transfer, documents), found in the
 * layout by its tag.
 */
open class DriverOptionsFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_driver_options, container, false)
        // The lookup depends on orientation. onClick repeats it at click time instead of keeping
        // this result.
        val driverOptions = acctPropUtils.getConfiguredButtons(appContext.resources.configuration.orientation).driverOptions
        for ((tag, spec) in driverOptions.buttons) {
            // A configured tag with no matching view in this layout is skipped, so extra
            // configuration entries do no harm.
            val button = v.findViewWithTag<Button>(tag) ?: continue
            button.text = spec.getLabel(appContext)
            button.setOnClickListener(this)
            button.isEnabled = when (spec.type) {
                ButtonType.SWITCH_CODRIVER -> acctPropUtils.isCoDriverEnabled()
                // Logging on a co-driver needs co-driver support and the hide_codriver_login
                // resource set to false. Switching co-drivers needs co-driver support only.
                ButtonType.LOGON_CODRIVER -> acctPropUtils.isCoDriverEnabled() && !resources.getBoolean(R.bool.hide_codriver_login)
                else -> true
            }
            // A disabled documents option is hidden, but it keeps its click listener and stays
            // enabled.
            if (spec.type == ButtonType.DOCUMENT && !acctPropUtils.isDocumentsEnabled()) {
                button.visibility = View.GONE
            }
        }
        return v
    }

    override fun onClick(v: View) {
        // Drops a click that DebounceGuard judges to be a rapid repeat, so a double tap does not
        // open two dialogs.
        if (DebounceGuard.isRapidRepeat()) return
        val tag = v.tag as? String ?: return
        val spec = acctPropUtils.getConfiguredButtons(appContext.resources.configuration.orientation).driverOptions.getButton(tag) ?: return
        // Today's date in the HOS algorithm's terms. It is used for the editability check and is
        // also passed to the exception dialog.
        val date = hosAlg.toLocalDate2(DateTime.now())
        when (spec.type) {
            ButtonType.EQUIPMENT -> SwitchEquipmentDialog.newInstance(true, null, true, SwitchEquipmentDialog.DialogMode.SWITCH)
                    .show(requireFragmentManager(), "switchTruckDialogFragment")
            ButtonType.SHIPPING_DOCS -> if (isDateEditable(date)) {
                val dialog = ShippingDocsDialogFragment.newInstance(getString(R.string.enter_shipping_docs))
                // Setting the target fragment and request code makes the dialog's result arrive in
                // onActivityResult below.
                dialog.setTargetFragment(this, REQUEST_CODE_SHIPPING_DOCS)
                dialog.show(requireFragmentManager(), "EnterShipmentID")
            }
            ButtonType.REMARK -> if (isDateEditable(date)) {
                DriverOptionRemarkDialog.newInstance().show(requireFragmentManager(), "AddRemarks")
            }
            ButtonType.LOGON_CODRIVER -> {
                val intent = Intent(activity, StartMainActivity::class.java)
                intent.putExtra("is_add_codriver", true)
                startActivity(intent)
            }
            ButtonType.GAIN_TIME -> GainTimeDialog.newInstance().show(requireFragmentManager(), "GainTimeAt")
            ButtonType.EXCEPTION -> if (isDateEditable(date)) {
                AddExceptionDialog.newInstance(getString(R.string.add_exception), date).show(requireFragmentManager(), "AddException")
            }
            ButtonType.DATA_TRANSFER -> SelectVehicleToTransferFragment.newInstance().show(requireFragmentManager(), "SelectVehicleToTransferDialog")
            // Switching needs at least two logged-in sessions. With only one, an error message is
            // shown instead.
            ButtonType.SWITCH_CODRIVER -> if (appState.getLoggedInSessions().size > 1) {
                DriverSwitchDialogFragment.newInstance().show(requireFragmentManager(), "SwitchDriver")
            } else {
                MessageDialog.newInstance(getString(R.string.error_single_driver_cant_switch), null, null, null).show(requireFragmentManager(), null)
            }
            ButtonType.RETURN_TO_HOS -> activity?.finish()
            ButtonType.DOCUMENT -> startActivity(Intent(activity, DriverDocumentListActivity::class.java))
            else -> {
            }
        }
    }

    /**
     * The shipping documents are stored as the dashboard stores them: in the user preferences and
     * today's daily, copied to the linked co-driver sessions.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, or a dialog that did not return RESULT_OK, goes to the
        // superclass untouched.
        if (requestCode != REQUEST_CODE_SHIPPING_DOCS || resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        val daily = hosAlg.getDailyAt(DateTime.now())
        val driverDailyUtil = appComponent.driverDailyManager
        // A null intent or a missing extra stores an empty string, which clears any earlier value.
        userPrefs.manifestNumber = data?.getStringExtra("manifestNumber") ?: ""
        userPrefs.shipperCommodity = data?.getStringExtra("shipperCommodity") ?: ""
        // The daily copies the preference values that were just written, so the two always agree.
        daily.shippingDocsManifest = userPrefs.manifestNumber
        daily.shippingDocsShipperCommodity = userPrefs.shipperCommodity
        // The main session's daily is saved first and a preference sync is started. Then the same
        // daily object is written to every linked co-driver session.
        driverDailyUtil.updateDaily(userSession, daily)
        appComponent.syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, userSession)
        for (linkedUserSession in userSession.linkedSessions) {
            driverDailyUtil.updateCoDriverDaily(linkedUserSession, daily)
        }
        Toast.makeText(activity, getString(R.string.alert_shipping_docs_saved), Toast.LENGTH_LONG).show()
    }

    /**
     * A signed daily cannot be edited: the uncertify dialog is shown instead and false returned.
     */
    private fun isDateEditable(date: LocalDate): Boolean {
        // Certification is read from the daily for the given date, which need not be today.
        if (hosAlg.getDriverDaily(date).isCertified) {
            UncertifyLogDialog.newInstance(date).show(requireFragmentManager(), "ConfirmUncertifyDialog")
            return false
        }
        return true
    }

    companion object {
        /**
         * Must match the code passed to setTargetFragment in onClick, or onActivityResult passes
         * the result on to the superclass.
         */
        private const val REQUEST_CODE_SHIPPING_DOCS = 7

        @JvmStatic
        fun newInstance(): DriverOptionsFragment = DriverOptionsFragment()
    }
}
