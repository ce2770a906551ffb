package com.solnonia.vtlib.util.extensions;

import android.widget.AdapterView;

import kotlin.f.b.l;

public interface ItemSelectedListener extends AdapterView.OnItemSelectedListener {
    public final class ItemSelectedDefaults {
        public static void onNothingSelectedDefault(ItemSelectedListener onNothingSelectedDefault, AdapterView<?> itemSelectedDefaults) {
            l.b(itemSelectedDefaults, "parent");
        }
    }
}
