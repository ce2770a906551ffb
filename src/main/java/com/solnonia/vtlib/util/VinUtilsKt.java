/*
 * Rejects a null string, then hands the VIN check to StringUtils.INSTANCE.isVin.
 */
package com.solnonia.vtlib.util;

import kotlin.jvm.internal.Intrinsics;

public final class VinUtilsKt {
    public static final boolean isVin(String isVin) {
        Intrinsics.checkParameterIsNotNull(isVin, "$this$isVin");
        return StringUtils.INSTANCE.isVin(isVin);
    }
}
