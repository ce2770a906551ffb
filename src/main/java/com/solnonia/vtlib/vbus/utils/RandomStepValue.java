package com.solnonia.vtlib.vbus.utils;

import com.solnonia.vtlib.util.RandomSource;

public class RandomStepValue extends BoundedValue {
    private double stepMin;
    private double stepMax;

    /* CONSTRUCTORS */

    public RandomStepValue(double min, double max, double stepMin, double stepMax) {
        super(min, max);
        this.stepMin = stepMin;
        this.stepMax = stepMax;

        // Set the initial value to the new value or the max/min if it exceeds either.
        setValue(Math.round(RandomSource.getInstance().nextValue(min, max) * 10) / 10.0);
    }

    /* PUBLIC INSTANCE METHODS */

    @Override
    protected Double computeValue() {
        // Steps from the last stored value and clamps to [min, max], so the series walks instead
        // of jumping.
        double nextValue = getValue() + randomStep();
        if (nextValue > getMax()) {
            nextValue = getMax();
        } else if (nextValue < getMin()) {
            nextValue = getMin();
        }
        return nextValue;
    }

    /* PRIVATE INSTANCE METHODS */

    private Double randomStep() {
        // Equal bounds give a fixed step, e.g. odometer gains exactly 1.0 per reading.
        return stepMin != stepMax ? RandomSource.getInstance().nextValue(stepMin, stepMax) : stepMax;
    }
}
