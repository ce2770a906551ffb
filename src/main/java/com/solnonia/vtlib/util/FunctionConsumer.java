package com.solnonia.vtlib.util;

final class FunctionConsumer implements io.reactivex.c.e {

    private final kotlin.f.a.b_2 function;

    FunctionConsumer(kotlin.f.a.b_2 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object value) {
        // Invokes the wrapped function with the emitted value; the function's result must not be
        // null.
        kotlin.f.b.l.a(this.function.a(value), "invoke(...)");
    }
}
