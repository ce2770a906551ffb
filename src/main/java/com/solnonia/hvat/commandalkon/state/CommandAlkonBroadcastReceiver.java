/*
 * Relays a state-change broadcast to CommandAlkonStateService, copying the optional state name
 * across and keeping the device awake until the service calls completeWakefulIntent.
 */
package com.solnonia.hvat.commandalkon.state;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class CommandAlkonBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. A missing extra is passed on as null, and the service then
        // detects the state itself.
        if ("com.solnonia.hvat.commandalkon.STATE_CHANGE_ACTION".equals(intent.getAction())) {
            String currentStateName = intent.getStringExtra("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY");

            Intent serviceIntent = new Intent(context, CommandAlkonStateService.class);
            serviceIntent.putExtra("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY", currentStateName);

            Log.i("CommandAlkonBR", "Starting service @ " + SystemClock.elapsedRealtime());
            startWakefulService(context, serviceIntent); // Start the service, keeping the device awake while it is launching.
        }
    }
}
