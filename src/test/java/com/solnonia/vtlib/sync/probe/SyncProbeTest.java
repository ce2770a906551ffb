package com.solnonia.vtlib.sync.probe;

import static org.robolectric.Shadows.shadowOf;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.network.StandInPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAccountManager.class, StandInPort.class})
public class SyncProbeTest {
    @Test
    public void probe() throws Exception {
        System.setProperty("standin.log", "true");
        java.io.PrintStream ps = new java.io.PrintStream(new java.io.FileOutputStream("/tmp/sync-probe.txt"), true);
        System.setOut(ps);
        System.setErr(ps);
        org.robolectric.shadows.ShadowLog.stream = ps;
        AppRun app = AppRun.launch("driver", "driver123");
        for (android.app.Activity a : app.activities) System.out.println("ACT " + a.getClass().getName() + " finishing=" + a.isFinishing() + " destroyed=" + a.isDestroyed());
        if (app.drawer == null) {
            android.app.Activity top = app.current();
            if (top instanceof androidx.fragment.app.FragmentActivity) {
                for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                    System.out.println("FRAG " + f + " visible=" + f.isVisible() + " added=" + f.isAdded());
                    try {
                        java.lang.reflect.Field vm = f.getClass().getDeclaredField("splashFragmentViewModel");
                        vm.setAccessible(true);
                        Object m = vm.get(f);
                        System.out.println("RESULT " + m.getClass().getMethod("getResult").invoke(m).getClass() + " " + ((androidx.lifecycle.LiveData<?>) m.getClass().getMethod("getResult").invoke(m)).getValue());
                    } catch (Exception e) { System.out.println("REFL " + e); }
                }
            }
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                System.out.println("THREAD " + e.getKey().getName());
                for (StackTraceElement el : e.getValue()) System.out.println("    at " + el);
            }
            app.close(); return; }
        System.out.println("SCREEN:\n" + app.texts());
        app.settle(3000);
        System.out.println("HISTORY before:" + app.server.records("api/v2/driver-history"));
        System.out.println("CLICK refresh: " + shadowOf(app.drawer).clickMenuItem(R.id.menu_refresh));
        app.settle(5000);
        System.out.println("SCREEN2:\n" + app.texts());
        System.out.println("HISTORY after:" + app.server.records("api/v2/driver-history"));
        app.close();
    }
}
