/*
 * Holds one process-wide Random behind a singleton, so every simulated value comes from a single
 * generator.
 */
package com.solnonia.vtlib.util;

import java.util.Random;

/** The one source of random values for the simulated vehicle data. */
public final class RandomSource {
    private static final RandomSource INSTANCE = new RandomSource();

    private final Random random = new Random();

    private RandomSource() {
    }

    public static RandomSource getInstance() {
        return INSTANCE;
    }

    /** A value in [min, max). */
    public double nextValue(double min, double max) {
        // For example, min 10, max 20 and a draw of 0.25 give 12.5; max itself is never returned.
        return min + random.nextDouble() * (max - min);
    }
}
