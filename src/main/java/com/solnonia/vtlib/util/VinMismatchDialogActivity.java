/*
 * Builds a ConfirmationDialog from the TITLE, MESSAGE, ARG_VIN_NUMBER and ARG_ALLOW_SWITCH_VEHICLE
 * intent extras, getting its dependencies from the application's AppComponent. With switching
 * allowed, the dialog offers switch vehicle, connect anyway and cancel; without it, it offers
 * connect anyway and cancel. Connect anyway turns Vbus on for the foreground session and finishes.
 * Switch vehicle opens SwitchEquipmentDialog in switch mode and finishes once that dialog is
 * dismissed. Cancel just finishes.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog;
import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.dialogs.ConfirmationDialog;
import com.solnonia.vtlib.model.IUserSession;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class VinMismatchDialogActivity extends AppCompatActivity {
    public static final class Companion {
        private Companion() {
        }
    }
    public static final Companion companion = new Companion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent extra counts as true, so the switch option appears unless the caller
        // explicitly disables it.
        final boolean allowSwitchVehicle = getIntent().getBooleanExtra("ARG_ALLOW_SWITCH_VEHICLE", true);
        String title = getIntent().getStringExtra("TITLE");
        if (title == null) {
            title = getString(R.string.error_vbus);
        }
        String message = getIntent().getStringExtra("MESSAGE");
        message = message != null ? message : "";
        String vin = getIntent().getStringExtra("ARG_VIN_NUMBER");
        // A missing VIN becomes an empty string before the lookup. The resulting vehicle may be
        // null, which is handled when the switch dialog is built.
        vin = vin != null ? vin : "";
        final AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
        Context ctx = appComponent.getContext();
        final IUserSession session = appComponent.getUserSessionManager().getForegroundSession();
        final IAsset vehicle = appComponent.getAssetProvider().findByVin(vin);
        ConfirmationDialog dialog;
        // The two overloads differ only in the extra leading button, which changes which callback
        // each label maps to.
        if (allowSwitchVehicle) {
            dialog = ConfirmationDialog.newInstance(title, message, ctx.getString(R.string.switch_vehicle), ctx.getString(R.string.connect_anyway), ctx.getString(R.string.cancel), (Bundle) null);
        } else {
            dialog = ConfirmationDialog.newInstance(title, message, ctx.getString(R.string.connect_anyway), ctx.getString(R.string.cancel), (Bundle) null);
        }

        dialog.setListener((ConfirmationDialog.ConfirmationDialogListener) (new ConfirmationDialog.ConfirmationDialogListener() {
            // With the switch button it is the positive one and "connect anyway" the neutral one;
            // without it "connect anyway" is the positive button.
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                // Without the switch button, the positive button is connect anyway, so it
                // delegates to the neutral path.
                if (!allowSwitchVehicle) {
                    onNeutralClicked(dialog);
                    return;
                }
                SwitchEquipmentDialog.DialogMode mode = SwitchEquipmentDialog.DialogMode.SWITCH;
                IAsset asset = vehicle;
                // -1L is passed as the asset id when no vehicle matched the VIN.
                SwitchEquipmentDialog swDialog = SwitchEquipmentDialog.Companion.newInstance(false, null, true, mode, null, asset != null ? asset.getId() : -1L);
                swDialog.show(VinMismatchDialogActivity.this.getSupportFragmentManager(), "switchTruckDialogFragment");
                // The callback is attached after show, and the activity stays open until the
                // switch dialog is dismissed.
                swDialog.setOnDismissCallback((Function1<DialogFragment, Unit>) it -> {
                    VinMismatchDialogActivity.this.finish();
                    return Unit.INSTANCE;
                });
            }

            @Override
            public void onNeutralClicked(DialogFragment dialog) {
                // Uses the foreground session captured when the activity was created, not one read
                // at click time.
                appComponent.getAppUtils().toggleVbus(true, session);
                VinMismatchDialogActivity.this.finish();
            }

            @Override
            public void onNegativeClicked(DialogFragment dialog) {
                VinMismatchDialogActivity.this.finish();
            }
        }));
        dialog.show(this.getSupportFragmentManager(), "VehicleMismatchDialog");
    }
}
