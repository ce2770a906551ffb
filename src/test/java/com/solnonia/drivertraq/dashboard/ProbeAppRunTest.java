package com.solnonia.drivertraq.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProbeAppRunTest {
    @Test
    public void probe() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            System.out.println("PROBE screen " + app.texts().replace('\n', '|'));
            for (Fragment f : ((AppCompatActivity) app.drawer).getSupportFragmentManager().getFragments()) System.out.println("PROBE frag " + f);
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            System.out.println("PROBE dialog " + d.isShowing() + " " + AppRun.textsOf(d.getWindow().getDecorView()).replace('\n', '|'));
            android.widget.ListView items = app.drawer.findViewById(R.id.navigation_items);
            for (int i = 0; i < items.getCount(); i++) System.out.println("PROBE item " + items.getItemAtPosition(i));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            com.solnonia.vtlib.di.component.AppComponent c = ((com.solnonia.vtlib.app.VtApplication) app.app).getAppComponent();
            System.out.println("PROBE eld " + c.getDevicePrefs().getEldEnabled() + " dvir " + c.getDevicePrefs().getDvirEnabled());
            for (Object u : new com.solnonia.vtlib.provider.dao.UserDbHelper(app.app).queryAll()) System.out.println("PROBE user " + ((com.solnonia.vtlib.model.impl.User) u).getServerId() + " " + ((com.solnonia.vtlib.model.impl.User) u).getEnabledFeatures());
            System.out.println("PROBE uid " + c.getApplicationState().getForegroundSession().getUserPrefs().getTimeOffset() + " feats " + c.getUserUtils().getEnabledVtFeatures(c.getApplicationState().getForegroundSession().getUserPrefs().getTimeOffset()));
            System.out.println("PROBE click " + app.click(R.id.dutyStatusLL));
            System.out.println("PROBE screen " + app.texts().replace('\n', '|'));
            System.out.println("PROBE server " + app.server);
        }
    }
}
