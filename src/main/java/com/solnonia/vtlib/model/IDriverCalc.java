/*
 * Driver calculation model that is both an ICalc and an IModel: it re-declares the inherited reset
 * timestamps, violation set and ids, and adds getCalc to reach an ICalc.
 */
package com.solnonia.vtlib.model;

import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.IModel;

import java.util.SortedSet;

import org.joda.time.DateTime;

public interface IDriverCalc extends ICalc, IModel
{
	@Override
	DateTime getBreakResetTimestamp();

	@Override
	void setDriverHistoryId(long driverHistoryId);

	@Override
	DateTime getCycleResetTimestamp();

	@Override
	DateTime getShiftResetTimestamp();

	@Override
	SortedSet<IDriverViolation> getViolations();

	@Override
	long getDriverHistoryId();

	@Override
	long getUserServerId();

	ICalc getCalc();
}
