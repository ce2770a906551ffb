/*
 * Captures List<? extends DvirForm> at runtime so Gson can parse hidden template JSON.
 */
package com.solnonia.vtlib.util;

import com.google.gson.reflect.TypeToken;
import com.solnonia.vtlib.model.impl.DvirForm;

import java.util.List;

public final class DvirFormListType extends TypeToken<List<? extends DvirForm>> {
    DvirFormListType() {}
}
