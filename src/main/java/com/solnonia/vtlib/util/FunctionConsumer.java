/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer, invoking it with each emitted value
 * and failing if it returns null.
 */
package com.solnonia.vtlib.util;

final class FunctionConsumer implements io.reactivex.functions.Consumer {

    private final kotlin.jvm.functions.Function1 function;

    FunctionConsumer(kotlin.jvm.functions.Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object value) {
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(value), "invoke(...)");
    }
}
