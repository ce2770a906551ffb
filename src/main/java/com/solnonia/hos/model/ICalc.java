/*
 * Declares the result of a calculation tied to one driver history record: break, shift and cycle
 * reset times, sorted violations and warnings, and a link to the previous result.
 */
package com.solnonia.hos.model;

import java.util.SortedSet;

import org.joda.time.DateTime;

public interface ICalc {
	DateTime getBreakResetTimestamp();

	void setDriverHistoryId(long driverHistoryId);

	boolean isEquivalentTo(ICalc other);

	DateTime getCycleResetTimestamp();

	DateTime getShiftResetTimestamp();

	SortedSet<IDriverViolation> getViolations();

	SortedSet<IDriverWarning> getWarnings();

	long getUserServerId();

	long getDriverHistoryId();

	ICalc getPrevious();
}
