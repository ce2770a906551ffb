/*
 * Lets a Kotlin one-argument function act as an RxJava Consumer: accept hands each item to the
 * function, throws on a null result and otherwise discards it.
 */
package com.solnonia.vtlib.util;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts a Kotlin function to an Rx consumer.
 */
final class FunctionConsumer2 implements Consumer {

    @NotNull
    private final Function1 function;

    FunctionConsumer2(@NotNull Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object obj) {
        Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(obj), "invoke(...)");
    }
}
