/*
 * Adapts a Kotlin no-argument function to Runnable so it can go to APIs such as Handler.post; run
 * invokes it and discards the result.
 */
package com.solnonia.vtlib.malfunction;

import kotlin.jvm.functions.Function0;

final class CallbackRunnable implements Runnable {
    private final Function0 callback;

    CallbackRunnable(Function0 function) {
        this.callback = function;
    }

    @Override
    public final void run() {
        this.callback.invoke();
    }
}
