/*
 * Entry point for integration broadcasts. AndroidInjection fills the factory field on every
 * receive, because the system creates this receiver and the field is empty until then. The
 * per-intent receiver the factory builds then runs synchronously inside onReceive.
 */
package com.solnonia.hos_integration.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.viewmodel.ReceiverFactory;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

/**
 * Inbound HOS integration broadcasts: each action is handed to the receiver that ReceiverFactory
 * picks for it, which answers with an {@code <action>_RESULT} broadcast.
 */
public class VtBroadcastReceiver extends BroadcastReceiver {

    @Inject
    public ReceiverFactory broadcastActionHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidInjection.inject(this, context);
        AbstractReceiver receiver = broadcastActionHandler.createReceiver(intent);
        // null: no session is logged in, and the factory has already answered with an error
        if (receiver != null) {
            receiver.execute();
        }
    }
}
