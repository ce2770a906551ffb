package com.solnonia.drivertraq.dashboard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.VtFeature;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.UserDbHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The signed-in dashboard for the dash jobs' tests: the session that sign-in leaves (account, user,
 * carrier) and the HOS tile on a screen, with the clicks and reads the tests make.
 */
public final class DashboardRun {
    public final VtApplication app = ApplicationProvider.getApplicationContext();
    public final HosFragment dashboard = new HosFragment();

    public DashboardRun() throws ReflectiveOperationException {
        // The tap guard's last tap is kept from an earlier test, whose clock ran ahead of this one's.
        java.lang.reflect.Field lastTap = com.solnonia.drivertraq.widget.DebounceGuard.class.getDeclaredField("lastTapTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, -1000);
        new AccountPropertyDbHelper(app).insert(new AccountProperty(app.getString(R.string.account_prop_hos_carrier_information),
                "[{\"id\":1,\"carrierName\":\"Stand-in Carrier\",\"carrierDotNumber\":\"123\",\"isDefault\":true,\"state\":\"TX\",\"country\":\"USA\"}]"));
        addDriver("driver", "driver123", 1, "Dana");
        VtApplication.Companion.appState(app).addSession("driver");
        show(dashboard);
    }

    /** A driver's account and user as sign-in stores them. */
    public void addDriver(String name, String password, long userId, String firstName) {
        Account account = new Account(name, app.getString(R.string.account_type));
        AccountManager.get(app).addAccountExplicitly(account, password, null);
        AccountManager.get(app).setUserData(account, "USER_ID", String.valueOf(userId));
        AccountManager.get(app).setUserData(account, "ACCOUNT_ID", "1");
        AccountManager.get(app).setUserData(account, "KEY_USER_PERMISSIONS", "PERM_IS_DRIVER");
        User user = new User();
        user.setServerId(userId);
        user.setFirstName(firstName); user.setLastName("Driver"); user.setEmail(name); user.setSuffix(""); user.setActive(true);
        user.setEnabledFeatures(EnumSet.allOf(VtFeature.class));
        user.setPermissions(EnumSet.of(UserPermission.PERM_IS_DRIVER));
        new UserDbHelper(app).insert(user);
    }

    /**
     * Starts this screen of the app as Android does. The toolbar the app's screens put up needs a
     * theme without the window's action bar, which the driver picks in the device settings.
     */
    public <T extends android.app.Activity> T start(Class<T> screen, android.content.Intent intent) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preference_theme_key), "Theme.MaterialComponents.Light.NoActionBar").commit();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the screen of this type once the app asks for it (within a minute), as Android does. */
    public <T extends android.app.Activity> T startNext(Class<T> screen) {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; settle()) {
            for (android.content.Intent next; (next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return start(screen, next);
            }
        }
        throw new AssertionError("the app did not start " + screen.getSimpleName() + "; the dialog shows: " + texts(dialog().getWindow().getDecorView()));
    }

    /** Shows this fragment on a screen of its own, as its activity does. */
    public <T extends Fragment> T show(T fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_DarkActionBar);
        controller.setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return fragment;
    }

    /** Runs the main thread and the background work for a while (a second apart from the last tap). */
    public void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        try { Thread.sleep(300); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    public void click(View view) {
        view.performClick();
        settle();
    }

    /** The dialog on top. */
    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /** The texts the view shows, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof android.widget.TextView) {
            String text = String.valueOf(((android.widget.TextView) view).getText()).trim();
            if (!text.isEmpty()) out.append(text).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The driver's history rows in the database, as "EventType note". */
    public List<String> history() {
        List<String> rows = new ArrayList<>();
        for (IDriverHistory h : new DriverHistoryProvider(app).queryByUserId(1)) rows.add(h.getEventType() + " " + h.getNote());
        return rows;
    }
}
