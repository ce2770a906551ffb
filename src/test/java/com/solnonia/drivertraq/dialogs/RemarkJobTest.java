package com.solnonia.drivertraq.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.driver_options.DriverOptionsFragment;
import com.solnonia.vtlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the driver options' remark and shipping documents buttons store what the driver enters. */
@RunWith(RobolectricTestRunner.class)
public class RemarkJobTest {

    @Test
    public void remarkAndShippingDocumentsAreStored() throws Exception {
        DashboardRun run = new DashboardRun();
        Fragment options = run.show(DriverOptionsFragment.newInstance());

        run.click(options.getView().findViewWithTag(run.app.getString(R.string.driver_options_btn2_tag)));
        run.type(R.id.driverOptionRemarkLocationEt, "Dallas, TX");
        run.type(R.id.driverOptionRemarkTextEt, "Fuel stop");
        run.click(run.dialog().findViewById(R.id.addRemarkOkBtn));
        assertTrue(run.history().toString(), run.history().contains("Remark Fuel stop"));

        run.click(options.getView().findViewWithTag(run.app.getString(R.string.driver_options_btn1_tag)));
        run.type(R.id.manifestNumberET, "MAN-1");
        run.type(R.id.shipperCommodityET, "Acme, steel");
        run.click(run.dialog().findViewById(R.id.shippingDocsOkBtn));
        assertEquals("MAN-1", run.dashboard.getUserPrefs().getManifestNumber());
        assertEquals("Acme, steel", run.dashboard.getUserPrefs().getShipperCommodity());
    }
}
