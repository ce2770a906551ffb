/*
 * Works out the current CommandalkonState on the IntentService worker thread. A supplied state
 * name is applied directly; otherwise the stored state tries to detect a change, using the
 * foreground session captured in onCreate. Only a result that differs is written back to
 * preferences, and the wake lock taken by the receiver is released at the end.
 */
package com.solnonia.hvat.commandalkon.state;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.solnonia.hvat.commandalkon.prefs.CommandalkonPrefs;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;

public class CommandAlkonStateService extends IntentService {

    private IUserSession userSession;
    public CommandAlkonStateService() {
        super("CommandAlkonStateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userSession = VtApplication.Companion.appState(this).getForegroundSession();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CommandalkonPrefs commandalkonPrefs = CommandalkonPrefs.getInstance(this);
        CommandalkonState currentState = commandalkonPrefs.getCurrentState();

        Bundle extras = intent.getExtras();
        String cmndAlkonStateName = extras.getString("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY");

        CommandalkonState detectedState = null;
        if (TextUtils.isEmpty(cmndAlkonStateName)) { //  Detect the state
            detectedState = currentState.detectStateChange(userSession);
        } else { //  State Name is provided, convert it to the State.
            // valueOf needs an exact constant name such as "LDS"; an unknown name throws
            // IllegalArgumentException.
            detectedState =  CommandalkonState.valueOf(cmndAlkonStateName);
        }

        if (detectedState != currentState)
            commandalkonPrefs.setCurrentState(detectedState);

        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
