/*
 * String helpers for Android UI text: one renders HTML markup to a Spanned, and one prepends a
 * label unless the text already starts with it.
 */
package com.solnonia.vtlib.util.extensions;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class StringExtensionsKt {
    public static final Spanned toSpanned(String toSpanned) {
        Intrinsics.checkParameterIsNotNull(toSpanned, "$this$toSpanned");
        // From API 24 the overload that takes a flag is used, in legacy mode; older releases only
        // offer the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Spanned fromHtml = Html.fromHtml(toSpanned, Html.FROM_HTML_MODE_LEGACY);
            Intrinsics.checkExpressionValueIsNotNull(fromHtml, "Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)");
            return fromHtml;
        }
        Spanned fromHtml2 = Html.fromHtml(toSpanned);
        Intrinsics.checkExpressionValueIsNotNull(fromHtml2, "Html.fromHtml(this)");
        return fromHtml2;
    }

    public static final String retainPrefix(String retainPrefix, CharSequence prefix) {
        Intrinsics.checkParameterIsNotNull(retainPrefix, "$this$retainPrefix");
        Intrinsics.checkParameterIsNotNull(prefix, "prefix");
        // The check is case-sensitive. With the prefix Unit, the text Unit 12 is returned as is,
        // while 12 becomes Unit 12, joined by a single space.
        if (StringsKt.startsWith(retainPrefix, prefix, false)) {
            return retainPrefix;
        }
        return new StringBuilder().append(prefix).append(' ').append(retainPrefix).toString();
    }

}
