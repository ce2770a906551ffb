/*
 * Bounded value that draws a fresh random number between min and max on each read; equal bounds
 * return that bound.
 */
package com.solnonia.vtlib.vbus.utils;

import com.solnonia.vtlib.util.RandomSource;

public class RandomValue extends BoundedValue {
    public RandomValue(double min, double max) {
        super(min, max);
        getRoundedValue();
    }

    @Override
    protected Double computeValue() {
        if (getMin().equals(getMax())){
            return getMax();
        }
        return RandomSource.getInstance().nextValue(getMin(), getMax());
    }
}
