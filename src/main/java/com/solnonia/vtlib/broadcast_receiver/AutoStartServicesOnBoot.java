/*
 * On a broadcast, looks up the background user session and resumes its vbus work. It does so only
 * when that session exists, its stored server id is above zero, and the intent's action is
 * BOOT_COMPLETED. Any other action, a missing session or a server id of zero or less leaves
 * everything unchanged.
 */
package com.solnonia.vtlib.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.model.IUserSession;

import kotlin.jvm.internal.Intrinsics;

/**
 * Receiver that will try to start background services on boot.
 */

public final class AutoStartServicesOnBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
        IUserSession session = appComponent.getUserSessionManager().findBackgroundSession();
        if (session != null && session.getUserPreferences().getUserServerId() > 0L && Intrinsics.areEqual("android.intent.action.BOOT_COMPLETED", intent.getAction())) {
            appComponent.getAppUtils().resumeVbus(session);
        }

    }
}
