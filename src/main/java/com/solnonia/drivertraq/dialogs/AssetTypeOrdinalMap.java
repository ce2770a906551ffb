package com.solnonia.drivertraq.dialogs;

import com.solnonia.hos.model.impl.AssetType;

/**
 * Maps each AssetType ordinal to a case number for switching on the enum. Asset types not listed
 * map to 0.
 */
public final class AssetTypeOrdinalMap {
    // Case number for each asset type, indexed by ordinal
    public static final int[] SWITCH_MAP = new int[AssetType.values().length];

    static {
        SWITCH_MAP[AssetType.Trailer.ordinal()] = 1;
        SWITCH_MAP[AssetType.Vehicle.ordinal()] = 2;
    }
}
