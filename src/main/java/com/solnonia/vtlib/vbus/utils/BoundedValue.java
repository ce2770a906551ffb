/*
 * Holds a double kept between a minimum and a maximum, where subclasses supply computeValue and
 * getRoundedValue rounds that result to three decimals and stores it as the current value. For
 * example, 12.34567 becomes round(12345.67) / 1000.0 = 12.346. Subclasses that step from
 * getValue() therefore continue from the latest rounded result.
 */
package com.solnonia.vtlib.vbus.utils;

public abstract class BoundedValue implements ValueGenerator {
    private double value;
    private double min;
    private double max;

    /* PUBLIC INSTANCE METHODS */

    @Override
    public Object get() {
        return getRoundedValue();
    }

    public BoundedValue(Double min, Double max) {
        this.min = min;
        this.max = max;
    }

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }

    public Double getValue() {
        return value;
    }

    protected abstract Double computeValue();

    /**
     * Clamps into [min, max]; with bounds 0 and 100, 150 stores 100 and -3 stores 0.
     */
    public void setValue(double value) {
        if (value > max) {
            this.value = max;
        } else if (value < min) {
            this.value = min;
        } else {
            this.value = value;
        }
    }

    public Double getRoundedValue() {
        value = Math.round(computeValue() * 1000) / 1000.0;
        return value;
    }
}
