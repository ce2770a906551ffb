/*
 * Switches the foreground driver to a session chosen by the request. The session is found by
 * account name from HOS_SD_DRIVER_EMAIL, or by account client id from HOS_SD_DRIVER_CLIENT_ID; the
 * email wins when both are present. A found session becomes the foreground session and, unless
 * HOS_SD_MAKE_DRIVER is false, also the background session. A missing or unmatched driver gives
 * code 100. Success is reported even when the chosen session is already in the foreground.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;

import java.util.Iterator;

import kotlin.text.StringsKt;

public final class SwitchDriverReceiver extends AbstractReceiver {
    private final UserSessionManager appState;

    public SwitchDriverReceiver(Context context, Intent intent, IUserSession userSession, UserSessionManager appState) {
        super(context, intent, userSession);
        this.appState = appState;
    }

    @Override
    public void execute() {
        String stringExtra = getIntent().getStringExtra("HOS_SD_DRIVER_EMAIL");
        if (stringExtra != null) {
            switchToDriver(this.appState.getSessionByAccountName(stringExtra));
        } else if (getIntent().hasExtra("HOS_SD_DRIVER_CLIENT_ID")) {
            Object obj;
            // The loop below scans the logged-in sessions and keeps the first one whose account id
            // equals this value, or null if none matches; switchToDriver turns null into code 100.
            long longExtra = getIntent().getLongExtra("HOS_SD_DRIVER_CLIENT_ID", -1);
            Iterator it = this.appState.getLoggedInSessions().iterator();
            while (true) {
                if (!it.hasNext()) {
                    obj = null;
                    break;
                }
                obj = it.next();
                if (((IUserSession) obj).getVtAccount().getId() == longExtra) {
                    break;
                }
            }
            switchToDriver((IUserSession) obj);
        } else {
            sendResult(100, "No driver to switch");
        }
    }

    private final void switchToDriver(IUserSession session) {
        if (session == null) {
            sendResult(100, "Unknown driver to switch");
            return;
        }
        applyDriverSwitch(this.appState.getForegroundSession(), session);
        sendSuccess();
    }

    private final void applyDriverSwitch(IUserSession currentSession, IUserSession session) {
        // Session tokens are compared ignoring case; when they match, nothing changes, but
        // switchToDriver still sends success.
        if (!StringsKt.equals(session.getSessionToken(), currentSession.getSessionToken(), true)) {
            this.appState.setForegroundSession(session);
            // With the extra absent, the default of true also makes the session the background
            // session.
            if (getIntent().getBooleanExtra("HOS_SD_MAKE_DRIVER", true)) {
                this.appState.setBackgroundSession(session);
            }
        }
    }
}
