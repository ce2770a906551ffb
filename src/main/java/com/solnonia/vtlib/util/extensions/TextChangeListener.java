/*
 * A TextWatcher whose three callbacks all default to doing nothing, so an implementer overrides
 * only the ones it needs. Every default, and every static forwarder in DefaultImpls, ends in
 * TextWatcherDefaults. That class throws if the text argument is null and ignores the rest.
 */
package com.solnonia.vtlib.util.extensions;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.jvm.internal.Intrinsics;

public interface TextChangeListener extends TextWatcher {
    @Override
    default void afterTextChanged(Editable s) {
        TextWatcherDefaults.afterTextChangedDefault(this, s);
    }

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherDefaults.beforeTextChangedDefault(this, s, start, count, after);
    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherDefaults.onTextChangedDefault(this, s, start, before, count);
    }

    /** The defaults under the name Kotlin gives them, as the Java implementers call them. */
    public final class DefaultImpls {
        /**
         * Lets Java code that overrides afterTextChanged still run the default body explicitly.
         */
        public static void afterTextChanged(TextChangeListener listener, Editable s) {
            TextWatcherDefaults.afterTextChangedDefault(listener, s);
        }

        public static void beforeTextChanged(TextChangeListener listener, CharSequence s, int start, int count, int after) {
            TextWatcherDefaults.beforeTextChangedDefault(listener, s, start, count, after);
        }

        /**
         * These duplicate the two forwarders above under the Default-suffixed names and reach the
         * same no-op.
         */
        public static void afterTextChangedDefault(TextChangeListener listener, Editable s) {
            TextWatcherDefaults.afterTextChangedDefault(listener, s);
        }

        public static void beforeTextChangedDefault(TextChangeListener listener, CharSequence s, int start, int count, int after) {
            TextWatcherDefaults.beforeTextChangedDefault(listener, s, start, count, after);
        }
    }

    /**
     * Holds the shared no-op bodies; the int position arguments are never read. A change here
     * alters every listener that keeps a default.
     */
    public final class TextWatcherDefaults {
        public static void afterTextChangedDefault(TextChangeListener afterTextChangedDefault, Editable s) {
            Intrinsics.checkParameterIsNotNull(s, "s");
        }

        public static void beforeTextChangedDefault(TextChangeListener beforeTextChangedDefault, CharSequence s, int textWatcherDefaults, int start, int after) {
            Intrinsics.checkParameterIsNotNull(s, "s");
        }

        public static void onTextChangedDefault(TextChangeListener onTextChangedDefault, CharSequence s, int textWatcherDefaults, int start, int before) {
            Intrinsics.checkParameterIsNotNull(s, "s");
        }
    }
}
