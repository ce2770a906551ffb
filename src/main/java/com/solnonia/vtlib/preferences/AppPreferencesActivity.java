/*
 * Hosts the settings screens in one placeholder container: the root AppPreferenceFragment on first
 * launch, then any sub-screen a preference names. Sub-screens are pushed onto the back stack, so
 * the Up action can pop back to the previous screen. A small cache maps view ids to views found in
 * the activity layout.
 */
package com.solnonia.vtlib.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

public final class AppPreferencesActivity extends VtActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    private HashMap _$_findViewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_app_preferences);
        // Adding is skipped on recreation, when the fragment manager has already restored the
        // fragment, so no duplicate is stacked.
        if (this.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder) == null) {
            AppPreferenceFragment fragment = new AppPreferenceFragment();
            this.getSupportFragmentManager().beginTransaction().add(R.id.fragmentPlaceholder, (Fragment)fragment).commit();
        }

    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Builds the fragment from the class name in the preference's fragment attribute and
        // replaces the current screen. Returning true marks the navigation as handled.
        Fragment fragment = Fragment.instantiate((Context)this, pref.getFragment());
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentPlaceholder, fragment).addToBackStack((String)null).commit();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up pops one sub-screen while any are stacked; at the root it falls through to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            FragmentManager supportFragmentManager = this.getSupportFragmentManager();
            if (supportFragmentManager.getBackStackEntryCount() > 0) {
                this.getSupportFragmentManager().popBackStack();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        // A miss is looked up and cached. A null result is cached too, but because null reads as a
        // miss, it is looked up again on the next call.
        View view = (View)this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }
}
