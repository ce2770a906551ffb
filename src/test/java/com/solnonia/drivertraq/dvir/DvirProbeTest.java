package com.solnonia.drivertraq.dvir;

import com.solnonia.vtlib.app.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DvirProbeTest {
    @Test
    public void probe() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            System.out.println("MAIN:\n" + app.texts());
            android.widget.ListView items = app.drawer.findViewById(com.solnonia.vtlib.R.id.navigation_items);
            System.out.println("COUNT " + items.getCount() + " " + app.activities + " drawer " + app.drawer + " vis " + items.getVisibility());
            java.lang.reflect.Field f = app.drawer.getClass().getDeclaredField("navDrawerItems"); f.setAccessible(true);
            System.out.println("NAV " + f.get(app.drawer));
            java.lang.reflect.Field g = app.drawer.getClass().getDeclaredField("fragmentsAdapter"); g.setAccessible(true);
            System.out.println("ADAPTER " + ((android.widget.ArrayAdapter) g.get(app.drawer)).getCount() + " same " + (g.get(app.drawer) == items.getAdapter()));
            for (int i = 0; i < items.getCount(); i++) System.out.println("ITEM " + items.getItemAtPosition(i));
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
