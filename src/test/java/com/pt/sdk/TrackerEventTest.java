package com.pt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.pt.sdk.request.TelemetryEventHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** A tracker event goes through the SDK's message thread to the handler set for events, and decodes. */
@RunWith(RobolectricTestRunner.class)
public class TrackerEventTest {

    /** TrackerService is a process-wide singleton: leave it disconnected for the next test. */
    @After
    public void tearDown() {
        TrackerService service = TrackerService.getInstance();
        if (service.isConnected()) service.close();
        service.destroy(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void eventReachesTheEventHandler() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        TrackerService service = TrackerService.getInstance();
        service.initialize(context);
        service.connect("00:11:22:33:44:55");
        AtomicReference<BaseRequest> received = new AtomicReference<>();
        service.setReqHandler(BaseRequest.Type.EVENT, (ctx, request) -> received.set(request));

        service.feedEvent(EventParam.EV_PERIODIC, 88.0, 1000.5, 12.5, 1400, 42.5, -83.25);
        for (int i = 0; i < 50 && received.get() == null; i++) {
            shadowOf(service.mUartService.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertNotNull(received.get());
        TelemetryEvent event = new TelemetryEventHandler(received.get()).mTm;
        assertEquals(EventParam.EV_PERIODIC, event.mEvent);
        assertEquals(88.0, event.mVelocity, 0.001);
        assertEquals(1000.5, event.mOdometer, 0.001);
        assertEquals(1400, event.mRpm);
    }
}
