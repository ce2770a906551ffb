package com.solnonia.drivertraq.dvir;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog;
import com.solnonia.drivertraq.driver_documents.DriverDocumentFragment;
import com.solnonia.drivertraq.equipment.manage.EquipmentFragment;
import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.VtFeature;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DvirDirectProbe {
    static { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }
    VtApplication app = ApplicationProvider.getApplicationContext();
    AppCompatActivity activity;

    void session() {
        Account account = new Account("driver", app.getString(R.string.account_type));
        AccountManager.get(app).addAccountExplicitly(account, "driver123", null);
        AccountManager.get(app).setUserData(account, "USER_ID", "1");
        AccountManager.get(app).setUserData(account, "ACCOUNT_ID", "1");
        AccountManager.get(app).setUserData(account, "KEY_USER_PERMISSIONS", "PERM_IS_DRIVER,PERM_ADD_VEHICLE,PERM_ADD_TRAILER,PERM_EDIT_DVIRS,PERM_EDIT_EQUIPMENT,PERM_EDIT_VEHICLE,PERM_EDIT_TRAILER");
        new AccountPropertyDbHelper(app).insert(new AccountProperty(app.getString(R.string.account_prop_hos_carrier_information),
                "[{\"id\":1,\"carrierName\":\"Stand-in Carrier\",\"carrierDotNumber\":\"123\",\"isDefault\":true,\"state\":\"TX\",\"country\":\"USA\"}]"));
        User user = new User();
        user.setFirstName("Dana"); user.setLastName("Driver"); user.setEmail("driver"); user.setSuffix(""); user.setActive(true);
        user.setEnabledFeatures(EnumSet.allOf(VtFeature.class));
        user.setPermissions(EnumSet.allOf(UserPermission.class));
        new UserDbHelper(app).insert(user);
        VtApplication.Companion.appState(app).addSession("driver");
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        activity = controller.get();
    }

    void settle() {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try { Thread.sleep(300); } catch (InterruptedException e) { }
        }
    }

    void show(String name, Fragment f) {
        System.out.println("=== " + name);
        try {
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
            settle();
            System.out.println(AppRun.textsOf(activity.getWindow().getDecorView()));
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
                System.out.println("DIALOG:\n" + AppRun.textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        } catch (Throwable t) {
            System.out.println("FAIL " + name);
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void probe() {
        session();
        show("dvir", SelectDvirFormFragment.Companion.newInstance(null, false));
        show("docs", DriverDocumentFragment.Factory.newInstance(false));
        show("fuel", DriverDocumentFragment.Factory.newInstance(true));
        show("equipment", EquipmentFragment.Companion.newInstance());
        try {
            activity.findViewById(R.id.addNewEquipmentBtn).performClick(); settle();
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("ADD DIALOG:\n" + AppRun.textsOf(d.getWindow().getDecorView()));
            ((android.widget.EditText) d.findViewById(R.id.equipmentNameEt)).setText("T100");
            ((android.widget.EditText) d.findViewById(R.id.vinEt)).setText("1HGCM82633A004352");
            d.findViewById(R.id.okBtn).performClick(); settle();
            System.out.println("AFTER OK:\n" + AppRun.textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            System.out.println("ASSET " + app.getAppComponent().getAssetManager().findAssetByNameAndType("T100", com.solnonia.hos.model.impl.AssetType.Vehicle));
            System.out.println(AppRun.textsOf(activity.getWindow().getDecorView()));
        } catch (Throwable t) { System.out.println("FAIL add"); t.printStackTrace(System.out); }
        System.out.println("=== switch");
        try {
            SwitchEquipmentDialog.Companion.newInstance(true, null, true, SwitchEquipmentDialog.DialogMode.SWITCH, null, -1L).show(activity.getSupportFragmentManager(), "switch");
            settle();
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("DIALOG:\n" + AppRun.textsOf(d.getWindow().getDecorView()));
            ((android.widget.EditText) d.findViewById(R.id.vehicleNameACT)).setText("T100");
            d.findViewById(R.id.changeVehicleSaveBtn).performClick(); settle();
            System.out.println("AFTER SAVE:\n" + AppRun.textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            System.out.println("PRIMARY " + VtApplication.Companion.appState(app).getForegroundSession().getHosAlgorithm().getDailyAt(org.joda.time.DateTime.now()).getPrimaryAsset());
            com.solnonia.vtlib.model.impl.DvirForm form = new com.solnonia.vtlib.model.impl.DvirForm();
            form.setName("Truck check"); form.setTemplate(true);
            com.solnonia.vtlib.model.impl.DvirArea area = new com.solnonia.vtlib.model.impl.DvirArea(); area.setName("Brakes"); area.setIndex(0);
            com.solnonia.vtlib.model.impl.DvirPoint point = new com.solnonia.vtlib.model.impl.DvirPoint(); point.setName("Service brakes"); point.setIndex(0);
            point.setType(com.solnonia.vtlib.form.model.DvirPointType.TRISTATE);
            area.getDvirPoints().add(point); form.getAreas().add(area);
            java.util.ArrayList<android.content.ContentProviderOperation> ops = new java.util.ArrayList<>();
            app.getAppComponent().getDvirUtil().getDvirFormDbHelper().addFormOperations(ops, form);
            com.solnonia.vtlib.util.AppUtils.Companion.applyBatchOperations(app.getContentResolver(), ops);
            System.out.println("FORMS " + app.getAppComponent().getDvirUtil().getDvirForms().size());
            show("dvir2", SelectDvirFormFragment.Companion.newInstance(null, false));
            android.widget.ListView assets = activity.findViewById(R.id.assetDvirSelectionListView);
            android.view.View row = assets.getChildAt(0);
            android.widget.Spinner sp = row.findViewById(R.id.dvirFormSpinner);
            sp.setSelection(1); settle();
            System.out.println("SELECTED " + sp.getSelectedItem() + " enabled " + row.findViewById(R.id.inspectAssetBtn).isEnabled());
            row.findViewById(R.id.inspectAssetBtn).performClick(); settle();
            System.out.println("DIALOG:\n" + AppRun.textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            android.content.Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
            System.out.println("NEXT " + next);
            if (next != null) {
                android.app.Activity perform = Robolectric.buildActivity(com.solnonia.vtlib.form.perform.PerformDvirActivity.class, next).setup().get();
                settle();
                System.out.println("PERFORM:\n" + AppRun.textsOf(perform.getWindow().getDecorView()));
                android.widget.ListView missed = perform.findViewById(R.id.inspListMissed);
                missed.performItemClick(missed.getChildAt(0), 0, 0); settle();
                System.out.println("POINTS:\n" + AppRun.textsOf(perform.findViewById(R.id.dvirPointsContainer)));
                android.widget.ListView items = perform.findViewById(R.id.itemsList);
                System.out.println("items " + items.getCount() + " children " + items.getChildCount());
                items.getChildAt(0).findViewById(R.id.editor).performClick(); settle();
                System.out.println("AFTER PASS:\n" + AppRun.textsOf(perform.getWindow().getDecorView()));
                ((android.widget.RadioButton) perform.findViewById(R.id.conditionSatisfactory)).performClick(); settle();
                perform.findViewById(R.id.btnChangeSignature).performClick(); settle();
                android.content.Intent sig = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
                System.out.println("SIG " + sig);
                if (sig != null) {
                    ActivityController<com.solnonia.vtlib.signature.SignatureActivity> sc = Robolectric.buildActivity(com.solnonia.vtlib.signature.SignatureActivity.class, sig);
                    sc.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
                    android.app.Activity sa = sc.setup().get();
                    settle();
                    System.out.println("SIGNATURE:\n" + AppRun.textsOf(sa.getWindow().getDecorView()));
                }
                System.out.println("finish enabled " + perform.findViewById(R.id.btnFinish).isEnabled());
            }
        } catch (Throwable t) {
            System.out.println("FAIL switch");
            t.printStackTrace(System.out);
        }
    }
}
