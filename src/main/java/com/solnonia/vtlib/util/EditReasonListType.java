/*
 * Captures List<? extends EditReason> at runtime so Gson can parse edit reason JSON.
 */
package com.solnonia.vtlib.util;

import com.google.gson.reflect.TypeToken;
import com.solnonia.vtlib.model.impl.EditReason;

import java.util.List;

public final class EditReasonListType extends TypeToken<List<? extends EditReason>> {
    EditReasonListType() {}
}
