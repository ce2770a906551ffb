/*
 * Runs the ELD logout receiver directly on a plain Application, with a stub session and a sticky
 * DISCONNECTED connection event. It then reads back the last broadcast the app sent, which must be
 * the request's _RESULT reply carrying the same request code, result code 5 and a "Not logged in"
 * description.
 */
package com.solnonia.hos_integration.receivers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.ConnectionStatus;

import java.lang.reflect.Proxy;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** An inbound integration broadcast is answered with its {@code <action>_RESULT} broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EldLogoutReceiverTest {

    @Test
    public void eldLogoutWithoutVbusConnectionRepliesNotLoggedIn() {
        // The receiver's context is the plain Application named in @Config, so no app sign-in
        // runs.
        Application app = ApplicationProvider.getApplicationContext();
        // a session whose methods answer false/null: up to date, so authenticated
        IUserSession session = (IUserSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IUserSession.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        // The sticky event is posted before execute(), so the receiver finds the connection status
        // already on the default bus.
        EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.DISCONNECTED));
        // REQUEST_CODE 7 is expected back unchanged in the reply.
        Intent request = new Intent("com.solnonia.intent.action.HOS_ELD_LOGOUT").putExtra("REQUEST_CODE", 7);

        new EldLogoutReceiver(app, request, session).execute();

        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // The reply is taken as the last broadcast sent, so it must come after any other broadcast
        // that execute() makes.
        Intent reply = sent.get(sent.size() - 1);
        assertEquals("com.solnonia.intent.action.HOS_ELD_LOGOUT_RESULT", reply.getAction());
        assertEquals(7, reply.getIntExtra("REQUEST_CODE", -1));
        assertEquals(5, reply.getIntExtra("RESULT_CODE", -1));
        assertEquals("Not logged in", reply.getStringExtra("RESULT_DESC"));
        // Sticky events stay on the process-wide default bus until they are removed, so this
        // clears the DISCONNECTED event posted above.
        EventBus.getDefault().removeAllStickyEvents();
    }
}
