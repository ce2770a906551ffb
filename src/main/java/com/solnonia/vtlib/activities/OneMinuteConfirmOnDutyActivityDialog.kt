/*
 * Shows a yes/no prompt that cannot be cancelled, asking whether the driver should go on duty. Its
 * title is about either a stationary vehicle or missing vehicle bus data, as set by the launching
 * intent. onCreate reads the timer start time and the no-data flag from the intent and registers a
 * local receiver that can close the screen. onStart builds and shows the dialog, onStop dismisses
 * it, and onDestroy unregisters the receiver. Choosing yes broadcasts a stop for the matching
 * subscription chain, records the on-duty event from the sticky vehicle bus data, then finishes.
 */
package com.solnonia.vtlib.activities

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solnonia.vtlib.R
import com.solnonia.vtlib.driverevent.OnDutyEvent
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.util.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

class OneMinuteConfirmOnDutyActivityDialog: BaseActivity() {

    private lateinit var onDutyTimerStartTime: DateTime
    private lateinit var dialog: Dialog
    /**
     * Picks the dialog's mode: its title, the stop action sent on yes, and which kill broadcasts
     * this screen obeys.
     */
    private var noVbusDataReceived = false

    private val tag = OneMinuteConfirmOnDutyActivityDialog::class.java.simpleName
    private val vbusDataReceiver = VbusDataReceiver()

    companion object

    private inner class VbusDataReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A kill broadcast closes only a dialog of the same mode. A dialog whose flag is false
            // ignores a broadcast carrying true, and the reverse; a missing extra counts as false.
            if (intent.getBooleanExtra("NO_VBUS_DATA_RECEIVED", false) == noVbusDataReceived) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            onDutyTimerStartTime = intent.getSerializableExtra("ON_DUTY_TIMER_START_TIME") as DateTime
            noVbusDataReceived = intent.getBooleanExtra("NO_VBUS_DATA_RECEIVED", false)
        }
        // Registered here and released only in onDestroy, so a kill broadcast closes the screen
        // while it is stopped as well as while it is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(vbusDataReceiver, IntentFilter("KILL_CONFIRM_ON_DUTY_DIALOG"))
    }

    override fun onStart() {
        super.onStart()

        // A new dialog is built on every start, because onStop dismisses the previous one.
        dialog = AlertDialog.Builder(this)
                .setTitle( if (noVbusDataReceived) R.string.vehicle_no_vbus_data_title else R.string.vehicle_stationary)
                .setMessage(R.string.vehicle_stationary_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes) { _, _ ->
                    sendStopBroadcast()
                    goOnDuty()
                    finish()
                }
                .setNegativeButton(R.string.no) { _, _ ->
                    finish()
                }
                .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun onStop() {
        super.onStop()
        dialog.dismiss()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(vbusDataReceiver)
        super.onDestroy()
    }

    private fun goOnDuty(){
        Log.i(tag, "Go OnDuty: " + DateTime.now().toString("hh:mm:ss"))
        // Reads the latest sticky bus data from the default event bus and records it with the
        // current session and the timer start time from the launching intent.
        val vbusDataEvent = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java)
        val vbusData = vbusDataEvent.vbusData
        val driverSession = appState.userSession
        val onDutyEvent = OnDutyEvent(
            driverSession,
            vbusData,
            onDutyTimerStartTime
        )
        onDutyEvent.buildDriverHistory()
    }

    private fun sendStopBroadcast(){
        val intent = Intent(if (noVbusDataReceived) "STOP_NO_VBUS_DATA_CHAIN_SUBSCRIPTION" else "STOP_ON_DUTY_CHAIN_AND_INTER_SUBSCRIPTION")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
