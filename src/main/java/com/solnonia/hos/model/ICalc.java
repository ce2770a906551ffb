package com.solnonia.hos.model;

import java.util.SortedSet;

import org.joda.time.DateTime;

/**
 * One calculation step, linked back to its predecessor through getPrevious.
 */
public interface ICalc {
	DateTime getStartTime();

	void setDuration(long duration);

	boolean isEquivalentTo(ICalc other);

	DateTime getEndTime();

	DateTime getCalcDate();

	SortedSet<IDriverViolation> getViolations();

	SortedSet<IDriverWarning> getWarnings();

	long getDurationMillis();

	long getOffset();

	/**
	 * The previous calculation in the chain, or null at the start.
	 */
	ICalc getPrevious();

	/**
	 * When the cycle was last reset; held as the end time.
	 */
	default DateTime getCycleResetTime() {
		return getEndTime();
	}
}
