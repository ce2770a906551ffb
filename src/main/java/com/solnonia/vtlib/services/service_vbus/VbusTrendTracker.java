/*
 * Counts consecutive readings that rise, fall, are zero or are non-zero, and reports a trend once
 * its streak reaches the threshold. update compares against previousValue but never changes it, so
 * the caller sets it with setPreviousValue between readings; otherwise every reading is compared
 * with the initial value.
 */
package com.solnonia.vtlib.services.service_vbus;

public final class VbusTrendTracker {
    private final int threshold;
    private int risingStreak;
    private int fallingStreak;
    private int zeroStreak;
    private int nonZeroStreak;
    private double previousValue;

    public final boolean isRising() {
        return risingStreak >= threshold;
    }

    public final boolean isFalling() {
        return fallingStreak >= threshold;
    }

    public final boolean isZeroStreak() {
        return zeroStreak >= threshold;
    }

    public final boolean isNonZeroStreak() {
        return nonZeroStreak >= threshold;
    }

    public final void setPreviousValue(double previousValue) {
        this.previousValue = previousValue;
    }

    public final void update(double newValue) {
        // A reading equal to the previous one counts as falling, not as a flat run.
        if (newValue > previousValue) {
            risingStreak++;
            fallingStreak = 0;
        } else {
            risingStreak = 0;
            fallingStreak++;
        }

        // Example with threshold 3: readings 0, 0, 0 make isZeroStreak true, and a fourth reading
        // of 5 resets it.
        if (newValue == 0.0d) {
            zeroStreak++;
            nonZeroStreak = 0;
        } else {
            zeroStreak = 0;
            nonZeroStreak++;
        }
    }

    public VbusTrendTracker(double initialValue, int threshold) {
        this.previousValue = initialValue;
        this.threshold = threshold;
    }
}
