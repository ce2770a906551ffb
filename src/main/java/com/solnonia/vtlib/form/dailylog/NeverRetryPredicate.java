package com.solnonia.vtlib.form.dailylog;

import io.reactivex.functions.Function;

/**
 * Maps any error of the print result stream to a failed attempt.
 */
final class NeverRetryPredicate<T, R> implements Function {
    public static final NeverRetryPredicate INSTANCE
            = new NeverRetryPredicate();

    NeverRetryPredicate() {
    }

    public final boolean isFalse(Throwable it) {
        return false;
    }

    @Override
    public Object apply(Object t) {
        // Always returns false, whatever error is passed in, so any error is reported as a failed
        // print.
        return (isFalse((Throwable) t));
    }
}
