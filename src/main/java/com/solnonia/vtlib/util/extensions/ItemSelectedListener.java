/*
 * Lets an AdapterView listener be written with onItemSelected alone by supplying a default
 * onNothingSelected. That default only forwards to ItemSelectedDefaults, which throws if parent is
 * null and otherwise does nothing.
 */
package com.solnonia.vtlib.util.extensions;

import android.widget.AdapterView;

import kotlin.jvm.internal.Intrinsics;

public interface ItemSelectedListener extends AdapterView.OnItemSelectedListener {
    @Override
    default void onNothingSelected(AdapterView<?> parent) {
        ItemSelectedDefaults.onNothingSelectedDefault(this, parent);
    }

    public final class ItemSelectedDefaults {
        public static void onNothingSelectedDefault(ItemSelectedListener onNothingSelectedDefault, AdapterView<?> itemSelectedDefaults) {
            Intrinsics.checkParameterIsNotNull(itemSelectedDefaults, "parent");
        }
    }
}
