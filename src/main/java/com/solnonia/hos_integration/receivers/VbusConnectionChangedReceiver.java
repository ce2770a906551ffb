/*
 * Forwards the current vehicle bus connection status to the integration points publisher. It reads
 * the status from the sticky ConnectionStatusEvent, which is the last one posted on the default
 * EventBus.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.model.IUserSession;

import org.greenrobot.eventbus.EventBus;

public final class VbusConnectionChangedReceiver extends AbstractReceiver {
    private final IntegrationPointsPublisher integrationPointsPublisher;

    public VbusConnectionChangedReceiver(Context context, Intent intent, IUserSession userSession, IntegrationPointsPublisher integrationPointsPublisher) {
        super(context, intent, userSession);
        this.integrationPointsPublisher = integrationPointsPublisher;
    }

    @Override
    public void execute() {
        // The sticky event gives the most recent status even when it was posted before this
        // receiver ran.
        ConnectionStatusEvent event = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class);
        this.integrationPointsPublisher.sendVbusConnectionChanged(event.getConnectionStatus());
    }
}
