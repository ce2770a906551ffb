package com.solnonia.vtlib.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.solnonia.drivertraq.widget.DebounceGuard;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.fcm.FcmService;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.network.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of a run of the app under Robolectric: it starts the server stand-in, launches the
 * manifest's launcher activity, creates each activity that the app starts, clicks what a user would click
 * and reads what the screen shows. The app's own code does everything else.
 */
public final class AppRun implements Closeable {
    public final Application app = ApplicationProvider.getApplicationContext();
    public final StandInServer server;
    public final List<Activity> activities = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** The services that the app started and that run, by class name. */
    public final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    /** The main screen, once reached. */
    public Activity drawer;

    private AppRun() throws Exception {
        if (Boolean.getBoolean("apprun.log")) ShadowLog.stream = System.out;
        // As in a new process: the app's tap guard forgets the last tap of an earlier run, whose clock ran ahead of this one's.
        Field lastTap = DebounceGuard.class.getDeclaredField("lastTapTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, -1000);
        // ... and the ELD BLE library has no connection of an earlier run (its disconnect clears the flag a second later, on a clock that run left).
        Field eldBle = com.caltafen.ble.EldBleManager.class.getDeclaredField("instance");
        eldBle.setAccessible(true);
        eldBle.set(null, null);
        // ... and no RxJava timer of an earlier run (a vehicle bus's disconnect timer) fires in this one.
        io.reactivex.schedulers.Schedulers.shutdown();
        io.reactivex.schedulers.Schedulers.start();
        server = new StandInServer(app.getResources().getInteger(R.integer.preference_server_http_port));
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true); // the phone has GPS
    }

    /** Launches the app and signs in with these credentials; fails with what the screen shows if it can't. */
    public static AppRun signIn(String user, String password) throws Exception {
        return signIn(user, password, 0);
    }

    /** As signIn, with a tap first on this view of the login screen (a language button, R.id.langEsLL ...; 0 for none). */
    public static AppRun signIn(String user, String password, int loginScreenTap) throws Exception {
        AppRun run = launch(user, password, loginScreenTap);
        if (run.drawer == null) {
            String screen = run.texts();
            run.close();
            throw new AssertionError("sign-in did not reach the main screen; the screen shows:\n" + screen);
        }
        // The driver starts once the sign-in's sync has finished, as the main screen's progress shows.
        run.awaitSync();
        return run;
    }

    /** Runs the app until the signed-in driver's sync has finished (two minutes at most). */
    public void awaitSync() throws Exception {
        awaitSync(true);
    }

    /** As awaitSync; without starting the screens and services the app asks for (while it closes) when not starting. */
    private void awaitSync(boolean starting) throws Exception {
        SyncHelper sync = VtApplication.Companion.getInstance().getAppComponent().getSyncHelper();
        IUserSession session = VtApplication.Companion.getInstance().getAppComponent().getUserSessionManager().getForegroundSession();
        long end = System.currentTimeMillis() + 120_000;
        do {
            if (starting) settle(500);
            else for (long pause = System.currentTimeMillis() + 500; System.currentTimeMillis() < pause; Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        } while (sync.isSyncing(session) && System.currentTimeMillis() < end);
    }

    /** The carrier sets these account properties (a JSON array of name/value) at the server; the server's push brings the change to the app. */
    public void pushAccountProperties(String properties) throws Exception {
        server.post("api/v2/account-properties", properties);
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("standin@fcm")
                .addData("to", "driver").addData("type", "change").addData("objectType", "accountProperty").build());
    }

    /** Launches the app and goes through the start path as far as it leads with these credentials. */
    public static AppRun launch(String user, String password) throws Exception {
        return launch(user, password, 0);
    }

    private static AppRun launch(String user, String password, int loginScreenTap) throws Exception {
        AppRun run = new AppRun();
        try {
            run.followStartPath(user, password, loginScreenTap);
        } catch (Exception | Error e) {
            run.close();
            throw e;
        }
        run.settle(300);
        return run;
    }

    private void followStartPath(String user, String password, int loginScreenTap) throws Exception {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        boolean eulaDone = false, loginDone = false, retried = false;
        Dialog before = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 120_000;
        while (drawer == null && System.currentTimeMillis() < end) {
            settle(300);
            Activity top = current();
            String name = top == null ? "" : top.getClass().getSimpleName();
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (Activity activity : activities) {
                if (activity.getClass().getSimpleName().equals("MainActivityDrawer") && !activity.isFinishing()) drawer = activity;
            }
            if (drawer != null) {
                return;
            } else if (name.equals("EulaActivity") && !eulaDone) {
                eulaDone = click(R.id.acceptBtn);
            } else if (name.equals("AuthenticatorActivity") && loginScreenTap != 0 && top.findViewById(loginScreenTap) != null) {
                click(loginScreenTap); // a language button recreates the screen: its controller holds the new one
                activities.set(activities.indexOf(top), controllers.get(activities.indexOf(top)).get());
                loginScreenTap = 0;
            } else if (name.equals("AuthenticatorActivity") && !loginDone && top.findViewById(R.id.loginBtn) != null) {
                ((EditText) top.findViewById(R.id.accountNameEt)).setText(user);
                ((EditText) top.findViewById(R.id.passwordEt)).setText(password);
                loginDone = click(R.id.loginBtn);
            } else if (loginDone && name.equals("AuthenticatorActivity") && dialog != null && dialog != before && dialog.isShowing()
                    && hasButton(dialog.getWindow().getDecorView())) {
                return; // the login screen shows why sign-in was refused
            } else if (loginDone && dialog != null && dialog.isShowing()
                    && textsOf(dialog.getWindow().getDecorView()).contains(app.getString(R.string.error_syncing_failed_title))) {
                // The first sync failed and asks "Try again?": the driver says yes once (said here, not hidden); a second failure stays on the screen.
                if (retried) return;
                System.out.println("AppRun: the sign-in's sync failed, the driver tries again:\n" + texts());
                retried = true;
                clickText(app.getString(R.string.yes));
            }
        }
    }

    /** Creates the activity for this intent as Android would, through to its resumed state. */
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller.get());
        controllers.add(controller);
        return controller.get();
    }

    /** Recreates this screen as a language change does; the new one takes its place (as the main screen too). */
    public void recreate(Activity screen) throws Exception {
        int index = activities.indexOf(screen);
        screen.recreate();
        settle(500);
        activities.set(index, controllers.get(index).get());
        if (screen == drawer) drawer = activities.get(index);
    }

    /** Creates the service for this intent if it does not run yet, and hands it the intent, as Android does. */
    public Service startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
        return controller.get();
    }

    /** Runs the main thread and lets background work finish, for about this long; starts what the app starts. */
    public void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            Intent service = shadowOf(app).getNextStartedService();
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (service != null && service.getComponent() != null) startService(service);
            if (stopped != null && stopped.getComponent() != null && services.containsKey(stopped.getComponent().getClassName())) {
                services.remove(stopped.getComponent().getClassName()).destroy();
            }
            if (next != null && next.getComponent() != null) {
                start(next);
                end = Math.max(end, System.currentTimeMillis() + 200);
            } else if (service == null && stopped == null) {
                Thread.sleep(20);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The activity on top: the last one started that is not finishing. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) return activities.get(i);
        }
        return null;
    }

    /** Clicks the view with this id on the dialog or screen on top; true if there was one. A disabled one fails: a tap does nothing; so does one a user can't see or reach. */
    public boolean click(int id) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null && current() != null) view = current().findViewById(id);
        if (view == null) return false;
        tap(view);
        return true;
    }

    /** Taps this view as a user does. A disabled one fails: a tap does nothing; so does one a user can't see or reach. */
    public void tap(View view) throws Exception {
        assertEnabled(view);
        view.performClick();
        settle(300);
    }

    /** Taps this view as tap does, a second after the last tap: the app ignores a tap within 500 ms of the one before. */
    public void tapLater(View view) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(view);
        settle(200);
    }

    /** Taps the control with this id, or else with this word, on the dialog or screen on top, as tapLater does; a missing one fails. */
    public void tapLater(Object idOrWord) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        if (!(idOrWord instanceof Integer ? click((Integer) idOrWord) : clickText((String) idOrWord))) {
            throw new AssertionError("no " + idOrWord + "; the screen shows:\n" + texts());
        }
        settle(200);
    }

    /** Clicks the first shown view whose text is this, on the dialog or screen on top; true if there was one. A disabled, hidden or zero-size one fails. */
    public boolean clickText(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null && current() != null) view = find(current().getWindow().getDecorView(), text);
        if (view == null) return false;
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        assertEnabled(view);
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) { // a row with its own listener (a footer) takes the tap itself
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle(300);
        return true;
    }

    private void assertEnabled(View view) {
        if (!view.isEnabled()) throw new AssertionError(view + " is disabled: a tap on it does nothing; the screen shows:\n" + texts());
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError(view + " is hidden or " + view.getWidth() + "x" + view.getHeight() + ": a user can't see or reach it; the screen shows:\n" + texts());
        }
    }

    /** Picks the item with this title from the main screen's settings drawer, as a tap on it does. */
    public void clickDrawerItem(String title) throws Exception {
        ListView items = drawer.findViewById(R.id.navigation_items);
        for (int position = 0; position < items.getCount(); position++) {
            if (title.equals(titleOf(items.getItemAtPosition(position)))) {
                View row = items.getAdapter().getView(position, null, items);
                items.performItemClick(row, position, items.getItemIdAtPosition(position));
                settle(500);
                return;
            }
        }
        StringBuilder titles = new StringBuilder();
        for (int position = 0; position < items.getCount(); position++) titles.append(titleOf(items.getItemAtPosition(position))).append('\n');
        throw new AssertionError("no drawer item " + title + "; the drawer holds:\n" + titles);
    }

    public static String titleOf(Object item) {
        try {
            return String.valueOf(item.getClass().getMethod("getTitle").invoke(item));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The texts that the screen on top shows, with those of a dialog shown over it, one a line. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        Activity top = current();
        if (top != null) out.append(textsOf(top.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) out.append(textsOf(dialog.getWindow().getDecorView()));
        return out.toString();
    }

    public static String textsOf(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static boolean hasButton(View view) {
        if (view instanceof android.widget.Button && view.getVisibility() == View.VISIBLE) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (hasButton(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public void close() {
        // As when the app's process ends: its syncs end (one left running opened the next run's database), its
        // services and screens stop, so that nothing of this run acts in the next.
        try { awaitSync(); } catch (Exception | Error signedOut) { }
        for (ServiceController<? extends Service> service : services.values()) {
            try { service.destroy(); } catch (RuntimeException ignored) { }
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            // Finished as well: a screen's own timer checks isFinishing (the personal conveyance warning's posted into the next run's app).
            try { if (!controllers.get(i).get().isFinishing()) controllers.get(i).get().finish(); } catch (RuntimeException ignored) { }
            try { if (!controllers.get(i).get().isDestroyed()) controllers.get(i).pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        // Stopping them may start a sync (a vehicle-bus service records its disconnection): it ends here too, or it
        // runs on into the next run's sign-in, with its database and server.
        try { awaitSync(false); } catch (Exception | Error signedOut) { }
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
    }
}
