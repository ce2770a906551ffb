package com.solnonia.drivertraq.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.AuthenticatorActivity;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The launched app signed in as the stand-in's driver, on the main screen with the HOS dashboard,
 * and the taps and reads the dash jobs' tests make on it.
 */
public final class DashboardRun implements Closeable {
    public final AppRun app;
    public final VtApplication application;
    public final HosFragment dashboard;

    public DashboardRun() throws Exception {
        app = AppRun.signIn("driver", "driver123");
        application = (VtApplication) app.app;
        HosFragment tile = null;
        for (Fragment fragment : ((AppCompatActivity) app.drawer).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HosFragment) tile = (HosFragment) fragment;
        }
        dashboard = tile;
    }

    /** Taps this view, or the control with this id or word, as a driver does: AppRun.tapLater. */
    public void tap(View view) throws Exception {
        app.tapLater(view);
    }

    public void tap(int id) throws Exception {
        app.tapLater(id);
    }

    public void tapText(String word) throws Exception {
        app.tapLater(word);
    }

    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /** Waits (up to a minute) until the app has brought up a screen of this type. */
    public <T extends Activity> T await(Class<T> screen) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; app.settle(300)) {
            for (Activity activity : app.activities) if (screen.isInstance(activity) && !activity.isFinishing()) return screen.cast(activity);
        }
        throw new AssertionError("the app did not show " + screen.getSimpleName() + "; the screen shows:\n" + app.texts());
    }

    /** A co-driver signs in from the drawer's "Add driver" and takes the wheel; app.drawer is the main screen that sign-in brought up. */
    public UserSessionManager signInCoDriver() throws Exception {
        ((DrawerLayout) app.drawer.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        tap(app.drawer.findViewById(R.id.account_container));
        tapText(application.getString(R.string.add_driver));
        Activity login = await(AuthenticatorActivity.class);
        ((EditText) login.findViewById(R.id.accountNameEt)).setText("codriver");
        ((EditText) login.findViewById(R.id.passwordEt)).setText("co123");
        tap(login.findViewById(R.id.loginBtn));
        UserSessionManager sessions = VtApplication.Companion.appState(application);
        for (long end = System.currentTimeMillis() + 60_000; sessions.getLoggedInSessions().size() < 2 && System.currentTimeMillis() < end; ) app.settle(300);
        app.awaitSync();
        app.click(R.id.personalUseYesBtn);
        app.drawer = app.current();
        return sessions;
    }

    /** The driver claims this exception with these remarks from the driver options' EXCEPTION button. */
    public void claimException(HosException exception, String remarks) throws Exception {
        tapText(application.getString(R.string.main_hos_driver_options));
        await(DriverOptionActivity.class);
        tapText(application.getString(R.string.do_exception));
        ListView list = dialog().findViewById(R.id.lvExceptions);
        int row = 0;
        while (list.getItemAtPosition(row) != exception) row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        type(R.id.etExceptionRemarks, remarks);
        tap(R.id.exceptionOkBtn);
    }

    /** The phone's GPS reports a fix here. */
    public void fix(double latitude, double longitude) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The app takes a fix each 30 s at most, as the phone's uptime clock stamps them.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        app.settle(1000);
    }

    /** The driver's history rows in the database, as "EventType note". */
    public List<String> history() {
        List<String> rows = new ArrayList<>();
        for (IDriverHistory h : new DriverHistoryProvider(app.app).queryByUserId(1)) rows.add(h.getEventType() + " " + h.getNote());
        return rows;
    }

    /** The driver's other device sends these duty statuses (type, time, ...); the main screen's refresh brings them here. */
    public void sendHistory(Object... typesAndTimes) throws Exception {
        JsonObject sent = JsonParser.parseString(app.server.records("api/v2/driver-history")).getAsJsonArray().get(0).getAsJsonObject();
        JsonArray records = new JsonArray();
        for (int i = 0; i < typesAndTimes.length; i += 2) {
            JsonObject record = sent.deepCopy();
            record.remove("id");
            record.addProperty("uuid", UUID.randomUUID().toString());
            record.addProperty("eventType", String.valueOf(typesAndTimes[i]));
            record.addProperty("eventTime", String.valueOf(typesAndTimes[i + 1]));
            record.addProperty("note", "");
            records.add(record);
        }
        app.server.post("api/v2/driver-history", records.toString());
        shadowOf(app.drawer).clickMenuItem(R.id.menu_refresh);
        app.awaitSync();
    }

    @Override
    public void close() {
        app.close();
    }
}
