package com.solnonia.drivertraq.lock_screen;

import static org.junit.Assert.assertTrue;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.VbusData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the vehicle bus reports the truck moving while the dashboard is up: the driving lock screen covers it. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenWarningActivityTest {
    @Test
    public void movingVehicleLocksTheScreen() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            VbusData moving = new VbusData();
            moving.setSpeed(90.0);
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTED));
            EventBus.getDefault().postSticky(new VbusDataEvent(moving));
            LockScreenWarningActivity lock = run.await(LockScreenWarningActivity.class);

            // the driver's status, and no violation ahead for a driver who has not worked yet
            String screen = AppRun.textsOf(lock.getWindow().getDecorView());
            assertTrue(screen, screen.contains("Off duty"));
            assertTrue(screen, screen.contains("00:00"));
        }
    }
}
