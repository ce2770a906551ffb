package com.solnonia.vtlib.util.extensions;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import kotlin.f.b.l;
import kotlin.l.h;

public final class StringExtensionsKt {
    public static final Spanned toSpanned(String toSpanned) {
        l.b(toSpanned, "$this$toSpanned");
        if (Build.VERSION.SDK_INT >= 24) {
            Spanned fromHtml = Html.fromHtml(toSpanned, 0);
            l.a((Object) fromHtml, "Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)");
            return fromHtml;
        }
        Spanned fromHtml2 = Html.fromHtml(toSpanned);
        l.a((Object) fromHtml2, "Html.fromHtml(this)");
        return fromHtml2;
    }

    public static final String retainPrefix(String retainPrefix, CharSequence prefix) {
        l.b(retainPrefix, "$this$retainPrefix");
        l.b(prefix, "prefix");
        if (h.a(retainPrefix, prefix, false, 2, (Object) null)) {
            return retainPrefix;
        }
        return new StringBuilder().append(prefix).append(' ').append(retainPrefix).toString();
    }

}
