package com.solnonia.drivertraq.dvir;

import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public class DvirProbeTest {
    @Test
    public void probe() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            System.out.println("MAIN:\n" + app.texts());
            for (String item : new String[] {"DVIR", "Switch truck", "Documents", "Fuel receipts"}) {
                try {
                    app.clickDrawerItem(item);
                    System.out.println("AFTER " + item + ": " + app.current().getClass().getSimpleName() + "\n" + app.texts());
                } catch (Throwable t) {
                    System.out.println("FAIL " + item);
                    t.printStackTrace(System.out);
                }
            }
        }
    }
}
