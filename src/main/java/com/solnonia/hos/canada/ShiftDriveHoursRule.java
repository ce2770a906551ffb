/*
 * Checks the Canadian shift driving-hours limit, cited as section 13(1). evaluateSpan returns the
 * shared calculator's on-duty span while the history entry is non-personal driving, and an
 * unlimited span otherwise. evaluateMessage formats that span. The warning, violation and status
 * texts instead take the day returned by the calculator's asphaltBreakSpan and report the whole
 * hours of its Canada drive limits' remaining limit.
 */
package com.solnonia.hos.canada;

import com.solnonia.hos.algorithm.CanadaHosCalculator;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.JodaUtil;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class ShiftDriveHoursRule implements IDrivingRule
{
	/**
	 * Calculator used by every span and message method, set once in the constructor and not
	 * null-checked, so a null argument throws NullPointerException when a method reaches it.
	 */
	private final CanadaHosCalculator hosAlgCan;

	public ShiftDriveHoursRule(CanadaHosCalculator alg)
	{
		hosAlgCan = alg;
	}

	@Override
	public TriSpan evaluateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily)
	{
		TriSpan result;

		// Both conditions are needed: personal driving falls through to the unlimited span just
		// like any non-driving event.
		if (h.getEventType() == EventType.Driving && !h.isPersonal())
			result = hosAlgCan.getOnDutySpan(instant, daily);
		else
			// Not actively driving: the rule imposes no limit
			result = new TriSpan(JodaUtil.INSTANCE.getMAX_DURATION(), Duration.ZERO);

		return result;
	}

	@Override
	public DrivingRuleType getRuleType()
	{
		return DrivingRuleType.CAN_SHIFT_DRIVE_HOURS;
	}

	@Override
	public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily)
	{
		IDriverDaily theDay = hosAlgCan.asphaltBreakSpan(instant, daily);
		// getStandardHours keeps whole hours only, so a remaining limit of 13h45m is returned as
		// "13".
		return String.valueOf(theDay.getDriveLimits(Country.Canada).getRemainingLimit(theDay).getStandardHours());
	}

	@Override
	public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur)
	{
		// The span is recomputed through evaluateSpan, so for a non-driving or personal event the
		// text is built from the fallback span.
		TriSpan span = evaluateSpan(h, instant, daily);
		String s = JodaUtil.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));

		return String.format(Locale.US,
				"Can Section 13(1). In %s you will exceed your shift driving limit of %d hours",
				s, span.getLimit().getStandardHours());
	}

	@Override
	public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred)
	{
		// Uses the day from asphaltBreakSpan, not daily, as do the warning and status texts, so
		// all three report the same figure.
		IDriverDaily theDay = hosAlgCan.asphaltBreakSpan(instant, daily);
		Duration shiftDriveLimit = theDay.getDriveLimits(
				Country.Canada).getRemainingLimit(theDay);

		return String.format(Locale.US,
				"Can Section 13(1). You have exceeded your shift driving time of %d hours",
				shiftDriveLimit.getStandardHours());
	}

	@Override
	public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred)
	{
		IDriverDaily theDay = hosAlgCan.asphaltBreakSpan(instant, daily);

		return "Can Section 13(1). "
				+ theDay.getDriveLimits(Country.Canada).getRemainingLimit(theDay).getStandardHours()
				+ " Shift Driving Hour Violation at "
				+ JodaUtil.INSTANCE.formatShortDateTime(whenViolationOccurred);
	}

	@Override
	public String getDescription()
	{
		return "Can Section 13(1). Driving Hours In Shift";
	}
}
