/*
 * Immutable event carrying one boolean flag; instances compare by identity.
 */
package com.solnonia.vtlib.events;

public final class FlagEvent {
    private final boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }

    public final boolean getFlag() {
        return flag;
    }
}
