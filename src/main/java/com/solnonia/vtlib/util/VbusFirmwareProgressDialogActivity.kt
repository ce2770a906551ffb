/*
 * Runs the dialog side of a VBUS firmware upgrade and talks to the updater only through local
 * broadcasts on one action string. On resume it registers for replies and, in the first state,
 * asks whether an upgrade is available. A yes turns the dialog into a prompt with a visible OK
 * button. A no, a completion or a failure sends a stop message and closes the dialog. OK then
 * starts the upgrade, and the neutral button stops it at any point. upgradeStatus is kept in the
 * saved state, so a recreated dialog restores the matching screen.
 */
package com.solnonia.vtlib.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solnonia.vtlib.R
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType

class VbusFirmwareProgressDialogActivity : BaseDialogActivity() {

    private val tag = VbusFirmwareProgressDialogActivity::class.java.simpleName

    private lateinit var msgView: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Decides which screen onResume rebuilds and what the positive button does.
     */
    private var upgradeStatus = FwUpgradeStatus.PRE_UPGRADE_CHECK
    private val statusKey = "FIRMWARE_UPGRADE_STATUS"

    private enum class FwUpgradeStatus {
        PRE_UPGRADE_CHECK,
        UPGRADE_CHECK_IN_PROGRESS,
        POST_UPGRADE_CHECK,
        UPGRADE_IN_PROGRESS
    }

    private val upgradeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intentArg: Intent) {
            // The activity sends on the same action it listens to, so its own outgoing messages
            // also reach this receiver while it is registered; they match no branch and are
            // ignored.
            when (intentArg.getStringExtra("FW_UPGRADE_MESSAGE")) {
                "FW_UPGRADE_UPGRADE_AVAILABLE_ANSWER" -> {
                    // A missing extra counts as no upgrade being available.
                    val answer = intentArg.getBooleanExtra("FW_UPGRADE_UPGRADE_AVAILABLE_ANSWER", false)
                    if (answer) {
                        upgradeStatus = FwUpgradeStatus.POST_UPGRADE_CHECK
                        applyThemeAndInflater()
                    } else {
                        // With nothing to install, the updater is told to stop before the dialog
                        // closes.
                        val localIntent = Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater")
                        localIntent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_STOP_UPGRADE")
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(localIntent)
                        finish()
                    }
                }
                "FW_UPGRADE_COMPLETED", "FW_UPGRADE_FAILED" -> {
                    // Both outcomes end the dialog, and a stop message is still broadcast before
                    // finishing.
                    val localIntent = Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater")
                    localIntent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_STOP_UPGRADE")
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(localIntent)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra allows stopping; false hides the neutral button with GONE, so it takes
        // no space.
        val allowStop = intent.getBooleanExtra("EXTRA_FW_ALLOW_STOP", true)

        val customView = dialogInflater.inflate(R.layout.vbus_firmware_update_dialog_layout, null)
        msgView = customView.requireViewById(R.id.message)
        msgView.setText(R.string.vbus_firmware_update_check_msg)
        progressBar = customView.requireViewById(R.id.progressBar2)
        // OK stays invisible until an upgrade is known to be available.
        setPositiveButton(getString(R.string.ok), View.INVISIBLE)
        setNeutralButton(getString(R.string.stop_update), if (allowStop) View.VISIBLE else View.GONE)
        setCustomView(customView)
        // Touching outside does not dismiss the dialog, so it closes only through its buttons or
        // updater messages.
        setFinishOnTouchOutside(false)

        if (savedInstanceState != null) {
            // onResume runs after this and uses the restored state to rebuild the screen instead
            // of asking for availability again.
            upgradeStatus = savedInstanceState.getSerializable(statusKey) as FwUpgradeStatus
        }
    }

    override fun onDialogButtonClick(v: View, which: ButtonType) {
        when (which) {
            ButtonType.POSITIVE -> {
                // OK starts the upgrade only from the prompt state; in any other state it stops
                // the updater and closes.
                if (upgradeStatus == FwUpgradeStatus.POST_UPGRADE_CHECK) {
                    upgradeStatus = FwUpgradeStatus.UPGRADE_IN_PROGRESS
                    // State and screen change before the start broadcast, so a later resume shows
                    // the in-progress screen.
                    showUpgradeInProgress()
                    val localIntent = Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater")
                    localIntent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_START_UPGRADE")
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(localIntent)
                } else {
                    val localIntent = Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater")
                    localIntent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_STOP_UPGRADE")
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(localIntent)
                    finish()
                }
            }
            ButtonType.NEUTRAL -> {
                val localIntent = Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater")
                localIntent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_STOP_UPGRADE")
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(localIntent)
                finish()
            }
            ButtonType.NEGATIVE -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val local = IntentFilter("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater")
        // Registered here and unregistered in onPause, so replies sent while the activity is
        // paused are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(upgradeReceiver, local)

        when (upgradeStatus) {
            // Only the first state sends the availability check, so a restored dialog does not ask
            // twice.
            FwUpgradeStatus.PRE_UPGRADE_CHECK -> {
                val checkIntent = Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater")
                checkIntent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_CHECK_IF_UPGRADE_AVAILABLE")
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(checkIntent)
            }

            FwUpgradeStatus.POST_UPGRADE_CHECK -> applyThemeAndInflater()

            FwUpgradeStatus.UPGRADE_IN_PROGRESS -> showUpgradeInProgress()

            else -> {
                //do nothing
            }
        }

    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(upgradeReceiver)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved as Serializable under statusKey for onCreate to read back.
        outState?.putSerializable(statusKey, upgradeStatus)
        super.onSaveInstanceState(outState)
    }

    private fun applyThemeAndInflater() {
        Log.d(tag, "Firmware update available")
        val positiveButton = getString(R.string.ok)
        setPositiveButton(positiveButton, View.VISIBLE)

        // With no selected asset or no device name, null is passed to findByNameOrLabel.
        val name = appState.selectedAsset?.vbusDeviceName
        val deviceType = VbusDeviceType.findByNameOrLabel(name)

        val prompt = getString(R.string.vbus_firmware_prompt)
        // The device type's label fills the format placeholder in the prompt string.
        val message = String.format(prompt, deviceType.label)

        msgView.text = message
        msgView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        // The null check lets this run again after the progress bar is already detached, as
        // happens when both the receiver and onResume show the prompt.
        if (progressBar.parent != null) {
            val parent = progressBar.parent as ViewGroup
            parent.removeView(progressBar)
        }
    }

    private fun showUpgradeInProgress() {
        // Hides the positive button while the upgrade runs, leaving the neutral button, if shown,
        // as the only action.
        setPositiveButton("Update", View.INVISIBLE)
        msgView.setText(R.string.vbus_firmware_update_msg)
    }

    companion object
}
