/*
 * Handles an ELD logout request. When the sticky connection status reports a connection, the
 * vehicle bus is disconnected for the current session and success is broadcast; otherwise result 5
 * is sent.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.model.IUserSession;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class EldLogoutReceiver extends AbstractReceiver {

    public EldLogoutReceiver(Context context, Intent intent, IUserSession userSession) {
        super(context, intent, userSession);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
    }

    @Override
    public void execute() {
        // Throws if no ConnectionStatusEvent has been posted as sticky, since getStickyEvent then
        // returns null.
        boolean isConnected = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus().isConnected();

        if (isConnected) {
            // The disconnect goes through the application-wide component rather than through a
            // dependency passed to the constructor.
            VtApplication.Companion.getInstance()
                    .getAppComponent()
                    .getAppUtils().disconnectVbus(true, this.getUserSession());
            sendSuccess();
        } else {
            sendResult(5, "Not logged in");
        }
    }
}
