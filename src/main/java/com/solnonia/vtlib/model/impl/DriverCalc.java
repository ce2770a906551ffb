/*
 * Wraps an ICalc so it can be handled as an IDriverCalc and a Model, forwarding each getter and
 * isEquivalentTo to the wrapped object. getPrevious and copy both go through the wrapped calc's
 * getPrevious. With a Calc underneath, the copy therefore gets its own violation and warning
 * trees, while the elements are shared.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.IDriverWarning;
import com.solnonia.vtlib.model.IDriverCalc;

import java.io.Serializable;
import java.util.SortedSet;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

/**
 * Wraps an ICalc and delegates every read to it. setDriverHistoryId also goes to the wrapped calc,
 * so it changes that shared instance.
 */
public final class DriverCalc extends Model implements IDriverCalc, Serializable {
    /**
     * Kept as given rather than copied, so changes made to it elsewhere show through this wrapper.
     */
    private final ICalc calc;

    @Override
    public ICalc getPrevious() {
        // Returns a new wrapper around the wrapped calc's snapshot, never this wrapper or the
        // wrapped calc itself.
        return (ICalc) this.copy();
    }

    @Override
    public ICalc getCalc() {
        return this.calc;
    }

    @Override
    public DateTime getBreakResetTimestamp() {
        return this.getCalc().getBreakResetTimestamp();
    }

    @Override
    public DateTime getCycleResetTimestamp() {
        return this.getCalc().getCycleResetTimestamp();
    }

    @Override
    public DateTime getShiftResetTimestamp() {
        return this.getCalc().getShiftResetTimestamp();
    }

    @Override
    public long getDriverHistoryId() {
        return this.getCalc().getDriverHistoryId();
    }

    @Override
    public void setDriverHistoryId(long driverHistoryId) {
        this.getCalc().setDriverHistoryId(driverHistoryId);
    }

    @Override
    public SortedSet<IDriverViolation> getViolations() {
        return this.getCalc().getViolations();
    }

    @Override
    public SortedSet<IDriverWarning> getWarnings() {
        return this.getCalc().getWarnings();
    }

    @Override
    public long getUserServerId() {
        return this.getCalc().getUserServerId();
    }

    public IDriverCalc copy() {
        return (IDriverCalc)(new DriverCalc(this.getCalc().getPrevious()));
    }

    @Override
    public boolean isEquivalentTo(ICalc calc2) {
        Intrinsics.checkParameterIsNotNull(calc2, "calc2");
        // Delegates entirely to the wrapped calc, so warnings are ignored here exactly as the
        // wrapped calc ignores them.
        return this.getCalc().isEquivalentTo(calc2);
    }

    /**
     * Throws on a null calc.
     */
    public DriverCalc(ICalc calc) {
        super();
        Intrinsics.checkParameterIsNotNull(calc, "calc");
        this.calc = calc;
    }
}
