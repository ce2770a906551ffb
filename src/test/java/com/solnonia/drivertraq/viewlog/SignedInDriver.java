package com.solnonia.drivertraq.viewlog;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.VtFeature;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.EnumSet;

/**
 * The state that signing in as "driver" leaves (account, user, carrier, session), then the main screen;
 * stands in for AppRun.signIn until the launched app reaches the main screen in this tree.
 */
public final class SignedInDriver {
    public final VtApplication app = ApplicationProvider.getApplicationContext();
    public final MainActivityDrawer drawer;

    public SignedInDriver() {
        Account account = new Account("driver", "com.solnonia.vtlib");
        AccountManager.get(app).addAccountExplicitly(account, "driver123", null);
        AccountManager.get(app).setUserData(account, "USER_ID", "1");
        AccountManager.get(app).setUserData(account, "ACCOUNT_ID", "1");
        new AccountPropertyDbHelper(app).insert(new AccountProperty(app.getString(R.string.account_prop_hos_carrier_information),
                "[{\"id\":1,\"carrierName\":\"Stand-in Carrier\",\"carrierDotNumber\":\"123\",\"isDefault\":true,\"state\":\"TX\",\"country\":\"USA\"}]"));
        User user = new User();
        user.setFirstName("Dana");
        user.setLastName("Driver");
        user.setActive(true);
        user.setEmail("driver");
        user.setSuffix("");
        user.setEnabledFeatures(EnumSet.allOf(VtFeature.class));
        user.setPermissions(EnumSet.allOf(UserPermission.class));
        new UserDbHelper(app).insert(user);
        VtApplication.Companion.appState(app).addSession("driver");
        drawer = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        settle();
    }

    public IUserSession session() {
        return app.getAppComponent().getApplicationState().getForegroundSession();
    }

    /** Runs the main thread, lets background work end and moves the clock past the app's tap debounce. */
    public void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the activity that the app last started, as Android does. */
    public <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }
}
