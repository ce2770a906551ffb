/*
 * Entry screen that applies the device's stored theme, font style and day/night setting,
 * initialises debug mode, then shows a SplashFragment as the whole content. The theme is set
 * before the fragment is added, so the fragment's views inflate with it. Back presses are
 * swallowed.
 */
package com.solnonia.hvat.main_activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.log.DebugMode;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import org.jetbrains.annotations.Nullable;

public final class SplashActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion();

    private int themeResId;
    private int fontStyleResId;
    private boolean dayNightModeAuto;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyUserTheme();

        DebugMode.Companion companion = DebugMode.Companion;
        Context applicationContext = getApplicationContext();
        companion.initialize(applicationContext);

        // On recreation the fragment manager restores the earlier SplashFragment, so a new one is
        // added only when the content container is empty.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SplashFragment()).commit();
        }
    }

    private void applyUserTheme() {
        AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
        VtDevicePreferences prefs = appComponent.getDevicePreferences();

        dayNightModeAuto = appComponent.getDevicePreferences().isDayNightModeAutoEnabled();
        if (dayNightModeAuto) {
            // automatic day/night switching
            AppCompatDelegate.setDefaultNightMode(0);
        } else {
            // always day mode
            AppCompatDelegate.setDefaultNightMode(1);
        }

        themeResId = prefs.getThemeResId();
        fontStyleResId = prefs.getFontStyleResId();
        setTheme(themeResId);
        // With true, applyStyle lays the font style over the theme set just above and overrides
        // attributes that both define, so it has to come after setTheme.
        getTheme().applyStyle(fontStyleResId, true);
    }

    // Don't allow user to hit the back button.
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
