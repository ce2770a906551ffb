/*
 * Translucent, titleless activity that only hosts a MalfunctionListDialog. It reads a vehicle
 * asset id and a malfunction flag from its intent extras and passes them to the dialog. The dialog
 * is shown under a fixed tag, and onStart shows it only when no dialog with that tag exists yet.
 * This keeps repeated starts and recreation from stacking copies. Theme and font style come from
 * device preferences, and the action bar is hidden.
 */
package com.solnonia.vtlib.compliance_tests;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

public final class MalfunctionListActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion();
    /**
     * Keys for the intent extras that callers use when starting this activity. They are exposed
     * both through Companion and through the static getters.
     */
    private static String vehicleAssetIdExtra = "vehicle_asset_id";
    private static String malfunctionExtra = "is_malfunction";
    /**
     * Used both to show the dialog and to look it up again in onStart.
     */
    private final String dialogTag = "MALFUNCTION_LIST_DIALOG_TAG";

    public static final class Companion {
        private Companion() {
        }

        public final String getVehicleAssetIdExtra() {
            return MalfunctionListActivity.vehicleAssetIdExtra;
        }

        public final String getMalfunctionExtra() {
            return MalfunctionListActivity.malfunctionExtra;
        }
    }

    public static String getVehicleAssetIdExtra() {
        return vehicleAssetIdExtra;
    }

    public static String getMalfunctionExtra() {
        return malfunctionExtra;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If the extras are absent, the dialog receives 0 as the asset id and false as the flag.
        long longExtra = getIntent().getLongExtra(vehicleAssetIdExtra, 0L);
        boolean booleanExtra = getIntent().getBooleanExtra(malfunctionExtra, false);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(dialogTag);
        // The expression gives null unless a DialogFragment is found under the tag. onStart runs
        // each time the activity returns to the foreground, and the fragment manager restores a
        // shown dialog after recreation, so this check keeps a second copy from being added.
        if ((!(fragment instanceof DialogFragment) ? null : fragment) == null) {
            DialogFragment dialog = (DialogFragment) MalfunctionListDialog.Companion.newInstance(longExtra, booleanExtra);
            dialog.show(getSupportFragmentManager(), dialogTag);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // A window feature has to be requested before any content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // KITKAT and later get a translucent status bar, while older versions fall back to a
        // fullscreen window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(bundle);
        VtDevicePreferences devicePreferences = VtApplication.Companion.getInstance().getAppComponent().getDevicePreferences();
        setTheme(devicePreferences.getThemeResId());
        // Passing true lets the font style override matching attributes of the theme set just
        // above.
        getTheme().applyStyle(devicePreferences.getFontStyleResId(), true);
        ActionBar supportActionBar = getSupportActionBar();
        // The action bar can be absent with a titleless window, hence the null check.
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }
}
