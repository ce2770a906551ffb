package com.solnonia.vtlib.util.extensions;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.f.b.l;

public interface TextChangeListener extends TextWatcher {
    public final class TextWatcherDefaults {
        public static void afterTextChangedDefault(TextChangeListener afterTextChangedDefault, Editable s) {
            l.b(s, "s");
        }

        public static void beforeTextChangedDefault(TextChangeListener beforeTextChangedDefault, CharSequence s, int textWatcherDefaults, int start, int after) {
            l.b(s, "s");
        }

        public static void onTextChangedDefault(TextChangeListener onTextChangedDefault, CharSequence s, int textWatcherDefaults, int start, int before) {
            l.b(s, "s");
        }
    }
}
