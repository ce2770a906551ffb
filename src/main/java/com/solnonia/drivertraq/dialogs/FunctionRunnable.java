/*
 * Adapts a Kotlin no-argument function to a Runnable, invoking it on run and discarding its
 * result.
 */
package com.solnonia.drivertraq.dialogs;

import kotlin.jvm.functions.Function0;

final class FunctionRunnable implements Runnable {
    private final Function0<?> function;

    FunctionRunnable(Function0<?> function) {
        this.function = function;
    }

    @Override
    public final void run() {
        this.function.invoke();
    }
}
