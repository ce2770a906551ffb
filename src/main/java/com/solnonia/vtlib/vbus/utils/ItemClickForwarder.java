package com.solnonia.vtlib.vbus.utils;

import android.view.View;
import android.widget.AdapterView;

/**
 * Adapts a four-argument function object to the list item click listener; the callback receives
 * every click unchanged.
 */
final class ItemClickForwarder implements AdapterView.OnItemClickListener {
    private final kotlin.f.a.r callback;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Object result = this.callback.a(parent, view, position, id);
        kotlin.f.b.l.a(result, "invoke(...)");
    }

    ItemClickForwarder(kotlin.f.a.r callback) {
        this.callback = callback;
    }
}
