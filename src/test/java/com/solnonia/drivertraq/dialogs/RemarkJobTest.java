package com.solnonia.drivertraq.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.vtlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: from the dashboard's driver options, a remark and the shipping documents are stored. */
@RunWith(RobolectricTestRunner.class)
public class RemarkJobTest {

    @Test
    public void remarkAndShippingDocumentsAreStored() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.tap(run.dashboard.getView().findViewWithTag(run.application.getString(R.string.main_dashboard_btn2_tag)));
            Activity options = run.await(DriverOptionActivity.class);

            run.tap(options.getWindow().getDecorView().findViewWithTag(run.application.getString(R.string.driver_options_btn2_tag)));
            run.type(R.id.driverOptionRemarkLocationEt, "Dallas, TX");
            run.type(R.id.driverOptionRemarkTextEt, "Fuel stop");
            run.tap(R.id.addRemarkOkBtn);
            assertTrue(run.history().toString(), run.history().contains("Remark Fuel stop"));

            run.tap(options.getWindow().getDecorView().findViewWithTag(run.application.getString(R.string.driver_options_btn1_tag)));
            run.type(R.id.manifestNumberET, "MAN-1");
            run.type(R.id.shipperCommodityET, "Acme, steel");
            run.tap(R.id.shippingDocsOkBtn);
            assertEquals("MAN-1", run.dashboard.getUserPrefs().getManifestNumber());
            assertEquals("Acme, steel", run.dashboard.getUserPrefs().getShipperCommodity());
        }
    }
}
