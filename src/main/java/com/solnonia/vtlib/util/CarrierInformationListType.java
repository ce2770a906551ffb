/*
 * Captures List<? extends CarrierInformation> at runtime so Gson can parse carrier information
 * JSON.
 */
package com.solnonia.vtlib.util;

import com.google.gson.reflect.TypeToken;
import com.solnonia.vtlib.model.impl.CarrierInformation;

import java.util.List;

public final class CarrierInformationListType extends TypeToken<List<? extends CarrierInformation>> {
    CarrierInformationListType() {}
}
