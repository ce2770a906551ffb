/*
 * Declares duration limits, some fixed and some computed for a given driver day, plus the cycle
 * length. The two default methods only forward to getCycleDays and getDailyDriveLimit, so an
 * implementation supplies every value.
 */
package com.solnonia.hos.model;

import org.joda.time.Days;
import org.joda.time.Duration;

public interface IDriveLimits {
	Duration getDailyDriveLimit(IDriverDaily daily);

	Duration getAvailableLimit(IDriverDaily daily);

	Duration getMaxLimit();

	Duration getExtendedLimit(IDriverDaily daily);

	/**
	 * Whole days, unlike every other limit here, which is a Duration.
	 */
	Days getCycleDays();

	Duration getRemainingLimit(IDriverDaily daily);

	Duration getResetLimit();

	Duration getRestLimit(IDriverDaily daily);

	Duration getBreakLimit();

	Duration getShiftLimit(IDriverDaily daily);

	Duration getWeeklyLimit();

	Duration getDailyOnDutyLimit(IDriverDaily daily);

	Duration getCycleLimit();

	Duration getOffDutyLimit(IDriverDaily daily);

	Duration getReserveLimit();

	Duration getMinRestLimit();

	/**
	 * The cycle length; the same value as getCycleDays().
	 */
	default Days getCyclePeriod() {
		return getCycleDays();
	}
	/**
	 * The day's driving limit; the same value as getDailyDriveLimit(daily).
	 */
	default Duration getDailyLimit(IDriverDaily daily) {
		return getDailyDriveLimit(daily);
	}
}
