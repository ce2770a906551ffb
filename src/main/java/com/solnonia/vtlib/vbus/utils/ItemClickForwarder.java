/*
 * Adapts a Kotlin four-argument function into an AdapterView item-click listener, passing each
 * click's parent, view, position and id straight through to it.
 */
package com.solnonia.vtlib.vbus.utils;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickForwarder implements AdapterView.OnItemClickListener {
    private final kotlin.jvm.functions.Function4 callback;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The null check fails if the callback returns null.
        Object result = this.callback.invoke(parent, view, position, id);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(result, "invoke(...)");
    }

    ItemClickForwarder(kotlin.jvm.functions.Function4 callback) {
        this.callback = callback;
    }
}
