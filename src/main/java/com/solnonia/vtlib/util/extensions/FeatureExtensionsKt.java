/*
 * Feature gates that each need two conditions at once: the device preference flag for a feature
 * must be on, and that feature must be in the given EnumSet of VtFeature values. Each check reads
 * the preference first, so the set is consulted only when the flag is true. Both arguments must be
 * non-null or Intrinsics throws before either is read.
 */
package com.solnonia.vtlib.util.extensions;

import com.solnonia.vtlib.model.impl.VtFeature;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import java.util.EnumSet;

import kotlin.jvm.internal.Intrinsics;

public final class FeatureExtensionsKt {
    public static final boolean isEldEnabled(EnumSet<VtFeature> isEldEnabled, VtDevicePreferences devicePrefs) {
        Intrinsics.checkParameterIsNotNull(isEldEnabled, "$this$isEldEnabled");
        Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
        return devicePrefs.getEldEnabled() && isEldEnabled.contains(VtFeature.ELD);
    }

    public static final boolean isDvirEnabled(EnumSet<VtFeature> isDvirEnabled, VtDevicePreferences devicePrefs) {
        Intrinsics.checkParameterIsNotNull(isDvirEnabled, "$this$isDvirEnabled");
        Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
        return devicePrefs.getDvirEnabled() && isDvirEnabled.contains(VtFeature.DVIR);
    }

    public static final boolean isWorkOrderEnabled(EnumSet<VtFeature> isWorkOrderEnabled, VtDevicePreferences devicePrefs) {
        Intrinsics.checkParameterIsNotNull(isWorkOrderEnabled, "$this$isWorkOrderEnabled");
        Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
        return devicePrefs.getWorkOrderEnabled() && isWorkOrderEnabled.contains(VtFeature.WORK_ORDER);
    }

}
