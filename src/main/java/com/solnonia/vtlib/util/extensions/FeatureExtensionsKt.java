package com.solnonia.vtlib.util.extensions;

import com.solnonia.vtlib.model.impl.VtFeature;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import java.util.EnumSet;

import kotlin.f.b.l;

public final class FeatureExtensionsKt {
    public static final boolean isEldEnabled(EnumSet<VtFeature> isEldEnabled, VtDevicePreferences devicePrefs) {
        l.b(isEldEnabled, "$this$isEldEnabled");
        l.b(devicePrefs, "devicePrefs");
        return devicePrefs.getEldEnabled() && isEldEnabled.contains(VtFeature.ELD);
    }

    public static final boolean isDvirEnabled(EnumSet<VtFeature> isDvirEnabled, VtDevicePreferences devicePrefs) {
        l.b(isDvirEnabled, "$this$isDvirEnabled");
        l.b(devicePrefs, "devicePrefs");
        return devicePrefs.getDvirEnabled() && isDvirEnabled.contains(VtFeature.DVIR);
    }

    public static final boolean isWorkOrderEnabled(EnumSet<VtFeature> isWorkOrderEnabled, VtDevicePreferences devicePrefs) {
        l.b(isWorkOrderEnabled, "$this$isWorkOrderEnabled");
        l.b(devicePrefs, "devicePrefs");
        return devicePrefs.getWorkOrderEnabled() && isWorkOrderEnabled.contains(VtFeature.WORK_ORDER);
    }

}
