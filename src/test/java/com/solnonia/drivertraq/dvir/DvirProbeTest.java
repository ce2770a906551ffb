package com.solnonia.drivertraq.dvir;

import android.widget.ListView;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DvirProbeTest {
    static void open(AppRun app, String title) throws Exception {
        ListView items = app.drawer.findViewById(R.id.navigation_items);
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getAdapter().getView(i, null, items).findViewById(R.id.drawer_title) == null ? "" :
                    String.valueOf(((android.widget.TextView) items.getAdapter().getView(i, null, items).findViewById(R.id.drawer_title)).getText()))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
                app.settle(500);
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void probe() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            open(app, "Switch truck");
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("SWITCH:\n" + AppRun.textsOf(d.getWindow().getDecorView()) + " manage " + d.findViewById(R.id.changeVehicleManageBtn).getVisibility());
            d.findViewById(R.id.changeVehicleManageBtn).performClick(); app.settle(500);
            System.out.println("AFTER MANAGE: " + app.current().getClass().getSimpleName() + "\n" + app.texts());
            open(app, "Documents");
            System.out.println("DOCS: " + app.current().getClass().getSimpleName() + "\n" + app.texts());
            open(app, "DVIR");
            System.out.println("DVIR: " + app.current().getClass().getSimpleName() + "\n" + app.texts());
        }
    }
}
