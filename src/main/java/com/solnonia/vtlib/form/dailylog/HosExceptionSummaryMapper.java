/*
 * Maps an HOS exception to its summary text, as a stateless shared function. exceptionsHtml passes
 * it to joinToString to build the comma-separated exception list.
 */
package com.solnonia.vtlib.form.dailylog;

import com.solnonia.hos.model.impl.HosException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class HosExceptionSummaryMapper extends Lambda<String> implements Function1<HosException, String> {
    public static final HosExceptionSummaryMapper INSTANCE
            = new HosExceptionSummaryMapper();

    HosExceptionSummaryMapper() {
        super(1);
    }

    @Override
    public final String invoke(HosException it) {
        return it.getSummary();
    }
}
