/*
 * Wraps the one State found for a position. Country and code are read through that State on every
 * call, so all three getters always agree with the value given to the constructor.
 */
package com.solnonia.geospatial;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.State;

/**
 * The state or province whose boundary holds a position, as found by StateBoundariesUtil.
 */
public final class BoundaryState {
    private final State state;

    public BoundaryState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public Country getCountry() {
        return state.getCountry();
    }

    public String getStateCode() {
        return state.getStateCode();
    }
}
