package com.solnonia.vtlib.form.dailylog;

import io.reactivex.functions.Function;

// Turns any error into an unsuccessful print result.
final class ThrowablePredicate implements Function<Throwable, Boolean> {
    public static final ThrowablePredicate INSTANCE = new ThrowablePredicate();

    /**
     * Every throwable, timeouts included, maps to false, so errors reach the retry logic as a
     * failed result rather than as an exception.
     */
    @Override
    public Boolean apply(Throwable it) {
        return false;
    }
}
