package com.solnonia.vtlib.services.gps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.services.VtService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 27: the phone's GPS fix, taken by the app's service, becomes the location text of the driver's next event. */
@RunWith(RobolectricTestRunner.class)
public class GpsLocationJobTest {

    @Test
    public void aGpsFixBecomesTheNextEventsLocation() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // Android runs the service the app started at sign-in.
            assertNotNull(run.app.services.get(VtService.class.getName()));
            // The phone's GPS reports a fix 8 miles north of Denver.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.86);
            fix.setLongitude(-104.99);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) run.app.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            run.app.settle(1000);

            // The driver goes on duty: the dialog shows the location, and the event stores it.
            run.tap(R.id.dutyStatusLL);
            run.tap(R.id.onDutyEventCv);
            assertEquals("8mi N Denver, CO", ((EditText) run.dialog().findViewById(R.id.locationET)).getText().toString());
            run.tap(R.id.changeStatusSaveBtn);
            IDriverHistory onDuty = null;
            for (IDriverHistory h : new DriverHistoryProvider(run.app.app).queryByUserId(1)) {
                if (h.getEventType() == EventType.OnDuty) onDuty = h;
            }
            assertEquals("8mi N Denver, CO", onDuty.getLocation());
        }
    }
}
