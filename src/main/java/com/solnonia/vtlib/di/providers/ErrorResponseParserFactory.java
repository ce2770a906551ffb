/*
 * Hands out ErrorResponseParser values from ApiModule.createAuthState through one shared factory
 * object that has no fields.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.vtlib.adapters.ErrorResponseParser;

import dagger.internal.Preconditions;

/**
 * Has no dependencies, so a single stateless instance serves every create() call; it yields an
 * ErrorResponseParser from ApiModule.createAuthState.
 */
public final class ErrorResponseParserFactory implements dagger.internal.Factory<ErrorResponseParser> {
    /**
     * Created once when the class is initialised; create() returns this same reference every time.
     */
    private static final ErrorResponseParserFactory INSTANCE = new ErrorResponseParserFactory();

    @Override
    public ErrorResponseParser get() {
        return provideAccountManager();
    }

    public static ErrorResponseParserFactory create() {
        return INSTANCE;
    }

    /**
     * Static and argument-free, so it needs no factory instance; get() only forwards here.
     */
    public static ErrorResponseParser provideAccountManager() {
        // Each call still invokes createAuthState again; only the factory is shared, not the
        // parser.
        return Preconditions.checkNotNull(ApiModule.createAuthState(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
