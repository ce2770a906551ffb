/*
 * Opens driver options from the dashboard and enters a remark. The test checks that the remark is
 * stored in the history. It then enters shipping documents, checks they are stored in the
 * dashboard's user preferences, and taps Return to HOS to close the options screen.
 */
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

/** Job 8: from the dashboard's driver options, a remark and the shipping documents are stored; Return to HOS goes back. */
@RunWith(RobolectricTestRunner.class)
public class RemarkJobTest {

    @Test
    public void remarkAndShippingDocumentsAreStored() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            run.tapText(run.application.getString(R.string.main_hos_driver_options));
            // The options screen is kept so that the end of the test can check it is finishing.
            Activity options = run.await(DriverOptionActivity.class);

            run.tapText(run.application.getString(R.string.do_remark));
            run.type(R.id.driverOptionRemarkLocationEt, "Dallas, TX");
            run.type(R.id.driverOptionRemarkTextEt, "Fuel stop");
            run.tap(R.id.addRemarkOkBtn);
            // History rows read as "EventType note", so a stored remark appears as "Remark Fuel
            // stop".
            assertTrue(run.history().toString(), run.history().contains("Remark Fuel stop"));

            run.tapText(run.application.getString(R.string.do_shipping_docs));
            run.type(R.id.manifestNumberET, "MAN-1");
            run.type(R.id.shipperCommodityET, "Acme, steel");
            run.tap(R.id.shippingDocsOkBtn);
            // The shipping documents are checked in the user preferences, not in the history.
            assertEquals("MAN-1", run.dashboard.getUserPrefs().getManifestNumber());
            assertEquals("Acme, steel", run.dashboard.getUserPrefs().getShipperCommodity());
            run.tapText(run.application.getString(R.string.do_return_hos_main));   // the last of the options, below the screen's fold
            // Finishing means the options screen is closing, which returns the driver to the
            // dashboard.
            assertTrue(options.isFinishing());
        }
    }
}
