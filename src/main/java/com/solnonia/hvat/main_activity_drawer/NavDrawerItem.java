/*
 * One entry of the navigation drawer, holding an id, a title, an icon and an optional fragment
 * class. createFragment builds the entry's screen by reflection. isAvailable decides from enabled
 * features, device preferences and account properties whether the entry is offered, by matching
 * its id against the item ids from MainActivityDrawer.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.model.impl.VtFeature;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.extensions.FeatureExtensionsKt;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NavDrawerItem {
    private final int id;
    private final String title;
    private final String tag;
    private final int iconResId;
    private final Class<? extends Fragment> fragmentClass;

    public NavDrawerItem(final int id, @NotNull final String title, final int iconResId,
                         @Nullable final Class<? extends Fragment> fragmentClass) {
        super();
        this.id = id;
        this.title = title;
        this.iconResId = iconResId;
        this.fragmentClass = fragmentClass;
        // The tag is the class's simple name and is used only in log messages.
        this.tag = NavDrawerItem.class.getSimpleName();
    }

    public final int getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getIconResId() {
        return this.iconResId;
    }

    /**
     * Builds a fresh fragment through the class's no-argument constructor on every call. Returns
     * null when no fragment class was given, or when instantiation fails because the class is
     * abstract or has no accessible no-argument constructor; those failures are logged, not
     * thrown.
     */
    public final Fragment createFragment() {
        Fragment fragment = null;

        try {
            fragment = this.fragmentClass != null ? this.fragmentClass.newInstance() : null;
        } catch (InstantiationException e) {
            Log.e(this.tag, "Error creating fragment for drawerItem.", (Throwable) e);
        } catch (IllegalAccessException e) {
            Log.e(this.tag, "Error creating fragment for drawerItem.", (Throwable) e);
        }

        return fragment;
    }

    public final boolean isAvailable(@NotNull final AccountPropertyReader acctPropUtils,
                                     @NotNull final VtDevicePreferences devicePrefs,
                                     @NotNull final EnumSet<VtFeature> enabledFeatures) {
        int id = this.id;
        boolean available = false;
        // Documents need both the ELD feature and the account's documents flag; for example, ELD
        // enabled with documents hidden gives false.
        if (id == MainActivityDrawer.Companion.getDocumentsItemId()) {
            if (FeatureExtensionsKt.isEldEnabled(enabledFeatures, devicePrefs) && acctPropUtils.isDocumentsShown()) {
                available = true;
            }

            return available;
        } else if (id == MainActivityDrawer.Companion.getHosItemId()) {
            // HOS, logs, roadside inspection, recap and unassigned driving each depend only on ELD
            // being enabled.
            return FeatureExtensionsKt.isEldEnabled(enabledFeatures, devicePrefs);
        } else if (id == MainActivityDrawer.Companion.getLogsItemId()) {
            return FeatureExtensionsKt.isEldEnabled(enabledFeatures, devicePrefs);
        } else if (id == MainActivityDrawer.Companion.getRoadsideInspectionItemId()) {
            return FeatureExtensionsKt.isEldEnabled(enabledFeatures, devicePrefs);
        } else if (id == MainActivityDrawer.Companion.getVehiclesItemId()) {
            // Vehicles are offered when either ELD or DVIR is on, so a DVIR-only setup still shows
            // them.
            return FeatureExtensionsKt.isEldEnabled(enabledFeatures, devicePrefs)
                    || FeatureExtensionsKt.isDvirEnabled(enabledFeatures, devicePrefs);
        } else if (id == MainActivityDrawer.Companion.getRecapItemId()) {
            return FeatureExtensionsKt.isEldEnabled(enabledFeatures, devicePrefs);
        } else if (id == MainActivityDrawer.Companion.getUnassignedDrivingItemId()) {
            return FeatureExtensionsKt.isEldEnabled(enabledFeatures, devicePrefs);
        } else if (id == MainActivityDrawer.Companion.getDvirItemId()) {
            return FeatureExtensionsKt.isDvirEnabled(enabledFeatures, devicePrefs);
        } else if (id == MainActivityDrawer.Companion.getWorkOrdersItemId()) {
            return FeatureExtensionsKt.isWorkOrderEnabled(enabledFeatures, devicePrefs);
        } else {
            // items without a feature requirement are always shown
            return id == MainActivityDrawer.Companion.getJobSitesItemId() ? FeatureExtensionsKt.isWorkOrderEnabled(enabledFeatures, devicePrefs) : true;
        }
    }
}
