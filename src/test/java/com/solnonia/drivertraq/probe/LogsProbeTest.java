package com.solnonia.drivertraq.probe;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;

import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.solnonia.vtlib.form.dailylog.HostWebView.class)
public class LogsProbeTest {
    VtApplication app;

    @Before
    public void session() {
        ShadowLog.stream = System.out;
        app = ApplicationProvider.getApplicationContext();
        Account acct = new Account("driver", "com.solnonia.vtlib");
        AccountManager.get(app).addAccountExplicitly(acct, "driver123", null);
        AccountManager.get(app).setUserData(acct, "USER_ID", "1");
        AccountManager.get(app).setUserData(acct, "ACCOUNT_ID", "1");
        AccountManager.get(app).setUserData(acct, "ACCOUNT_TOKEN", "stand-in-token");
        new com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper(app).insert(new com.solnonia.vtlib.model.impl.AccountProperty(
                app.getString(com.solnonia.vtlib.R.string.account_prop_hos_carrier_information),
                "[{\"id\":1,\"carrierName\":\"Stand-in Carrier\",\"carrierDotNumber\":\"123\",\"isDefault\":true,\"state\":\"TX\",\"country\":\"USA\"}]"));
        com.solnonia.vtlib.model.impl.User user = new com.solnonia.vtlib.model.impl.User();
        user.setFirstName("Dana"); user.setLastName("Driver"); user.setActive(true); user.setEmail("driver"); user.setSuffix("");
        user.setEnabledFeatures(java.util.EnumSet.allOf(com.solnonia.vtlib.model.impl.VtFeature.class));
        user.setPermissions(java.util.EnumSet.allOf(com.solnonia.hos.model.impl.UserPermission.class));
        new com.solnonia.vtlib.provider.dao.UserDbHelper(app).insert(user);
        VtApplication.Companion.appState(app).addSession("driver");
    }

    @Test
    public void viewLog() {
        Intent i = new Intent(app, com.solnonia.drivertraq.viewlog.ViewLogActivity.class).putExtra("viewDate", LocalDate.now());
        Activity a = Robolectric.buildActivity(com.solnonia.drivertraq.viewlog.ViewLogActivity.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE-VL " + AppRun.textsOf(a.getWindow().getDecorView()).replace('\n', '|'));
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        long uid = app.getAppComponent().getApplicationState().getForegroundSession().getUserId();
        com.solnonia.vtlib.provider.dao.DriverHistoryProvider dao = new com.solnonia.vtlib.provider.dao.DriverHistoryProvider(app);
        System.out.println("PROBE-H0 " + dao.queryByUserId(uid).size());
        a.findViewById(com.solnonia.vtlib.R.id.fabCreateDutyButton).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog hd = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("PROBE-HCD " + AppRun.textsOf(hd.getWindow().getDecorView()).replace('\n', '|'));
        ((android.widget.EditText) hd.findViewById(com.solnonia.vtlib.R.id.locationET)).setText("Austin, TX");
        ((android.widget.Spinner) hd.findViewById(com.solnonia.vtlib.R.id.history_changeSP)).setSelection(2);
        hd.findViewById(com.solnonia.vtlib.R.id.PositiveBtn).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE-HCD2 " + hd.isShowing() + AppRun.textsOf(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).replace('\n', '|'));
        System.out.println("PROBE-H1 " + dao.queryByUserId(uid));
        System.out.println("PROBE-TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        android.app.Dialog dl = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (android.app.Dialog x : org.robolectric.shadows.ShadowDialog.getShownDialogs()) System.out.println("PROBE-DLG " + x + " " + AppRun.textsOf(x.getWindow().getDecorView()).replace('\n', '|'));
        System.out.println("PROBE-FR " + ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments());
        System.out.println("PROBE-FAB " + (dl == null ? "no dialog" : dl.getClass() + " " + AppRun.textsOf(dl.getWindow().getDecorView()).replace('\n', '|')));
    }

    @Test
    public void drawerLogs() {
        com.solnonia.hvat.main_activity_drawer.MainActivityDrawer d = Robolectric.buildActivity(com.solnonia.hvat.main_activity_drawer.MainActivityDrawer.class).setup().get();
        ShadowLooper.idleMainLooper();
        d.toggleLogsDrawer();
        ShadowLooper.idleMainLooper();
        androidx.recyclerview.widget.RecyclerView list = d.findViewById(com.solnonia.vtlib.R.id.slider_menu_logs).findViewById(com.solnonia.vtlib.R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        System.out.println("PROBE-DL " + list.getAdapter().getItemCount() + " " + AppRun.textsOf(list).replace('\n', '|'));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.solnonia.vtlib.R.id.gridView).performClick();
        System.out.println("PROBE-DL2 " + org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(com.solnonia.vtlib.R.id.certifyBT).performClick();
        ShadowLooper.idleMainLooper();
        for (android.app.Dialog x : org.robolectric.shadows.ShadowDialog.getShownDialogs()) System.out.println("PROBE-CDLG " + x.isShowing() + " " + AppRun.textsOf(x.getWindow().getDecorView()).replace('\n', '|'));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.solnonia.vtlib.R.id.okBtn).performClick();
        ShadowLooper.idleMainLooper();
        for (int k = 0; k < 20; k++) { ShadowLooper.idleMainLooper(); org.robolectric.shadows.ShadowPausedAsyncTask.class.getName(); try { Thread.sleep(100); } catch (Exception e) {} }
        com.solnonia.vtlib.model.IHosAlgorithm alg = app.getAppComponent().getApplicationState().getForegroundSession().getHosAlgorithm();
        System.out.println("PROBE-CERT " + new com.solnonia.vtlib.provider.dao.DriverDailyProvider(app).findByUserAndDate(1, LocalDate.now().minusDays(1)).isCertified() + " " + alg.getDriverDaily(LocalDate.now().minusDays(1)).isCertified() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void review() {
        Activity a = Robolectric.buildActivity(com.solnonia.drivertraq.logreview.RoadsideInspectionStartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE-RV " + AppRun.textsOf(a.getWindow().getDecorView()).replace('\n', '|'));
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        a.findViewById(com.solnonia.vtlib.R.id.startInspectionBtn).performClick();
        ShadowLooper.idleMainLooper();
        Intent ri = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        System.out.println("PROBE-RI " + ri);
        Activity r = Robolectric.buildActivity(com.solnonia.drivertraq.logreview.RoadsideInspectionActivity.class, ri).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE-RIA " + AppRun.textsOf(r.getWindow().getDecorView()).replace('\n', '|'));
        a.findViewById(com.solnonia.vtlib.R.id.dataTransferBtn).performClick();
        ShadowLooper.idleMainLooper();
        for (android.app.Dialog x : org.robolectric.shadows.ShadowDialog.getShownDialogs()) System.out.println("PROBE-TDLG " + x.isShowing() + " " + AppRun.textsOf(x.getWindow().getDecorView()).replace('\n', '|'));
    }

    @Test
    public void transfer() throws Exception {
        com.solnonia.vtlib.network.StandInServer server = new com.solnonia.vtlib.network.StandInServer(app.getResources().getInteger(com.solnonia.vtlib.R.integer.preference_server_http_port));
        try {
        com.solnonia.vtlib.model.impl.Asset asset = new com.solnonia.vtlib.model.impl.Asset();
        asset.setDescription("Truck 7"); asset.setVisibilitySetIds(new long[0]); asset.setVin("1FUJGLDR12LM12345"); asset.setAssetType(com.solnonia.hos.model.impl.AssetType.values()[0]);
        app.getAppComponent().getAssetDbHelper().insert(asset);
        System.out.println("PROBE-ASSET " + asset.getCreatedAt());
        com.solnonia.vtlib.model.IUserSession ses = app.getAppComponent().getApplicationState().getForegroundSession();
        for (Object h : ses.getHosAlgorithm().getHistories()) ((com.solnonia.hos.model.IDriverHistory) h).setAssetId(asset.getCreatedAt());
        Activity a = Robolectric.buildActivity(com.solnonia.drivertraq.logreview.RoadsideInspectionStartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        a.findViewById(com.solnonia.vtlib.R.id.dataTransferBtn).performClick();
        for (int k = 0; k < 10; k++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        android.app.Dialog sv = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("PROBE-SV " + AppRun.textsOf(sv.getWindow().getDecorView()).replace('\n', '|'));
        android.widget.ListView lv = sv.findViewById(com.solnonia.vtlib.R.id.vehicleList);
        lv.measure(0, 0); lv.layout(0, 0, 1000, 1000);
        if (lv.getChildCount() > 0) lv.getChildAt(0).findViewById(com.solnonia.vtlib.R.id.vehicleCheckBx).performClick();
        System.out.println("PROBE-SV2 " + lv.getCount() + " " + sv.findViewById(com.solnonia.vtlib.R.id.selectVehiclePositive).isEnabled());
        sv.findViewById(com.solnonia.vtlib.R.id.selectVehiclePositive).performClick();
        for (int k = 0; k < 5; k++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        android.app.Dialog td = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("PROBE-TD " + AppRun.textsOf(td.getWindow().getDecorView()).replace('\n', '|'));
        td.findViewById(com.solnonia.vtlib.R.id.webServiceLL).performClick();
        for (int k = 0; k < 5; k++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        androidx.appcompat.app.AlertDialog cd = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("PROBE-CD " + AppRun.textsOf(cd.getWindow().getDecorView()).replace('\n', '|'));
        ((android.widget.EditText) cd.findViewById(com.solnonia.vtlib.R.id.fileCommentET)).setText("roadside stop");
        cd.getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        for (int k = 0; k < 40; k++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        for (android.app.Dialog x : org.robolectric.shadows.ShadowDialog.getShownDialogs()) System.out.println("PROBE-XDLG " + x.isShowing() + " " + AppRun.textsOf(x.getWindow().getDecorView()).replace('\n', '|'));
        System.out.println("PROBE-XT " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally { server.stop(); }
    }
}
