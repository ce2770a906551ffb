/*
 * Adapts a two-argument Kotlin callback to the SDK's RequestHandler, passing each received context
 * and request straight to it and discarding its result.
 */
package com.solnonia.vtlib.vbus.ble;

import android.content.Context;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.RequestHandler;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

final class RequestForwarder implements RequestHandler {
    private final Function2 callback;

    RequestForwarder(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onRecv(@NotNull Context context, @NotNull BaseRequest request) {
        this.callback.invoke(context, request);
    }
}
